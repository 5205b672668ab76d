/*
 * Entry point of the stand-in servers the app's jobs run against (tests and the start command
 * call start()), all on 127.0.0.1 only:
 *   HTTP  :80 and HTTPS :443 and :8080 (TLS 1.2, RSA certificate made at start for every host in
 *         the hosts file): the platform API (PlatformServer), BroadWorks XSI (XsiServer),
 *         MetaSwitch CommPortal (CommPortalServer), eFax REST (EfaxServer), push-notify, phone
 *         books, logo and user guides (WebServer), dispatched on the request path;
 *   IMAP  :143 and SMTP :25 (MailServer, GreenMail) for the eFax and voicemail mailboxes;
 *   UDP   :10000 echo (EchoServer).
 * The app names hosts (*.example) without ports; the JVM maps them to 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/servers/hosts. start() also makes the JVM trust the certificate, as a
 * phone trusts its operator's (javax.net.ssl.trustStore* and the default SSLContext).
 *
 * State lives in one in-memory Model, reachable through model(). Seeded accounts (login ID /
 * password / device PIN):
 *   TEST_LOGIN  test.user@company.example / secret123 / 246810  BroadSoft, everything subscribed
 *   MS_LOGIN    ms.user@company.example   / secret456 / 135790  MetaSwitch (CommPortal login
 *               DirectoryNumber 21234568, Password mspass1)
 *   gone.user@company.example / secret789 / 112233              terminated (login answers 0007)
 * A login without a device PIN answers 0008 (the PIN "sent" to the login ID's mailbox); the app
 * then asks for the PIN.
 *
 * The servers' state belongs to the class loader that started them: in one JVM only the first
 * copy of this class to call start() serves (a second copy, e.g. in another Robolectric
 * sandbox, warns and serves nothing of its own).
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import com.icegreen.greenmail.util.GreenMail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public final class StandIns {

	public static final String TEST_LOGIN = "test.user@company.example";
	public static final String TEST_PASSWORD = "secret123";
	public static final String TEST_DEVICE_PIN = "246810";
	public static final String MS_LOGIN = "ms.user@company.example";
	public static final String MS_PASSWORD = "secret456";
	public static final String MS_DEVICE_PIN = "135790";

	static final String LOOPBACK = "127.0.0.1";
	public static final int HTTP_PORT = 80, HTTPS_PORT = 443, HTTPS_ALT_PORT = 8080;

	private static final String HOSTS_FILE = "stubs/servers/hosts";
	private static final String STORE_PASSWORD = "stand-ins";
	private static final String RUNNING = "stubs.servers.running";

	private static volatile Model model = Model.seeded();
	private static boolean started;
	private static MailServer mail;

	private StandIns() {
	}

	/** Starts every stand-in server once; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		if (System.getProperties().containsKey(RUNNING)) {
			System.err.println("stand-in servers already run in this JVM (another class loader); this copy serves nothing");
			started = true;
			return;
		}
		// Threads take their daemon flag from the thread that makes them: starting the servers
		// from a daemon thread lets the JVM end when the tests end.
		Throwable[] failure = new Throwable[1];
		Thread starter = new Thread(() -> {
			try {
				startAll();
			} catch (Throwable e) {
				failure[0] = e;
			}
		}, "stand-ins start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in servers did not start", failure[0]);
		}
		System.setProperty(RUNNING, "true");
		started = true;
	}

	/** The state all servers answer from. Lock it while changing it from a test. */
	public static Model model() {
		return model;
	}

	/** The GreenMail instance behind IMAP/SMTP (e.g. to read forwarded mail). */
	public static GreenMail greenMail() {
		return mail == null ? null : mail.greenMail();
	}

	/** Back to the seeded state: a fresh Model and freshly seeded mailboxes. */
	public static synchronized void reset() {
		model = Model.seeded();
		if (mail != null) {
			try {
				mail.reset(model);
			} catch (Exception e) {
				throw new IllegalStateException("mail stand-in reset failed", e);
			}
		}
	}

	/** The start command's stand-in process: start and serve until killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in servers on " + LOOPBACK + ": http " + HTTP_PORT + ", https "
				+ HTTPS_PORT + ", " + HTTPS_ALT_PORT + ", imap " + MailServer.IMAP_PORT + ", smtp " + MailServer.SMTP_PORT + ", udp echo " + EchoServer.PORT);
		Thread.currentThread().join();
	}

	private static void startAll() throws Exception {
		setIfAbsent("javax.xml.parsers.SAXParserFactory", NamespaceAwareSAXParserFactory.class.getName());
		setIfAbsent("hktsmartline.fixedServerAddress", LOOPBACK);
		// Keep the TLS key exchange to groups every installed provider handles (JDK, Conscrypt, BC).
		setIfAbsent("jdk.tls.namedGroups", "secp256r1,secp384r1");

		SSLContext tls = certificate(hosts());
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in http");
			t.setDaemon(true);
			return t;
		});
		HttpHandler router = new Router();
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(HttpServer.create(new InetSocketAddress(LOOPBACK, HTTP_PORT), 0));
		for (int port : new int[] { HTTPS_PORT, HTTPS_ALT_PORT }) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls) {
				@Override
				public void configure(HttpsParameters params) {
					// TLS 1.2: the app's trust managers accept only the authTypes ECDHE_RSA, RSA, ...
					// which TLS 1.3 does not report
					SSLParameters p = getSSLContext().getDefaultSSLParameters();
					p.setProtocols(new String[] { "TLSv1.2" });
					params.setSSLParameters(p);
				}
			});
			servers.add(https);
		}
		for (HttpServer s : servers) {
			s.createContext("/", router);
			s.setExecutor(pool);
			s.start();
		}
		mail = new MailServer();
		mail.start(model);
		new EchoServer().start();
	}

	/** Picks the server family by path. */
	private static final class Router implements HttpHandler {
		private final Dispatcher platform = new PlatformServer();
		private final Dispatcher xsi = new XsiServer();
		private final Dispatcher portal = new CommPortalServer();
		private final Dispatcher efax = new EfaxServer();
		private final Dispatcher web = new WebServer();

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/ifmcServices_v2/") || path.startsWith("/NgnServiceWeb/")) {
				platform.handle(ex);
			} else if (path.startsWith(XsiServer.PREFIX)) {
				xsi.handle(ex);
			} else if (path.equals("/login") || path.startsWith("/session")) {
				portal.handle(ex);
			} else if (path.startsWith("/efax/")) {
				efax.handle(ex);
			} else {
				web.handle(ex);
			}
		}
	}

	private static void setIfAbsent(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/** Host names of the hosts file (every *.example host the app names). */
	private static Set<String> hosts() throws IOException {
		Path file = Paths.get(System.getProperty("jdk.net.hosts.file", HOSTS_FILE));
		Set<String> hosts = new LinkedHashSet<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				hosts.add(words[i]);
			}
		}
		return hosts;
	}

	/**
	 * Makes an RSA key and certificate (SAN = every host) with keytool into target/stand-ins,
	 * makes the JVM trust it, and returns the servers' TLS context.
	 */
	private static SSLContext certificate(Set<String> hosts) throws Exception {
		Path dir = Paths.get("target", "stand-ins");
		Files.createDirectories(dir);
		long pid = ProcessHandle.current().pid();
		Path keyStore = dir.resolve("server-" + pid + ".p12");
		Path trustStore = dir.resolve("truststore-" + pid + ".p12");
		Files.deleteIfExists(keyStore);
		keyStore.toFile().deleteOnExit();
		trustStore.toFile().deleteOnExit();
		StringBuilder san = new StringBuilder("SAN=ip:" + LOOPBACK);
		for (String h : hosts) {
			san.append(",dns:").append(h);
		}
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "stand-ins", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=Operator stand-in servers", "-ext", san.toString(), "-keystore", keyStore.toString(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
		String output;
		try (InputStream in = p.getInputStream()) {
			output = new String(Dispatcher.readAll(in), StandardCharsets.UTF_8);
		}
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		char[] password = STORE_PASSWORD.toCharArray();
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			key.load(in, password);
		}

		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stand-ins", key.getCertificate("stand-ins"));
		try (OutputStream out = new FileOutputStream(trustStore.toFile())) {
			trust.store(out, password);
		}
		System.setProperty("javax.net.ssl.trustStore", trustStore.toAbsolutePath().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
		client.init(null, tmf.getTrustManagers(), null);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(key, password);
		SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
		server.init(kmf.getKeyManagers(), null, null);
		warmUp(server, client);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		return server;
	}

	/**
	 * The JDK's TLS sets up its tables of curves on first use through whatever crypto providers
	 * come first; Conscrypt (which Robolectric installs first) rejects some of them. So the
	 * tables are made once here with the providers from outside the JDK set aside.
	 */
	private static void warmUp(SSLContext... contexts) {
		Provider[] all = Security.getProviders();
		List<Integer> moved = new ArrayList<Integer>();
		for (int i = 0; i < all.length; i++) {
			if (!all[i].getClass().getModule().isNamed()) {
				Security.removeProvider(all[i].getName());
				moved.add(i);
			}
		}
		try {
			for (SSLContext c : contexts) {
				c.createSSLEngine();
			}
		} finally {
			for (int i : moved) {
				Security.insertProviderAt(all[i], i + 1);
			}
		}
	}
}
