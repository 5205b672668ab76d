/*
 * Stand-in for the eFax REST API (HTTPS, host efax.example, paths of AbstractConstants.URL_EFAX_*):
 * user profile read and update, fax file upload (multipart), fax send, and the blacklist check
 * and delete. Credentials come as the headers userLoginId and password (the app login); a wrong
 * pair gives 401. Written from the app's callers;
 * answers from the Model.
 */
package stubs.servers;

import com.obmemex.mobile.hktsmartline.util.AbstractConstants;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class EfaxServer extends Dispatcher {

	private static String path(String url) {
		return URI.create(url).getPath();
	}

	@Override
	void dispatch(Request r, Model m) throws Exception {
		Model.Account a = m.byLogin(r.header("userLoginId"));
		if (a == null || !a.password.equals(r.header("password"))) {
			r.status(401);
			return;
		}
		if (!"active".equals(a.p("EfaxStatus"))) {
			fail(r, 403, "eFax service not active");
			return;
		}
		String blacklist = path(AbstractConstants.URL_EFAX_BLACKLIST) + "/";

		if (r.path.equals(path(AbstractConstants.URL_EFAX_SETTING_GET_PROFILE)) && r.method.equals("GET")) {
			StringBuilder s = new StringBuilder("<EfaxPersonalServiceUser>");
			for (Map.Entry<String, String> e : a.efaxProfile.entrySet()) {
				s.append(el(e.getKey(), e.getValue()));
			}
			s.append("<emailbox>");
			for (Map.Entry<String, String> e : a.efaxMailbox.entrySet()) {
				s.append(el(e.getKey(), e.getValue()));
			}
			r.xml(200, s.append("</emailbox></EfaxPersonalServiceUser>").toString());
		} else if (r.path.equals(path(AbstractConstants.URL_EFAX_SETTING_AUTO_FORWARD_PATH)) && r.method.equals("POST")) {
			String body = r.text();
			if (!a.efaxProfile.get("userid").equals(tag(body, "userid"))) {
				fail(r, 400, "Unknown userid");
				return;
			}
			for (String list : new String[] { "autoForwardEmailList", "cloudForwardEmailList" }) {
				String v = tag(body, list);
				if (v != null && !v.isEmpty()
						&& v.split("[,;]").length > Integer.parseInt(a.efaxProfile.get("numOfForwardingEmailLimit"))) {
					fail(r, 400, "Too many forwarding e-mail addresses");
					return;
				}
			}
			for (String key : a.efaxProfile.keySet().toArray(new String[0])) {
				String v = tag(body, key);
				if (v != null && !key.equals("userid")) {
					a.efaxProfile.put(key, v);
				} else if (key.endsWith("ForwardEmailList")) {
					// the app leaves a forwarding list out to clear it
					a.efaxProfile.put(key, "");
				}
			}
			r.status(200);
		} else if (r.path.equals(path(AbstractConstants.URL_EFAX_UPLOAD)) && r.method.equals("POST")) {
			String[] part = multipart(r);
			if (part == null) {
				fail(r, 400, "No file");
				return;
			}
			String name = "F" + m.next() + "_" + part[0].replaceAll("[^A-Za-z0-9._-]", "_");
			a.efaxFiles.put(name, part[1].getBytes(StandardCharsets.ISO_8859_1));
			r.xml(200, "<upload-result><file-upload name=\"" + esc(part[0]) + "\" renameTo=\"" + esc(name) + "\"/></upload-result>");
		} else if (r.path.equals(path(AbstractConstants.URL_EFAX_SEND)) && r.method.equals("POST")) {
			String dns = r.header("fax-DNs") == null ? "" : r.header("fax-DNs");
			String file = r.header("file-list");
			if (!a.p("EfaxNumber").equals(r.header("efax-num"))) {
				fail(r, 400, "Unknown eFax number");
			} else if (!dns.matches("[0-9]{3,20}(,[0-9]{3,20})*")) {
				fail(r, 400, "Invalid destination number");
			} else if (dns.split(",").length > Integer.parseInt(a.efaxProfile.get("numOfDecentralizedDestinationLimit"))) {
				fail(r, 400, "Too many destinations");
			} else if (file == null || !a.efaxFiles.containsKey(file)) {
				fail(r, 400, "File not found");
			} else {
				a.efaxSent.add(new String[] { dns, file, r.header("fax-job-id") });
				r.status(200);
			}
		} else if (r.path.startsWith(blacklist)) {
			String number = r.path.substring(blacklist.length());
			boolean listed = a.efaxBlacklist.contains(number);
			if (r.method.equals("DELETE") && listed) {
				a.efaxBlacklist.remove(number);
			}
			if (listed) {
				r.xml(200, "<blacklist>" + el("number", number) + "</blacklist>");
			} else {
				r.status(204);
			}
		} else {
			fail(r, 404, "Not found");
		}
	}

	/** Sets the error-message header the app reads ("...message=<text>"). */
	private static void fail(Request r, int code, String text) throws java.io.IOException {
		r.setHeader("error-message", "code=" + code + ";message=" + text);
		r.status(code);
	}

	/** {file name, content as ISO-8859-1 text} of the first file part, or null. */
	private static String[] multipart(Request r) {
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int fn = part.indexOf("filename=\"");
			if (headerEnd < 0 || fn < 0 || fn > headerEnd) {
				continue;
			}
			String name = part.substring(fn + 10, part.indexOf('"', fn + 10));
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			return content.isEmpty() ? null : new String[] { name, content };
		}
		return null;
	}
}
