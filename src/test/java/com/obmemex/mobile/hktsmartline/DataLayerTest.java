/*
 * Checks two things the login relies on. First, a password stored through DataManipulate reads
 * back as plain text, whether it was stored encrypted by the master key or stored plain. Second,
 * the XML client posts a form and fills a CommonXmlResult from the reply. The second test serves
 * one fixed XML reply from a local HTTP server, then stops the server and sends the same request
 * again to check the failure flag.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpAndHttpsUtils;
import com.obmemex.mobile.hktsmartline.xml.CommonXMLContentHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The rules the login and every platform call rest on: stored secrets and the platform XML client. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void aStoredPasswordReadsBackAndAPlainOneStaysAsItIs() {
        DataManipulate dm = new DataManipulate(RuntimeEnvironment.getApplication());
        String stored = CryptoServices.aesEncryptedByMasterKey("s3cret");
        // The encrypted form must differ, or the read-back below would pass with no decryption at
        // all.
        assertNotEquals("s3cret", stored);
        dm.setPwd(stored);
        assertEquals("s3cret", dm.getPwd());
        // A value not encrypted by the master key comes back from getPwd unchanged.
        dm.setPwd("plain");
        assertEquals("plain", dm.getPwd());
    }

    @Test
    public void aPlatformReplyIsParsedAndAnUnreachableServerIsFlagged() throws Exception {
        // Port 0 lets the system pick a free port, which the URL then reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array, because the handler lambda can only capture effectively final
        // locals yet must hand back the posted body.
        String[] posted = new String[1];
        server.createContext("/", exchange -> {
            posted[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "<response><resultcode>1008</resultcode><message>Matched DN</message></response>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ifmcServices_v2/ifmcServlet?action=reqLogin4";
        HashMap<String, String> form = new HashMap<>();
        form.put("userID", "12345678");
        CommonXmlResult result = new CommonXmlResult();
        try {
            new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(form, url, null, null, new CommonXMLContentHandler(result));
        } finally {
            // Stopping in finally frees the port even if the request throws, and leaves the second
            // request below with nothing listening.
            server.stop(0);
        }
        assertEquals("userID=12345678", posted[0]);
        assertEquals("1008", result.getResultCode());
        assertTrue(result.getMessage().contains("Matched DN"));
        assertFalse(result.isConnectServerFailedFlag());

        CommonXmlResult unreachable = new CommonXmlResult();
        // With nothing listening, the call returns normally and only sets the connect-failed flag.
        new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(form, url, null, null, new CommonXMLContentHandler(unreachable));
        assertTrue(unreachable.isConnectServerFailedFlag());
    }
}
