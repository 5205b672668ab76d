/*
 * Holds one user's profile as a flat set of String fields, each read by a plain getter and filled
 * by its own setter. Every setter except setProfileId, setServiceId and setRole appends its
 * argument to the text already stored, and takes the argument as it is while the field is still
 * null, so pieces handed over in several calls are joined in call order. Those three fields start
 * as non-null text, and their setters replace the value instead. Each setter also writes a debug
 * line under the tag "OneComm" when Constants.release is false. The netEmailPwd, sipPwd,
 * bwPassword and efaxEmailPw setters log only their label. Nothing here synchronizes access, and
 * the fields are shared only through the getters and setters of one object.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * There is no explicit constructor, so the default one leaves each field at its declared initial
 * value. A field gets its full text either from one setter call or from a series of calls that
 * each add the next piece.
 */
public class MetaSwitchUserProfile
{
	/**
	 * Every field below starts out null. A getter called before any setter returns null, e.g.
	 * getSbcIpLbcTcp() gives null. The appending setters below take the first branch of their
	 * condition on the first call and the concatenating branch after that.
	 */
	private String sbcIpLbcTcp      = null;
	/**
	 * Like sbcIpLbcTcp, this field and the fields that follow are private and written only by
	 * their own setter. The only exceptions are the three at the end, and reading one field never
	 * changes another.
	 */
	private String sbcIpLbc         = null;
	private String sbcIpG711Tcp     = null;
	private String sbcIpG711        = null;
	private String echoServer       = null;
	private String smsComdDest      = null;
	private String appVerAndroid    = null;
	private String slAppVerAndroid  = null;
	private String appVerIphone     = null;
	private String tunalServerIP1   = null;
	private String tunalServerIP2   = null;
	private String bwUsername   	= null;
	private String bwPassword   	= null;
	private String sipNumber 		= null;
	private String sipAuthUser 		= null;
	private String sipPwd 			= null;
	private String fixedNumber      = null;
	private String activePhone      = null;
	/**
	 * idd0060 and cnd0060 are two independent fields. Each has its own getter and setter, and each
	 * starts at null.
	 */
	private String idd0060  		= null;
	private String cnd0060  		= null;
	private String companyDN  		= null;
	private String companyLogoUrl   = null;
	private String allowBypass		= null;
	private String mustChange  		= null;
	private String status  			= null;
	private String iddStatus        = null;
	private String netServerAddr    = null;
	private String netEmail 		= null;
	private String netEmailPwd 		= null;
	private String sbcDomain 		= null;
	/**
	 * The port is held as a String, not a number, so no range check or parsing happens anywhere in
	 * this class.
	 */
	private String sipPort 		    = null;
	private String featureGroup     = null;
	private String name             = null;
	private String conference       = null;
	private String inboundOutbound  = null;
	private String softphone        = null;
	private String recording        = null;
	private String voicemail        = null;
	private String haveVM           = null;
	private String clickToCall      = null;
	private String intlProfile      = null;
	private String localProfile     = null;
	private String allow3G          = null;
	private String allow3GVoip      = null;
	private String allowSMSCallBack			  = null;
	private String ForceDefineMobileNumber    = null;
	private String PredefinedMobileNumber     = null;
	private String efaxNum			= null;
	private String efaxToEmail		= null;
	private String efaxClass		= null;
	private String UDID           	= null;
	private String personalContactList  = null;
	private String companyContactListUid = null;
	private String iddPrefix            = null;
	private String blockingPrefix       = null;
	private String smsGatewayDest       = null;
	private String iddWhiteList         = null;
	private String efaxEmail            = null;	
	private String efaxEmailPw          = null;
	private String efaxServerAddress	= null;
	private String efaxStatus       	= null;
	private String efaxNumber       	= null;
	private String efaxPlan				= null;
	private String efaxFwEmailLimit     = null;
	private String efaxDcDestLimit      = null;
	private String efaxSendOpt      	= null;
	private String efaxFaxMachineOpt    = null;
	private String efaxBwlistOpt   		= null;
	private String efaxAutoForwardOpt   = null;
	private String vmStatus   = null;
	private String vmIntegrationBox   = null;
	private String allowSIMRing			= null;
	private String allowCallThrough		= null;
	private String allowPresenceMgt		= null;
	private String allowFeatureMgt		= null;
	private String alternativeNumber	= null;
	private String accountRole			= null;
	private String idapStatus			= null;
	private String userFName			= null;
	private String userLName			= null;
	private String bizCategory			= null;
	private String bwAnywhere			= null;
	private String doctorDisaMode		= null;
	private String doctorPabxMode		= null;
	private String doctorPabxPrimeNum	= null;
	private String doctorPhoneBookUrl	= null;
	/**
	 * Unlike every field above, profileId starts as the literal text "profileId". So
	 * getProfileId() returns that text, not null, before any setter call.
	 */
	private String profileId			= "profileId";
	/**
	 * Starts as the literal text "serviceId". A read before setServiceId therefore gets that text
	 * rather than null.
	 */
	private String serviceId			= "serviceId";
	/**
	 * Starts as the literal text "role". This field is separate from accountRole, which starts at
	 * null and is filled by setAccountRole.
	 */
	private String role					= "role";
	
	/**
	 * Returns whatever the setter has built up so far. With no setter call that is null.
	 * After setSbcIpLbcTcp("x") it is "x".
	 */
	public String getSbcIpLbcTcp() {
        // A String cannot be changed in place, so handing out the field itself lets no caller
        // alter what is stored here.
        return sbcIpLbcTcp;
    }

    /**
     * Appends the argument to the current text instead of replacing it, as nearly every setter in
     * this class does. Calling setSbcIpLbcTcp("ab") and then setSbcIpLbcTcp("cd") leaves
     * "abcd". To put in a value, call the setter exactly once per object. A second call
     * cannot undo the first.
     */
    public void setSbcIpLbcTcp(String sbcIpLbcTcp) {
        // If the first argument is null, the field stays null and the next call again takes the
        // first branch. Once the field holds text, a null argument is appended as the four letters
        // "null", so "ab" followed by null gives "abnull".
        this.sbcIpLbcTcp = (this.sbcIpLbcTcp == null)? sbcIpLbcTcp:(this.sbcIpLbcTcp+sbcIpLbcTcp);
        // The if has no braces, so it governs only the Log.d statement under it. The field update
        // above runs whatever Constants.release holds.
        if(!Constants.release)
        Log.d("OneComm", "-------------*iLBC TCP-----------" + this.sbcIpLbcTcp);
    }
    
   

	public String getSbcIpLbc() {
        return sbcIpLbc;
    }

    /**
     * Same appending rule: the first call with "x" gives "x".
     */
    public void setSbcIpLbc(String sbcIpLbc) {
        // Each setter keeps to its own field. Giving "a" here and "b" to setSbcIpLbcTcp leaves
        // getSbcIpLbc() at "a" and getSbcIpLbcTcp() at "b".
        this.sbcIpLbc = (this.sbcIpLbc == null)? sbcIpLbc:(this.sbcIpLbc+sbcIpLbc);
        if(!Constants.release)
        Log.d("OneComm", "-------------*iLBC----------" + this.sbcIpLbc);
    }

	public String getSbcIpG711Tcp() {
        return sbcIpG711Tcp;
    }

    public void setSbcIpG711Tcp(String sbcIpG711Tcp) {
        // Three calls with "1", "2" and "3" on a new object store "1", then "12", then "123". Only
        // the first call sees a null field.
        this.sbcIpG711Tcp = (this.sbcIpG711Tcp == null)? sbcIpG711Tcp:(this.sbcIpG711Tcp+sbcIpG711Tcp);
        if(!Constants.release)
        Log.d("OneComm", "-------------*G.711 TCP---------" + this.sbcIpG711Tcp);
    }

    public String getSbcIpG711() {
        return sbcIpG711;
    }

    public void setSbcIpG711(String sbcIpG711) {
        // An empty argument is not null, so setSbcIpG711("") on a new object stores "". A later
        // call with "x" then gives "" + "x", which is "x".
        this.sbcIpG711 = (this.sbcIpG711 == null)? sbcIpG711:(this.sbcIpG711+sbcIpG711);
        if(!Constants.release)
        Log.d("OneComm", "-------------*G.711----------" + this.sbcIpG711);
    }
    

	public String getEchoServer() {
        return echoServer;
    }

    /**
     * Appends like the others. A stored value of null means the setter was never called.
     */
    public void setEchoServer(String echoServer) {
        this.echoServer = (this.echoServer == null)? echoServer:(this.echoServer+echoServer);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Echo Server----------" + this.echoServer);
    }
    
    
	public String getTunalServerIP1() {
        return tunalServerIP1;
    }

    public void setTunalServerIP1(String tunalServerIP1) {
        // Appended pieces are joined with no separator: "ab" then "cd" yields "abcd". Any dots,
        // commas or spaces between parts have to come inside the pieces themselves.
        this.tunalServerIP1 = (this.tunalServerIP1 == null)? tunalServerIP1:(this.tunalServerIP1+tunalServerIP1);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Tunnel 1----------" + this.tunalServerIP1);
    }
    
	public String getTunalServerIP2() {
        return tunalServerIP2;
    }

    public void setTunalServerIP2(String tunalServerIP2) {
        // Kept apart from tunalServerIP1. Calling this setter never touches the first tunnel
        // field, and the reverse holds too.
        this.tunalServerIP2 = (this.tunalServerIP2 == null)? tunalServerIP2:(this.tunalServerIP2+tunalServerIP2);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Tunnel 2----------" + this.tunalServerIP2);
    }
    
    public String getSmsComdDest() {
        return smsComdDest;
    }

    public void setSmsComdDest(String smsComdDest) {
        // The stored text grows with each call. The debug line shows the whole joined value after
        // the append, not just the new piece.
        this.smsComdDest = (this.smsComdDest == null)? smsComdDest:(this.smsComdDest+smsComdDest);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SmsComdDest-----------" + this.smsComdDest);
    }
    public String getNetServerAddr() {
        return netServerAddr;
    }

    /**
     * Appends. After a single call with "h" the getter returns "h". Callers get back only the
     * parts they passed in.
     */
    public void setNetServerAddr(String netServerAddr) {
        this.netServerAddr = (this.netServerAddr == null)? netServerAddr:(this.netServerAddr+netServerAddr);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Net Server--------" + this.netServerAddr);
    }
    public String getNetEmail() {
        return netEmail;
    }

    public void setNetEmail(String netEmail) {
        // The debug line logs this.netEmail after the update, so with two calls "a" and "b" it
        // shows "ab" on the second call.
        this.netEmail = (this.netEmail == null)? netEmail:(this.netEmail+netEmail);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Net Email----------" + this.netEmail);
    }
    
    public String getNetEmailPwd() {
        return netEmailPwd;
    }

    public void setNetEmailPwd(String netEmailPwd) {
        // Unlike most setters here, the debug line below leaves out the stored text and writes
        // only its label.
        this.netEmailPwd = (this.netEmailPwd == null)? netEmailPwd:(this.netEmailPwd+netEmailPwd);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Net Email Pwd----------");
    }
    
    public String getSbcDomain() {
        return sbcDomain;
    }

    public void setSbcDomain(String sbcDomain) {
        // Appends like the rest. A call with "d" on a new object stores "d", and a second call
        // with "e" makes it "de".
        this.sbcDomain = (this.sbcDomain == null)? sbcDomain:(this.sbcDomain+sbcDomain);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SBC domain----------" + this.sbcDomain);
    }
    
    public String getSipNumber() {
        return sipNumber;
    }

    public void setSipNumber(String sipNumber) {
        // The number is held as text, so leading zeros or a plus sign in the argument are kept
        // exactly as passed.
        this.sipNumber = (this.sipNumber == null)? sipNumber:(this.sipNumber+sipNumber);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SIP Numebr----------" +  this.sipNumber);
    }
    
    public String getSipPwd() {
        return sipPwd;
    }

    public void setSipPwd(String sipPwd) {
        // The stored value is never written to the log. The debug line under the release check
        // carries only the label.
        this.sipPwd = (this.sipPwd == null)? sipPwd:(this.sipPwd+sipPwd);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SIP PWD----------");
    }

    public String getSipPort() {
        return sipPort;
    }

    /**
     * The port is kept as text and appended like every other field. setSipPort("5060") on a new
     * object yields "5060".
     */
    public void setSipPort(String sipPort) {
        this.sipPort = (this.sipPort == null)? sipPort:(this.sipPort+sipPort);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SIP PORT----------" + this.sipPort);
    }
    
    public String getAllowBypass() {
        return allowBypass;
    }

    public void setAllowBypass(String allowBypass) {
        // Flags like this one are plain text with no check on the value. Passing "Y" and later "N"
        // leaves "YN", not "N".
        this.allowBypass = (this.allowBypass == null)? allowBypass:(this.allowBypass+allowBypass);
        if(!Constants.release)
        Log.d("OneComm", "-------------*ALLOWBYPASS----------" + this.allowBypass);
    }
    
    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        // The URL is kept as given and is not parsed or checked. Two calls join the pieces
        // directly.
        this.companyLogoUrl = (this.companyLogoUrl == null)? companyLogoUrl:(this.companyLogoUrl+companyLogoUrl);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Company Logo URL----------" + this.companyLogoUrl);
    }
    
    public String getFeatureGroup() {
        return featureGroup;
    }

    public void setFeatureGroup(String featureGroup) {
        // The group text builds up over calls in the same way as the other appending fields.
        this.featureGroup = (this.featureGroup == null)? featureGroup:(this.featureGroup+featureGroup);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Feature Group----------" + this.featureGroup);
    }

    public String getName() {
        return name;
    }

    /**
     * Appends, so a new object given setName("A") holds "A".
     */
    public void setName(String name) {
        this.name = (this.name == null)? name:(this.name+name);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setName-----------" + this.name);
    }
    
    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        // Appends. With no prior call, "c" is stored as is; with "c" stored, "d" makes it "cd".
        this.conference = (this.conference == null)? conference:(this.conference+conference);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Conference----------" + this.conference);
    }

    public String getInboundOutbound() {
        return inboundOutbound;
    }

    public void setInboundOutbound(String inboundOutbound) {
        this.inboundOutbound = (this.inboundOutbound == null)? inboundOutbound:(this.inboundOutbound+inboundOutbound);
        // Like the other log lines, this one concatenates the field directly, so a null field is
        // logged as the text "null" rather than throwing.
        if(!Constants.release)
        Log.d("OneComm", "-------------*setInboundOutbound-----------" + this.inboundOutbound);
    }
    
    public String getSoftphone() {
        return softphone;
    }

    public void setSoftphone(String softphone) {
        // A new object given "1" holds "1". A second call adds to that text and does not replace
        // it.
        this.softphone = (this.softphone == null)? softphone:(this.softphone+softphone);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SoftPhone----------" + this.softphone);
    }
    
    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        // Same rule as the other setters: a null field takes the argument, and otherwise the
        // argument goes on the end.
        this.recording = (this.recording == null)? recording:(this.recording+recording);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setRecording----------" + this.recording);
    }
    public String getHaveVM() {
        return haveVM;
    }

    public void setHaveVM(String haveVM) {
        // haveVM, voicemail and vmStatus are three separate fields with their own setters. Setting
        // one leaves the others as they were.
        this.haveVM = (this.haveVM == null)? haveVM:(this.haveVM+haveVM);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Have VM---------" + this.haveVM);
    }
    public String getClickToCall() {
        return clickToCall;
    }

    public void setClickToCall(String clickToCall) {
        // The value is stored and logged with no conversion, so its meaning is left to callers of
        // getClickToCall().
        this.clickToCall = (this.clickToCall == null)? clickToCall:(this.clickToCall+clickToCall);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Click 2 Call----------" + this.clickToCall);
    }

	public String getAllow3G() {
        return allow3G;
    }

    /**
     * A flag stored as text. After setAllow3G("Y") the getter returns "Y".
     */
    public void setAllow3G(String allow3G) {
        this.allow3G = (this.allow3G == null)? allow3G:(this.allow3G+allow3G);
        if(!Constants.release)
        Log.d("OneComm", "-------------*ALLOW 3G----------" + this.allow3G);
    } 
	public String getActivePhone() {
        return activePhone;
    }

    public void setActivePhone(String activePhone) {
        // Appends to activePhone alone. Other number fields such as fixedNumber and sipNumber are
        // unaffected.
        this.activePhone = (this.activePhone == null)? activePhone:(this.activePhone+activePhone);
        if(!Constants.release)
        Log.d("OneComm", "-------------*activePhone----------" + this.activePhone);
    }
	public String getAllow3GVoip() {
        return allow3GVoip;
    }

    public void setAllow3GVoip(String allow3GVoip) {
        // Separate from allow3G. The two flags are set by different setters and never read one
        // another.
        this.allow3GVoip = (this.allow3GVoip == null)? allow3GVoip:(this.allow3GVoip+allow3GVoip);
        if(!Constants.release)
        Log.d("OneComm", "-------------*ALLOW 3G VOIP----------" + this.allow3GVoip);
    }
	public String getAppVerAndroid() {
        return appVerAndroid;
    }

    public void setAppVerAndroid(String appVerAndroid) {
        // Version text is stored with no parsing, so any comparison between versions happens
        // outside this class.
        this.appVerAndroid = (this.appVerAndroid == null)? appVerAndroid:(this.appVerAndroid+appVerAndroid);
        if(!Constants.release)
        Log.d("OneComm", "-------------*app version----------" + this.appVerAndroid);
    }
	public String getSLAppVerAndroid() {
        return slAppVerAndroid;
    }

    public void setSLAppVerAndroid(String slAppVerAndroid) {
        // Writes the field slAppVerAndroid, which is kept apart from appVerAndroid even though
        // both getters return a version string.
        this.slAppVerAndroid = (this.slAppVerAndroid == null)? slAppVerAndroid:(this.slAppVerAndroid+slAppVerAndroid);
        if(!Constants.release)
        Log.d("OneComm", "-------------*SL app version----------" + this.slAppVerAndroid);
    }

	public String getAppVerIphone() {
        return appVerIphone;
    }

    public void setAppVerIphone(String appVerIphone) {
        // Appends. A new object given "2" stores "2", and a second call with "1" gives "21".
        this.appVerIphone = (this.appVerIphone == null)? appVerIphone:(this.appVerIphone+appVerIphone);
        if(!Constants.release)
        Log.d("OneComm", "-------------*App version iPhone----------" + this.appVerIphone);
    }
	public String getBwUsername() {
        return bwUsername;
    }

    public void setBwUsername(String bwUsername) {
        // The user name is also written to the debug log when Constants.release is false, unlike
        // the password set just below.
        this.bwUsername = (this.bwUsername == null)? bwUsername:(this.bwUsername+bwUsername);
        if(!Constants.release)
        Log.d("OneComm", "-------------*BwUsername----------" + this.bwUsername);
    }
	public String getBwPassword() {
        return bwPassword;
    }

    public void setBwPassword(String bwPassword) {
        // The debug line here omits the stored value, as the other password setters' lines do.
        this.bwPassword = (this.bwPassword == null)? bwPassword:(this.bwPassword+bwPassword);
        if(!Constants.release)
        Log.d("OneComm", "-------------*BwPassword----------");
    }
    public String getFixedNumber() {
        return fixedNumber;
    }

    public void setFixedNumber(String fixedNumber) {
        // Appends to fixedNumber only. The first non-null argument becomes the start of the stored
        // text.
        this.fixedNumber = (this.fixedNumber == null)? fixedNumber:(this.fixedNumber+fixedNumber);
        if(!Constants.release)
        Log.d("OneComm", "-------------*FixedNumber----------" + this.fixedNumber);
    }
    public String getIdd0060() {
        return idd0060;
    }

    /**
     * Appends. The stored text starts with the first argument passed in.
     */
    public void setIdd0060(String idd0060) {
        this.idd0060 = (this.idd0060 == null)? idd0060:(this.idd0060+idd0060);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setIdd0060----------" + this.idd0060);
    }

    public String getCnd0060() {
        return cnd0060;
    }

    public void setCnd0060(String Cnd0060) {
        // The parameter Cnd0060 differs from the field cnd0060 only in letter case. So the bare
        // name on the right is the argument and this.cnd0060 is the field.
        this.cnd0060 = (this.cnd0060 == null)? Cnd0060:(this.cnd0060+Cnd0060);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setCnd0060----------" + this.cnd0060);
    }

    public String getCompanyDN() {
        return companyDN;
    }

    public void setCompanyDN(String companyDN) {
        // Appends. A new object given "x" stores "x", and the debug line prints the stored text
        // after the update.
        this.companyDN = (this.companyDN == null)? companyDN:(this.companyDN+companyDN);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setCompanyDN----------" + this.companyDN);
    }

    public String getMustChange() {
        return mustChange;
    }

    public void setMustChange(String mustChange) {
        // A flag held as text and appended. Two calls with "1" leave "11", not "1".
        this.mustChange = (this.mustChange == null)? mustChange:(this.mustChange+mustChange);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Must Change---------" + this.mustChange);
    }
    
    public String getIddStatus() {
        return iddStatus;
    }

    public void setIddStatus(String iddStatus) {
        // Kept separate from status and from efaxStatus. Each has its own setter, and none reads
        // another.
        this.iddStatus = (this.iddStatus == null)? iddStatus:(this.iddStatus+iddStatus);
        if(!Constants.release)
        Log.d("OneComm", "-------------*idd status---------" + this.iddStatus);
    }
    
    public String getVoicemail() {
        return voicemail;
    }

    public void setVoicemail(String voicemail) {
        this.voicemail = (this.voicemail == null)? voicemail:(this.voicemail+voicemail);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setVoicemail---------" + this.voicemail);
    }
    
    public String getIntlProfile() {
        return intlProfile;
    }

    public void setIntlProfile(String intlProfile) {
        // intlProfile and localProfile are two independent fields. Setting one never changes the
        // other.
        this.intlProfile = (this.intlProfile == null)? intlProfile:(this.intlProfile+intlProfile);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setIntlProfile---------" + this.intlProfile);
    }
    
    public String getLocalProfile() {
        return localProfile;
    }

    public void setLocalProfile(String localProfile) {
        this.localProfile = (this.localProfile == null)? localProfile:(this.localProfile+localProfile);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setLocalProfile---------" + this.localProfile);
    }
    
    public String getAllowSMSCallBack() {
        return allowSMSCallBack;
    }

    public void setAllowSMSCallBack(String allowSMSCallBack) {
        // Appends. A null argument on a field that is still null keeps the field null.
        this.allowSMSCallBack = (this.allowSMSCallBack == null)? allowSMSCallBack:(this.allowSMSCallBack+allowSMSCallBack);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setAllowSMSCallBack---------" + this.allowSMSCallBack);
    }

	public String getForceDefineMobileNumber() {
        return ForceDefineMobileNumber;
    }

    public void setForceDefineMobileNumber(String ForceDefineMobileNumber) {
        // Field and parameter share the exact name ForceDefineMobileNumber, so the this. prefix
        // tells the stored text from the argument. Without it, the line would only reassign the
        // parameter.
        this.ForceDefineMobileNumber = (this.ForceDefineMobileNumber == null)? ForceDefineMobileNumber:(this.ForceDefineMobileNumber+ForceDefineMobileNumber);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setForceDefineMobileNumber---------" + this.ForceDefineMobileNumber);
    }
    
 	public String getPredefinedMobileNumber() {
         return PredefinedMobileNumber;
     }

     public void setPredefinedMobileNumber(String PredefinedMobileNumber) {
         // Same appending rule with the same shared name. A new object given "1" holds "1".
         this.PredefinedMobileNumber = (this.PredefinedMobileNumber == null)? PredefinedMobileNumber:(this.PredefinedMobileNumber+PredefinedMobileNumber);
         if(!Constants.release)
         Log.d("OneComm", "-------------*setPredefinedMobileNumber---------" + this.PredefinedMobileNumber);
     }

    
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // A status value stored as text and appended. A fresh object given setStatus("1") reports
        // "1".
        this.status = (this.status == null)? status:(this.status+status);
        if(!Constants.release)
        Log.d("OneComm", "-------------*status---------" + this.status);
    }
    
	public String getEfaxNum() {
        return efaxNum;
    }

    public void setEfaxNum(String efaxNum) {
        // efaxNum and efaxNumber are two distinct fields with their own setters. Text passed here
        // never shows up in getEfaxNumber().
        this.efaxNum = (this.efaxNum == null)? efaxNum:(this.efaxNum+efaxNum);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setEfaxNum---------" + this.efaxNum);
    }
    
    public String getEfaxToEmail() {
        return efaxToEmail;
    }

    public void setEfaxToEmail(String efaxToEmail) {
        // Appends to efaxToEmail. This field is kept apart from efaxEmail, which setEfaxEmail
        // fills.
        this.efaxToEmail = (this.efaxToEmail == null)? efaxToEmail:(this.efaxToEmail+efaxToEmail);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setEfaxToEmail---------" + this.efaxToEmail);
    }
    
    public String getEfaxClass() {
        return efaxClass;
    }

    public void setEfaxClass(String efaxClass) {
        // Stored as text with no check. Calls join directly in call order.
        this.efaxClass = (this.efaxClass == null)? efaxClass:(this.efaxClass+efaxClass);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setEfaxClass---------" + this.efaxClass);
    }
    
    public String getUDID() {
        return UDID;
    }
    
    public void setUDID(String UDID) {
        // Appends like the others. A new object given "u" stores "u", and the value is written to
        // the debug log.
        this.UDID = (this.UDID == null)? UDID:(this.UDID+UDID);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setUDID---------" + this.UDID);
    }
    
    public String getPersonalContactList() {
        return personalContactList;
    }

    public void setPersonalContactList(String personalContactList) {
        // A list is kept as one String. Successive calls join their pieces directly, so any item
        // separator must be inside the pieces.
        this.personalContactList = (this.personalContactList == null)? personalContactList:(this.personalContactList+personalContactList);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setPersonalContactList---------" + this.personalContactList);
    }

	public String getCompanyContactListUid() {
        return companyContactListUid;
    }

    public void setCompanyContactListUid(String companyContactListUid) {
        // Appends to companyContactListUid only. The personal list field above is untouched.
        this.companyContactListUid = (this.companyContactListUid == null)? companyContactListUid:(this.companyContactListUid+companyContactListUid);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setCompanyContactListUid---------" + this.companyContactListUid);
    }

    public String getSipAuthUser() {
        return sipAuthUser;
    }

    public void setSipAuthUser(String sipAuthUser) {
        // sipAuthUser is separate from sipNumber. Each setter appends only to its own field.
        this.sipAuthUser = (this.sipAuthUser == null)? sipAuthUser:(this.sipAuthUser+sipAuthUser);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Sip Auth User---------" + this.sipAuthUser);
    }
    
    public String getIddPrefix() {
        return iddPrefix;
    }

    public void setIddPrefix(String iddPrefix) {
        // Prefix text builds up across calls. "00" then "1" yields "001".
        this.iddPrefix = (this.iddPrefix == null)? iddPrefix:(this.iddPrefix+iddPrefix);
        if(!Constants.release)
        Log.d("OneComm", "-------------*idd Prefix---------" + this.iddPrefix);
    }
    
    public String getBlockingPrefix() {
        return blockingPrefix;
    }

    public void setBlockingPrefix(String blockingPrefix) {
        // Appends. Any separation between blocked prefixes has to be part of the argument text.
        this.blockingPrefix = (this.blockingPrefix == null)? blockingPrefix:(this.blockingPrefix+blockingPrefix);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Block List---------" + this.blockingPrefix);
    }
    
	public String getSmsGatewayDest() {
        return smsGatewayDest;
    }

    public void setSmsGatewayDest(String smsGatewayDest) {
        // smsGatewayDest is distinct from smsComdDest. The two setters never write each other's
        // field.
        this.smsGatewayDest = (this.smsGatewayDest == null)? smsGatewayDest:(this.smsGatewayDest+smsGatewayDest);
        if(!Constants.release)
        Log.d("OneComm", "-------------*setSmsGatewayDest---------" + this.smsGatewayDest);
    }
	
	public String getIDDWhiteList() {
        return iddWhiteList;
    }

    public void setIDDWhiteList(String iddWhiteList) {
        // Writes the field iddWhiteList, read back through getIDDWhiteList(), and appends like the
        // rest.
        this.iddWhiteList = (this.iddWhiteList == null)? iddWhiteList:(this.iddWhiteList+iddWhiteList);
        if(!Constants.release)
        Log.d("OneComm", "-------------*IDD White List---------" + this.iddWhiteList);
    }
    
	public String getEfaxEmail() {
        return efaxEmail;
    }

    public void setEfaxEmail(String efaxEmail) {
        // Appends. This address field is independent of netEmail and of efaxToEmail.
        this.efaxEmail = (this.efaxEmail == null)? efaxEmail:(this.efaxEmail+efaxEmail);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Email---------" + this.efaxEmail);
    }
    
	public String getEfaxEmailPw() {
        return efaxEmailPw;
    }

    public void setEfaxEmailPw(String efaxEmailPw) {
        // The debug line carries only the label, so the stored value does not reach the log.
        this.efaxEmailPw = (this.efaxEmailPw == null)? efaxEmailPw:(this.efaxEmailPw+efaxEmailPw);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Email Password---------");
    }

	public String getEfaxServerAddress() {
        return efaxServerAddress;
    }

    public void setEfaxServerAddress(String efaxServerAddress) {
        // The address is stored as given and appended on later calls.
        this.efaxServerAddress = (this.efaxServerAddress == null)? efaxServerAddress:(this.efaxServerAddress+efaxServerAddress);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Server Address---------" + this.efaxServerAddress);
    }

	public String getEfaxStatus() {
        return efaxStatus;
    }

    public void setEfaxStatus(String efaxStatus) {
        // Appends to efaxStatus only. A new object given "A" stores "A".
        this.efaxStatus = (this.efaxStatus == null)? efaxStatus:(this.efaxStatus+efaxStatus);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Status---------" + this.efaxStatus);
    }
    
    public String getEfaxNumber() {
        return efaxNumber;
    }

    public void setEfaxNumber(String efaxNumber) {
        // Separate from efaxNum. A new object given "1" stores "1" here and leaves efaxNum null.
        this.efaxNumber = (this.efaxNumber == null)? efaxNumber:(this.efaxNumber+efaxNumber);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Number---------" + this.efaxNumber);
    }

    public String getEfaxPlan() {
        return efaxPlan;
    }

    public void setEfaxPlan(String efaxPlan) {
        // Plan text is kept as a string and joined on repeated calls.
        this.efaxPlan = (this.efaxPlan == null)? efaxPlan:(this.efaxPlan+efaxPlan);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Plan---------" + this.efaxPlan);
    }

    public String getEfaxFwEmailLimit() {
        return efaxFwEmailLimit;
    }

    /**
     * A limit held as text. setEfaxFwEmailLimit("10") on a new object leaves "10", which
     * callers can parse as a number.
     */
    public void setEfaxFwEmailLimit(String efaxFwEmailLimit) {
        this.efaxFwEmailLimit = (this.efaxFwEmailLimit == null)? efaxFwEmailLimit:(this.efaxFwEmailLimit+efaxFwEmailLimit);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Fw Email Limit---------" + this.efaxFwEmailLimit);
    }

    public String getEfaxDcDestLimit() {
        return efaxDcDestLimit;
    }

    public void setEfaxDcDestLimit(String efaxDcDestLimit) {
        // A limit held as text. Two calls with "5" and "0" give "50", not the sum 10.
        this.efaxDcDestLimit = (this.efaxDcDestLimit == null)? efaxDcDestLimit:(this.efaxDcDestLimit+efaxDcDestLimit);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Dc Dest Limit---------" + this.efaxDcDestLimit);
    }

    public String getEfaxSendOpt() {
        return efaxSendOpt;
    }

    public void setEfaxSendOpt(String efaxSendOpt) {
        // Option text is appended. With "a" stored, "b" makes it "ab".
        this.efaxSendOpt = (this.efaxSendOpt == null)? efaxSendOpt:(this.efaxSendOpt+efaxSendOpt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Send Opt---------" + this.efaxSendOpt);
    }

    public String getEfaxFaxMachineOpt() {
        return efaxFaxMachineOpt;
    }

    public void setEfaxFaxMachineOpt(String efaxFaxMachineOpt) {
        // Appends to efaxFaxMachineOpt only, with no checking of the value.
        this.efaxFaxMachineOpt = (this.efaxFaxMachineOpt == null)? efaxFaxMachineOpt:(this.efaxFaxMachineOpt+efaxFaxMachineOpt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Fax Machine Opt---------" + this.efaxFaxMachineOpt);
    }

    public String getEfaxBwlistOpt() {
        return efaxBwlistOpt;
    }

    public void setEfaxBwlistOpt(String efaxBwlistOpt) {
        // Appends. A null argument after text is stored adds the letters "null".
        this.efaxBwlistOpt = (this.efaxBwlistOpt == null)? efaxBwlistOpt:(this.efaxBwlistOpt+efaxBwlistOpt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax BW List Opt---------" + this.efaxBwlistOpt);
    }

    public String getEfaxAutoForwardOpt() {
        return efaxAutoForwardOpt;
    }

    public void setEfaxAutoForwardOpt(String efaxAutoForwardOpt) {
        // Appends like the other eFax option setters, each to its own field.
        this.efaxAutoForwardOpt = (this.efaxAutoForwardOpt == null)? efaxAutoForwardOpt:(this.efaxAutoForwardOpt+efaxAutoForwardOpt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*eFax Auto Forward Opt---------" + this.efaxAutoForwardOpt);
    }

    public String getVmStatus() {
        return vmStatus;
    }

    public void setVmStatus(String vmStatus) {
        // Appends. The stored status is kept apart from haveVM and voicemail.
        this.vmStatus = (this.vmStatus == null)? vmStatus:(this.vmStatus+vmStatus);
        if(!Constants.release)
        Log.d("OneComm", "-------------*VM Status---------" + this.vmStatus);
    }

    public String getVmIntegrationBox() {
        return vmIntegrationBox;
    }

    public void setVmIntegrationBox(String vmIntegrationBox) {
        // Appends. A new object given "b" holds "b".
        this.vmIntegrationBox = (this.vmIntegrationBox == null)? vmIntegrationBox:(this.vmIntegrationBox+vmIntegrationBox);
        if(!Constants.release)
        Log.d("OneComm", "-------------*VM Integration Box---------" + this.vmIntegrationBox);
    }    
    public String getAllowSIMRing() {
        return allowSIMRing;
    }

    public void setAllowSIMRing(String allowSIMRing) {
        // Flag text, appended. With "Y" stored, another "Y" leaves "YY".
        this.allowSIMRing = (this.allowSIMRing == null)? allowSIMRing:(this.allowSIMRing+allowSIMRing);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Allow SIM Ring---------" + this.allowSIMRing);
    }
    public String getAllowCallThrough() {
        return allowCallThrough;
    }

    public void setAllowCallThrough(String allowCallThrough) {
        // Appends to allowCallThrough only, with the debug line showing the joined text.
        this.allowCallThrough = (this.allowCallThrough == null)? allowCallThrough:(this.allowCallThrough+allowCallThrough);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Allow Call Through---------" + this.allowCallThrough);
    }
    
    public String getAllowPresenceMgt() {
        return allowPresenceMgt;
    }

    public void setAllowPresenceMgt(String allowPresenceMgt) {
        // Appends. The field reads null until a call passes non-null text.
        this.allowPresenceMgt = (this.allowPresenceMgt == null)? allowPresenceMgt:(this.allowPresenceMgt+allowPresenceMgt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Allow Presence Mgnt---------" + this.allowPresenceMgt);
    }   
    
    public String getAllowFeatureMgt() {
        return allowFeatureMgt;
    }

    public void setAllowFeatureMgt(String allowFeatureMgt) {
        // Kept separate from allowPresenceMgt. Each flag has its own field and setter.
        this.allowFeatureMgt = (this.allowFeatureMgt == null)? allowFeatureMgt:(this.allowFeatureMgt+allowFeatureMgt);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Allow Feat Mgnt---------" + this.allowFeatureMgt);
    } 
    
    public String getAlternativeNumber() {
        return alternativeNumber;
    }

    public void setAlternativeNumber(String alternativeNumber) {
        // Appends. A new object given "9" stores "9", and a second call adds to it.
        this.alternativeNumber = (this.alternativeNumber == null)? alternativeNumber:(this.alternativeNumber+alternativeNumber);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Alternative Number---------" + this.alternativeNumber);
    }  
    
    public String getAccountRole() {
        return accountRole;
    }

    public void setAccountRole(String Role) {
        // Writes accountRole, not the field role. role has its own replacing setter further down,
        // so the two can hold different text.
        this.accountRole = (this.accountRole == null)? Role:(this.accountRole+Role);
        if(!Constants.release)
        Log.d("OneComm", "-------------*Role---------" + this.accountRole);
    } 
    
    public String getIdapStatus() {
        return idapStatus;
    }

    public void setIdapStatus(String IDAPStatus) {
        // The parameter IDAPStatus fills the field idapStatus, using the same null-then-append
        // rule.
        this.idapStatus = (this.idapStatus == null)? IDAPStatus:(this.idapStatus+IDAPStatus);
        if(!Constants.release)
        Log.d("OneComm", "-------------*IDAPStatus---------" + this.idapStatus);
    }
    
    public String getUserFName() {
        return userFName;
    }

    public void setUserFName(String userFName) {
        // First and last names are kept in two fields and are never joined here. Each setter
        // appends only to its own part.
        this.userFName = (this.userFName == null)? userFName:(this.userFName+userFName);
        if(!Constants.release)
        Log.d("OneComm", "-------------*userFName---------" + this.userFName);
    }
    
    public String getUserLName() {
        return userLName;
    }

    public void setUserLName(String userLName) {
        // Appends to userLName. A new object given "L" stores "L".
        this.userLName = (this.userLName == null)? userLName:(this.userLName+userLName);
        if(!Constants.release)
        Log.d("OneComm", "-------------*userLName---------" + this.userLName);
    }
    
	 public String getBizCategory() {
	        return bizCategory;
	    }

	    public void setBizCategory(String bizCategory) {
	        // Appends. Category text is stored and logged with no check.
	        this.bizCategory = (this.bizCategory == null)? bizCategory:(this.bizCategory+bizCategory);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*bizCategory---------" + this.bizCategory);
	    }  
	    
	    /**
	     * Returns the text built up by setBwAnywhere, or null if that setter has stored nothing
	     * yet.
	     */
	    public String getBwAnywherey() {
	        return bwAnywhere;
	    }

	    /**
	     * Appends like the other setters. A new object given "v" holds "v".
	     */
	    public void setBwAnywhere(String bwAnywhere) {
	        this.bwAnywhere = (this.bwAnywhere == null)? bwAnywhere:(this.bwAnywhere+bwAnywhere);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*bwAnywhere---------" + this.bwAnywhere);
	    }  
	    
	    public String getDoctorDisaMode() {
	        return doctorDisaMode;
	    }

	    public void setDoctorDisaMode(String doctorDisaMode) {
	        // Appends. A new object given "1" holds "1", and a second "1" makes "11".
	        this.doctorDisaMode = (this.doctorDisaMode == null)? doctorDisaMode:(this.doctorDisaMode+doctorDisaMode);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*doctorDisaMode---------" + this.doctorDisaMode);
	    }  
	    public String getDoctorPabxMode() {
	        return doctorPabxMode;
	    }

	    public void setDoctorPabxMode(String doctorPabxMode) {
	        // Appends to doctorPabxMode only. doctorDisaMode is untouched.
	        this.doctorPabxMode = (this.doctorPabxMode == null)? doctorPabxMode:(this.doctorPabxMode+doctorPabxMode);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*doctorPabxMode---------" + this.doctorPabxMode);
	    }  
	    
	    public String getDoctorPabxPrimeNum() {
	        return doctorPabxPrimeNum;
	    }

	    /**
	     * Appends, so a number passed here ends up after any text already stored.
	     */
	    public void setDoctorPabxPrimeNum(String doctorPabxPrimeNum) {
	        this.doctorPabxPrimeNum = (this.doctorPabxPrimeNum == null)? doctorPabxPrimeNum:(this.doctorPabxPrimeNum+doctorPabxPrimeNum);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*doctorPabxPrimeNum---------" + this.doctorPabxPrimeNum);
	    }  
	    
	    public String getDoctorPhoneBookUrl() {
	        return doctorPhoneBookUrl;
	    }

	    public void setDoctorPhoneBookUrl(String doctorPhoneBookUrl) {
	        // The URL is stored as given and joined on repeated calls.
	        this.doctorPhoneBookUrl = (this.doctorPhoneBookUrl == null)? doctorPhoneBookUrl:(this.doctorPhoneBookUrl+doctorPhoneBookUrl);
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*doctorPhoneBookUrl---------" + this.doctorPhoneBookUrl);
	    }
	    
	    public String getProfileId() {
	        // Before any setter call, this returns the initial text "profileId", not null.
	        return profileId;
	    }

	    public void setProfileId(String profileId) {
	        // This is a plain assignment, unlike the appending setters: "a" then "b" leaves "b".
	        // Passing null makes the getter return null instead of the initial text.
	        this.profileId = profileId;
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*profileId---------" + this.profileId);
	    }
	    
	    public String getServiceId() {
	        // Returns the initial text "serviceId" until setServiceId replaces it.
	        return serviceId;
	    }

	    public void setServiceId(String serviceId) {
	        // Replaces the stored value on each call, so the last call wins. A null argument is
	        // stored as null.
	        this.serviceId = serviceId;
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*serviceId---------" + this.serviceId);
	    }
	    
	    public String getRole() {
	        // Returns the initial text "role" until setRole replaces it. This is independent of
	        // getAccountRole().
	        return role;
	    }

	    public void setRole(String role) {
	        // Replaces rather than appends. Two calls "x" and "y" leave "y", and the debug line
	        // shows the new value.
	        this.role = role;
	        if(!Constants.release)
	        Log.d("OneComm", "-------------*role---------" + this.role);
	    }
}
