/*
 * Stand-in for the app's smaller web servers, dispatched on path: the push-notify server
 * (https://notify.example:8080/nts/NotiProvider/ARegister and AUnregister), the hospital phone
 * book API (https://phonebook-host.example/kcc/ptout/api/phonebook/authenticate), the doctor
 * phone book text file and the company logo named in the profile (http://static.example/...),
 * and the user-guide PDFs (docs.vendor.example, guide.vendor.example, guide.example). Written
 * from the app's callers; answers from the Model.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Answers the smaller HTTP endpoints from the shared Model, chosen by exact path; a path it does
 * not match gets no reply written here. Push-notify register and unregister check the login's
 * password and a non-empty token, then add or remove the token in notifyRegistrations, always with
 * HTTP 200 and a result code in XML. The hospital book answers JSON whose inner code is 200 or
 * 204, depending on whether hospitalBookUpdated is newer, to the second, than the posted
 * last_update; the doctor book is tab-separated lines. The logo PNG is drawn once and cached, PDFs
 * are generated one-page documents, and both carry the start time as Last-Modified.
 */
final class WebServer extends Dispatcher {

	private final Date started = new Date(System.currentTimeMillis() / 1000 * 1000);
	private byte[] logo;

	@Override
	void dispatch(Request r, Model m) throws Exception {
		String path = r.path;
		if (path.equals("/nts/NotiProvider/ARegister") || path.equals("/nts/NotiProvider/AUnregister")) {
			Model.Account a = m.byLogin(r.p("email"));
			String code;
			String message;
			if (a == null || !a.password.equals(r.p("password"))) {
				code = "1008";
				message = "Invalid login";
			} else if (r.p("token").isEmpty()) {
				code = "1001";
				message = "Missing token";
			} else {
				if (path.endsWith("/ARegister")) {
					m.notifyRegistrations.put(r.p("token"), a.loginId);
				} else {
					m.notifyRegistrations.remove(r.p("token"));
				}
				code = "0";
				message = "OK";
			}
			r.xml(200, "<response>" + el("resultcode", code) + el("message", message) + "</response>");
		} else if (path.equals("/kcc/ptout/api/phonebook/authenticate") && r.method.equals("POST")) {
			hospitalBook(r, m);
		} else if (path.equals("/doctor/phonebook.txt")) {
			StringBuilder s = new StringBuilder();
			int i = 1;
			for (Model.Entry e : m.doctorBook) {
				s.append(i++).append('\t').append(e.department).append('\t').append(e.extension).append('\t').append(e.number)
						.append('\t').append(e.firstName).append('\t').append(e.lastName).append("\r\n");
			}
			r.setHeader("Last-Modified", httpDate(m.doctorBookUpdated));
			r.reply(200, "text/plain", s.toString());
		} else if (path.equals("/logo/company_logo.png")) {
			file(r, "image/png", logo());
		} else if (path.equals("/products/Unified_Communications/Userguide_OTG_Android-English.pdf")
				|| path.equals("/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf")
				|| path.equals("/app/UserGuide_AND_Eng.pdf") || path.equals("/docs/UserGuide_AND_Eng.pdf")) {
			file(r, "application/pdf", pdf("User Guide"));
		}
	}

	/**
	 * {"username": last 4 digits of a FixedNumber, "password", "otp", "last_update": date or
	 * null}: code 200 with the book, 204 when it has not changed since last_update.
	 */
	private static void hospitalBook(Request r, Model m) throws Exception {
		JsonObject in;
		try {
			in = JsonParser.parseString(r.text()).getAsJsonObject();
		} catch (RuntimeException e) {
			r.json(400, "{\"status\":\"Fail\",\"code\":400,\"data\":[]}");
			return;
		}
		String user = string(in, "username");
		boolean known = false;
		for (Model.Account a : m.accounts.values()) {
			known |= user.length() == 4 && a.p("FixedNumber").endsWith(user) && !string(in, "password").isEmpty();
		}
		if (!known) {
			r.json(200, "{\"status\":\"Fail\",\"code\":401,\"data\":[]}");
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonElement last = in.get("last_update");
		Date since = null;
		try {
			since = last == null || last.isJsonNull() ? null : f.parse(last.getAsString());
		} catch (ParseException e) {
			// an unreadable date asks for the whole book
		}
		JsonArray data = new JsonArray();
		boolean changed = since == null || m.hospitalBookUpdated.getTime() / 1000 > since.getTime() / 1000;
		if (changed) {
			for (Model.Entry e : m.hospitalBook) {
				JsonObject o = new JsonObject();
				o.addProperty("Name", e.name());
				o.addProperty("Department", e.department);
				o.addProperty("Mobile1", e.number);
				o.addProperty("Mobile2", "");
				o.addProperty("Mobile3", "");
				o.addProperty("Ext1", e.extension);
				data.add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("status", "Success");
		out.addProperty("code", changed ? 200 : 204);
		out.addProperty("last_update", f.format(m.hospitalBookUpdated));
		out.add("data", data);
		r.json(200, out.toString());
	}

	private static String string(JsonObject o, String name) {
		return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : "";
	}

	private void file(Request r, String type, byte[] bytes) throws Exception {
		r.setHeader("Last-Modified", httpDate(started));
		if (r.method.equals("HEAD")) {
			r.setHeader("Content-Length", String.valueOf(bytes.length));
		}
		r.reply(200, type, bytes);
	}

	private static String httpDate(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	private byte[] logo() throws Exception {
		if (logo == null) {
			BufferedImage img = new BufferedImage(160, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x1565C0));
			g.fillRect(0, 0, 160, 48);
			g.setColor(Color.WHITE);
			g.fillOval(12, 10, 28, 28);
			g.fillRect(52, 20, 96, 8);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			logo = out.toByteArray();
		}
		return logo;
	}

	/** A one-page PDF showing the text. */
	static byte[] pdf(String text) {
		String content = "BT /F1 24 Tf 72 760 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder s = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = s.length();
			s.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = s.length();
		s.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			s.append(String.format("%010d 00000 n \n", offset));
		}
		s.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return s.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
