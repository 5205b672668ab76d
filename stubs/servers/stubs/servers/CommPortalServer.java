/*
 * Stand-in for MetaSwitch CommPortal (HTTPS, host portal-host.example): the session login
 * POST /login?version=9.4 (DirectoryNumber, Password) answering "session=<id>&redirectDomain=<host>",
 * and the session calls /session<id>/line/data.js (read and write the subscriber's service data,
 * call lists, business group) and /session<id>/line<N>/events.js (current calls). An unknown
 * session answers a body containing sessionExpired, as the app expects. Written from the app's
 * callers; answers from the Model.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

final class CommPortalServer extends Dispatcher {

	/** The host the login reply redirects to (served here too). */
	static final String HOST = "portal-host.example";

	@Override
	void dispatch(Request r, Model m) throws Exception {
		if (r.path.equals("/login")) {
			Model.Account a = m.byDirectoryNumber(r.p("DirectoryNumber"));
			if (a == null || !"metaswitch".equals(a.platform) || !r.p("Password").equals(a.p("MS_Password"))) {
				r.reply(403, "text/plain", "loginFailed");
				return;
			}
			String session = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			m.sessions.put(session, a);
			// no trailing newline: the app takes everything after redirectDomain= as the host
			r.reply(200, "text/plain", "session=" + session + "&redirectDomain=" + HOST);
			return;
		}
		if (!r.path.startsWith("/session")) {
			return;
		}
		String rest = r.path.substring("/session".length());
		int slash = rest.indexOf('/');
		Model.Account a = slash < 0 ? null : m.sessions.get(rest.substring(0, slash));
		if (a == null) {
			r.json(200, "{\"data\":[{\"sessionExpired\":true}],\"sessionExpired\":true}");
			return;
		}
		String res = rest.substring(slash);
		if (res.startsWith("/line") && res.endsWith("/events.js")) {
			JsonArray calls = new JsonArray();
			for (String caller : a.ringingCallers) {
				JsonObject c = new JsonObject();
				c.addProperty("callerNumber", caller);
				calls.add(c);
			}
			JsonObject data = new JsonObject();
			data.add("calls", calls);
			JsonObject event = new JsonObject();
			event.addProperty("type", "CurrentCalls");
			event.add("data", data);
			JsonArray events = new JsonArray();
			events.add(event);
			JsonObject out = new JsonObject();
			out.add("events", events);
			r.json(200, out.toString());
		} else if (res.equals("/line/data.js")) {
			// ?data=A,B (an item may carry its own ?folder=...)
			String[] items = r.p("data").split(",");
			if (r.method.equals("POST") && r.body.length > 0) {
				JsonArray posted;
				try {
					posted = JsonParser.parseString(r.text()).getAsJsonObject().getAsJsonArray("data");
				} catch (RuntimeException e) {
					r.json(200, errors("errors", "request", String.valueOf(e.getMessage())));
					return;
				}
				for (JsonElement e : posted) {
					JsonObject o = e.getAsJsonObject();
					String type = o.get("dataType").getAsString();
					if (!a.msData.containsKey(type) || !o.has("data") || !o.get("data").isJsonObject()) {
						r.json(200, errors("updateErrors", type, "unknown data type or no data object"));
						return;
					}
					JsonObject stored = JsonParser.parseString(a.msData.get(type)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("data").entrySet()) {
						stored.add(f.getKey(), f.getValue());
					}
					a.msData.put(type, stored.toString());
				}
			}
			JsonArray out = new JsonArray();
			for (String item : items) {
				String type = item.split("\\?")[0];
				JsonObject o = new JsonObject();
				o.addProperty("dataType", type);
				if (type.equals("Meta_Subscriber_CallLists")) {
					o.add("data", callLists(a));
				} else if (type.equals("Meta_BusinessGroup_ChildrenList_Subscriber")) {
					JsonArray subs = new JsonArray();
					for (Model.Entry e : m.groupDirectory) {
						JsonObject s = new JsonObject();
						s.addProperty("DirectoryNumber", e.number);
						s.addProperty("IntercomDialingCode", e.extension);
						s.addProperty("Name", e.name());
						subs.add(s);
					}
					JsonObject d = new JsonObject();
					d.add("Subscriber", subs);
					o.add("data", d);
				} else if (a.msData.containsKey(type)) {
					o.add("data", JsonParser.parseString(a.msData.get(type)));
				} else {
					r.json(200, errors("errors", type, "unknown data type"));
					return;
				}
				out.add(o);
			}
			JsonObject reply = new JsonObject();
			reply.add("data", out);
			r.json(200, reply.toString());
		}
	}

	private static String errors(String key, String dataType, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("dataType", dataType);
		e.addProperty("message", message);
		JsonArray list = new JsonArray();
		list.add(e);
		JsonObject out = new JsonObject();
		out.add(key, list);
		return out.toString();
	}

	/** DialedCalls / AnsweredCalls / MissedCalls from the account's call logs. */
	private static JsonObject callLists(Model.Account a) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", java.util.Locale.ENGLISH);
		JsonObject lists = new JsonObject();
		String[][] groups = { { "DialedCalls", "placed" }, { "AnsweredCalls", "received" }, { "MissedCalls", "missed" } };
		for (String[] g : groups) {
			JsonArray calls = new JsonArray();
			for (Model.CallLog c : a.callLogs) {
				if (c.type.equals(g[1])) {
					JsonObject call = new JsonObject();
					call.addProperty("DirectoryNumber", c.number);
					call.addProperty("DateTime", f.format(c.time));
					calls.add(call);
				}
			}
			JsonObject group = new JsonObject();
			group.add("Call", calls);
			lists.add(g[0], group);
		}
		return lists;
	}
}
