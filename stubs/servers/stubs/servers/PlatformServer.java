/*
 * Stand-in for the operator's provisioning platform API: the servlet actions
 * (/ifmcServices_v2/ifmcServlet?action=..., action names from AbstractConstants.URL_*, on the
 * BASE_API_URL host and the FMI gateway host) and the Retrofit endpoints under
 * /NgnServiceWeb/account/profile. Form POST in, <response><resultcode/><message/>...</response>
 * out (HTTP 200 also for application errors). Written from the app's callers;
 * answers from the Model.
 */
package stubs.servers;

import com.obmemex.mobile.hktsmartline.util.AbstractConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class PlatformServer extends Dispatcher {

	/** An application error: the reply carries this result code and message. */
	static final class Fail extends Exception {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface Op {
		/** Extra elements of a successful reply. */
		String run(Request r, Model m, Model.Account a) throws Fail;
	}

	private final Map<String, Op> ops = new HashMap<String, Op>();

	private static String action(String url) {
		return url.substring(url.indexOf("action=") + 7);
	}

	PlatformServer() {
		ops.put(action(AbstractConstants.URL_CHANGE_USER_PASSWORD), (r, m, a) -> {
			if (!a.password.equals(r.p("oldPassword"))) {
				throw badPassword(a);
			}
			if (r.p("newPassword").length() < 6) {
				throw new Fail("1030", "New password too short");
			}
			a.password = r.p("newPassword");
			a.mustChangePassword = false;
			return "";
		});
		ops.put(action(AbstractConstants.URL_MODIFY_SIP_CREDENTIALS), (r, m, a) -> el("SipPwd", a.p("SipPwd"))
				+ el("SIP_PhoneNumber", a.p("SIP_PhoneNumber")) + el("SIP_AuthUser", a.p("SIP_AuthUser"))
				+ el("SBC_Domain", a.p("sbc_domain")));
		ops.put(action(AbstractConstants.URL_CLICK_TO_CALL), (r, m, a) -> {
			String dest = digits(r.p("destinationNumber"), "destinationNumber");
			a.addCallLog("placed", dest.startsWith("133") ? dest.substring(3) : dest, "", new Date());
			if (dest.startsWith("00") || dest.startsWith("133" + "00")) {
				int[] minutes = a.iddMinutes("1", "O");
				minutes[0]++;
				minutes[1]++;
			}
			return "";
		});
		ops.put(action(AbstractConstants.URL_DIAL), (r, m, a) -> {
			String number = digits(r.p("cNumber"), "cNumber");
			String callid = "CALL" + m.next();
			a.calls.put(callid, new Model.Call(number));
			a.addCallLog("placed", number, "", new Date());
			return el("callid", callid);
		});
		ops.put(action(AbstractConstants.URL_HOLD), (r, m, a) -> {
			call(a, r).state = "hold";
			return "";
		});
		ops.put(action(AbstractConstants.URL_TALK), (r, m, a) -> {
			call(a, r).state = "talk";
			return "";
		});
		ops.put(action(AbstractConstants.URL_DROP), (r, m, a) -> {
			call(a, r);
			a.calls.remove(r.p("callid"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_START), (r, m, a) -> {
			int n = 0;
			for (String id : r.p("callidStr").split(";")) {
				if (!id.isEmpty()) {
					Model.Call c = a.calls.get(id);
					if (c == null) {
						throw new Fail("2001", "Call not found: " + id);
					}
					c.inConference = true;
					c.state = "talk";
					n++;
				}
			}
			if (n < 2) {
				throw new Fail("2002", "A conference needs at least two calls");
			}
			a.conference = "talk";
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_ADD_PART), (r, m, a) -> {
			Model.Call c = call(a, r);
			conference(a);
			c.inConference = true;
			c.state = "talk";
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_HOLD), (r, m, a) -> {
			conference(a);
			a.conference = "hold";
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_TALK), (r, m, a) -> {
			conference(a);
			a.conference = "talk";
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_DROP), (r, m, a) -> {
			conference(a);
			a.calls.values().removeIf(c -> c.inConference);
			a.conference = "";
			return "";
		});
		ops.put(action(AbstractConstants.URL_CONF_DROP_PART), (r, m, a) -> {
			Model.Call c = call(a, r);
			if (!c.inConference) {
				throw new Fail("2003", "Call not in conference");
			}
			a.calls.remove(r.p("callid"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_CALL_FORWARDING), (r, m, a) -> {
			Model.Forward f = a.forwarding.get(xsiForward(r.p("cfType")));
			boolean on = "active".equals(r.p("cfAction"));
			if (on && r.p("cfNumber").isEmpty()) {
				throw new Fail("3001", "Forward number required");
			}
			f.active = on;
			if (on) {
				f.number = r.p("cfNumber");
			}
			return "";
		});
		ops.put(action(AbstractConstants.URL_QUERY_LINE_FEATURE), (r, m, a) -> {
			Model.Account line = m.byBw(r.p("lineNumber"));
			StringBuilder s = new StringBuilder(el("message", "SUBCLS: " + line.lineFeatures.get("SUBCLS")));
			for (String f : new String[] { "CFU", "CFBL", "CFNR", "VCFU", "VCFBL", "VCFNR" }) {
				s.append(el("message", f + ": " + line.lineFeatures.get(f)));
				String dn = line.lineFeatureNumbers.get(f);
				String key = f.equals("CFU") ? "CFUACTDN: " : f.equals("CFBL") ? "BLACTDN: " : f.equals("CFNR") ? "NRACTDN: " : null;
				if (key != null && dn != null && !dn.isEmpty()) {
					s.append(el("message", key + dn));
				}
			}
			return s.toString();
		});
		ops.put(action(AbstractConstants.URL_ACTIVATE_LINE_FEATURE), (r, m, a) -> {
			Model.Account line = m.byBw(r.p("lineNumber"));
			String f = lineFeature(line, r);
			if (f.startsWith("CF") && r.p("featureParameter").isEmpty()) {
				throw new Fail("3001", "Forward number required");
			}
			line.lineFeatures.put(f, "A");
			line.lineFeatureNumbers.put(f, r.p("featureParameter"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_DEACTIVATE_LINE_FEATURE), (r, m, a) -> {
			Model.Account line = m.byBw(r.p("lineNumber"));
			line.lineFeatures.put(lineFeature(line, r), "D");
			return "";
		});
		ops.put(action(AbstractConstants.URL_SET_FEATURE_GROUP), (r, m, a) -> {
			a.profile.put("FeatureGroup", r.p("fgName"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_SET_CS_BIZ_CAT), (r, m, a) -> {
			a.profile.put("BizCategory", r.p("bizCat"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_SHARED_CALL_APPEARANCE), (r, m, a) -> {
			a.sharedCallAppearances.put(digits(r.p("sipPhoneNumber"), "sipPhoneNumber"), r.p("scaAction"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_SIM_RING_PERSONAL_MODIFY_WHITELIST), (r, m, a) -> {
			a.simRingWhitelist.clear();
			for (int i = 1; i <= 10; i++) {
				if (!r.p("phoneNumber" + i).isEmpty()) {
					a.simRingWhitelist.add(r.p("phoneNumber" + i));
				}
			}
			return "";
		});
		ops.put(action(AbstractConstants.URL_SIM_RING_PERSONAL_MODIFY_CRITERIA), (r, m, a) -> {
			a.simRingCriteriaActive = "active".equals(r.p("srmAction"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_SIM_RING_PERSONAL_DELETE_CRITERIA), (r, m, a) -> {
			a.simRingWhitelist.clear();
			a.simRingCriteriaActive = false;
			return "";
		});
		ops.put(action(AbstractConstants.URL_USER_ADD_ALIAS_LIST), (r, m, a) -> {
			a.aliases.add(digits(r.p("phoneNumber"), "phoneNumber"));
			return "";
		});
		ops.put(action(AbstractConstants.URL_USER_MODIFY_VOICE_MGNT), (r, m, a) -> {
			boolean on = "ON".equalsIgnoreCase(r.p("vmAction"));
			if ("VM".equals(r.p("type"))) {
				a.vmAlways = on;
			} else if ("CFBCFNA".equals(r.p("type"))) {
				a.vmBusy = on;
				a.vmNoAnswer = on;
			} else if ("VCFBL".equals(r.p("type"))) {
				a.vmBusy = on;
			} else if ("VCFNA".equals(r.p("type"))) {
				a.vmNoAnswer = on;
			} else {
				throw new Fail("3002", "Unknown type " + r.p("type"));
			}
			return "";
		});
		ops.put(action(AbstractConstants.URL_GET_USER_VOICE_MANAGEMTN_REQUEST), (r, m, a) -> el("alwaysRedirectToVoiceMail",
				a.vmAlways) + el("busyRedirectToVoiceMail", a.vmBusy) + el("noAnswerRedirectToVoiceMail", a.vmNoAnswer));
		ops.put(action(AbstractConstants.URL_SET_MOBILE_NUMBER), (r, m, a) -> {
			a.mobile = digits(r.p("mobile"), "mobile");
			return "";
		});
		ops.put(action(AbstractConstants.URL_GET_MOBILE_NUMBER), (r, m, a) -> {
			if (a.mobile.isEmpty()) {
				throw new Fail("3003", "No mobile number");
			}
			return el("mobile", a.mobile);
		});
		ops.put(action(AbstractConstants.URL_SET_BW_PASSWORD), (r, m, a) -> {
			String pw = r.p("bwPassword");
			// the app sends digits only (its portal password page refuses anything else)
			if (pw.length() < 6 || pw.chars().distinct().count() == 1) {
				throw new Fail("1016", "invalid bw password: at least 6 digits, not all the same");
			}
			a.profile.put("BW_Password", pw);
			return "";
		});
		ops.put(action(AbstractConstants.URL_MODIFY_USER_LANGUAGE_REQUEST), (r, m, a) -> {
			a.language = r.p("language");
			return "";
		});
		ops.put(action(AbstractConstants.URL_SET_IDAP_STATUS), (r, m, a) -> {
			a.profile.put("IDAPStatus", "active".equals(r.p("idapStatus")) ? "TRUE" : "FALSE");
			return "";
		});
		ops.put(action(AbstractConstants.URL_SET_BW_ANYWHERE), (r, m, a) -> {
			a.profile.put("BWAnywhere", "TRUE".equalsIgnoreCase(r.p("bwAnywhere")) ? "TRUE" : "FALSE");
			return "";
		});
		ops.put(action(AbstractConstants.URL_GET_CALL_MINS), (r, m, a) -> {
			int[] minutes = a.iddMinutes(r.p("callType"), r.p("callDirection"));
			return el("callDirection", r.p("callDirection")) + el("callType", r.p("callType")) + el("dayCounter", minutes[0])
					+ el("dayLimit", a.iddDayLimit) + el("monthCounter", minutes[1]) + el("monthResetLimit", a.iddMonthResetLimit)
					+ el("monthExtraLimit", a.iddMonthExtraLimit) + el("monthResetDay", 1) + el("userPhoneNum", a.bw());
		});
		ops.put(action(AbstractConstants.URL_UPDATE_USER_PROFILE), (r, m, a) -> {
			a.profile.put("userFName", r.p("userFName"));
			a.profile.put("userLName", r.p("userLName"));
			a.profile.put("name", (r.p("userFName") + " " + r.p("userLName")).trim());
			return "";
		});
		ops.put(action(AbstractConstants.URL_ACTIVE_DEACTIVE_PROFILE), (r, m, a) -> {
			boolean on = "active".equals(r.p("apAction"));
			if (on) {
				a.profile.put("ActivePhone", digits(r.p("apNumber"), "apNumber"));
			} else {
				a.profile.put("ActivePhone", "");
			}
			if ("CFA".equals(r.p("cfMethod"))) {
				Model.Forward f = a.forwarding.get("always");
				f.active = on;
				f.number = on ? r.p("apNumber") : f.number;
			}
			return el("CFUSessionID", "CFU" + m.next());
		});
		ops.put("getFMIGatewayRequest", (r, m, a) -> el("linePort", a.fmiLinePort));
		ops.put("addFMIGatewayRequest", (r, m, a) -> {
			a.fmiLinePort = digits(r.p("linePort"), "linePort");
			return "";
		});
		ops.put("deleteFMIGatewayRequest", (r, m, a) -> {
			if (a.fmiLinePort.isEmpty()) {
				throw new Fail("3004", "No line port");
			}
			a.fmiLinePort = "";
			return "";
		});
	}

	@Override
	void dispatch(Request r, Model m) throws Exception {
		String path = r.path;
		String act = r.p("action");
		try {
			if (path.startsWith("/ifmcServices_v2/")) {
				if (act.equals(action(AbstractConstants.URL_LOGIN))) {
					reply(r, login(r, m));
				} else if (act.equals(action(AbstractConstants.URL_FORGET_PASSWORD))) {
					if (m.byEmail(r.p("email")) == null || r.p("authen").isEmpty()) {
						throw new Fail("1028", "No such user");
					}
					reply(r, ok(""));
				} else if (act.equals(action(AbstractConstants.URL_RETRIEVE_USER_PROFILE))
						|| act.equals(action(AbstractConstants.URL_RETRIEVE_USER_PROFILE5))
						|| act.equals(action(AbstractConstants.URL_META_SWITCH_RETRIEVE_USER_PROFILE5))) {
					reply(r, profile(auth(r, m, "1016", "Invalid devicePIN")));
				} else if (ops.containsKey(act)) {
					Model.Account a = auth(r, m, "1016", "Invalid devicePIN");
					if ("terminated".equalsIgnoreCase(a.p("Status"))) {
						throw new Fail("0007", "Account terminated");
					}
					checkLine(r, m);
					reply(r, ok(ops.get(act).run(r, m, a)));
				} else {
					throw new Fail("9999", "Unknown action " + act);
				}
			} else if (path.equals(AbstractConstants.METASWITCH_GET_PROFILE_LOGINID_ENDPOINT)) {
				reply(r, login(r, m));
			} else if (path.equals(AbstractConstants.METASWITCH_GET_PROFILE_ENDPOINT)) {
				reply(r, profile(auth(r, m, "1026", "device pin invalid")));
			} else if (path.equals(AbstractConstants.METASWITCH_PROFILE_PATH + "/retrieve/details")) {
				reply(r, profile(auth(r, m, "1016", "Invalid devicePIN")));
			} else if (path.equals(AbstractConstants.METASWITCH_PROFILE_UPDATE)) {
				Model.Account a = auth(r, m, "1016", "Invalid devicePIN");
				if (r.param("fgName") != null) {
					a.profile.put("FeatureGroup", r.p("fgName"));
				}
				if (r.param("bizCat") != null) {
					a.profile.put("BizCategory", r.p("bizCat"));
				}
				reply(r, ok(""));
			}
		} catch (Fail f) {
			reply(r, el("resultcode", f.code) + el("message", f.getMessage()));
		}
	}

	private static void reply(Request r, String elements) throws java.io.IOException {
		r.xml(200, "<response>" + elements + "</response>");
	}

	private static String ok(String elements) {
		return el("resultcode", "0") + el("message", "OK") + elements;
	}

	private static Fail badPassword(Model.Account a) {
		return new Fail("1008", "[LDAP: error code 49 - Invalid Credentials]; Matched DN: uid=" + a.loginId + ",ou=people");
	}

	/**
	 * reqLogin4 / URL_LOGIN / METASWITCH_GET_PROFILE_LOGINID_ENDPOINT. A login without a device
	 * PIN ("NULL") answers 0008: the account's PIN is (re)sent to its e-mail address.
	 */
	private static String login(Request r, Model m) throws Fail {
		Model.Account a = m.byLogin(r.p("loginID"));
		if (a == null) {
			throw new Fail("1028", "Login incorrect");
		}
		if (!a.password.equals(r.p("pw"))) {
			throw badPassword(a);
		}
		if ("terminated".equalsIgnoreCase(a.p("Status"))) {
			throw new Fail("0007", "Account terminated");
		}
		if (!a.p("Role").contains("_user")) {
			throw new Fail("1015", "User role not allowed");
		}
		String pin = r.p("devicePIN");
		if (pin.isEmpty() || pin.equals("NULL")) {
			return el("resultcode", "0008") + el("message", "Device PIN sent by e-mail") + el("email", a.email);
		}
		if (!pin.equals(a.devicePin)) {
			throw new Fail("1016", "Invalid devicePIN");
		}
		return el("resultcode", a.mustChangePassword ? "0001" : "0000") + el("message", "OK") + el("PID", a.pid)
				+ el("UID", a.uid) + el("email", a.email) + el("Role", a.p("Role"));
	}

	/** Credentials every later call carries: profileID, pw (plain) and devicePIN. */
	private static Model.Account auth(Request r, Model m, String pinCode, String pinMessage) throws Fail {
		Model.Account a = m.byPid(r.p("profileID"));
		if (a == null) {
			throw new Fail("1028", "No such profile");
		}
		boolean changePassword = r.p("action").equals(action(AbstractConstants.URL_CHANGE_USER_PASSWORD));
		if (!changePassword && !a.password.equals(r.p("pw"))) {
			throw badPassword(a);
		}
		if (!a.devicePin.equals(r.p("devicePIN"))) {
			throw new Fail(pinCode, pinMessage);
		}
		return a;
	}

	/** An action naming a line (lineNumber) answers -1 "DN not found" for an unknown one. */
	private static void checkLine(Request r, Model m) throws Fail {
		if (r.param("lineNumber") != null && m.byBw(r.p("lineNumber")) == null) {
			throw new Fail("-1", "DN not found");
		}
	}

	private static String profile(Model.Account a) {
		StringBuilder s = new StringBuilder(ok(""));
		s.append("<SysInfo type=\"").append(a.platform).append("\"/>");
		s.append(el("profileId", a.pid)).append(el("serviceId", a.uid));
		for (Map.Entry<String, String> e : a.profile.entrySet()) {
			if (e.getKey().equals("SBCIP_opus")) {
				s.append("<SBCIP_opus os=\"Android\">").append(esc(e.getValue())).append("</SBCIP_opus>");
			} else {
				s.append(el(e.getKey(), e.getValue()));
			}
		}
		return s.toString();
	}

	private static String digits(String s, String field) throws Fail {
		if (!s.matches("\\+?[0-9*#]{3,20}")) {
			throw new Fail("3000", "Invalid number in " + field);
		}
		return s;
	}

	private static Model.Call call(Model.Account a, Request r) throws Fail {
		Model.Call c = a.calls.get(r.p("callid"));
		if (c == null) {
			throw new Fail("2001", "Call not found: " + r.p("callid"));
		}
		return c;
	}

	private static void conference(Model.Account a) throws Fail {
		if (a.conference.isEmpty()) {
			throw new Fail("2004", "No conference");
		}
	}

	private static String xsiForward(String cfType) throws Fail {
		switch (cfType) {
		case "CFA":
			return "always";
		case "CFB":
			return "busy";
		case "CFNA":
			return "noanswer";
		default:
			throw new Fail("3002", "Unknown cfType " + cfType);
		}
	}

	private static String lineFeature(Model.Account line, Request r) throws Fail {
		String f = r.p("feature");
		if (!line.lineFeatures.containsKey(f) || f.equals("SUBCLS")) {
			throw new Fail("3002", "Unknown feature " + f);
		}
		return f;
	}
}
