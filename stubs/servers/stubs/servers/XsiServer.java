/*
 * Stand-in for BroadWorks XSI-Actions (/com.broadsoft.xsi-actions/v2.0/user/{user}/...) on the
 * XSP host names the app uses. {user} may be +852N, N@voice.example or the bare N; every request
 * needs HTTP Basic with the user's BW_Password (else 401). Only the services and directories the
 * app's callers use, answered from the Model.
 */
package stubs.servers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Splits the path after PREFIX into a user part and a resource and looks the user up with byBw; an
 * unknown user gets a 404 ErrorInfo. Basic credentials must resolve to that same account and match
 * its BW_Password, or the reply is 401 with a challenge and no body. The request is then matched
 * on "METHOD resource", or on the resource alone for mobility, forwarding and flexible seating,
 * where any method but PUT reads, and it reads or changes the Account in place. Failed checks
 * answer a 400 ErrorInfo before any field changes, except mobility, which stores the posted fields
 * and then turns active off when no number is set. Anywhere locations are keyed by phone number,
 * so renaming one moves its map key. Call forwarding uses the text after the 24-character
 * "/services/callforwarding" as its forwarding key. Directories are paged by index: with ten
 * entries, start=3&results=5 returns entries 3 to 5, numberOfRecords 3 and totalAvailableRecords
 * 10.
 */
final class XsiServer extends Dispatcher {

	static final String PREFIX = "/com.broadsoft.xsi-actions/v2.0/user/";
	private static final String NS = " xmlns=\"http://schema.broadsoft.com/xsi\"";

	@Override
	void dispatch(Request r, Model m) throws Exception {
		if (!r.path.startsWith(PREFIX)) {
			return;
		}
		String rest = r.path.substring(PREFIX.length());
		int slash = rest.indexOf('/');
		String user = slash < 0 ? rest : rest.substring(0, slash);
		String res = slash < 0 ? "" : rest.substring(slash);
		Model.Account a = m.byBw(user);
		if (a == null) {
			error(r, 404, "User not found: " + user);
			return;
		}
		String[] auth = r.basicAuth();
		if (auth == null || m.byBw(auth[0]) != a || !auth[1].equals(a.p("BW_Password"))) {
			r.setHeader("WWW-Authenticate", "Basic realm=\"BroadWorks\"");
			r.status(401);
			return;
		}
		String body = r.text();
		String key = r.method + " " + res;

		if (key.equals("GET /services/SimultaneousRingPersonal")) {
			StringBuilder s = new StringBuilder();
			for (Model.Location l : a.simRingLocations) {
				s.append("<simRingLocation>").append(el("address", l.phoneNumber))
						.append(el("answerConfirmationRequired", l.answerConfirmationRequired)).append("</simRingLocation>");
			}
			r.xml(200, "<SimultaneousRingPersonal" + NS + ">" + el("active", a.simRingActive)
					+ el("incomingCalls", a.simRingIncomingCalls)
					+ (s.length() == 0 ? "" : "<simRingLocations>" + s + "</simRingLocations>") + "</SimultaneousRingPersonal>");
		} else if (key.equals("PUT /services/SimultaneousRingPersonal")) {
			List<Model.Location> locations = new ArrayList<Model.Location>();
			for (String loc : tags(body, "simRingLocation")) {
				String address = tag(loc, "address");
				if (address == null || !address.matches("\\+?[0-9]{3,20}")) {
					error(r, 400, "Invalid phone number");
					return;
				}
				locations.add(new Model.Location(address, "true".equals(tag(loc, "answerConfirmationRequired"))));
			}
			boolean active = "true".equals(tag(body, "active"));
			if (active && locations.isEmpty()) {
				error(r, 400, "At least one location is required to activate Simultaneous Ring");
				return;
			}
			a.simRingActive = active;
			if (tag(body, "incomingCalls") != null) {
				a.simRingIncomingCalls = tag(body, "incomingCalls");
			}
			if (!locations.isEmpty() || body.contains("simRingLocations")) {
				a.simRingLocations.clear();
				a.simRingLocations.addAll(locations);
			}
			r.status(200);
		} else if (key.equals("GET /services/broadworksanywhere")) {
			StringBuilder s = new StringBuilder();
			for (Model.Location l : a.anywhere.values()) {
				s.append("<location>").append(el("phoneNumber", l.phoneNumber)).append(el("active", l.active))
						.append(el("locationUri", "/v2.0/user/" + user + "/services/broadworksanywhere/location/" + l.phoneNumber))
						.append("</location>");
			}
			r.xml(200, "<BroadWorksAnywhere" + NS + ">" + el("alertAllLocationsForClickToDialCalls", false)
					+ el("alertAllLocationsForGroupPagingCalls", false) + "<locations>" + s + "</locations></BroadWorksAnywhere>");
		} else if (key.equals("POST /services/broadworksanywhere/location")) {
			String number = tag(body, "phoneNumber");
			if (number == null || !number.matches("\\+?[0-9]{3,20}")) {
				error(r, 400, "Invalid phone number");
			} else if (a.anywhere.containsKey(number)) {
				error(r, 400, "Location " + number + " already exists");
			} else {
				a.anywhere.put(number, new Model.Location(number, "true".equals(tag(body, "answerConfirmationRequired"))));
				r.status(201);
			}
		} else if (res.startsWith("/services/broadworksanywhere/location/")) {
			anywhereLocation(r, a, res.substring("/services/broadworksanywhere/location/".length()).split("/"), body);
		} else if (res.equals("/services/broadworksmobility")) {
			if (r.method.equals("PUT")) {
				if (tag(body, "active") != null) {
					a.mobilityActive = "true".equals(tag(body, "active"));
				}
				if (tag(body, "phonesToRing") != null) {
					a.mobilityPhonesToRing = tag(body, "phonesToRing");
				}
				if (tag(body, "mobilePhoneNumber") != null) {
					a.mobilityNumber = tag(body, "mobilePhoneNumber");
				}
				if (a.mobilityActive && a.mobilityNumber.isEmpty()) {
					error(r, 400, "Mobile phone number required");
					a.mobilityActive = false;
					return;
				}
				r.status(200);
			} else {
				r.xml(200, "<BroadWorksMobility" + NS + ">" + el("active", a.mobilityActive)
						+ el("phonesToRing", a.mobilityPhonesToRing) + el("mobilePhoneNumber", a.mobilityNumber) + "</BroadWorksMobility>");
			}
		} else if (key.equals("POST /calls/imrn")) {
			String called = r.p("calledPartyAddress");
			if (!called.matches("\\+?[0-9*#]{3,20}")) {
				error(r, 400, "Invalid called party address");
				return;
			}
			a.addCallLog("placed", called, "", new Date());
			r.xml(201, "<IMRN" + NS + ">" + el("imrn", "2123" + m.next()) + "</IMRN>");
		} else if (res.startsWith("/services/callforwarding") && a.forwarding.containsKey(res.substring(24))) {
			String name = res.substring(24);
			Model.Forward f = a.forwarding.get(name);
			String root = name.equals("always") ? "CallForwardingAlways" : name.equals("busy") ? "CallForwardingBusy" : "CallForwardingNoAnswer";
			if (r.method.equals("PUT")) {
				String number = tag(body, "forwardToPhoneNumber");
				boolean active = tag(body, "active") == null ? f.active : "true".equals(tag(body, "active"));
				if (active && (number == null ? f.number : number).isEmpty()) {
					error(r, 400, "Forward to phone number required");
					return;
				}
				f.active = active;
				if (number != null) {
					f.number = number;
				}
				r.status(200);
			} else {
				r.xml(200, "<" + root + NS + ">" + el("active", f.active)
						+ (f.number.isEmpty() ? "" : el("forwardToPhoneNumber", f.number)) + el("ringSplash", false) + "</" + root + ">");
			}
		} else if (res.equals("/services/flexibleseatingguest")) {
			if (r.method.equals("PUT")) {
				String host = tag(body, "hostUserId");
				if (host == null || host.isEmpty()) {
					a.flexibleSeatingHost = "";
				} else if (!m.flexibleSeatingHosts.containsKey(host)) {
					error(r, 400, "Host " + host + " not found");
					return;
				} else {
					a.flexibleSeatingHost = host;
					a.flexibleSeatingSince = Model.xsiTime(new Date());
				}
				r.status(200);
			} else {
				String h = a.flexibleSeatingHost;
				String hostPart = h.isEmpty() ? "" : "<hostAssociation>" + el("hostUserId", h) + el("hostLastName", "Desk")
						+ el("hostFirstName", m.flexibleSeatingHosts.get(h)) + el("hostAssociationDateTime", a.flexibleSeatingSince)
						+ el("hostEnforcesAssociationLimit", false) + el("hostAssociationLimitHours", 12) + "</hostAssociation>";
				r.xml(200, "<FlexibleSeatingGuest" + NS + ">" + el("active", true) + el("enableAssociationLimit", false)
						+ el("associationLimitHours", 12) + "<accessDeviceEndpoint>" + el("deviceName", "Softphone " + a.bw())
						+ el("deviceLevel", "Group") + el("deviceLinePort", a.bw() + "@voice.example") + "</accessDeviceEndpoint>"
						+ hostPart + "</FlexibleSeatingGuest>");
			}
		} else if (key.equals("POST /profile/pushnotificationregistrations/new")) {
			String id = tag(body, "registrationId");
			String token = tag(body, "token");
			if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
				error(r, 400, "registrationId and token are required");
				return;
			}
			a.pushRegistrations.put(id, token);
			r.status(200);
		} else if (key.equals("DELETE /profile/pushnotificationregistrations")) {
			// as with criteria, deleting a registration that isn't there leaves the state as asked
			a.pushRegistrations.remove(r.p("registrationId"));
			r.status(200);
		} else if (key.equals("GET /directories/CallLogs")) {
			StringBuilder s = new StringBuilder("<CallLogs" + NS + ">");
			for (String type : new String[] { "placed", "received", "missed" }) {
				s.append('<').append(type).append('>');
				for (Model.CallLog c : a.callLogs) {
					if (c.type.equals(type)) {
						s.append("<callLogsEntry>").append(el("countryCode", "852")).append(el("phoneNumber", c.number))
								.append(el("name", c.name)).append(el("time", Model.xsiTime(c.time))).append(el("callLogId", c.id))
								.append("</callLogsEntry>");
					}
				}
				s.append("</").append(type).append('>');
			}
			r.xml(200, s.append("</CallLogs>").toString());
		} else if (key.equals("GET /directories/Group")) {
			directory(r, "Group", "directoryDetails", m.groupDirectory, a);
		} else if (key.equals("GET /directories/groupcommon")) {
			directory(r, "GroupCommon", "commonPhoneEntry", m.groupCommon, a);
		} else if (key.equals("GET /directories/personal")) {
			directory(r, "Personal", "entry", a.personalBook, a);
		} else {
			error(r, 404, "Unknown resource " + res);
		}
	}

	private static void anywhereLocation(Request r, Model.Account a, String[] parts, String body) throws java.io.IOException {
		Model.Location l = a.anywhere.get(parts[0]);
		if (l == null) {
			error(r, 404, "Location " + parts[0] + " not found");
		} else if (parts.length == 1 && r.method.equals("GET")) {
			r.xml(200, "<BroadWorksAnywhereLocation" + NS + ">" + el("phoneNumber", l.phoneNumber) + el("active", l.active)
					+ el("answerConfirmationRequired", l.answerConfirmationRequired) + "</BroadWorksAnywhereLocation>");
		} else if (parts.length == 1 && r.method.equals("PUT")) {
			String number = tag(body, "phoneNumber");
			if (number != null && !number.equals(l.phoneNumber)) {
				if (!number.matches("\\+?[0-9]{3,20}") || a.anywhere.containsKey(number)) {
					error(r, 400, "Invalid or existing phone number " + number);
					return;
				}
				a.anywhere.remove(l.phoneNumber);
				l.phoneNumber = number;
				a.anywhere.put(number, l);
			}
			if (tag(body, "active") != null) {
				l.active = "true".equals(tag(body, "active"));
			}
			if (tag(body, "answerConfirmationRequired") != null) {
				l.answerConfirmationRequired = "true".equals(tag(body, "answerConfirmationRequired"));
			}
			r.status(200);
		} else if (parts.length == 1 && r.method.equals("DELETE")) {
			a.anywhere.remove(parts[0]);
			r.status(200);
		} else if (parts.length == 2 && parts[1].equals("criteria") && r.method.equals("POST")) {
			String name = tag(body, "criteriaName");
			if (name == null || name.isEmpty()) {
				error(r, 400, "criteriaName required");
				return;
			}
			List<String> from = new ArrayList<String>();
			if ("Specified Only".equals(tag(body, "fromDnCriteriaSelection"))) {
				from.addAll(tags(body, "phoneNumber"));
			}
			l.criteria.put(name, from);
			r.status(201);
		} else if (parts.length == 3 && parts[1].equals("criteria") && r.method.equals("DELETE")) {
			// deleting a criteria that isn't there leaves the state as asked
			l.criteria.remove(parts[2]);
			r.status(200);
		} else {
			error(r, 404, "Unknown resource");
		}
	}

	/**
	 * Paged directory, ?start=S&results=R (R is the last index wanted). The app reads the body
	 * line by line: the whole document after the declaration is one line.
	 */
	private static void directory(Request r, String root, String entryTag, List<Model.Entry> list, Model.Account a)
			throws java.io.IOException {
		int start = Math.max(1, parse(r.p("start"), 1));
		int end = Math.min(list.size(), Math.max(start - 1, parse(r.p("results"), list.size())));
		StringBuilder s = new StringBuilder();
		for (int i = start; i <= end; i++) {
			Model.Entry e = list.get(i - 1);
			s.append('<').append(entryTag).append('>');
			if (entryTag.equals("directoryDetails")) {
				s.append(el("userId", e.userId)).append(el("firstName", e.firstName)).append(el("lastName", e.lastName))
						.append(el("groupId", "company")).append(el("number", e.number)).append(el("extension", e.extension))
						.append(el("emailAddress", e.email == null ? "" : e.email));
			} else {
				s.append(el("name", e.name())).append(el("number", e.number));
			}
			s.append("</").append(entryTag).append('>');
		}
		int count = Math.max(0, end - start + 1);
		r.xml(200, "<" + root + NS + ">" + el("startIndex", start) + el("numberOfRecords", count)
				+ el("totalAvailableRecords", list.size()) + "<groupDirectory>" + s
				+ "</groupDirectory></" + root + ">\n");
	}

	private static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static void error(Request r, int code, String text) throws java.io.IOException {
		r.xml(code, "<ErrorInfo" + NS + ">" + el("summary", text) + el("summaryEnglish", text) + "</ErrorInfo>");
	}
}
