/*
 * The in-memory state behind all stand-in servers (platform API, BroadWorks XSI, MetaSwitch
 * CommPortal, eFax, push-notify, phone books, mail): accounts with password and device PIN, the
 * user profile and line features, presence/forwarding settings, simultaneous-ring lists, call
 * logs, phone books, conference calls, eFax profile and blacklist. Requests change it and later
 * requests read it. Tests reach it through StandIns.model() and may change it (add an account,
 * terminate one, add call logs ...) while holding its lock.
 */
package stubs.servers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model {

	public static class Forward {
		public boolean active;
		public String number = "";
	}

	/** A simultaneous-ring location or a BroadWorks Anywhere location. */
	public static class Location {
		public String phoneNumber;
		public boolean active = true;
		public boolean answerConfirmationRequired;
		/** Anywhere criteria: name to the "from" numbers ([] = any). */
		public final Map<String, List<String>> criteria = new LinkedHashMap<String, List<String>>();

		public Location(String phoneNumber, boolean answerConfirmationRequired) {
			this.phoneNumber = phoneNumber;
			this.answerConfirmationRequired = answerConfirmationRequired;
		}
	}

	public static class CallLog {
		/** placed, received or missed */
		public final String type;
		public final String number;
		public final String name;
		public final Date time;
		public final String id;

		public CallLog(String type, String number, String name, Date time, String id) {
			this.type = type;
			this.number = number;
			this.name = name;
			this.time = time;
			this.id = id;
		}
	}

	/** A call placed through the platform's third-party call control (conference screen). */
	public static class Call {
		public final String number;
		/** talk or hold */
		public String state = "talk";
		public boolean inConference;

		Call(String number) {
			this.number = number;
		}
	}

	/** A directory entry (group directory, group common, personal, hospital and doctor books). */
	public static class Entry {
		public String firstName, lastName, number, extension, department, email, userId;

		public Entry(String firstName, String lastName, String number, String extension) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.number = number;
			this.extension = extension;
		}

		public String name() {
			return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
		}
	}

	public static class Account {
		public String loginId, password, devicePin, email, pid, uid;
		/** true: a correct login answers 0001 (must change password). */
		public boolean mustChangePassword;

		/**
		 * Elements of the UserProfile reply, in order (the names the app reads). Role, Status,
		 * BW_Username, BW_Password, FeatureGroup, MS_Username, MS_Password ... live here only.
		 */
		public final Map<String, String> profile = new LinkedHashMap<String, String>();
		/** Attribute value of <SysInfo>: broadsoft or metaswitch. */
		public String platform = "broadsoft";

		/** Fixed-line features (queryLineFeature): SUBCLS, CFU, CFBL, CFNR, VCFU... = A/D, and their numbers. */
		public final Map<String, String> lineFeatures = new LinkedHashMap<String, String>();
		public final Map<String, String> lineFeatureNumbers = new HashMap<String, String>();

		/** XSI call forwarding: always, busy, noanswer. */
		public final Map<String, Forward> forwarding = new LinkedHashMap<String, Forward>();
		public boolean simRingActive;
		public String simRingIncomingCalls = "Do not Ring if on a Call";
		public final List<Location> simRingLocations = new ArrayList<Location>();
		/** BroadWorks Anywhere locations by phone number. */
		public final Map<String, Location> anywhere = new LinkedHashMap<String, Location>();
		public boolean mobilityActive;
		public String mobilityPhonesToRing = "Fixed", mobilityNumber = "";
		public String flexibleSeatingHost = "";
		public String flexibleSeatingSince = "";
		/** XSI push registrations: registrationId to token. */
		public final Map<String, String> pushRegistrations = new LinkedHashMap<String, String>();

		public final List<CallLog> callLogs = new ArrayList<CallLog>();
		public final List<Entry> personalBook = new ArrayList<Entry>();

		// platform-side settings
		public boolean vmAlways, vmBusy, vmNoAnswer;
		public String mobile = "", language = "en", fmiLinePort = "";
		public final List<String> aliases = new ArrayList<String>();
		public final List<String> simRingWhitelist = new ArrayList<String>();
		public boolean simRingCriteriaActive;
		public final Map<String, String> sharedCallAppearances = new LinkedHashMap<String, String>();
		public int iddDayLimit = 60, iddMonthResetLimit = 300, iddMonthExtraLimit = 0;
		/** IDD minutes {today, this month} by call type and direction ("1O" outgoing, "1T" incoming). */
		public final Map<String, int[]> iddMinutes = new HashMap<String, int[]>();
		public final Map<String, Call> calls = new LinkedHashMap<String, Call>();
		/** talk, hold or "" (no conference). */
		public String conference = "";

		// MetaSwitch CommPortal: service data by dataType, each the JSON text of its "data" object
		public final Map<String, String> msData = new LinkedHashMap<String, String>();
		/** Numbers calling the line now (CommPortal events.js CurrentCalls). */
		public final List<String> ringingCallers = new ArrayList<String>();

		// eFax
		public final Map<String, String> efaxProfile = new LinkedHashMap<String, String>();
		public final Map<String, String> efaxMailbox = new LinkedHashMap<String, String>();
		public final Set<String> efaxBlacklist = new LinkedHashSet<String>();
		public final Map<String, byte[]> efaxFiles = new LinkedHashMap<String, byte[]>();
		/** Sent faxes: {destinations, server file name, job id}. */
		public final List<String[]> efaxSent = new ArrayList<String[]>();

		/** A profile value, "" when absent. */
		public String p(String name) {
			String v = profile.get(name);
			return v == null ? "" : v;
		}

		public String bw() {
			return p("BW_Username");
		}

		public int[] iddMinutes(String callType, String callDirection) {
			return iddMinutes.computeIfAbsent(callType + callDirection, k -> new int[2]);
		}

		public void addCallLog(String type, String number, String name, Date time) {
			callLogs.add(new CallLog(type, number, name, time, "CL" + (callLogs.size() + 1)));
		}
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Company (group) directory and group common phone list, shared by all accounts. */
	public final List<Entry> groupDirectory = new ArrayList<Entry>();
	public final List<Entry> groupCommon = new ArrayList<Entry>();
	/** Flexible-seating hosts a guest may associate with (hostUserId to device name). */
	public final Map<String, String> flexibleSeatingHosts = new LinkedHashMap<String, String>();
	/** Hospital phone book (KW API) and its last update, and the doctor phone book text. */
	public final List<Entry> hospitalBook = new ArrayList<Entry>();
	public Date hospitalBookUpdated = new Date();
	public final List<Entry> doctorBook = new ArrayList<Entry>();
	public Date doctorBookUpdated = new Date();
	/** Push-notify server registrations: FCM token to login ID. */
	public final Map<String, String> notifyRegistrations = new LinkedHashMap<String, String>();
	/** CommPortal sessions: session id to account. */
	public final Map<String, Account> sessions = new HashMap<String, Account>();
	private int seq = 1000;

	public synchronized int next() {
		return ++seq;
	}

	public Account byLogin(String loginId) {
		for (Account a : accounts.values()) {
			if (a.loginId.equalsIgnoreCase(loginId == null ? "" : loginId.trim())) {
				return a;
			}
		}
		return null;
	}

	public Account byPid(String pid) {
		for (Account a : accounts.values()) {
			if (a.pid.equals(pid)) {
				return a;
			}
		}
		return null;
	}

	/** By BroadWorks user name, also in the +852N and N@domain forms. */
	public Account byBw(String user) {
		if (user == null) {
			return null;
		}
		String bw = user.startsWith("+852") ? user.substring(4) : user;
		int at = bw.indexOf('@');
		if (at >= 0) {
			bw = bw.substring(0, at);
		}
		for (Account a : accounts.values()) {
			if (!a.bw().isEmpty() && a.bw().equals(bw)) {
				return a;
			}
		}
		return null;
	}

	/** By MetaSwitch directory number (MS_Username, or FixedNumber as some callers send). */
	public Account byDirectoryNumber(String dn) {
		for (Account a : accounts.values()) {
			if (!"".equals(dn) && (dn.equals(a.p("MS_Username")) || dn.equals(a.p("FixedNumber")))) {
				return a;
			}
		}
		return null;
	}

	public Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email) || a.loginId.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	public void add(Account a) {
		accounts.put(a.loginId, a);
	}

	/**
	 * A working account: profile as the platform sends it, mailbox users for eFax and
	 * voicemail, forwarding off, a few call logs. n picks distinct numbers (0, 1, 2 ...).
	 */
	public Account newAccount(String loginId, String password, String devicePin, String platform, int n) {
		Account a = new Account();
		a.loginId = loginId;
		a.password = password;
		a.devicePin = devicePin;
		a.email = loginId;
		a.pid = "P" + (1001 + n);
		a.uid = "U" + (2001 + n);
		a.platform = platform;
		String fixed = String.valueOf(21234567 + n);
		String fax = String.valueOf(31234567 + n);
		Map<String, String> p = a.profile;
		p.put("Role", "cs_user,sl_user");
		p.put("Status", "active");
		p.put("IDDStatus", "active");
		p.put("BW_Username", fixed);
		p.put("BW_Password", "bwpass" + n);
		p.put("SIP_PhoneNumber", fixed);
		p.put("SIP_AuthUser", fixed);
		p.put("SipPwd", "sippass" + n);
		p.put("sbc_domain", "sbc.example");
		p.put("sipport", "5060");
		p.put("SBCIP_g711", "sbc.example");
		p.put("SBCIP_lbc", "sbc.example");
		p.put("SBCIP_opus", "sbc.example");
		p.put("SBCIP_g711_tcp", "sbc.example");
		p.put("echo_server", "echo.example");
		p.put("TunnelServerIP_1", "sbc.example");
		p.put("TunnelServerIP_2", "sbc.example");
		p.put("SMSCmdDest", "NA");
		p.put("SL_AppVer_Andriod", "1.0");
		p.put("AppVer_Andriod", "1.0");
		p.put("FixedNumber", fixed);
		p.put("ActivePhone", "");
		p.put("CompanyDN", "21230000");
		p.put("companylogourl", "http://static.example/logo/company_logo.png");
		p.put("name", "Test User " + n);
		p.put("userFName", "Test");
		p.put("userLName", "User " + n);
		p.put("softphone", "TRUE");
		p.put("conference", "TRUE");
		p.put("inbound_outbound", "TRUE");
		p.put("recording", "FALSE");
		p.put("Voicemail", "TRUE");
		p.put("havevm", "TRUE");
		p.put("Allow3GVOIP", "TRUE");
		p.put("AllowSMSCallBack", "FALSE");
		p.put("BWAnywhere", "TRUE");
		p.put("AllowSIMRing", "TRUE");
		p.put("AllowCallThrough", "TRUE");
		p.put("AllowPresenceMgt", "TRUE");
		p.put("AllowFeatureMgt", "TRUE");
		p.put("FeatureGroup", "0");
		p.put("BizCategory", "0");
		p.put("IDAPStatus", "FALSE");
		p.put("IDD_Prefix", "001");
		p.put("Blocking_Prefix", "NA");
		p.put("IDDWhiteList", "1,44,61,81,86,852");
		p.put("NetServerAddress", "mail.example");
		p.put("NetEmailUsername", "vm" + fixed);
		p.put("NetEmailPassword", "vmpass" + n);
		p.put("EfaxStatus", "active");
		p.put("EfaxNumber", fax);
		p.put("EfaxServerAddress", "mail.example");
		p.put("EfaxEmail", "fax" + fax);
		p.put("EfaxEmailPw", "faxpass" + n);
		p.put("EfaxPlan", "basic");
		p.put("EfaxFwEmailLimit", "3");
		p.put("EfaxDcDestLimit", "5");
		p.put("EfaxSendOpt", "TRUE");
		p.put("EfaxFaxMachineOpt", "FALSE");
		p.put("EfaxBwlistOpt", "TRUE");
		p.put("EfaxAutoForwardOpt", "TRUE");
		p.put("VMStatus", "active");
		p.put("DoctorPhoneBookUrl", "http://static.example/doctor/phonebook.txt");
		p.put("DoctorDisaMode", "FALSE");
		p.put("DoctorPabxMode", "FALSE");
		p.put("ForceDefineMobileNumber", "FALSE");
		p.put("MS_Username", fixed);
		p.put("MS_Password", "mspass" + n);

		for (String f : new String[] { "CFU", "CFBL", "CFNR", "VCFU", "VCFBL", "VCFNR" }) {
			a.lineFeatures.put(f, "D");
		}
		a.lineFeatures.put("SUBCLS", "IL");
		for (String f : new String[] { "always", "busy", "noanswer" }) {
			a.forwarding.put(f, new Forward());
		}

		a.efaxProfile.put("commonName", "Test");
		a.efaxProfile.put("surname", "User " + n);
		a.efaxProfile.put("mail", loginId);
		a.efaxProfile.put("manager", "");
		a.efaxProfile.put("userid", "efax" + fax);
		for (String f : new String[] { "allowToAcceptIncomingCallWithPhoneNumberNotAvailable", "allowToAcceptLongDistanceCall",
				"allowToAddBlackWhite", "allowToBeCentralized", "allowToSendFax", "allowToSetAutoDelete", "allowToSetAutoForward" }) {
			a.efaxProfile.put(f, "true");
		}
		a.efaxProfile.put("autoDelete", "false");
		a.efaxProfile.put("autoForwardEmailList", "");
		a.efaxProfile.put("cloudForwardEmailList", "");
		a.efaxProfile.put("companyDn", "21230000");
		a.efaxProfile.put("faxNumber", fax);
		a.efaxProfile.put("faxPlan", "basic");
		a.efaxProfile.put("featureCodes", "");
		a.efaxProfile.put("hardCopyRequire", "true");
		a.efaxProfile.put("havePhysicalFaxMachine", "false");
		a.efaxProfile.put("numOfDecentralizedDestinationLimit", "5");
		a.efaxProfile.put("numOfForwardingEmailLimit", "3");
		a.efaxProfile.put("preferredLanguage", "en_US");
		a.efaxProfile.put("status", "active");
		a.efaxMailbox.put("commonName", "Test");
		a.efaxMailbox.put("surname", "User " + n);
		a.efaxMailbox.put("mail", "fax" + fax + "@mail.example");
		a.efaxMailbox.put("manager", "");
		a.efaxMailbox.put("userid", "fax" + fax);
		a.efaxMailbox.put("password", "faxpass" + n);
		a.efaxMailbox.put("server", "mail.example");
		a.efaxMailbox.put("serviceDn", fax);
		a.efaxBlacklist.add("29998888");

		a.msData.put("Meta_Subscriber_UnconditionalCallForwarding", "{\"Enabled\":false,\"Number\":\"\"}");
		a.msData.put("Meta_Subscriber_BusyCallForwarding", "{\"Enabled\":false,\"Number\":\"\"}");
		a.msData.put("Meta_Subscriber_DelayedCallForwarding", "{\"Enabled\":false,\"Number\":\"\",\"NoReplyTime\":20}");
		a.msData.put("Meta_Subscriber_Voicemail", "{\"Subscribed\":{\"Value\":true},\"CallTransferTime\":{\"Value\":20}}");
		a.msData.put("Meta_Subscriber_Find-me-follow-me", "{\"Subscribed\":{\"Value\":true},\"Enabled\":false}");
		a.msData.put("SubscriberFMFMRules", "{\"Rule\":[]}");

		long now = System.currentTimeMillis();
		a.addCallLog("placed", "23456789", "Alice Chan", new Date(now - 3600000L));
		a.addCallLog("received", "98765432", "Bob Lee", new Date(now - 7200000L));
		a.addCallLog("missed", "28887777", "", new Date(now - 86400000L));
		a.personalBook.add(new Entry("Carol", "Wong", "91234567", ""));
		a.personalBook.add(new Entry("David", "Ho", "92345678", ""));
		return a;
	}

	/** The seeded state (see StandIns for the accounts and what they are for). */
	public static Model seeded() {
		Model m = new Model();
		Account test = m.newAccount("test.user@company.example", "secret123", "246810", "broadsoft", 0);
		m.add(test);

		Account ms = m.newAccount("ms.user@company.example", "secret456", "135790", "metaswitch", 1);
		m.add(ms);

		Account terminated = m.newAccount("gone.user@company.example", "secret789", "112233", "broadsoft", 2);
		terminated.profile.put("Status", "terminated");
		m.add(terminated);

		String[][] people = { { "Ann", "Lee", "21230001", "0001" }, { "Ben", "Cheung", "21230002", "0002" },
				{ "Cathy", "Lam", "21230003", "0003" }, { "Dan", "Ng", "21230004", "0004" } };
		for (String[] x : people) {
			Entry e = new Entry(x[0], x[1], x[2], x[3]);
			e.userId = x[2];
			e.email = x[0].toLowerCase() + "@company.example";
			e.department = "Sales";
			m.groupDirectory.add(e);
		}
		m.groupCommon.add(new Entry("Reception", "", "21230000", ""));
		m.groupCommon.add(new Entry("IT Helpdesk", "", "21239999", ""));
		m.flexibleSeatingHosts.put("hotdesk1@voice.example", "Hot desk 1");

		Entry d1 = new Entry("Dr Ann", "Lee", "61230001", "3001");
		d1.department = "Cardiology";
		Entry d2 = new Entry("Dr Ben", "Cheung", "61230002", "3002");
		d2.department = "Radiology";
		m.hospitalBook.add(d1);
		m.hospitalBook.add(d2);
		m.doctorBook.add(d1);
		m.doctorBook.add(d2);
		return m;
	}

	static String xsiTime(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(d);
	}
}
