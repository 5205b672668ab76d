/*
 * Keeps a user's service profile as a flat set of String fields, each reached through a getter and
 * a setter, on top of the CommonXmlResult base type. No setter parses, trims or validates
 * anything, so ports, numbers, versions and on/off flags all stay as raw text for callers to read.
 * An append-mode setter checks its field for null: the first non-null call stores the argument
 * unchanged, and each later call concatenates onto the current value, so the stored text is the
 * pieces joined in call order. A few setters replace instead, and one getter returns a fixed
 * address in place of its field when Constants.use_tcp is set. When Constants.release is false,
 * every setter writes the resulting field to the debug log under the tag "OneComm"; the password
 * setters log a fixed mask instead of the value.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

// Most setters append the given text to the current value instead of replacing it.
public class UserProfile extends CommonXmlResult {


    /**
     * Like every field in the class, this one starts null. Unlike most fields, profileId is
     * overwritten on each call to setProfileId rather than appended to.
     */
    private String profileId;
    private String serviceId;
    /**
     * Filled through appending. None of the setters here can shorten or clear a field once it is
     * non-null; later calls can only add text to its end.
     */
    private String sipNumber;
    private String accountRole;
    private String alternativeNumber;
    private String sipAuthUser;
    private String sbcDomain;
    /**
     * Kept as a string, so it is never range-checked. A value such as "abc" is stored just like a
     * real port.
     */
    private String sipPort;
    private String fixedNumber;
    private String smsGatewayDest;
    private String smsComdDest;
    private String softphone;
    private String allow3G;
    private String allow3GVoip;
    private String clickToCall;
    private String allowBypass;
    /**
     * This and the three fields below hold separate server entries per codec and transport. Each
     * one is filled by its own appending setter.
     */
    private String sbcIpG711;
    private String sbcIpG711Tcp;
    /**
     * Callers of getSbcIpLbc can be given a constant in place of this field, depending on
     * Constants.use_tcp.
     */
    private String sbcIpLbc;
    private String sbcIpLbcTcp;
    private String voicemail;
    private String allowFeatureMgt;
    private String platform;
    private String allowPresenceMgt;
    private String inboundOutbound;
    private String allowSIMRing;
    private String vmStatus;
    private String companyDN;
    private String name;
    private String companyLogoUrl;
    /**
     * Its setter shadows this field with a parameter of the same name, so the setter has to write
     * through this.UDID.
     */
    private String UDID;
    private String bizCategory;
    /**
     * Returns the stored text as it is. Unlike getSbcIpLbc, it does not check Constants.use_tcp.
     */
    public String getSbcIpLbcTcp() {
        return sbcIpLbcTcp;
    }

    public void setSbcIpLbcTcp(String sbcIpLbcTcp) {
        this.sbcIpLbcTcp = (this.sbcIpLbcTcp == null ? sbcIpLbcTcp : this.sbcIpLbcTcp + sbcIpLbcTcp);
        // Constants.release gates all debug output in this class. What gets logged is the field
        // after concatenation, not the argument, so repeated calls show the running total.
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*iLBC TCP-----------" + this.sbcIpLbcTcp.toString()));
        }
    }

    /**
     * With Constants.use_tcp true, the stored sbcIpLbc is ignored and
     * Constants.FIXED_SERVER_ADDRESS is returned, so nothing passed to setSbcIpLbc reaches callers
     * of this getter. With use_tcp false, the stored text is returned, and it is null if the
     * setter never ran.
     */
    public String getSbcIpLbc() {
        if(Constants.use_tcp)
            return Constants.FIXED_SERVER_ADDRESS;
        else
            return sbcIpLbc;
    }

    /**
     * The field is filled the same way whatever Constants.use_tcp holds; that flag only affects
     * what getSbcIpLbc returns.
     */
    public void setSbcIpLbc(String sbcIpLbc) {
        this.sbcIpLbc = (this.sbcIpLbc == null ? sbcIpLbc : this.sbcIpLbc + sbcIpLbc);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*iLBC----------" + this.sbcIpLbc.toString()));
        }
    }

    /**
     * Plain accessor; it is not affected by Constants.use_tcp.
     */
    public String getSbcIpG711Tcp() {
        return sbcIpG711Tcp;
    }

    /**
     * Each call appends. For example, "a" followed by "b" leaves "ab".
     */
    public void setSbcIpG711Tcp(String sbcIpG711Tcp) {
        this.sbcIpG711Tcp = (this.sbcIpG711Tcp == null ? sbcIpG711Tcp : this.sbcIpG711Tcp + sbcIpG711Tcp);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*G.711 TCP---------" + this.sbcIpG711Tcp.toString()));
        }
    }



    /**
     * Returns null until setSbcIpG711 has received a non-null argument.
     */
    public String getSbcIpG711() {
        return sbcIpG711;
    }

    /**
     * Works the same way as the other sbcIp setters. The debug log shows the combined value after
     * each piece.
     */
    public void setSbcIpG711(String sbcIpG711) {
        this.sbcIpG711 = (this.sbcIpG711 == null ? sbcIpG711 : this.sbcIpG711 + sbcIpG711);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*G.711----------" + this.sbcIpG711.toString()));
        }
    }

    /**
     * These fields are declared after several methods that read them. Java allows this because
     * field declarations are class-wide.
     */
    private String echoServer;
    private String tunalServerIP1;
    private String tunalServerIP2;
    private String conference;
    private String haveVM;
    private String netServerAddr;
    private String netEmail;
    /**
     * Its setter never writes the stored text to the log, only a mask.
     */
    private String netEmailPwd;
    private String recording;
    private String appVerAndroid;
    private String slAppVerAndroid;
    private String appVerIphone;
    private String userFName;
    private String userLName;
    private String bwAnywhere;
    private String bwUsername;
    /**
     * Like netEmailPwd, this field is masked in the debug output of its setter.
     */
    private String bwPassword;
    private String idd0060;
    private String cnd0060;
    private String mustChange;
    private String iddStatus;
    private String intlProfile;
    private String localProfile;
    private String allowSMSCallBack;
    /**
     * The field name is capitalised, while its setter's parameter is lowercase. Java treats the
     * two as different identifiers, so the unqualified name in the setter's log line still refers
     * to this field.
     */
    private String ForceDefineMobileNumber;
    private String PredefinedMobileNumber;
    private String idapStatus;
    private String featureGroup;
    private String status;
    private String efaxNum;
    private String efaxToEmail;
    private String efaxClass;
    private String personalContactList;
    private String companyContactListUid;

    /**
     * Plain accessor; it returns whatever the appending setter has built up, or null.
     */
    public String getEchoServer() {
        return echoServer;
    }

    /**
     * The first non-null argument is stored unchanged, and any later argument is concatenated
     * after it.
     */
    public void setEchoServer(String echoServer) {
        this.echoServer = (this.echoServer == null ? echoServer : this.echoServer + echoServer);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*Echo Server----------" + this.echoServer.toString()));
        }
    }

    public String getTunalServerIP1() {
        return tunalServerIP1;
    }

    /**
     * Each tunnel entry has its own field and setter, so appending to IP1 never changes IP2.
     */
    public void setTunalServerIP1(String tunalServerIP1) {
        this.tunalServerIP1 = (this.tunalServerIP1 == null ? tunalServerIP1 : this.tunalServerIP1 + tunalServerIP1);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*Tunnel 1----------" + this.tunalServerIP1.toString()));
        }
    }

    public String getTunalServerIP2() {
        return tunalServerIP2;
    }

    /**
     * Same pattern as setTunalServerIP1, applied to the second field.
     */
    public void setTunalServerIP2(String tunalServerIP2) {
        this.tunalServerIP2 = (this.tunalServerIP2 == null ? tunalServerIP2 : this.tunalServerIP2 + tunalServerIP2);
        if (!Constants.release) {
            Log.d("OneComm", ("-------------*Tunnel 2----------" + this.tunalServerIP2.toString()));
        }
    }

    public String getSmsComdDest() {
        return smsComdDest;
    }

    /**
     * The ternary is written without the outer parentheses used elsewhere. Assignment binds more
     * loosely than ?:, so the behaviour is the same as in the other setters.
     */
    public void setSmsComdDest(String smsComdDest) {
        this.smsComdDest = this.smsComdDest == null ? smsComdDest : this.smsComdDest + smsComdDest;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SmsComdDest-----------" + this.smsComdDest.toString());
        }
    }


    public String getNetServerAddr() {
        return netServerAddr;
    }

    /**
     * Here the field is concatenated into the log message directly, without toString. Java renders
     * a null field as the text "null" in that case.
     */
    public void setNetServerAddr(String netServerAddr) {
        this.netServerAddr = (this.netServerAddr == null ? netServerAddr : this.netServerAddr + netServerAddr);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Net Server--------" + this.netServerAddr);
        }
    }

    public String getNetEmail() {
        return netEmail;
    }

    public void setNetEmail(String netEmail) {
        this.netEmail = (this.netEmail == null ? netEmail : this.netEmail + netEmail);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Net Email----------" + this.netEmail);
        }
    }

    public String getNetEmailPwd() {
        return netEmailPwd;
    }

    /**
     * Appends as usual, but the log line contains only the constant "****". Neither the argument
     * nor the combined value is written out.
     */
    public void setNetEmailPwd(String netEmailPwd) {
        this.netEmailPwd = (this.netEmailPwd == null ? netEmailPwd : this.netEmailPwd + netEmailPwd);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Net Email Pwd----------" + "****");
        }
    }

    public String getSbcDomain() {
        return sbcDomain;
    }

    /**
     * Concatenates onto any earlier value. Two separate deliveries of "sip." and "example" end up
     * as "sip.example".
     */
    public void setSbcDomain(String sbcDomain) {
        this.sbcDomain = (this.sbcDomain == null ? sbcDomain : this.sbcDomain + sbcDomain);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SBC domain----------" + this.sbcDomain);
        }
    }

    public String getSipNumber() {
        return sipNumber;
    }

    /**
     * Example: "1234" followed by "5678" stores "12345678". No separator is inserted between the
     * pieces.
     */
    public void setSipNumber(String sipNumber) {
        this.sipNumber = (this.sipNumber == null ? sipNumber : this.sipNumber + sipNumber);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SIP Numebr----------" + this.sipNumber);
        }
    }

    /**
     * Reads sipPwd, which is declared further down. The result is null only if setSipPwd has never
     * been called.
     */
    public String getSipPwd() {
        return sipPwd;
    }

    /**
     * This setter replaces the value instead of appending: each call throws away the previous one.
     * A null argument is stored as an empty string, so after any call the getter no longer returns
     * null.
     */
    public void setSipPwd(String sipPwd) {
        this.sipPwd = (sipPwd == null ? "" : sipPwd);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SIP PWD----------" + "****");
        }
    }

    public String getSipPort() {
        return sipPort;
    }

    /**
     * The port stays text. Appending "50" and then "60" yields "5060", and no numeric parse
     * happens here.
     */
    public void setSipPort(String sipPort) {
        this.sipPort = (this.sipPort == null ? sipPort : this.sipPort + sipPort);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SIP PORT----------" + this.sipPort);
        }
    }

    public String getAllowBypass() {
        return allowBypass;
    }

    /**
     * Flags are plain strings too, so setting one twice concatenates. For example, "true" then
     * "true" gives "truetrue", which no longer equals "true".
     */
    public void setAllowBypass(String allowBypass) {
        this.allowBypass = (this.allowBypass == null ? allowBypass : this.allowBypass + allowBypass);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*ALLOWBYPASS----------" + this.allowBypass);
        }
    }


    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    /**
     * The URL is built up by appending, so a URL split across several calls is rejoined without
     * any separator.
     */
    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = (this.companyLogoUrl == null ? companyLogoUrl : this.companyLogoUrl + companyLogoUrl);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Company Logo URL----------" + this.companyLogoUrl);
        }
    }

    public String getFeatureGroup() {
        return featureGroup;
    }

    /**
     * Appends. The debug log shows the combined group text.
     */
    public void setFeatureGroup(String featureGroup) {
        this.featureGroup = (this.featureGroup == null ? featureGroup : this.featureGroup + featureGroup);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Feature Group----------" + this.featureGroup);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Appends, so "Ann" and then "a" would leave "Anna".
     */
    public void setName(String name) {
        this.name = (this.name == null ? name : this.name + name);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setName-----------" + this.name);
        }
    }

    public String getConference() {
        return conference;
    }

    /**
     * Same append-then-log pattern as the other flag setters.
     */
    public void setConference(String conference) {
        this.conference = (this.conference == null ? conference : this.conference + conference);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Conference----------" + this.conference);
        }
    }

    public String getInboundOutbound() {
        return inboundOutbound;
    }

    /**
     * The log line calls toString on the combined field after it has been assigned.
     */
    public void setInboundOutbound(String inboundOutbound) {
        this.inboundOutbound = (this.inboundOutbound == null ? inboundOutbound : this.inboundOutbound + inboundOutbound);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setInboundOutbound-----------" + this.inboundOutbound.toString());
        }
    }


    /**
     * Declared after its accessors, and it starts null. setSipPwd is the only shown code that
     * writes it.
     */
    private String sipPwd;

    public String getSoftphone() {
        return softphone;
    }

    /**
     * Appends to the softphone field; null input on the first call leaves the field null.
     */
    public void setSoftphone(String softphone) {
        this.softphone = (this.softphone == null ? softphone : this.softphone + softphone);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SoftPhone----------" + this.softphone);
        }
    }

    public String getRecording() {
        return recording;
    }

    /**
     * Appends to recording and logs the joined result.
     */
    public void setRecording(String recording) {
        this.recording = (this.recording == null ? recording : this.recording + recording);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setRecording----------" + this.recording);
        }
    }

    public String getHaveVM() {
        return haveVM;
    }

    /**
     * Appends. Because the value is text, callers must compare the exact string that was
     * accumulated.
     */
    public void setHaveVM(String haveVM) {
        this.haveVM = (this.haveVM == null ? haveVM : this.haveVM + haveVM);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Have VM---------" + this.haveVM);
        }
    }

    public String getClickToCall() {
        return clickToCall;
    }

    /**
     * Same appending rule: the first non-null piece is stored and later pieces are concatenated.
     */
    public void setClickToCall(String clickToCall) {
        this.clickToCall = (this.clickToCall == null ? clickToCall : this.clickToCall + clickToCall);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Click 2 Call----------" + this.clickToCall);
        }
    }


    public String getAllow3G() {
        return allow3G;
    }

    /**
     * Appends. The sibling allow3GVoip field is separate and has its own setter.
     */
    public void setAllow3G(String allow3G) {
        this.allow3G = (this.allow3G == null ? allow3G : this.allow3G + allow3G);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*ALLOW 3G----------" + this.allow3G);
        }
    }

    /**
     * Declared mid-class, next to its accessors. It starts null like the other fields.
     */
    private String activePhone;

    public String getActivePhone() {
        return activePhone;
    }

    /**
     * Appends to activePhone. For example, "0" then "1" stores "01".
     */
    public void setActivePhone(String activePhone) {
        this.activePhone = (this.activePhone == null ? activePhone : this.activePhone + activePhone);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*activePhone----------" + this.activePhone);
        }
    }

    public String getAllow3GVoip() {
        return allow3GVoip;
    }

    /**
     * Only writes allow3GVoip; allow3G is not changed.
     */
    public void setAllow3GVoip(String allow3GVoip) {
        this.allow3GVoip = (this.allow3GVoip == null ? allow3GVoip : this.allow3GVoip + allow3GVoip);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*ALLOW 3G VOIP----------" + this.allow3GVoip);
        }
    }

    public String getAppVerAndroid() {
        return appVerAndroid;
    }

    /**
     * Example: "2." followed by "1" leaves "2.1". The result is logged when Constants.release is
     * false.
     */
    public void setAppVerAndroid(String appVerAndroid) {
        this.appVerAndroid = (this.appVerAndroid == null ? appVerAndroid : this.appVerAndroid + appVerAndroid);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*app version----------" + this.appVerAndroid);
        }
    }

    /**
     * The accessor's capitalised "SL" differs from the field name slAppVerAndroid. Callers must
     * use this exact method name.
     */
    public String getSLAppVerAndroid() {
        return slAppVerAndroid;
    }

    /**
     * The parameter is named appVerAndroid, but the method writes slAppVerAndroid. Inside the
     * method the bare name refers to the parameter, so the appVerAndroid field is left untouched.
     */
    public void setSLAppVerAndroid(String appVerAndroid) {
        this.slAppVerAndroid = (this.slAppVerAndroid == null ? appVerAndroid : this.slAppVerAndroid + appVerAndroid);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*SL app version----------" + slAppVerAndroid);
        }
    }

    public String getAppVerIphone() {
        return appVerIphone;
    }

    /**
     * Appends to appVerIphone, independently of the Android version fields.
     */
    public void setAppVerIphone(String appVerIphone) {
        this.appVerIphone = (this.appVerIphone == null ? appVerIphone : this.appVerIphone + appVerIphone);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*App version iPhone----------" + this.appVerIphone);
        }
    }

    public String getBwUsername() {
        return bwUsername;
    }

    /**
     * Appends to bwUsername and logs the full combined value.
     */
    public void setBwUsername(String bwUsername) {
        this.bwUsername = (this.bwUsername == null ? bwUsername : this.bwUsername + bwUsername);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*BwUsername----------" + this.bwUsername);
        }
    }

    public String getBwPassword() {
        return bwPassword;
    }

    /**
     * Concatenates like the other setters, but the log shows only "****".
     */
    public void setBwPassword(String bwPassword) {
        this.bwPassword = (this.bwPassword == null ? bwPassword : this.bwPassword + bwPassword);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*BwPassword----------" + "****");
        }
    }

    public String getFixedNumber() {
        return fixedNumber;
    }

    /**
     * Appends, for example "2345" and then "6789" gives "23456789".
     */
    public void setFixedNumber(String fixedNumber) {
        this.fixedNumber = (this.fixedNumber == null ? fixedNumber : this.fixedNumber + fixedNumber);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*FixedNumber----------" + this.fixedNumber);
        }
    }

    public String getIdd0060() {
        return idd0060;
    }

    /**
     * Appends to idd0060. The name is used exactly as it stands.
     */
    public void setIdd0060(String idd0060) {
        this.idd0060 = (this.idd0060 == null ? idd0060 : this.idd0060 + idd0060);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setIdd0060----------" + this.idd0060);
        }
    }

    public String getCnd0060() {
        return cnd0060;
    }

    /**
     * Same appending rule as setIdd0060, applied to cnd0060.
     */
    public void setCnd0060(String cnd0060) {
        this.cnd0060 = (this.cnd0060 == null ? cnd0060 : this.cnd0060 + cnd0060);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setCnd0060----------" + this.cnd0060);
        }
    }

    public String getCompanyDN() {
        return companyDN;
    }

    /**
     * Appends to companyDN and logs the combined text.
     */
    public void setCompanyDN(String companyDN) {
        this.companyDN = (this.companyDN == null ? companyDN : this.companyDN + companyDN);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setCompanyDN----------" + this.companyDN);
        }
    }

    public String getMustChange() {
        return mustChange;
    }

    /**
     * Appends. The value remains text for callers to interpret.
     */
    public void setMustChange(String mustChange) {
        this.mustChange = (this.mustChange == null ? mustChange : this.mustChange + mustChange);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Must Change---------" + this.mustChange);
        }
    }

    public String getIddStatus() {
        return iddStatus;
    }

    /**
     * Appends to iddStatus; a null first argument keeps the field null.
     */
    public void setIddStatus(String iddStatus) {
        this.iddStatus = (this.iddStatus == null ? iddStatus : this.iddStatus + iddStatus);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*idd status---------" + this.iddStatus);
        }
    }

    public String getVoicemail() {
        return voicemail;
    }

    /**
     * Appends to voicemail. This field is separate from haveVM and vmStatus.
     */
    public void setVoicemail(String voicemail) {
        this.voicemail = (this.voicemail == null ? voicemail : this.voicemail + voicemail);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setVoicemail---------" + this.voicemail);
        }
    }

    public String getIntlProfile() {
        return intlProfile;
    }

    /**
     * Appends to intlProfile and logs the running value.
     */
    public void setIntlProfile(String intlProfile) {
        this.intlProfile = (this.intlProfile == null ? intlProfile : this.intlProfile + intlProfile);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setIntlProfile---------" + this.intlProfile);
        }
    }

    public String getLocalProfile() {
        return localProfile;
    }

    /**
     * Same rule as setIntlProfile, for localProfile.
     */
    public void setLocalProfile(String localProfile) {
        this.localProfile = (this.localProfile == null ? localProfile : this.localProfile + localProfile);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setLocalProfile---------" + this.localProfile);
        }
    }

    public String getAllowSMSCallBack() {
        return allowSMSCallBack;
    }

    /**
     * Appends to allowSMSCallBack and logs the result.
     */
    public void setAllowSMSCallBack(String allowSMSCallBack) {
        this.allowSMSCallBack = (this.allowSMSCallBack == null ? allowSMSCallBack : this.allowSMSCallBack + allowSMSCallBack);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setAllowSMSCallBack---------" + this.allowSMSCallBack);
        }
    }

    public String getForceDefineMobileNumber() {
        return ForceDefineMobileNumber;
    }

    /**
     * Writes through this.ForceDefineMobileNumber. The log line's bare name resolves to the field,
     * since the parameter differs only in case.
     */
    public void setForceDefineMobileNumber(String forceDefineMobileNumber) {
        this.ForceDefineMobileNumber = (this.ForceDefineMobileNumber == null ? forceDefineMobileNumber : this.ForceDefineMobileNumber + forceDefineMobileNumber);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setForceDefineMobileNumber---------" + ForceDefineMobileNumber);
        }
    }

    public String getPredefinedMobileNumber() {
        return PredefinedMobileNumber;
    }

    /**
     * Same pattern as the previous setter: the capitalised field appends the lowercase parameter.
     */
    public void setPredefinedMobileNumber(String predefinedMobileNumber) {
        this.PredefinedMobileNumber = (this.PredefinedMobileNumber == null ? predefinedMobileNumber : this.PredefinedMobileNumber + predefinedMobileNumber);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setPredefinedMobileNumber---------" + PredefinedMobileNumber);
        }
    }

    public String getStatus() {
        return status;
    }

    /**
     * Appends to the status field declared in this class.
     */
    public void setStatus(String status) {
        this.status = (this.status == null ? status : this.status + status);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*status---------" + this.status);
        }
    }

    public String getEfaxNum() {
        return efaxNum;
    }

    /**
     * efaxNum and efaxNumber are two distinct fields with their own setters, so appending to one
     * leaves the other as it was.
     */
    public void setEfaxNum(String efaxNum) {
        this.efaxNum = (this.efaxNum == null ? efaxNum : this.efaxNum + efaxNum);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setEfaxNum---------" + this.efaxNum);
        }
    }

    public String getEfaxToEmail() {
        return efaxToEmail;
    }

    public void setEfaxToEmail(String efaxToEmail) {
        this.efaxToEmail = (this.efaxToEmail == null ? efaxToEmail : this.efaxToEmail + efaxToEmail);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setEfaxToEmail---------" + this.efaxToEmail);
        }
    }

    public String getEfaxClass() {
        return efaxClass;
    }

    /**
     * Appends to efaxClass and logs the combined text.
     */
    public void setEfaxClass(String efaxClass) {
        this.efaxClass = (this.efaxClass == null ? efaxClass : this.efaxClass + efaxClass);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setEfaxClass---------" + this.efaxClass);
        }
    }

    public String getUDID() {
        return UDID;
    }

    /**
     * The parameter has the same name as the field, so this.UDID is needed on both sides of the
     * concatenation to read the stored value.
     */
    public void setUDID(String UDID) {
        this.UDID = (this.UDID == null ? UDID : this.UDID + UDID);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setUDID---------" + this.UDID);
        }
    }

	public String getPersonalContactList() {
		return personalContactList;
	}

	/**
	 * Appends. The whole list accumulates as one string, with nothing added between pieces.
	 */
	public void setPersonalContactList(String personalContactList) {
		this.personalContactList = (this.personalContactList == null ? personalContactList : this.personalContactList + personalContactList);
		if (!Constants.release) {
			Log.d("OneComm", "-------------*setPersonalContactList---------" + this.personalContactList);
		}
	}

	public String getCompanyContactListUid() {
		return companyContactListUid;
	}

	/**
	 * Appends to companyContactListUid and logs the joined text.
	 */
	public void setCompanyContactListUid(String companyContactListUid) {
		this.companyContactListUid = (this.companyContactListUid == null ? companyContactListUid : this.companyContactListUid + companyContactListUid);
		if (!Constants.release) {
			Log.d("OneComm", "-------------*setCompanyContactListUid---------" + this.companyContactListUid);
		}
	}

    public String getSipAuthUser() {
        return sipAuthUser;
    }

    /**
     * Appends to sipAuthUser. This field is separate from sipNumber, even when both carry the same
     * digits.
     */
    public void setSipAuthUser(String sipAuthUser) {
        this.sipAuthUser = (this.sipAuthUser == null ? sipAuthUser : this.sipAuthUser + sipAuthUser);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Sip Auth User---------" + this.sipAuthUser);
        }
    }

    /**
     * Reads iddPrefix, which is declared at the end of the class.
     */
    public String getIddPrefix() {
        return iddPrefix;
    }

    /**
     * Appends. For example, "00" followed by "1" leaves "001".
     */
    public void setIddPrefix(String iddPrefix) {
        this.iddPrefix = (this.iddPrefix == null ? iddPrefix : this.iddPrefix + iddPrefix);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*idd Prefix---------" + this.iddPrefix);
        }
    }

    public String getBlockingPrefix() {
        return blockingPrefix;
    }

    /**
     * Appends to blockingPrefix. The log label wording differs from the field name.
     */
    public void setBlockingPrefix(String blockingPrefix) {
        this.blockingPrefix = (this.blockingPrefix == null ? blockingPrefix : this.blockingPrefix + blockingPrefix);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Block List---------" + this.blockingPrefix);
        }
    }

    public String getSmsGatewayDest() {
        return smsGatewayDest;
    }

    /**
     * Appends to smsGatewayDest. This field is separate from smsComdDest.
     */
    public void setSmsGatewayDest(String smsGatewayDest) {
        this.smsGatewayDest = (this.smsGatewayDest == null ? smsGatewayDest : this.smsGatewayDest + smsGatewayDest);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*setSmsGatewayDest---------" + this.smsGatewayDest);
        }
    }


    /**
     * The accessor is spelled IDDWhiteList, while the field is iddWhiteList.
     */
    public String getIDDWhiteList() {
        return iddWhiteList;
    }

    /**
     * Appends, so entries sent in several calls are rejoined with no delimiter added.
     */
    public void setIDDWhiteList(String iddWhiteList) {
        this.iddWhiteList = (this.iddWhiteList == null ? iddWhiteList : this.iddWhiteList + iddWhiteList);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*IDD White List---------" + this.iddWhiteList);
        }
    }

    public String getEfaxEmail() {
        return efaxEmail;
    }

    /**
     * The parameter is named value, so no shadowing occurs and the bare name efaxEmail refers to
     * the field.
     */
    public void setEfaxEmail(String value) {
        efaxEmail =  (efaxEmail == null ? value : efaxEmail + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Email---------" + efaxEmail);
        }

    }

    public String getEfaxEmailPw() {
        return efaxEmailPw;
    }

    /**
     * Appends to efaxEmailPw, but the debug line logs only the constant mask.
     */
    public void setEfaxEmailPw(String value) {
        efaxEmailPw =  (efaxEmailPw == null ? value : efaxEmailPw + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Email Password---------" + "****");
        }
    }

    public String getEfaxServerAddress() {
        return efaxServerAddress;
    }

    /**
     * Appends to efaxServerAddress with the same null-first rule.
     */
    public void setEfaxServerAddress(String value) {
        efaxServerAddress =  (efaxServerAddress == null ? value : efaxServerAddress + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Server Address---------" + efaxServerAddress);
        }
    }

    public String getEfaxStatus() {
        return efaxStatus;
    }

    /**
     * Appends to efaxStatus; the stored text is logged afterwards.
     */
    public void setEfaxStatus(String value) {
        efaxStatus =  (efaxStatus == null ? value : efaxStatus + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Status---------" + efaxStatus);
        }
    }

    public String getEfaxNumber() {
        return efaxNumber;
    }

    /**
     * Writes efaxNumber, not efaxNum.
     */
    public void setEfaxNumber(String value) {
        efaxNumber =  (efaxNumber == null ? value : efaxNumber + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Number---------" + efaxNumber);
        }
    }

    public String getEfaxPlan() {
        return efaxPlan;
    }

    /**
     * Appends to efaxPlan and logs the combined value.
     */
    public void setEfaxPlan(String value) {
        efaxPlan =  (efaxPlan == null ? value : efaxPlan + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Plan---------" + efaxPlan);
        }
    }

    public String getEfaxFwEmailLimit() {
        return efaxFwEmailLimit;
    }

    /**
     * The limit stays text. For example, "1" then "0" gives "10", not a numeric sum.
     */
    public void setEfaxFwEmailLimit(String value) {
        efaxFwEmailLimit =  (efaxFwEmailLimit == null ? value : efaxFwEmailLimit + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Fw Email Limit---------" + efaxFwEmailLimit);
        }
    }

    public String getEfaxDcDestLimit() {
        return efaxDcDestLimit;
    }

    /**
     * Same as the forward-email limit: appended as text and never parsed.
     */
    public void setEfaxDcDestLimit(String value) {
        efaxDcDestLimit =  (efaxDcDestLimit == null ? value : efaxDcDestLimit + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Dc Dest Limit---------" + efaxDcDestLimit);
        }
    }

    public String getEfaxSendOpt() {
        return efaxSendOpt;
    }

    /**
     * Appends to efaxSendOpt.
     */
    public void setEfaxSendOpt(String value) {
        efaxSendOpt =  (efaxSendOpt == null ? value : efaxSendOpt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Send Opt---------" + efaxSendOpt);
        }
    }

    public String getEfaxFaxMachineOpt() {
        return efaxFaxMachineOpt;
    }

    /**
     * Appends to efaxFaxMachineOpt and logs the result.
     */
    public void setEfaxFaxMachineOpt(String value) {
        efaxFaxMachineOpt =  (efaxFaxMachineOpt == null ? value : efaxFaxMachineOpt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Fax Machine Opt---------" + efaxFaxMachineOpt);
        }
    }

    public String getEfaxBwlistOpt() {
        return efaxBwlistOpt;
    }

    /**
     * Appends to efaxBwlistOpt; the first non-null piece is stored unchanged.
     */
    public void setEfaxBwlistOpt(String value) {
        efaxBwlistOpt =  (efaxBwlistOpt == null ? value : efaxBwlistOpt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax BW List Opt---------" + efaxBwlistOpt);
        }
    }

    public String getEfaxAutoForwardOpt() {
        return efaxAutoForwardOpt;
    }

    /**
     * Appends to efaxAutoForwardOpt and logs the combined text.
     */
    public void setEfaxAutoForwardOpt(String value) {
        efaxAutoForwardOpt =  (efaxAutoForwardOpt == null ? value : efaxAutoForwardOpt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*eFax Auto Forward Opt---------" + efaxAutoForwardOpt);
        }
    }

    public String getVmStatus() {
        return vmStatus;
    }

    /**
     * Writes vmStatus, which is declared near the top of the class, using the same append rule.
     */
    public void setVmStatus(String value) {
        vmStatus =  (vmStatus == null ? value : vmStatus + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*VM Status---------" + vmStatus);
        }
    }

    public String getVmIntegrationBox() {
        return vmIntegrationBox;
    }

    /**
     * Appends to vmIntegrationBox, which is declared at the end of the class.
     */
    public void setVmIntegrationBox(String value) {
        vmIntegrationBox =  (vmIntegrationBox == null ? value : vmIntegrationBox + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*VM Integration Box---------" + vmIntegrationBox);
        }
    }

    public String getAllowSIMRing() {
        return allowSIMRing;
    }

    /**
     * Appends to allowSIMRing and logs it.
     */
    public void setAllowSIMRing(String value) {
        allowSIMRing =  (allowSIMRing == null ? value : allowSIMRing + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Allow SIM Ring---------" + allowSIMRing);
        }
    }

    public String getAllowCallThrough() {
        return allowCallThrough;
    }

    /**
     * Appends to allowCallThrough.
     */
    public void setAllowCallThrough(String value) {
        allowCallThrough =  (allowCallThrough == null ? value : allowCallThrough + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Allow Call Through---------" + allowCallThrough);
        }
    }

    public String getAllowPresenceMgt() {
        return allowPresenceMgt;
    }

    /**
     * Appends to allowPresenceMgt and logs the joined value.
     */
    public void setAllowPresenceMgt(String value) {
        allowPresenceMgt =  (allowPresenceMgt == null ? value : allowPresenceMgt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Allow Presence Mgnt---------" + allowPresenceMgt);
        }
    }

    public String getAllowFeatureMgt() {
        return allowFeatureMgt;
    }

    /**
     * Appends to allowFeatureMgt.
     */
    public void setAllowFeatureMgt(String value) {
        allowFeatureMgt =  (allowFeatureMgt == null ? value : allowFeatureMgt + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Allow Feat Mgnt---------" + allowFeatureMgt);
        }
    }

    public String getAlternativeNumber() {
        return alternativeNumber;
    }

    /**
     * Appends. For example, "9" then "8" gives "98".
     */
    public void setAlternativeNumber(String value) {
        alternativeNumber =  (alternativeNumber == null ? value : alternativeNumber + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Alternative Number---------" + alternativeNumber);
        }
    }

    public String getAccountRole() {
        return accountRole;
    }

    /**
     * Writes accountRole. The log label reads "Role".
     */
    public void setAccountRole(String value) {
        accountRole =  (accountRole == null ? value : accountRole + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*Role---------" + accountRole);
        }
    }

    public String getIdapStatus() {
        return idapStatus;
    }

    /**
     * Appends to idapStatus and logs it.
     */
    public void setIdapStatus(String value) {
        idapStatus =  (idapStatus == null ? value : idapStatus + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*IDAPStatus---------" + idapStatus);
        }
    }

    public String getUserFName() {
        return userFName;
    }

    /**
     * First and last names are kept apart; this writes only userFName, by appending.
     */
    public void setUserFName(String value) {
        userFName =  (userFName == null ? value : userFName + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*userFName---------" + userFName);
        }
    }

    public String getUserLName() {
        return userLName;
    }

    /**
     * Appends to userLName only.
     */
    public void setUserLName(String value) {
        userLName =  (userLName == null ? value : userLName + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*userLName---------" + userLName);
        }
    }

    public String getBizCategory() {
        return bizCategory;
    }

    /**
     * Appends to bizCategory and logs the running value.
     */
    public void setBizCategory(String value) {
        bizCategory =  (bizCategory == null ? value : bizCategory + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*bizCategory---------" + bizCategory);
        }
    }


    public String getBwAnywhere() {
        return bwAnywhere;
    }

    /**
     * Appends to bwAnywhere.
     */
    public void setBwAnywhere(String value) {
        bwAnywhere =  (bwAnywhere == null ? value : bwAnywhere + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*bwAnywhere---------" + bwAnywhere);
        }
    }

    public String getDoctorDisaMode() {
        return doctorDisaMode;
    }

    /**
     * Appends to doctorDisaMode, which is declared at the end of the class.
     */
    public void setDoctorDisaMode(String value) {
        doctorDisaMode =  (doctorDisaMode == null ? value : doctorDisaMode + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*doctorDisaMode---------" + doctorDisaMode);
        }
    }

    public String getDoctorPabxMode() {
        return doctorPabxMode;
    }

    /**
     * Appends to doctorPabxMode.
     */
    public void setDoctorPabxMode(String value) {
        doctorPabxMode =  (doctorPabxMode == null ? value : doctorPabxMode + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*doctorPabxMode---------" + doctorPabxMode);
        }
    }

    public String getDoctorPabxPrimeNum() {
        return doctorPabxPrimeNum;
    }

    /**
     * Appends. For example, "12" then "34" gives "1234".
     */
    public void setDoctorPabxPrimeNum(String value) {
        doctorPabxPrimeNum =  (doctorPabxPrimeNum == null ? value : doctorPabxPrimeNum + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*doctorPabxPrimeNum---------" + doctorPabxPrimeNum);
        }
    }

    public String getDoctorPhoneBookUrl() {
        return doctorPhoneBookUrl;
    }

    /**
     * Appends URL pieces with no separator inserted.
     */
    public void setDoctorPhoneBookUrl(String value) {
        doctorPhoneBookUrl =  (doctorPhoneBookUrl == null ? value : doctorPhoneBookUrl + value);
        if (!Constants.release) {
            Log.d("OneComm", "-------------*doctorPhoneBookUrl---------" + doctorPhoneBookUrl);
        }
    }



    public String getProfileId() {
        return profileId;
    }

    /**
     * This setter replaces the value: each call discards the previous one. Passing null sets the
     * field back to null.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*profileId---------" + this.profileId);
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Replaces instead of appending, just as setProfileId does.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*serviceId---------" + this.serviceId);
        }
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Replaces the stored platform text on each call.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*platform---------" + this.platform);
        }
    }

    public String getSbcIpOpus() {
        return sbcIpOpus;
    }

    /**
     * Unlike the other sbcIp setters, this one overwrites, and its getter does not check
     * Constants.use_tcp.
     */
    public void setSbcIpOpus(String sbcIpOpus) {
        this.sbcIpOpus = sbcIpOpus;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*sbcIpOpus---------" + this.sbcIpOpus);
        }
    }

    public String getMsUserName() {
        return msUserName;
    }

    /**
     * Replaces msUserName on every call.
     */
    public void setMsUserName(String msUserName) {
        this.msUserName = msUserName;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*msUserName---------" + this.msUserName);
        }
    }

    public String getMsUserPwd() {
        return msUserPwd;
    }

    /**
     * Replaces msUserPwd and logs only the mask.
     */
    public void setMsUserPwd(String msUserPwd) {
        this.msUserPwd = msUserPwd;
        if (!Constants.release) {
            Log.d("OneComm", "-------------*msUserPwd---------" + "****");
        }
    }

    /**
     * Delegates straight to CommonXmlResult's toString, so none of the fields declared here are
     * added to the output.
     */
    @Override
    public @NonNull
    String toString() {
        return super.toString();
    }

    /**
     * The remaining fields are grouped at the end of the class. Each starts null, and every one
     * except sbcIpOpus, msUserName and msUserPwd is filled by an appending setter.
     */
    private String allowCallThrough;
    private String doctorDisaMode;
    private String doctorPabxMode;
    private String doctorPabxPrimeNum;
    private String doctorPhoneBookUrl;
    private String iddPrefix;
    private String blockingPrefix;
    private String iddWhiteList;
    private String efaxEmail;
    private String efaxEmailPw;
    private String efaxServerAddress;
    private String efaxStatus;
    private String efaxNumber;
    private String efaxPlan;
    private String efaxFwEmailLimit;
    private String efaxDcDestLimit;
    private String efaxSendOpt;
    private String efaxFaxMachineOpt;
    private String efaxBwlistOpt;
    private String efaxAutoForwardOpt;
    private String vmIntegrationBox;
    /**
     * Filled by replacement through setSbcIpOpus, unlike the other sbcIp fields.
     */
    private String sbcIpOpus;
    private String msUserName;
    /**
     * Set by replacement. Its setter logs only "****".
     */
    private String msUserPwd;
}
