/*
 * Plain data holder for a user's account and profile values, all kept as strings, with one getter
 * and one setter per field and no logic, validation or logging. Setters replace the stored value
 * outright rather than appending to it, and every field stays null until its setter runs.
 */
package com.obmemex.mobile.hktsmartline.model;

public class UserInfo extends CommonXmlResult {

	private String uid;
	private String cn;
	private String sn;
	/**
	 * userpassword and bw_password are held as plain strings and returned unchanged; nothing here
	 * masks or clears them.
	 */
	private String userpassword;
	private String bw_username;
	private String bw_password;
	private String sip_phonenumber;
	private String sip_authusername;
	private String fixednumber;
	private String secrecconf;
	private String actprofile;
	private String pccw_mobileremocfpw;
	private String cnd_0060;
	private String companydn;
	private String companylogourl;
	/**
	 * allowbypass and mustchange are strings, not booleans, so callers must decide how to read
	 * their text and treat null as unset.
	 */
	private String allowbypass;
	private String mustchange;
	/**
	 * Stored as given; no set of allowed values is checked here, so callers must handle null and
	 * unexpected text.
	 */
	private String status;
	private String netemailusername;
	private String netemailpw;
	/**
	 * Like the other fields it has no default, so getFeaturegroup returns null for an instance on
	 * which it was never set.
	 */
	private String featuregroup;

	/*** set uid ***/
	public void setUid(String uid) {
		this.uid = uid;
	}

	/*** get uid ***/
	public String getUid() {
		return this.uid;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCn() {
		return this.cn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return this.sn;
	}

	/**
	 * Replaces the stored value, including with null, so passing null clears it.
	 */
	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}

	public String getUserpassword() {
		return this.userpassword;
	}

	/**
	 * setBw_username and setBw_password are independent; setting one leaves the other untouched,
	 * so a caller updating both must call both.
	 */
	public void setBw_username(String bw_username) {
		this.bw_username = bw_username;
	}

	public String getBw_username() {
		return this.bw_username;
	}

	public void setBw_password(String bw_password) {
		this.bw_password = bw_password;
	}

	public String getBw_password() {
		return this.bw_password;
	}

	public String getSip_phonenumber() {
		return sip_phonenumber;
	}

	public void setSip_phonenumber(String sip_phonenumber) {
		this.sip_phonenumber = sip_phonenumber;
	}

	public String getSip_authusername() {
		return sip_authusername;
	}

	public void setSip_authusername(String sip_authusername) {
		this.sip_authusername = sip_authusername;
	}

	public String getFixednumber() {
		return fixednumber;
	}

	public void setFixednumber(String fixednumber) {
		this.fixednumber = fixednumber;
	}

	public String getSecrecconf() {
		return secrecconf;
	}

	public void setSecrecconf(String secrecconf) {
		this.secrecconf = secrecconf;
	}

	public String getActprofile() {
		return actprofile;
	}

	public void setActprofile(String actprofile) {
		this.actprofile = actprofile;
	}

	public String getPccw_mobileremocfpw() {
		return pccw_mobileremocfpw;
	}

	public void setPccw_mobileremocfpw(String pccw_mobileremocfpw) {
		this.pccw_mobileremocfpw = pccw_mobileremocfpw;
	}

	public String getCnd_0060() {
		return cnd_0060;
	}

	public void setCnd_0060(String cnd_0060) {
		this.cnd_0060 = cnd_0060;
	}

	public String getCompanydn() {
		return companydn;
	}

	public void setCompanydn(String companydn) {
		this.companydn = companydn;
	}

	public String getCompanylogourl() {
		return companylogourl;
	}

	public void setCompanylogourl(String companylogourl) {
		this.companylogourl = companylogourl;
	}

	public String getAllowbypass() {
		return allowbypass;
	}

	public void setAllowbypass(String allowbypass) {
		this.allowbypass = allowbypass;
	}

	public String getMustchange() {
		return mustchange;
	}

	public void setMustchange(String mustchange) {
		this.mustchange = mustchange;
	}

	/*** get status ***/
	public String getStatus() {
		return status;
	}

	/*** set status ***/
	public void setStatus(String status) {
		this.status = status;
	}

	public String getNetemailusername() {
		return netemailusername;
	}

	public void setNetemailusername(String netemailusername) {
		this.netemailusername = netemailusername;
	}
	
	public String getNetemailpw() {
		return netemailpw;
	}

	public void setNetemailpw(String netemailpw) {
		this.netemailpw = netemailpw;
	}
	
	public String getFeaturegroup() {
		return featuregroup;
	}

	public void setFeaturegroup(String featuregroup) {
		this.featuregroup = featuregroup;
	}
	
	
}
