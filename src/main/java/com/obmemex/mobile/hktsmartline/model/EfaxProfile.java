/*
 * Holds a fax-service profile as a set of text fields, each filled by a setter that appends to
 * what is already stored instead of replacing it. Every field starts null; the first setter call
 * stores its argument as is, and later calls concatenate onto it, so a value supplied in several
 * pieces reads back as one string through the matching getter. No field is parsed or checked, so
 * flags and limits stay strings exactly as received. When Constants.release is false, most setters
 * log the field's running value under the tag OneComm, while the emailbox password setter logs
 * only its label.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class EfaxProfile extends CommonXmlResult {

	/**
	 * All thirty-three fields are Strings with no initialiser, so each one reads back as null
	 * until its setter has been called at least once on this instance.
	 */
	private String commonName;
	private String surname;
	private String mail;
	private String manager;
	private String userid;
	/**
	 * The allowTo fields hold whatever text was supplied for a permission; nothing here turns them
	 * into booleans, so callers must compare the strings themselves.
	 */
	private String allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
	private String allowToAcceptLongDistanceCall;
	private String allowToAddBlackWhite;
	private String allowToBeCentralized;
	private String allowToSendFax;
	private String allowToSetAutoDelete;
	private String allowToSetAutoForward;
	private String autoDelete;
	private String autoForwardEmailList;
	private String cloudForwardEmailList;
	private String companyDn;
	private String faxNumber;
	private String faxPlan;
	private String hardCopyRequire;
	/**
	 * The two limits are text too: a caller that needs a number must parse them, and must expect
	 * null when the setter was never called.
	 */
	private String numOfDecentralizedDestinationLimit;
	private String numOfForwardingEmailLimit;
	private String preferredLanguage;
	private String status;
	private String emailboxCommonName;
	private String emailboxSurname;
	private String emailboxMail;
	private String emailboxManager;
	private String emailboxUserid;
	/**
	 * The mailbox password is kept as a String like every other field and is returned unchanged by
	 * its getter.
	 */
	private String emailboxPassword;
	private String emailboxServer;
	private String emailboxServiceDn;
	private String havePhysicalFaxMachine;
	private String featureCodes;

	/**
	 * Returns the accumulated text, or null if setCommonName has not yet been called on this
	 * instance.
	 */
	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		// Appends rather than assigns: with commonName null, setCommonName("Ab") stores "Ab", and
		// a following setCommonName("c") leaves "Abc". This class offers no way to reset a field,
		// so a new value needs a new EfaxProfile.
		this.commonName = this.commonName == null ? commonName : (this.commonName
				+ commonName);
		// Logging runs only when Constants.release is false, and it prints the whole accumulated
		// value, not just the piece that was just added.
		if (!Constants.release)
			Log.d("OneComm", "-------------commonName-----------"
					+ this.commonName.toString());

	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		// Same append rule as the other setters: passing null after a value has been stored
		// appends the four characters null, as Java string concatenation does.
		this.surname = this.surname == null ? surname : (this.surname + surname);
		if (!Constants.release)
			Log.d("OneComm", "-------------surname----------"
					+ this.surname.toString());
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = this.mail == null ? mail : (this.mail + mail);
		if (!Constants.release)
			Log.d("OneComm", "-------------mail---------"
					+ this.mail.toString());
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = this.manager == null ? manager : (this.manager + manager);
		if (!Constants.release)
			Log.d("OneComm", "-------------manager----------"
					+ this.manager.toString());
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = this.userid == null ? userid : (this.userid + userid);
		if (!Constants.release)
		Log.d("OneComm", "-------------userid----------"
				+ this.userid.toString());
	}

	public String getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable() {
		return allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
	}

	public void setAllowToAcceptIncomingCallWithPhoneNumberNotAvailable(
			String allowToAcceptIncomingCallWithPhoneNumberNotAvailable) {
		// Despite the long name, this follows the same null-then-append rule, so "tr" followed by
		// "ue" reads back as "true".
		this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable = this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable == null ?
				allowToAcceptIncomingCallWithPhoneNumberNotAvailable : (this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable + allowToAcceptIncomingCallWithPhoneNumberNotAvailable);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToAcceptIncomingCallWithPhoneNumberNotAvailable----------"
				+ this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable.toString());
	}

	public String getAllowToAcceptLongDistanceCall() {
		return allowToAcceptLongDistanceCall;
	}

	public void setAllowToAcceptLongDistanceCall(
			String allowToAcceptLongDistanceCall) {
		this.allowToAcceptLongDistanceCall = this.allowToAcceptLongDistanceCall == null ? allowToAcceptLongDistanceCall :
				(this.allowToAcceptLongDistanceCall + allowToAcceptLongDistanceCall);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToAcceptLongDistanceCall----------"
				+ this.allowToAcceptLongDistanceCall.toString());
	}

	public String getAllowToAddBlackWhite() {
		return allowToAddBlackWhite;
	}

	public void setAllowToAddBlackWhite(String allowToAddBlackWhite) {
		this.allowToAddBlackWhite = this.allowToAddBlackWhite == null ?
				allowToAddBlackWhite: (this.allowToAddBlackWhite + allowToAddBlackWhite);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToAddBlackWhite-----------"
				+ this.allowToAddBlackWhite.toString());
	}

	public String getAllowToBeCentralized() {
		return allowToBeCentralized;
	}

	public void setAllowToBeCentralized(String allowToBeCentralized) {
		this.allowToBeCentralized = this.allowToBeCentralized == null ? allowToBeCentralized :
				(this.allowToBeCentralized + allowToBeCentralized);
		// This log line concatenates the field directly rather than calling toString(), so a null
		// field prints as the word null.
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToBeCentralized--------"
				+ this.allowToBeCentralized);
	}

	public String getAllowToSendFax() {
		return allowToSendFax;
	}

	public void setAllowToSendFax(String allowToSendFax) {
		this.allowToSendFax = this.allowToSendFax == null ? allowToSendFax :
				(this.allowToSendFax + allowToSendFax);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToSendFax----------"
				+ this.allowToSendFax);
	}

	public String getAllowToSetAutoDelete() {
		return allowToSetAutoDelete;
	}

	public void setAllowToSetAutoDelete(String allowToSetAutoDelete) {
		this.allowToSetAutoDelete = this.allowToSetAutoDelete == null ? allowToSetAutoDelete :
				(this.allowToSetAutoDelete + allowToSetAutoDelete);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToSetAutoDelete---------"
				+ this.allowToSetAutoDelete);
	}

	public String getAllowToSetAutoForward() {
		return allowToSetAutoForward;
	}

	public void setAllowToSetAutoForward(String allowToSetAutoForward) {
		this.allowToSetAutoForward = this.allowToSetAutoForward == null ? allowToSetAutoForward :
				(this.allowToSetAutoForward + allowToSetAutoForward);
		if (!Constants.release)
		Log.d("OneComm", "-------------allowToSetAutoForward----------"
				+ this.allowToSetAutoForward);
	}

	public String getAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(String autoDelete) {
		// The flag is stored as received, with no trimming or case change, so "Y" and "y " stay
		// distinct values.
		this.autoDelete = this.autoDelete == null ? autoDelete :
				(this.autoDelete + autoDelete);
		if (!Constants.release)
		Log.d("OneComm", "-------------autoDelete----------"
				+ this.autoDelete);
	}

	public String getAutoForwardEmailList() {
		return autoForwardEmailList;
	}

	public void setAutoForwardEmailList(String autoForwardEmailList) {
		// Pieces of an email list are joined with no separator added, so any delimiters must
		// already be in the supplied text: "a@x,b" plus "@y" gives "a@x,b@y".
		this.autoForwardEmailList = this.autoForwardEmailList == null ? autoForwardEmailList :
				(this.autoForwardEmailList + autoForwardEmailList);
		if (!Constants.release)
		Log.d("OneComm", "-------------autoForwardEmailList----------"
				+ this.autoForwardEmailList);
	}

	public String getCloudForwardEmailList() {
		return cloudForwardEmailList;
	}

	public void setCloudForwardEmailList(String cloudForwardEmailList) {
		this.cloudForwardEmailList = this.cloudForwardEmailList == null ? cloudForwardEmailList :
				(this.cloudForwardEmailList + cloudForwardEmailList);
		if (!Constants.release)
		Log.d("OneComm", "-------------cloudForwardEmailList----------"
				+ this.cloudForwardEmailList);
	}

	public String getCompanyDn() {
		return companyDn;
	}

	public void setCompanyDn(String companyDn) {
		this.companyDn = this.companyDn == null ? companyDn :
				(this.companyDn + companyDn);
		if (!Constants.release)
		Log.d("OneComm", "-------------companyDn----------"
				+ this.companyDn);
	}

	/**
	 * Returns the full concatenated number; callers get null, not an empty string, if no fax
	 * number was ever supplied.
	 */
	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		// With faxNumber null, setFaxNumber("2345") then setFaxNumber("6789") yields "23456789".
		// An empty-string argument changes nothing once a value exists, but on the first call it
		// stores "" and so makes the field non-null.
		this.faxNumber = this.faxNumber == null ? faxNumber
				: (this.faxNumber + faxNumber);
		if (!Constants.release)
			Log.d("OneComm", "-------------faxNumber-----------"
					+ this.faxNumber.toString());
	}

	public String getFaxPlan() {
		return faxPlan;
	}

	public void setFaxPlan(String faxPlan) {
		this.faxPlan = this.faxPlan == null ? faxPlan : (this.faxPlan + faxPlan);
		if (!Constants.release)
		Log.d("OneComm", "-------------faxPlan----------"
				+ this.faxPlan);
	}

	public String getHardCopyRequire() {
		return hardCopyRequire;
	}

	public void setHardCopyRequire(String hardCopyRequire) {
		this.hardCopyRequire = this.hardCopyRequire == null ? hardCopyRequire : (this.hardCopyRequire + hardCopyRequire);
		if (!Constants.release)
		Log.d("OneComm", "-------------hardCopyRequire-----------"
				+ this.hardCopyRequire.toString());
	}
	
	public String getHavePhysicalFaxMachine() {
		return havePhysicalFaxMachine;
	}

	public void setHavePhysicalFaxMachine(String  havePhysicalFaxMachine) {
		this.havePhysicalFaxMachine = this.havePhysicalFaxMachine == null ? havePhysicalFaxMachine
				: (this.havePhysicalFaxMachine + havePhysicalFaxMachine);
		if (!Constants.release)
		Log.d("OneComm", "-------------havePhysicalFaxMachine----------"
		+ this.havePhysicalFaxMachine);
	}

	public String getNumOfDecentralizedDestinationLimit() {
		return numOfDecentralizedDestinationLimit;
	}

	public void setNumOfDecentralizedDestinationLimit(
			String numOfDecentralizedDestinationLimit) {
		// The limit is concatenated as text, not added: "1" followed by "0" gives "10", not 1.
		this.numOfDecentralizedDestinationLimit = this.numOfDecentralizedDestinationLimit == null ?
				numOfDecentralizedDestinationLimit : (this.numOfDecentralizedDestinationLimit + numOfDecentralizedDestinationLimit);
		if (!Constants.release)
		Log.d("OneComm", "-------------numOfDecentralizedDestinationLimit----------"
				+ this.numOfDecentralizedDestinationLimit);
	}

	public String getNumOfForwardingEmailLimit() {
		return numOfForwardingEmailLimit;
	}

	public void setNumOfForwardingEmailLimit(String numOfForwardingEmailLimit) {
		this.numOfForwardingEmailLimit = this.numOfForwardingEmailLimit == null ? numOfForwardingEmailLimit
				: (this.numOfForwardingEmailLimit + numOfForwardingEmailLimit);
		if (!Constants.release)
		Log.d("OneComm", "-------------numOfForwardingEmailLimit---------"
				+ this.numOfForwardingEmailLimit);
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = this.preferredLanguage == null ? preferredLanguage : (this.preferredLanguage + preferredLanguage);
		if (!Constants.release)
		Log.d("OneComm", "-------------preferredLanguage----------"
				+ this.preferredLanguage);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = this.status == null ? status : (this.status + status);
		if (!Constants.release)
		Log.d("OneComm", "-------------status----------"
				+ this.status);
	}
	
	public String getEmailboxCommonName() {
		return emailboxCommonName;
	}

	public void setEmailboxCommonName(String emailboxCommonName) {
		// The emailbox fields mirror the user fields above (commonName, surname, mail, manager,
		// userid) but are stored separately, so setting one group never touches the other.
		this.emailboxCommonName = this.emailboxCommonName == null ?
				emailboxCommonName : (this.emailboxCommonName + emailboxCommonName);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxCommonName-----------"
				+ this.emailboxCommonName.toString());
	}

	public String getEmailboxSurname() {
		return emailboxSurname;
	}

	public void setEmailboxSurname(String emailboxSurname) {
		this.emailboxSurname = this.emailboxSurname == null ?
				emailboxSurname : (this.emailboxSurname + emailboxSurname);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxSurname----------"
				+ this.emailboxSurname.toString());
	}

	public String getEmailboxMail() {
		return emailboxMail;
	}

	public void setEmailboxMail(String emailboxMail) {
		this.emailboxMail = this.emailboxMail == null ? emailboxMail : (this.emailboxMail + emailboxMail);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxMail---------"
				+ this.emailboxMail.toString());
	}

	public String getEmailboxManager() {
		return emailboxManager;
	}

	public void setEmailboxManager(String emailboxManager) {
		this.emailboxManager = this.emailboxManager == null ? 
				emailboxManager : (this.emailboxManager + emailboxManager);
		if (!Constants.release)
			Log.d("OneComm", "-------------emailboxManager----------"
					+ this.emailboxManager.toString());
	}

	public String getEmailboxUserid() {
		return emailboxUserid;
	}

	public void setEmailboxUserid(String emailboxUserid) {
		this.emailboxUserid = this.emailboxUserid == null ? 
				emailboxUserid : (this.emailboxUserid + emailboxUserid);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxUserid----------"
				+ this.emailboxUserid.toString());
	}
	
	
	public String getEmailboxPassword() {
		return emailboxPassword;
	}

	public void setEmailboxPassword(String emailboxPassword) {
		// The password accumulates across calls in the same way as every other field.
		this.emailboxPassword = this.emailboxPassword == null ? 
				emailboxPassword : (this.emailboxPassword + emailboxPassword);
		// Unlike its neighbours, this debug line logs only the field label and never the password
		// value itself.
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxPassword----------");
	}	
	
	public String getEmailboxServer() {
		return emailboxServer;
	}

	public void setEmailboxServer(String emailboxServer) {
		this.emailboxServer = this.emailboxServer == null ? 
				emailboxServer : (this.emailboxServer + emailboxServer);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxServer----------"
		+ this.emailboxServer);
	}

	public String getEmailboxServiceDn() {
		return emailboxServiceDn;
	}

	public void setEmailboxServiceDn(String emailboxServiceDn) {
		this.emailboxServiceDn = this.emailboxServiceDn == null ? 
				emailboxServiceDn : (this.emailboxServiceDn + emailboxServiceDn);
		if (!Constants.release)
		Log.d("OneComm", "-------------emailboxServiceDn----------"
		+ this.emailboxServiceDn);
	}
	
	public String getFeatureCodes() {
		return featureCodes;
	}

	public void setFeatureCodes(String featureCodes) {
		// The log label here carries an extra asterisk; the stored value follows the same append
		// rule as the rest.
		this.featureCodes = this.featureCodes == null ? featureCodes : (this.featureCodes + featureCodes);
		if (!Constants.release)
			Log.d("OneComm", "-------------*featureCodes-----------"
					+ this.featureCodes.toString());
	}
}
