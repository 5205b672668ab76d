/*
 * Keeps the app's per-user state in one private SharedPreferences file and exposes it as named
 * getter and setter pairs: login and service credentials, server and endpoint addresses, feature
 * and role flags, call-forwarding state, fax and voicemail settings, promotion data, usage
 * counters and screen positions. Most setters open an editor, put one key and call apply(), and
 * most getters read that key back with a fixed default, so the default is what callers see until
 * the matching setter has run. A smaller set of methods derive their result instead: password
 * getters decrypt long stored strings, role checks search the stored accountRole string, and a few
 * methods pack several values into one delimited string and split them apart again. Flags are
 * mostly stored as strings such as "TRUE"/"FALSE", "YES"/"NO" or "active"/"disactive" rather than
 * booleans, so callers compare them with equals and must match the exact case each method writes.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.BaseEnc;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;

import org.json.JSONArray;
import org.jsoup.select.Elements;

/**
 * One instance is created per caller with a Context, and every instance works on the same
 * preferences file, so the class holds no state of its own apart from that handle; any number of
 * instances can be used side by side and all see the same stored values.
 */
public class DataManipulate {
    /**
     * Kept from the constructor; inside this class it is only used there to open the preferences
     * file.
     */
    Context context;
    /**
     * Shared by every getter and setter below; all keys read or written by this class live in this
     * single file.
     */
    SharedPreferences sp;

    public DataManipulate(Context context) {
        this.context = context;
        // getSharedPreferences returns the same in-process instance for the same name, so values
        // written through one DataManipulate are visible at once through any other; changing this
        // name would make every getter fall back to its default, as if nothing had ever been
        // stored. MODE_PRIVATE limits the file to the calling app.
        sp = context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
    }

    public String getLoginID() {
        // Returns the empty string until setLoginID has stored a value, so callers can test for ""
        // to detect a user who has never logged in on this device.
        return sp.getString("LOGIN_ID", "");
    }

    public void setLoginID(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("LOGIN_ID", value);
        // apply() puts the new value into the in-memory map at once and writes it to disk in the
        // background, so a getter called right afterwards already sees it; unlike commit() it
        // gives no success result, and the same pattern is used by the other setters in this
        // class.
        spe.apply();
    }

    public String getPID() {
        return sp.getString("PID", "");
    }

    public void setPID(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("PID", value);
        spe.apply();
    }

    public String getUID() {
        return sp.getString("UID", "");
    }

    public void setUID(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("UID", value);
        spe.apply();
    }

    public String getPwd() {
        // A stored value longer than 20 characters is treated as ciphertext and passed to
        // CryptoServices.aesDecryptByMasterKey; a value of 20 characters or fewer, including the
        // "" default, is returned exactly as stored. For example a 12-character stored string
        // comes back unchanged, while a 44-character one is decrypted. The choice rests only on
        // the length, not on any marker inside the string.
        if (sp.getString("PWD", "").length() > 20) {
            return CryptoServices.aesDecryptByMasterKey(sp.getString("PWD", ""));
        } else {
            return sp.getString("PWD", "");
        }

    }

    /**
     * Stores the string unchanged; getPwd applies its length test later to decide whether the
     * stored value is decrypted on the way out.
     */
    public void setPwd(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("PWD", value);
        spe.apply();
    }

    public String getBwUsername() {
        return sp.getString("bwUsername", "");
    }

    public void setBwUsername(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("bwUsername", value);
        spe.apply();
    }

    public String getBwPassword() {
        // Same length rule as getPwd: over 20 characters goes through aesDecryptByMasterKey,
        // otherwise the stored text is returned as is. The result feeds getEncodedAuthXSP, so
        // whatever this returns ends up inside the encoded credential string.
        if (sp.getString("bwPassword", "").length() > 20) {
            String decrypted = CryptoServices.aesDecryptByMasterKey(sp.getString("bwPassword", ""));
            return decrypted;
        } else {
            return sp.getString("bwPassword", "");
        }

    }

    /**
     * Stores the value unchanged; decryption, if any, happens only when getBwPassword reads it
     * back.
     */
    public void setBwPassword(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("bwPassword", value);
        spe.apply();
    }

    public String getIsFirstTimeLogin() {
        // The key is spelled "IS_FIRSTIME_LOGIN" and the setter uses the same spelling; both sides
        // must change together or stored values will no longer be found.
        return sp.getString("IS_FIRSTIME_LOGIN", "");
    }

    public void setIsFirstTimeLogin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("IS_FIRSTIME_LOGIN", value);
        spe.apply();
    }

    public String getFirstTimeLoginList() {
        return sp.getString("FIRSTIME_LOGIN_LIST", "");
    }

    public void setFirstTimeLoginList(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("FIRSTIME_LOGIN_LIST", value);
        spe.apply();
    }

    public String getIsLogin() {
        // Stored as a string flag, so "" means never set; callers compare the returned text rather
        // than reading a boolean.
        return sp.getString("IS_LOGIN", "");
    }

    public void setIsLogin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("IS_LOGIN", value);
        spe.apply();
    }

    public String getMobileNo() {
        return sp.getString("MOBILE_NO", "");
    }

    public void setMobileNo(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("MOBILE_NO", value);
        spe.apply();
    }

    public String getMobilePwd() {
        return sp.getString("MOBILE_PWD", "");
    }

    public void setMobilePwd(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("MOBILE_PWD", value);
        spe.apply();
    }

    /**
     * Writes both keys through one editor and a single apply(), so the number and password are
     * replaced together, whereas calling setMobileNo and setMobilePwd separately would issue two
     * independent writes.
     */
    public void setMobileNoAndPwd(String mobileNo, String mobilePwd) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("MOBILE_NO", mobileNo);
        spe.putString("MOBILE_PWD", mobilePwd);
        spe.apply();
    }

    public void setAllow3GClient(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allow3GClient", "YES");
        spe.apply();
    }

    public String getPrivateCall() {
        // Defaults to "NO", so an unset private-call flag reads as off rather than as the empty
        // string used by most other getters here.
        return sp.getString("privateCall", "NO");
    }

    public void setPrivateCall(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("privateCall", value);
        spe.apply();
    }

    public void setForceTunnelIn3G(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("forceTunnelIn3G", value);
        spe.apply();
    }

    public String getMobileCallForward() {
        return sp.getString("MOBILE_CALL_FORWARD", "");
    }

    public void setMobileCallForward(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("MOBILE_CALL_FORWARD", value);
        spe.apply();
    }

    public String getIncomingInternetCallStatus() {
        // Defaults to "NO" when nothing has been stored, matching the "YES"/"NO" style of this
        // flag.
        return sp.getString("INCOMING_INTERNET_CALL_STATUS", "NO");
    }

    public void setIncomingInternetCallStatus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("INCOMING_INTERNET_CALL_STATUS", value);
        spe.apply();
    }

    public String getActivePhoneStatus() {
        // Defaults to "NO"; this key is separate from "activePhone" and "ACTIVE_PHONE_NUMBER" even
        // though the names are close.
        return sp.getString("ACTIVE_PHONE_STATUS", "NO");
    }

    public void setActivePhoneStatus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("ACTIVE_PHONE_STATUS", value);
        spe.apply();
    }

    public String getActivePhoneNumber() {
        // Defaults to "NA" rather than "", so a caller testing for an unset number must compare
        // with "NA".
        return sp.getString("ACTIVE_PHONE_NUMBER", "NA");
    }

    public void setActivePhoneNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("ACTIVE_PHONE_NUMBER", value);
        spe.apply();
    }

    public String getHasCompanyLogo() {
        // Stored as a string flag with "" as the unset value; the file name and download URL are
        // kept under their own keys below.
        return sp.getString("HAS_COMPANY_LOGO", "");
    }

    public void setHasCompanyLogo(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("HAS_COMPANY_LOGO", value);
        spe.apply();
    }

    public String getCompanyLogoFileName() {
        return sp.getString("COMPANY_LOGO_FILE_NAME", "");
    }

    public void setCompanyLogoFileName(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("COMPANY_LOGO_FILE_NAME", value);
        spe.apply();
    }

    public String getNetworkServiceState() {
        return sp.getString("NETWORK_SERVICE_STATE", "");
    }

    public void setNetworkServiceState(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("NETWORK_SERVICE_STATE", value);
        spe.apply();
    }

    public String getNetworkCountryIso() {
        // Defaults to lowercase "hk", whereas getLastRegLocation defaults to uppercase "HK"; any
        // case-sensitive comparison between the two must allow for that.
        return sp.getString("NETWORK_COUNTRY_ISO", "hk");
    }

    public void setNetworkCountryIso(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("NETWORK_COUNTRY_ISO", value);
        spe.apply();
    }

    public String getSbcIpLbc() {
        // Returns "" until an address has been stored; this key and the G711 and Opus keys below
        // are independent of one another.
        return sp.getString("sbcIpLbc", "");
    }

    public void setSbcIpLbc(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sbcIpLbc", value);
        spe.apply();
    }

    public String getSbcIpG711() {
        return sp.getString("sbcIpG711", "");
    }

    public void setSbcIpG711(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sbcIpG711", value);
        spe.apply();
    }

    public String getEchoServerTest() {
        // The echo-server getters all use "NA" as the unset value, so checks for a missing host
        // must look for "NA", not "".
        return sp.getString("echoServerHostTest", "NA");
    }

    public void setEchoServerTest(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("echoServerHostTest", value);
        spe.apply();
    }

    public String getEchoServer() {
        return sp.getString("echoServerHost", "NA");
    }

    public void setEchoServer(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("echoServerHost", value);
        spe.apply();
    }

    public String getValidEchoServerHost() {
        // Held separately from the two numbered hosts and the plain echo-server key; each key is
        // written only through its own setter.
        return sp.getString("validEchoServerHost", "NA");
    }

    public void setValidEchoServerHost(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("validEchoServerHost", value);
        spe.apply();
    }

    public String getEchoServerHost1() {
        return sp.getString("echoServerHost1", "NA");
    }

    public void setEchoServerHost1(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("echoServerHost1", value);
        spe.apply();
    }

    public String getEchoServerHost2() {
        return sp.getString("echoServerHost2", "NA");
    }

    public void setEchoServerHost2(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("echoServerHost2", value);
        spe.apply();
    }


    public String getTunalServerIP1() {
        // Unlike the echo-server keys, the two tunnel-server keys default to "", so the unset test
        // differs between these groups.
        return sp.getString("tunalServerIP1", "");
    }

    public void setTunalServerIP1(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("tunalServerIP1", value);
        spe.apply();
    }

    public String getTunalServerIP2() {
        return sp.getString("tunalServerIP2", "");
    }

    public void setTunalServerIP2(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("tunalServerIP2", value);
        spe.apply();
    }

    public String getSmsComdDest() {

        // Returns "" when nothing is stored; the destination is kept as text and is not checked or
        // normalised here.
        return sp.getString("smsComdDest", "");


    }

    public void setSmsComdDest(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("smsComdDest", value);
        spe.apply();
    }

    public String getActivePhone() {
        return sp.getString("activePhone", "");
    }

    public void setActivePhone(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("activePhone", value);
        spe.apply();
    }

    public String getNetServerAddr() {
        // Uses "NA" as the unset value, as do the other "net" keys below.
        return sp.getString("netServerAddr", "NA");
    }

    public void setNetServerAddr(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("netServerAddr", value);
        spe.apply();
    }

    public String getNetEmail() {
        return sp.getString("netEmail", "NA");
    }

    public void setNetEmail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("netEmail", value);
        spe.apply();
    }

    public String getNetEmailPwd() {
        // Same length rule as getPwd: a stored string over 20 characters is decrypted with the
        // master key, anything shorter is returned unchanged.
        if (sp.getString("netEmailPwd", "").length() > 20) {
            return CryptoServices.aesDecryptByMasterKey(sp.getString("netEmailPwd", ""));
        } else {
            return sp.getString("netEmailPwd", "");
        }
    }

    public void setNetEmailPwd(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("netEmailPwd", value);
        spe.apply();
    }

    public String getSbcDomain() {
        return sp.getString("sbcDomain", "");
    }

    public void setSbcDomain(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sbcDomain", value);
        spe.apply();
    }

    public String getSipNumber() {
        // The debug log runs only when Constants.release is false, and it reads the key a second
        // time just to print it; the value returned is read again on the next line.
        if (!Constants.release) Log.d("OneComm", "Dm getSipNumber = " + sp.getString("sipNumber", ""));
        return sp.getString("sipNumber", "");
    }

    public void setSipNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sipNumber", value);
        spe.apply();
    }

    public String getSipAuthUser() {
        // Logs the stored value only in non-release builds, then returns it unchanged with "" as
        // the default.
        if (!Constants.release) Log.d("OneComm", "Dm getSipAuthUser = " + sp.getString("sipAuthUser", ""));
        return sp.getString("sipAuthUser", "");
    }

    public void setSipAuthUser(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sipAuthUser", value);
        spe.apply();
    }

    public String getSipPwd() {
        // Same length rule as getPwd: over 20 characters is decrypted with the master key, 20 or
        // fewer is returned as stored.
        if (sp.getString("sipPwd", "").length() > 20) {
            return CryptoServices.aesDecryptByMasterKey(sp.getString("sipPwd", ""));
        } else {
            return sp.getString("sipPwd", "");
        }
    }

    public void setSipPwd(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sipPwd", value);
        spe.apply();
    }

    public String getSipPort() {
        // The port is kept as a string with "" as default, so callers that need a number must
        // parse it and handle the empty case themselves.
        return sp.getString("sipPort", "");
    }

    public void setSipPort(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sipPort", value);
        spe.apply();
    }

    public String getFeatureGroup() {
        return sp.getString("featureGroup", "");
    }

    public void setFeatureGroup(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featureGroup", value);
        spe.apply();
    }

    public String getAllowBypass() {
        return sp.getString("allowBypass", "");
    }

    public void setAllowBypass(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allowBypass", value);
        spe.apply();
    }

    public String getCompanyLogoUrl() {
        return sp.getString("companyLogoUrl", "");
    }

    public void setCompanyLogoUrl(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("companyLogoUrl", value);
        spe.apply();
    }

    public String getSavedCompanyLogoUrl() {
        return sp.getString("savedCompanyLogoUrl", "");
    }

    public void setSavedCompanyLogoUrl(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("savedCompanyLogoUrl", value);
        spe.apply();
    }

    public String getSavedCompanyLogoDate() {
        return sp.getString("savedCompanyLogoDate", "");
    }


    public void setSavedCompanyLogoDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("savedCompanyLogoDate", value);
        spe.apply();
    }

    public String getNeedDownloadLogo() {
        // Defaults to the string "FALSE", so a fresh install reads as not needing a logo download
        // until the setter stores another value.
        return sp.getString("needDownloadLogo", "FALSE");
    }

    public void setNeedDownloadLogo(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("needDownloadLogo", value);
        spe.apply();
    }

    public String getName() {
        return sp.getString("name", "");
    }

    public void setName(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("name", value);
        spe.apply();
    }

    public String getConference() {
        return sp.getString("conference", "");
    }

    public void setConference(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("conference", value);
        spe.apply();
    }

    public String getInboundOutbound() {
        return sp.getString("inboundOutbound", "");
    }

    public void setInboundOutbound(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("inboundOutbound", value);
        spe.apply();
    }

    public String getSoftphone() {
        return sp.getString("softphone", "");
    }

    public void setSoftphone(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("softphone", value);
        spe.apply();
    }

    public String getRecording() {
        return sp.getString("recording", "");
    }

    public void setRecording(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("recording", value);
        spe.apply();
    }

    public String getVoicemail() {
        // Defaults to "FALSE", while the related haveVM key below defaults to "", so the two need
        // different unset checks.
        return sp.getString("voicemail", "FALSE");
    }

    public void setVoicemail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("voicemail", value);
        spe.apply();
    }

    public String getHaveVM() {
        return sp.getString("haveVM", "");
    }

    public void setHaveVM(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("haveVM", value);
        spe.apply();
    }

    public String getClickToCall() {
        return sp.getString("clickToCall", "");
    }

    public void setClickToCall(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("clickToCall", value);
        spe.apply();
    }

    public String getStatus() {
        // Defaults to "active"; an unset status therefore reads as active, not as empty.
        return sp.getString("status", "active");
    }

    public void setStatus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("status", value);
        spe.apply();
    }

    public String getIddStatus() {
        // Also defaults to "active" and is stored under the lowercase key "iddstatus", separate
        // from the general status key above.
        return sp.getString("iddstatus", "active");
    }

    public void setIddStatus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("iddstatus", value);
        spe.apply();
    }

    public String getAllow3GServer() {
        // Reads the key "allow3G", not a key matching the method name; any rename must keep the
        // key string as it is or stored values are lost.
        return sp.getString("allow3G", "");
    }

    public void setAllow3GServer(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allow3G", value);
        spe.apply();
    }

    public String getAllow3GVoip() {
        return sp.getString("allow3GVoip", "");
    }

    public void setAllow3GVoip(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allow3GVoip", value);
        spe.apply();
    }

    public void setLastActiveNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastActiveNumber", value);
        spe.apply();
    }

    public String getLastActiveNumber() {
        return sp.getString("lastActiveNumber", "");
    }

    public String getFixedNumber() {
        return sp.getString("fixedNumber", "");
    }

    public void setFixedNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("fixedNumber", value);
        spe.apply();
    }

    public String getIddPrefix() {
        // This class only reads the "iddPrefix" key; it never writes it.
        return sp.getString("iddPrefix", "");
    }

    public String getBlockingPrefix() {
        // This class only reads the "blockingPrefix" key; it never writes it.
        return sp.getString("blockingPrefix", "");
    }

    public String getSmsGatewayDest() {
        // A stored value always wins; only the fallback used for an unset key depends on
        // Constants.release, so release and non-release builds differ only before the key has been
        // written.
        String smsGatewayDest;
        if (Constants.release) {
            smsGatewayDest = sp.getString("smsGatewayDest", "+85200000000001");
        } else {
            smsGatewayDest = sp.getString("smsGatewayDest", "+85200000000002");
        }
        return smsGatewayDest;
    }

    public void setLastRegLocation(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastRegLocation", value);
        spe.apply();
    }

    public String getLastRegLocation() {
        // Defaults to uppercase "HK" when no registration location has been saved.
        return sp.getString("lastRegLocation", "HK");
    }

    public void setAppVerAndroid(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("appVerAndroid", value);
        spe.apply();
    }

    public String getAppVerAndroid() {
        // Defaults to "1.0.0", so a version comparison made before the setter has run sees that
        // value rather than an empty string.
        return sp.getString("appVerAndroid", "1.0.0");
    }

    public void setSLAppVerAndroid(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("slAppVerAndroid", value);
        spe.apply();
    }

    public String getSLAppVerAndroid() {

        // Same "1.0.0" default as getAppVerAndroid, held under its own key.
        return sp.getString("slAppVerAndroid", "1.0.0");
    }

    public void setDevicePin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("devicePin", value);
        spe.apply();
    }

    public String getDevicePin() {
        // Defaults to null rather than "", so callers must null-check before calling string
        // methods on the result.
        return sp.getString("devicePin", null);
    }

    public void setMetaSwitchDevicePin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("MetaSwitchDevicePin", value);
        spe.apply();
    }

    public String getMetaSwitchDevicePin() {
        // Also returns null when unset; this PIN is kept apart from the devicePin key.
        return sp.getString("MetaSwitchDevicePin", null);
    }

    public void setLastLoginTime(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastLoginTime", value);
        spe.apply();
    }

    public String getLastLoginTime() {
        // Returns null until a login time has been stored; the format is whatever the caller
        // passed to setLastLoginTime.
        return sp.getString("lastLoginTime", null);
    }

    public void setUpdatePromptDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("updatePromptDate", value);
        spe.apply();
    }

    public String getUpdatePromptDate() {
        // Returns null when no prompt date has been stored.
        return sp.getString("updatePromptDate", null);
    }

    public void setIddWhiteList(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("iddWhiteList", value);
        spe.apply();
    }

    public String getIddWhiteList() {
        // Returns "" when unset; the list is kept as a single string and is not split here.
        return sp.getString("iddWhiteList", "");
    }


    public void setLastOutgoingCallBySL(String first, String second) {
        String lastOutgoingBySL = "";
        // Both parts must be non-empty for anything to be stored; for example ("1234", "5678")
        // stores "1234;5678", while ("1234", "") stores "". A null argument makes equals throw a
        // NullPointerException before anything is written.
        if (!first.equals("") && !second.equals("")) {
            lastOutgoingBySL = first + ";" + second;
        } else {
            lastOutgoingBySL = "";
        }
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastOutgoingCallBySL", lastOutgoingBySL);
        spe.apply();
    }

    public void setIsAppCall(boolean value) {
        SharedPreferences.Editor spe = sp.edit();
        // Stored with putBoolean, so this key must only be read with getBoolean; reading it
        // through getString would throw a ClassCastException.
        spe.putBoolean("IsAppCall", value);
        spe.apply();
    }

    public boolean getIsAppCall() {
        return sp.getBoolean("IsAppCall", false);
    }

    public String getLastOutgoingCallBySL() {
        // Returns the "first;second" string built by setLastOutgoingCallBySL, or "" if either part
        // was empty or nothing has been stored.
        return sp.getString("lastOutgoingCallBySL", "");
    }

    public void setFeatMgntCfCfaAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfaAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCfaAction() {
        // The feature-management action keys all default to "NA", while the plain value keys
        // further down default to "".
        return sp.getString("featmgntcfcfaAction", "NA");
    }

    public void setFeatMgntCfCcfaAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfccfaAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCcfaAction() {
        return sp.getString("featmgntcfccfaAction", "NA");
    }

    public void setFeatMgntCfCfbAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfbAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCfbAction() {
        return sp.getString("featmgntcfcfbAction", "NA");
    }

    public void setFeatMgntCfCcfbAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfccfbAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCcfbAction() {
        return sp.getString("featmgntcfccfbAction", "NA");
    }

    public void setFeatMgntCfCfnrAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfnrAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCfnrAction() {
        return sp.getString("featmgntcfcfnrAction", "NA");
    }

    public void setFeatMgntCfCcfnrAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfccfnrAction", value);
        spe.apply();
    }

    public String getFeatMgntCfCcfnrAction() {
        return sp.getString("featmgntcfccfnrAction", "NA");
    }

    public void setFeatMgntCfVcfaAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfvcfaAction", value);
        spe.apply();
    }

    public String getFeatMgntCfVcfaAction() {
        return sp.getString("featmgntcfvcfaAction", "NA");
    }

    public void setFeatMgntCfVcfbAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfvcfbAction", value);
        spe.apply();
    }

    public String getFeatMgntCfVcfbAction() {
        return sp.getString("featmgntcfvcfbAction", "NA");
    }

    public void setFeatMgntCfVcfnrAction(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfvcfnrAction", value);
        spe.apply();
    }

    public String getFeatMgntCfVcfnrAction() {
        return sp.getString("featmgntcfvcfnrAction", "NA");
    }


    public void setFeatMgntCfCfa(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfa", value);
        spe.apply();
    }

    public String getFeatMgntCfCfa() {
        // Defaults to "", unlike the matching "Action" keys above which default to "NA".
        return sp.getString("featmgntcfcfa", "");
    }

    public void setFeatMgntCfCfb(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfb", value);
        spe.apply();
    }

    public String getFeatMgntCfCfb() {
        return sp.getString("featmgntcfcfb", "");
    }

    public void setFeatMgntCfCfnr(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("featmgntcfcfnr", value);
        spe.apply();
    }

    public String getFeatMgntCfCfnr() {
        return sp.getString("featmgntcfcfnr", "");
    }

    public void setEfaxEmail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("efaxEmail", value);
        spe.apply();
    }

    public String getEfaxEmail() {
        // Defaults to "NA", as do the fax server address getter below.
        return sp.getString("efaxEmail", "NA");
    }

    public void setEfaxEmailPw(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("efaxEmailPw", value);
        spe.apply();
    }

    public String getEfaxEmailPw() {
        // Same length rule as getPwd: over 20 characters is decrypted with the master key,
        // otherwise the stored text is returned.
        if (sp.getString("efaxEmailPw", "").length() > 20) {
            return CryptoServices.aesDecryptByMasterKey(sp.getString("efaxEmailPw", ""));
        } else {
            return sp.getString("efaxEmailPw", "");
        }
    }

    public void setEfaxServerAddress(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("efaxServerAddress", value);
        spe.apply();
    }

    public String getEfaxServerAddress() {
        return sp.getString("efaxServerAddress", "NA");
    }

    public void setHaveVMNoti(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("haveVMNoti", value);
        spe.apply();
    }

    public String getHaveVMNoti() {
        // Defaults to "FALSE"; the fax notice flag below follows the same convention.
        return sp.getString("haveVMNoti", "FALSE");
    }

    public void setHaveFaxNoti(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("haveFaxNoti", value);
        spe.apply();
    }

    public String getHaveFaxNoti() {
        return sp.getString("haveFaxNoti", "FALSE");
    }


    public void setSelectedPresMgntMode(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("selectedPresMgntMode", value);
        spe.apply();
    }

    public String getSelectedPresMgntMode() {
        // Defaults to "MODE_NONE" when no mode has been selected.
        return sp.getString("selectedPresMgntMode", "MODE_NONE");
    }

    public void setLastUseSimRingNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastUseSimRingNumber", value);
        spe.apply();
    }

    public String getlastUseSimRingNumber() {
        // Returns "" until setLastUseSimRingNumber has stored a number; note the lowercase "l" in
        // this getter's name.
        return sp.getString("lastUseSimRingNumber", "");
    }


    public void setLastUseMeetingNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastUseMeetingNumber", value);
        spe.apply();
    }

    public String getLastUseMeetingNumber() {
        return sp.getString("lastUseMeetingNumber", "");
    }


    public void setMeetingStatus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("meetingStatus", value);
        spe.apply();
    }

    public String getMeetingStatus() {
        // Defaults to "FALSE" when no meeting status has been stored.
        return sp.getString("meetingStatus", "FALSE");
    }


    public void setLastSelectedMeetingSetting(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastSelectedMeetingSetting", value);
        spe.apply();
    }

    public String getLastSelectedMeetingSetting() {
        // Defaults to "VM" when no meeting setting has been chosen.
        return sp.getString("lastSelectedMeetingSetting", "VM");
    }


    public void setLastOutgoingNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastOutgoingNumber", value);
        spe.apply();
    }

    public String getLastOutgoingNumber() {
        return sp.getString("lastOutgoingNumber", "");
    }


    public void setCallThroughMobileNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("callThroughMobileNumber", value);
        spe.apply();
    }

    public String getCallThroughMobileNumber() {
        return sp.getString("callThroughMobileNumber", "");
    }

    public void setHomeTabPage(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("homeTabPage", value);
        spe.apply();
    }

    public String getHomeTabPage() {
        // Defaults to "more", so the first launch opens that tab until another page is stored.
        return sp.getString("homeTabPage", "more");
    }


    public String getEfaxStatus() {
        // Defaults to "disactive", the same literal that getIdapEnableCallForward maps to "FALSE";
        // this class only reads the "efaxStatus" key.
        return sp.getString("efaxStatus", "disactive");
    }


    public String getEfaxNumber() {
        // The efax getters in this group only read their keys; none of them has a setter in this
        // class, and each returns "" when unset.
        return sp.getString("efaxNumber", "");
    }


    public String getEfaxPlan() {
        return sp.getString("efaxPlan", "");
    }

    public String getEfaxFwEmailLimit() {
        return sp.getString("efaxFwEmailLimit", "");
    }


    public String getEfaxDcDestLimit() {
        return sp.getString("efaxDcDestLimit", "");
    }


    public String getEfaxSendOpt() {
        return sp.getString("efaxSendOpt", "");
    }


    public String getEfaxFaxMachineOpt() {
        return sp.getString("efaxFaxMachineOpt", "");
    }


    public String getEfaxBwlistOpt() {
        return sp.getString("efaxBwlistOpt", "");
    }


    public String getEfaxAutoForwardOpt() {
        return sp.getString("efaxAutoForwardOpt", "");
    }


    public void setEfaxLastUseForwardEmail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("efaxLastUseForwardEmail", value);
        spe.apply();
    }

    public String getEfaxLastUseForwardEmail() {
        return sp.getString("efaxLastUseForwardEmail", "");
    }


    public String getVmStatus() {
        // Defaults to "disactive", the same convention as getEfaxStatus; this class only reads the
        // key.
        return sp.getString("vmStatus", "disactive");
    }


    public String getVmIntegrationBox() {
        return sp.getString("vmIntegrationBox", "");
    }


    public void setVmLastUseForwardEmail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("vmLastUseForwardEmail", value);
        spe.apply();
    }

    public String getVmLastUseForwardEmail() {
        return sp.getString("vmLastUseForwardEmail", "");
    }


    public String getAllowSIMRing() {
        // Defaults to "FALSE"; unlike the neighbouring allow flags this one also has a setter in
        // this class.
        return sp.getString("allowSIMRing", "FALSE");
    }


    public void setAllowSIMRing(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allowSIMRing", value);
        spe.apply();
    }


    public String getAllowCallThrough() {
        // This class only reads "allowCallThrough" and returns "FALSE" when it is unset.
        return sp.getString("allowCallThrough", "FALSE");
    }


    public String getAllowPresenceMgt() {
        return sp.getString("allowPresenceMgt", "FALSE");
    }


    public String getAllowFeatureMgt() {
        // Returns "FALSE" when unset; isFeatureMgtSubscriber requires this value to be exactly
        // "TRUE".
        return sp.getString("allowFeatureMgt", "FALSE");
    }

    public String isFeatureMgtSubscriber() {
        String result = "FALSE";
        String lt = getLineFeature();
        // An unset line feature ("") or "PRA"/"PRAIDN" returns "FALSE" at once without looking at
        // the role. Otherwise the account role must contain "fm_sl_user" and getAllowFeatureMgt
        // must be exactly "TRUE": with lineFeature "BRI", role "cs_user,fm_sl_user" and
        // allowFeatureMgt "TRUE" the result is "TRUE"; with the same role and "FALSE" it is
        // "FALSE". Because getIsIDAPUser requires "PRA" or "PRAIDN", the two can never both be
        // "TRUE" for the same stored line feature.
        if (lt.equals("PRA") || lt.equals("PRAIDN") || lt.equals("")) {
            result = "FALSE";
            return result;
        } else {
            String accountRole = sp.getString("accountRole", "");
            String bApplication = getAllowFeatureMgt();
            // contains is a substring test on the whole stored role string, so the role may appear
            // anywhere inside it, alongside other roles.
            if (accountRole.contains("fm_sl_user")
                    && bApplication.equals("TRUE")) {
                result = "TRUE";
            } else {
                result = "FALSE";
            }

            return result;
        }
    }

    public String getAlternativeNumber() {
        // Defaults to "NA"; getIsIDAPUser treats both "NA" and "" as no alternative number.
        return sp.getString("alternativeNumber", "NA");
    }

    public String getEncodedAuthXSP() {
        String encodeAuth;
        // The user part depends on getIsOneCommUser: with the "nw_user" role the stored username
        // gets "+852" in front, otherwise the fixed domain suffix is appended after it. For
        // example username "12345678" and password "pw" give "+85212345678:pw" in the first case.
        // The joined "user:password" text is then passed to BaseEnc.getBASE64, and the password is
        // whatever getBwPassword returns, after any decryption.
        if (getIsOneCommUser().equals("TRUE")) {
            String oriStr = "+852" + getBwUsername() + ":" + getBwPassword();
            encodeAuth = BaseEnc.getBASE64(oriStr);
        } else {
            String oriStr = getBwUsername() + "@voice.example" + ":" + getBwPassword();
            encodeAuth = BaseEnc.getBASE64(oriStr);
        }
        return encodeAuth;
    }

    public String getXSIUserName() {
        String uName;
        // Builds the user name by the same rule as getEncodedAuthXSP, so the two stay consistent;
        // a change to one prefix or suffix must be made in both places.
        if (getIsOneCommUser().equals("TRUE")) {
            uName = "+852" + getBwUsername();
        } else {
            uName = getBwUsername() + "@voice.example";
        }
        return uName;
    }

    public void setNeedSetPortalPassword(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("setupNeedSetPortalPassword", value);
        spe.apply();
    }

    public String getNeedSetPortalPassword() {
        // Defaults to "TRUE", so an unset value reads as still needing a portal password.
        return sp.getString("setupNeedSetPortalPassword", "TRUE");
    }

    public String getIsOneCommUser() {
        String accountRole = sp.getString("accountRole", "");
        if (!Constants.release) Log.d("OneComm", "Account Role: " + accountRole);

        // Substring match on accountRole: any stored role string containing "nw_user" gives
        // "TRUE", everything else, including "", gives "FALSE". The role is logged first in
        // non-release builds.
        if (accountRole.contains("nw_user")) return "TRUE";
        else return "FALSE";
    }

    public String getHaveCommSave() {
        String accountRole = sp.getString("accountRole", "");
        if (!Constants.release) Log.d("OneComm", "Account Role: " + accountRole);

        String softphone = sp.getString("softphone", "");
        if (!Constants.release) Log.d("OneComm", "Account Softphone: " + softphone);

        // Needs both the "cs_user" role and a softphone flag of exactly "TRUE";
        // getHaveCommSaveRole below checks the role alone, so the two can disagree when softphone
        // is "", "FALSE" or differently cased.
        if (accountRole.contains("cs_user") && softphone.equals("TRUE")) return "TRUE";
        else return "FALSE";
    }

    public String getHaveCommSaveRole() {
        String accountRole = sp.getString("accountRole", "");
        if (!Constants.release) Log.d("OneComm", "Account Role: " + accountRole);

        // Role-only check: "TRUE" whenever accountRole contains "cs_user", regardless of the
        // softphone flag; getIsIDAPUser relies on this variant.
        if (accountRole.contains("cs_user")) return "TRUE";
        else return "FALSE";
    }

    public void setVipCallWhitelist(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("vipCallWhitelist", value);
        spe.apply();
    }

    public String getVipCallWhitelist() {
        return sp.getString("vipCallWhitelist", "");
    }


    public void setIsAccountMustChangePassword(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("isAccountMustChangePassword", value);
        spe.apply();
    }

    public String getIsAccountMustChangePassword() {
        // Defaults to "FALSE" when the flag has never been stored.
        return sp.getString("isAccountMustChangePassword", "FALSE");
    }


    public void setAnswerConfirmationRequired(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Stored under "answerConfirmationRequired1", with the trailing digit; the getter reads
        // the same key, so both must change together.
        spe.putString("answerConfirmationRequired1", value);
        spe.apply();
    }

    public String getAnswerConfirmationRequired() {
        return sp.getString("answerConfirmationRequired1", "FALSE");
    }


    public void setSetupMobileForwardAgree(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("setupMobileForwardAgree", value);
        spe.apply();
    }

    public String getSetupMobileForwardAgree() {
        // Defaults to "TRUE" when nothing has been stored.
        return sp.getString("setupMobileForwardAgree", "TRUE");
    }


    public void setEfaxAutoForwardEmailList(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("autoForwardEmailList", value);
        spe.apply();
    }

    public String getEfaxAutoForwardEmailList() {
        // Stored under "autoForwardEmailList", a key whose name differs from this method's; the
        // previous list is kept separately under "lastAutoForwardEmailList".
        return sp.getString("autoForwardEmailList", "");
    }

    public void setLastEfaxAutoForwardEmailList(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastAutoForwardEmailList", value);
        spe.apply();
    }

    public String getLastEfaxAutoForwardEmailList() {
        return sp.getString("lastAutoForwardEmailList", "");
    }

    public String getEfaxAllowToSetAutoDelete() {
        // These efax permission flags default to lowercase "false", unlike the uppercase "FALSE"
        // used by most flags in this class.
        return sp.getString("allowToSetAutoDelete", "false");
    }

    public String getEfaxAllowToSetAutoForward() {
        return sp.getString("allowToSetAutoForward", "false");
    }


    public void setEfaxAutoDelete(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Lowercases before storing so the value matches the lowercase "false" default of the
        // getter; passing null throws a NullPointerException from toLowerCase before anything is
        // written.
        spe.putString("autoDelete", value.toLowerCase());
        spe.apply();
    }

    public String getEfaxAutoDelete() {
        return sp.getString("autoDelete", "false");
    }


    public void setEfaxAllowToSendFax(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Same lowercasing as setEfaxAutoDelete, so "TRUE" is stored as "true"; a null value
        // throws before the edit is applied.
        spe.putString("allowToSendFax", value.toLowerCase());
        spe.apply();
    }

    public String getEfaxAllowToSendFax() {
        return sp.getString("allowToSendFax", "false");
    }

    public String getEfaxAllowToAddBlackWhite() {
        // Defaults to "", not "false" like the other efax permission flags; this class only reads
        // the key.
        return sp.getString("allowToAddBlackWhite", "");
    }

    public String getEfaxUserId() {
        // Reads the generic key "userid"; this class never writes it.
        return sp.getString("userid", "");
    }


    public String getEmailboxMail() {
        return sp.getString("emailboxMail", "");
    }


    public String getEmailboxPassword() {
        // Same length rule as getPwd: over 20 characters is decrypted with the master key, 20 or
        // fewer is returned as stored; this class only reads this key.
        if (sp.getString("emailboxPassword", "").length() > 20) {
            return CryptoServices.aesDecryptByMasterKey(sp.getString("emailboxPassword", ""));
        } else {
            return sp.getString("emailboxPassword", "");
        }
    }


    public String getEmailServer() {
        return sp.getString("emailboxServer", "");
    }


    public void setEfaxSendSelectedFilePath(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("efaxSendSelectedFilePath", value);
        spe.apply();
    }

    public String getEfaxSendSelectedFilePath() {
        return sp.getString("efaxSendSelectedFilePath", "");
    }

    public void setIdapEnableCallForward(String value) {
        String idapEnableCallForward = "FALSE";
        // Only a case-insensitive "active" stores "TRUE"; anything else, including null,
        // "disactive" or "", stores "FALSE". For example "ACTIVE" becomes "TRUE" and "disactive"
        // becomes "FALSE". The key carries a trailing "1", shared with the getter.
        if (value != null && value.equalsIgnoreCase("active")) {
            idapEnableCallForward = "TRUE";
        }
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("idapEnableCallForward1", idapEnableCallForward);
        spe.apply();
    }

    public String getIdapEnableCallForward() {
        String idapEnableCallForward = sp.getString("idapEnableCallForward1", "FALSE");
        // Values written by setIdapEnableCallForward are already "TRUE" or "FALSE" and pass
        // through unchanged; the "active", "disactive" and "" branches normalise raw values found
        // under the key, and any other string is returned as it was stored.
        if (idapEnableCallForward.equalsIgnoreCase("active")) {
            idapEnableCallForward = "TRUE";
        } else if (idapEnableCallForward.equalsIgnoreCase("disactive")
                || idapEnableCallForward.equals("")) {
            idapEnableCallForward = "FALSE";
        }
        return idapEnableCallForward;
    }

    public void setLineFeature(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lineFeature", value);
        spe.apply();
    }

    public String getLineFeature() {
        // Defaults to ""; both isFeatureMgtSubscriber and getIsIDAPUser read this key, and ""
        // makes each of them return "FALSE".
        return sp.getString("lineFeature", "");
    }

    public String getIsIDAPUser() {
        boolean isIDAP = false;
        // The debug line calls getHaveCommSaveRole, which logs the account role again, so a
        // non-release build prints two log lines for each call.
        if (!Constants.release) Log.d("OneComm", "LineType:" + getLineFeature()
                + " HaveCommSaveRole:" + getHaveCommSaveRole() + " getAlternativeNumber:" + getAlternativeNumber());
        // All four conditions must hold: line feature "PRA" or "PRAIDN", the "cs_user" role, and
        // an alternative number that is neither "NA" nor "". For example lineFeature "PRAIDN",
        // role "cs_user" and alternative number "23456789" give "TRUE"; with the alternative
        // number unset the getter returns "NA" and the result is "FALSE".
        if ((getLineFeature().equals("PRA") || getLineFeature().equals("PRAIDN"))
                && getHaveCommSaveRole().equals("TRUE")
                && !getAlternativeNumber().equals("NA")
                && !getAlternativeNumber().equals("")) {
            isIDAP = true;
        } else {
            isIDAP = false;
        }
        return (isIDAP ? "TRUE" : "FALSE");
    }

    public void setLastUpdateLineFeature(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastUpdateLineFeature", value);
        spe.apply();
    }

    public String getLastUpdateLineFeature() {
        return sp.getString("lastUpdateLineFeature", "");
    }

    public void setNeedForceLogout(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("needForceLogout", value);
        spe.apply();
    }

    public String getNeedForceLogout() {
        // Defaults to "FALSE"; the device-PIN flag below uses the same convention.
        return sp.getString("needForceLogout", "FALSE");
    }

    public void setNeedForceChangeDevicePin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("needForceChangeDevicePin", value);
        spe.apply();
    }

    public String getNeedForceChangeDevicePin() {
        return sp.getString("needForceChangeDevicePin", "FALSE");
    }

    public void setEmailDevicePin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("emailDevicePin", value);
        spe.apply();
    }

    public String getEmailDevicePin() {
        // Defaults to the three-character string "---" rather than "" or null.
        return sp.getString("emailDevicePin", "---");
    }

    public void setOneCommMobileFwdStatus(String active, String address, String answerConfReq) {
        String oneCommMobileFwdStatus = "";
        // Packs three values into one string split by " ;" (a space then a semicolon), with the
        // first uppercased: ("true", "91234567", "FALSE") stores "TRUE ;91234567 ;FALSE". A null
        // active value throws from toUpperCase; null address or answerConfReq are turned into the
        // text "null" by the concatenation.
        oneCommMobileFwdStatus = active.toUpperCase() + " ;" + address + " ;" + answerConfReq;
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommMobileFwdStatus", oneCommMobileFwdStatus);
        spe.apply();
    }

    public String getOneCommMobileFwdActive() {
        String oneCommMobileFwdStatus = sp.getString("onecommMobileFwdStatus", "");
        // Without the separator, which is the case before the first save, the answer is "FALSE";
        // otherwise the first part is returned, e.g. "TRUE" from "TRUE ;91234567 ;FALSE".
        if (oneCommMobileFwdStatus.contains(" ;")) {
            oneCommMobileFwdStatus = oneCommMobileFwdStatus.split(" ;")[0];
        } else {
            oneCommMobileFwdStatus = "FALSE";
        }
        return oneCommMobileFwdStatus;
    }

    public String getOneCommMobileFwdAddress() {
        String oneCommMobileFwdStatus = sp.getString("onecommMobileFwdStatus", "");
        // Returns the middle part, "91234567" in the example above, or "" when nothing has been
        // stored in the packed format.
        if (oneCommMobileFwdStatus.contains(" ;")) {
            oneCommMobileFwdStatus = oneCommMobileFwdStatus.split(" ;")[1];
        } else {
            oneCommMobileFwdStatus = "";
        }
        return oneCommMobileFwdStatus;
    }

    public String getOneCommMobileFwdAnswerConfReq() {
        String oneCommMobileFwdStatus = sp.getString("onecommMobileFwdStatus", "");
        // Returns the third part, or "FALSE" when nothing has been stored. The index exists only
        // if setOneCommMobileFwdStatus received a non-empty third value, because split drops
        // trailing empty strings: "TRUE ;91234567 ;" splits into just two parts.
        if (oneCommMobileFwdStatus.contains(" ;")) {
            oneCommMobileFwdStatus = oneCommMobileFwdStatus.split(" ;")[2];
        } else {
            oneCommMobileFwdStatus = "FALSE";
        }
        return oneCommMobileFwdStatus;
    }


    public void setOneCommCallFwdCfaActive(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Uppercases before storing so a value such as "true" matches the "TRUE"/"FALSE"
        // convention of the getter's default; the same holds for the CFB and CFNA setters below. A
        // null value throws before anything is written.
        spe.putString("onecommCallFwdCfaActive", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfaActive() {
        return sp.getString("onecommCallFwdCfaActive", "FALSE");
    }

    public void setOneCommCallFwdCfbActive(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfbActive", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfbActive() {
        return sp.getString("onecommCallFwdCfbActive", "FALSE");
    }

    public void setOneCommCallFwdCfnaActive(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfnaActive", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfnaActive() {
        return sp.getString("onecommCallFwdCfnaActive", "FALSE");
    }

    public void setOneCommCallFwdCfaNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfaNumber", value);
        spe.apply();
    }

    public String getOneCommCallFwdCfaNumber() {
        // The forward numbers are stored as given, without the uppercasing applied to the active
        // flags, and default to "".
        return sp.getString("onecommCallFwdCfaNumber", "");
    }

    public void setOneCommCallFwdCfbNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfbNumber", value);
        spe.apply();
    }

    public String getOneCommCallFwdCfbNumber() {
        return sp.getString("onecommCallFwdCfbNumber", "");
    }

    public void setOneCommCallFwdCfnaNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfnaNumber", value);
        spe.apply();
    }

    public String getOneCommCallFwdCfnaNumber() {
        return sp.getString("onecommCallFwdCfnaNumber", "");
    }

    public String getOneCommCallFwdCfbCfnaNumber() {
        // A separate combined key, independent of the individual CFB and CFNA number keys above.
        return sp.getString("onecommCallFwdCfbCfnaNumber", "");
    }

    public void setOneCommCallFwdCfbCfnaNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfbCfnaNumber", value);
        spe.apply();
    }

    public void setOneCommCallFwdCfaVoicemail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Uppercased on write like the active flags, but the getter defaults to "" instead of
        // "FALSE", so an unset value needs its own check.
        spe.putString("onecommCallFwdCfaVoicemail", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfaVoicemail() {
        return sp.getString("onecommCallFwdCfaVoicemail", "");
    }

    public void setOneCommCallFwdCfbVoicemail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfbVoicemail", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfbVoicemail() {
        return sp.getString("onecommCallFwdCfbVoicemail", "");
    }

    public void setOneCommCallFwdCfnaVoicemail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("onecommCallFwdCfnaVoicemail", value.toUpperCase());
        spe.apply();
    }

    public String getOneCommCallFwdCfnaVoicemail() {
        return sp.getString("onecommCallFwdCfnaVoicemail", "");
    }

    public void setUserRequestLanguage(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("userRequestLanguage", value);
        spe.apply();
    }

    public String getUserRequestLanguage() {
        return sp.getString("userRequestLanguage", "");
    }


    public void setUserFirstName(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("userFName", value);
        spe.apply();
    }

    public String getUserFirstName() {
        return sp.getString("userFName", "");
    }

    public void setUserLastName(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("userLName", value);
        spe.apply();
    }

    public String getUserLastName() {
        return sp.getString("userLName", "");
    }


    public String getBackToHKInHK() {
        // Defaults to "FALSE" when nothing has been stored.
        return sp.getString("backToHKInHK", "FALSE");
    }

    public void setBackToHKInHK(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("backToHKInHK", value);
        spe.apply();
    }

    public String getCallMethodSelected() {
        // Defaults to "CALL_METHOD_ADV" when no call method has been selected.
        return sp.getString("callMethodSelected", "CALL_METHOD_ADV");
    }


    public void setCallMethodSelected(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("callMethodSelected", value);
        spe.apply();
    }

    public void setSimultaneousRingStatus(int value) {
        SharedPreferences.Editor spe = sp.edit();
        // Stored as an int with putInt, so the key must be read with getInt; the getter returns 2
        // when it is unset.
        spe.putInt("SIMULTANEOUS_RING", value);
        spe.apply();
    }

    public int getSimultaneousRingStatus() {
        return sp.getInt("SIMULTANEOUS_RING", 2);
    }

    public void setOfficeConnectLasttimeInOffice(boolean value) {
        SharedPreferences.Editor spe = sp.edit();
        // These office-connect flags are real booleans, both defaulting to false, unlike the
        // string flags elsewhere in this class.
        spe.putBoolean("officeConnectLasttimeInOffice", value);
        spe.apply();
    }

    public boolean getOfficeConnectLasttimeInOffice() {
        return sp.getBoolean("officeConnectLasttimeInOffice", false);
    }

    public void setOfficeConnectStatus(boolean value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("officeConnectStatus", value);
        spe.apply();
    }

    public boolean getOfficeConnectStatus() {
        return sp.getBoolean("officeConnectStatus", false);
    }

    public void setOfficeConnectSSID(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("officeConnectSSID", value);
        spe.apply();
    }

    public String getOfficeConnectSSID() {
        // Returns "" when no office network name has been stored.
        return sp.getString("officeConnectSSID", "");
    }

    public String getFeatureCodes() {
        // This class only reads "featureCodes" and returns "" when it is unset.
        return sp.getString("featureCodes", "");
    }

    public void setAutoForwardHKTCloudIDUsing(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("autoForwardHKTCloudIDUsing", value);
        spe.apply();
    }

    public String getAutoForwardHKTCloudIDUsing() {
        return sp.getString("autoForwardHKTCloudIDUsing", "");
    }

    public void setLastAutoForwardHKTCloudID(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastAutoForwardHKTCloudID", value);
        spe.apply();
    }

    public String getLastAutoForwardHKTCloudID() {
        return sp.getString("lastAutoForwardHKTCloudID", "");
    }

    public void setOpenBizTravelerApp(boolean value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("open_biz_traveler_app", value);
        spe.apply();
    }

    public boolean getOpenBizTravelerApp() {
        // Defaults to true, so the option counts as enabled until false has been stored.
        return sp.getBoolean("open_biz_traveler_app", true);
    }

    public void setAllowFmiGateWay(boolean value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("allowfmigateway", value);
        spe.apply();
    }

    public boolean getAllowFmiGateWay() {
        // Also defaults to true when nothing has been stored, under the all-lowercase key
        // "allowfmigateway".
        return sp.getBoolean("allowfmigateway", true);
    }

    public void setBizCategory(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("bizCategory", value);
        spe.apply();
    }

    public String getBizCategory() {
        return sp.getString("bizCategory", "");
    }

    public void setBroadworkAnywhere(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("bwAnywhere", value);
        spe.apply();
    }

    public String getBroadworkAnywhere() {
        return sp.getString("bwAnywhere", "");
    }

    public void setSelectedWifiSsid(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("selectedWifiSsid", value);
        spe.apply();
    }

    public String getSelectedWifiSsid() {
        // The network name and its BSSID are kept under separate keys and written by separate
        // setters, so a caller must update both to keep them matched.
        return sp.getString("selectedWifiSsid", "");
    }

    public void setSelectedWifiBssid(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("selectedWifiBssid", value);
        spe.apply();
    }

    public String getSelectedWifiBssid() {
        return sp.getString("selectedWifiBssid", "");
    }

    public void setPhonebookModifiedDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("phonebookModifiedDate", value);
        spe.apply();
    }

    public String getPhonebookModifiedDate() {
        return sp.getString("phonebookModifiedDate", "");
    }

    public void setPhonebookLastUpdatedDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("phonebookLastUpdatedDate", value);
        spe.apply();
    }

    public String getPhonebookLastUpdatedDate() {
        return sp.getString("phonebookLastUpdatedDate", "");
    }

    public String getIsSL_User() {
        String accountRole = sp.getString("accountRole", "");
        if (!Constants.release) Log.d("OneComm", "Account Role: " + accountRole);

        // Substring match, so a role string that contains "fm_sl_user" also contains "sl_user" and
        // yields "TRUE" here even if no plain "sl_user" entry is present.
        if (accountRole.contains("sl_user")) {
            return "TRUE";
        } else {
            return "FALSE";
        }
    }

    /*                  Promotion screen
     * */

    public void setPromotionImageSRCAndURL(Elements list) {
        // Two arrays are built side by side so that index i of the source list and index i of the
        // URL list always describe the same promotion entry.
        JSONArray jsonArraySrc = new JSONArray();
        JSONArray jsonArrayUrl = new JSONArray();
        String src, url = null;
        for (int i = 0; i < list.size(); i++) {
            // select("img").attr("abs:src") returns the absolute src of the first matching image
            // inside the element, or "" when there is none.
            src = list.get(i).select("img").attr("abs:src");
            // Elements with no image source are skipped entirely, so neither array gets an entry
            // for them and the two stay the same length.
            if (!src.equalsIgnoreCase("")) {
                // attr("href") returns "" rather than null when the link has no href, so each kept
                // entry puts a string into the URL array.
                url = list.get(i).attr("href");

                if (!Constants.release) Log.d("OneComm", "Image source: " + src);
                if (!Constants.release) Log.d("OneComm", "Image url: " + url);

                jsonArraySrc.put(src);
                jsonArrayUrl.put(url);
            }
        }

        // Both arrays are written as JSON text through the same editor and a single apply(),
        // replacing the previous lists together; an empty input list stores "[]" for both.
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("promotionImageSrc", jsonArraySrc.toString());
        spe.putString("promotionImageUrl", jsonArrayUrl.toString());

        if (!Constants.release) Log.d("OneComm", "Saved promotion image src: " + jsonArraySrc.toString());
        if (!Constants.release) Log.d("OneComm", "Saved promotion image url: " + jsonArrayUrl.toString());

        spe.apply();
    }

    public JSONArray getPromotionImageSrc() {
        try {
            // Before the first save the default "" is not valid JSON, so the constructor throws,
            // the exception is printed and null is returned; callers must handle null as well as
            // an empty array.
            return new JSONArray(sp.getString("promotionImageSrc", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONArray getPromotionImageUrl() {
        try {
            // Same behaviour as getPromotionImageSrc: null when the key is unset or holds text
            // that is not a JSON array.
            return new JSONArray(sp.getString("promotionImageUrl", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCurrentPromotionImg(String value) {
        // The position is stored as a string, so callers parse it back to a number themselves; it
        // is logged only in non-release builds.
        if (!Constants.release) Log.d("OneComm", "Set current position for promotion image: " + value);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("currentPromotionImg", value);
        spe.apply();
    }

    public String getCurrentPromotionImg() {
        return sp.getString("currentPromotionImg", "");
    }

    public void setPromotionHTMLModifiedDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("promotionHTMLModifiedDate", value);
        spe.apply();
    }

    public String getPromotionHTMLModifiedDate() {
        return sp.getString("promotionHTMLModifiedDate", "");
    }

    public void setLastPopupPromotionDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastPopupPromotionDate", value);
        spe.apply();
    }

    public String getLastPopupPromotionDate() {
        return sp.getString("lastPopupPromotionDate", "");
    }

    public void setPopupTimerInterval(Elements list) {
        try {
            // Reads the text of the first element and parses the part after the first colon:
            // "interval:12" stores 12. An empty list, a missing colon or a part that is not a
            // plain integer (such as " 12" with a space) throws, the exception is printed, and the
            // previously stored value is left unchanged.
            int hoursInMins = Integer.parseInt(list.get(0).text().split(":")[1]);
            if (!Constants.release) Log.d("OneComm", "Popup timer interval : " + hoursInMins);

            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("popupTimerInterval", hoursInMins);
            spe.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPopupTimerInterval() {
        // Defaults to 24 when no interval has been parsed and stored.
        return sp.getInt("popupTimerInterval", 24);
    }

    /*                  Settings-Network
     * */
    public void setAllow3GDownloadFaxmail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allow3GDownloadFaxmail", value);
        spe.apply();
    }

    public String getAllow3GDownloadFaxmail() {
        // Defaults to "TRUE", so downloads over mobile data are allowed until the setting is
        // changed.
        return sp.getString("allow3GDownloadFaxmail", "TRUE");
    }

    public void setAllow3GDownloadVoicemail(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("allow3GDownloadVoicemail", value);
        spe.apply();
    }

    public String getAllow3GDownloadVoicemail() {
        // Same "TRUE" default as the faxmail download flag above.
        return sp.getString("allow3GDownloadVoicemail", "TRUE");
    }

    public void setDoctorDisaMode(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("doctorDisaMode", value);
        spe.apply();
    }

    public String getDoctorDisaMode() {
        // Returns "" when no mode has been stored; the doctor PABX and call-mode keys below follow
        // the same convention.
        return sp.getString("doctorDisaMode", "");
    }

    public void setSimRingCallFrom(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("simRingCallFrom", value);
        spe.apply();
    }

    public String getSimRingCallFrom() {
        Log.d("OneComm", "SimRingCallFrom=?" + sp.getString("simRingCallFrom", ""));
        return sp.getString("simRingCallFrom", "");
    }

    public void setPushMessageComingTime(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("pushMessageComingTime", value);
        spe.apply();
    }

    public String getPushMessageComingTime() {
        return sp.getString("pushMessageComingTime", "");
    }

    public void setDoctorPabxMode(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("doctorPabxMode", value);
        spe.apply();
    }

    public String getDoctorPabxMode() {
        return sp.getString("doctorPabxMode", "");
    }

    public void setDoctorPhoneCallMode(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("doctorcallmode", value);
        spe.apply();
    }

    public String getDoctorPhoneCallMode() {
        return sp.getString("doctorcallmode", "");
    }


    public void setDoctorPabxPrimeNum(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("doctorPabxPrimeNum", value);
        spe.apply();
    }

    public String getDoctorPabxPrimeNum() {
        return sp.getString("doctorPabxPrimeNum", "");
    }


    public void setDoctorPhoneBookUrl(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("doctorPhoneBookUrl", value);
        spe.apply();
    }

    public String getDoctorPhoneBookUrl() {
        return sp.getString("doctorPhoneBookUrl", "");
    }


    public void setIsUnlimitedPlan(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("isUnlimitedPlan", value);
        spe.apply();
    }

    public String getIsUnlimitedPlan() {
        // Defaults to "FALSE" when the plan flag has never been stored.
        return sp.getString("isUnlimitedPlan", "FALSE");
    }

    public void setOfficeCallIndicator(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("officeCallIndicator", value);
        spe.apply();
    }

    public String getOfficeCallIndicator() {
        // Defaults to "OFFICE_CALL_INDICATOR_OFF" when no indicator value has been stored.
        return sp.getString("officeCallIndicator", "OFFICE_CALL_INDICATOR_OFF");
    }

    public void setContactWindowParamsX(Integer value) {
        SharedPreferences.Editor spe = sp.edit();
        // The boxed Integer is unboxed for putInt, so passing null throws a NullPointerException
        // before the edit is applied.
        spe.putInt("contactWindowParamsX", value);
        spe.apply();
    }

    public Integer getContactWindowParamsX() {
        // Returns 0 when no position has been saved; the int is boxed into the Integer return
        // type.
        return sp.getInt("contactWindowParamsX", 0);
    }

    public void setContactWindowParamsY(Integer value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("contactWindowParamsY", value);
        spe.apply();
    }

    public Integer getContactWindowParamsY() {
        return sp.getInt("contactWindowParamsY", 0);
    }

    public void setRegisteredFujitsu(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("registeredFujitsu", value);
        spe.apply();
    }

    public String getRegisteredFujitsu() {
        return sp.getString("registeredFujitsu", "FALSE");
    }

    public void setRegisteredNewCall(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("registeredNewCall", value);
        spe.apply();
    }

    public String getRegisteredNewCall() {
        return sp.getString("registeredNewCall", "FALSE");
    }

    public String getIsDoctorOfflineLogin() {
        // Defaults to "NO" when nothing has been stored.
        return sp.getString("IS_DOCTOR_OFFLINE_LOGIN", "NO");
    }

    public void setIsDoctorOfflineLogin(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("IS_DOCTOR_OFFLINE_LOGIN", value);
        spe.apply();
    }

    public String getIMSI() {
        // Stored under "simIMSI"; returns "" until setIMSI has run.
        return sp.getString("simIMSI", "");
    }


    public void setIMSI(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("simIMSI", value);
        spe.apply();
    }

    public void setLastRegisterTime(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastRegisterTime", value);
        spe.apply();
    }

    public String getLastRegisterTime() {
        // Returns null when no registration time has been stored, so callers must null-check.
        return sp.getString("lastRegisterTime", null);
    }

    public String getForceDefineMobileNumber() {
        // This class only reads this key and returns null when it is unset.
        return sp.getString("ForceDefineMobileNumber", null);
    }

    public String getPredefinedMobileNumber() {
        // The default is a single space, not "", so an isEmpty check on the result is false even
        // when nothing has been stored.
        return sp.getString("PredefinedMobileNumber", " ");
    }


    public void setOverseaProfile(int index, String first, String second, String third) {
        // Every part is followed by " ;", including the last: ("A", "B", "C") becomes "A ;B ;C ;".
        // Splitting on " ;" gives back exactly the three parts, since split drops the trailing
        // empty string.
        String overSeaProfile = first + " ;" + second + " ;" + third + " ;";
        SharedPreferences.Editor spe = sp.edit();
        // Only indices 0 to 10 have a key; any other index leaves the editor empty, so the apply()
        // below changes nothing.
        if (index == 0) {
            spe.putString("setupOverseaProfile0", overSeaProfile);
        } else if (index == 1) {
            spe.putString("setupOverseaProfile1", overSeaProfile);
        } else if (index == 2) {
            spe.putString("setupOverseaProfile2", overSeaProfile);
        } else if (index == 3) {
            spe.putString("setupOverseaProfile3", overSeaProfile);
        } else if (index == 4) {
            spe.putString("setupOverseaProfile4", overSeaProfile);
        } else if (index == 5) {
            spe.putString("setupOverseaProfile5", overSeaProfile);
        } else if (index == 6) {
            spe.putString("setupOverseaProfile6", overSeaProfile);
        } else if (index == 7) {
            spe.putString("setupOverseaProfile7", overSeaProfile);
        } else if (index == 8) {
            spe.putString("setupOverseaProfile8", overSeaProfile);
        } else if (index == 9) {
            spe.putString("setupOverseaProfile9", overSeaProfile);
        } else if (index == 10) {
            spe.putString("setupOverseaProfile10", overSeaProfile);
        }
        spe.apply();
    }

    public String getOverseaProfile(int index) {
        // Returns the packed string for indices 0 to 10, or "" for an unset slot or any index
        // outside that range.
        if (index == 0) {
            return sp.getString("setupOverseaProfile0", "");
        } else if (index == 1) {
            return sp.getString("setupOverseaProfile1", "");
        } else if (index == 2) {
            return sp.getString("setupOverseaProfile2", "");
        } else if (index == 3) {
            return sp.getString("setupOverseaProfile3", "");
        } else if (index == 4) {
            return sp.getString("setupOverseaProfile4", "");
        } else if (index == 5) {
            return sp.getString("setupOverseaProfile5", "");
        } else if (index == 6) {
            return sp.getString("setupOverseaProfile6", "");
        } else if (index == 7) {
            return sp.getString("setupOverseaProfile7", "");
        } else if (index == 8) {
            return sp.getString("setupOverseaProfile8", "");
        } else if (index == 9) {
            return sp.getString("setupOverseaProfile9", "");
        } else if (index == 10) {
            return sp.getString("setupOverseaProfile10", "");
        }
        return "";
    }

    public void setIddCallBackPlan(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("iddCallBackPlan", value);
        spe.apply();
    }

    public String getIddCallBackPlan() {
        String iddPlan = sp.getString("iddCallBackPlan", "0");
        // Defaults to "0"; when Constants.isDemoOnly is set a stored "3" is reported as "5", and
        // every other value, including the default, is returned unchanged.
        if (Constants.isDemoOnly && iddPlan.equals("3")) return "5";
        else
            return iddPlan;
    }


    public void setSetupHkMobilePhone(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("setupHkMobilePhone", value);
        spe.apply();
    }

    public String getSetupHkMobilePhone() {
        return sp.getString("setupHkMobilePhone", "");
    }

    public void setSetupAlwaysCallWithOffice(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("setupAlwaysCallWithOffice", value);
        spe.apply();
    }

    public String getSetupAlwaysCallWithOffice() {
        return sp.getString("setupAlwaysCallWithOffice", "");
    }

    public void setSelectedOverseaTypeAndNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("selectedOverseaTypeAndNumber", value);
        spe.apply();
    }


    public void setSelectedOverseaProfile(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("selectedOverseaProfile", value);
        spe.apply();
    }

    public String getSelectedOverseaProfile() {
        // Defaults to "0" when no profile has been selected.
        return sp.getString("selectedOverseaProfile", "0");
    }

    public void setLastCallBackQuickDialNumber(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastCallBackQuickDialNumber", value);
        spe.apply();
    }

    public String getLastCallBackQuickDialNumber() {
        return sp.getString("lastCallBackQuickDialNumber", "");
    }

    public String getHaveIcfs2Role() {
        String accountRole = sp.getString("accountRole", "");
        if (!Constants.release) Log.d("OneComm", "Account Role: " + accountRole);

        // Same substring test as the other role checks, here for "icfs2_user"; the account role is
        // logged first in non-release builds.
        if (accountRole.contains("icfs2_user")) return "TRUE";
        else return "FALSE";
    }

    public void setMinCounterMonthCounter(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("monthCounter", value);
        spe.apply();
    }

    public String getMinCounterMonthCounter() {
        // The counter keys default to "0" rather than "", so a caller can parse an unset counter
        // as zero.
        return sp.getString("monthCounter", "0");
    }

    public void setIcfs2MinCounterMonthCounter(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2MonthCounter", value);
        spe.apply();
    }

    public String getIcfs2MinCounterMonthCounter() {
        return sp.getString("icfs2MonthCounter", "0");
    }


    public void setMinCounterMonthLimit(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("monthResetLimit", value);
        spe.apply();
    }

    public String getMinCounterMonthLimit() {
        if (Constants.isDemoOnly) {
            // In demo builds the stored limit is parsed and capped at 5 * 60 = 300: a stored "450"
            // is returned as "300" and "120" stays "120". A value that is not a plain integer
            // throws NumberFormatException to the caller. Outside demo mode the stored string is
            // returned without parsing.
            int minInMonth = Integer.parseInt(sp.getString("monthResetLimit", "0"));
            minInMonth = (minInMonth < (5 * 60)) ? minInMonth : (5 * 60);
            return String.valueOf(minInMonth);
        } else {
            return sp.getString("monthResetLimit", "0");
        }
    }

    public void setMinCounterMonthResetDay(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("monthResetDay", value);
        spe.apply();
    }

    public String getMinCounterMonthResetDay() {
        return sp.getString("monthResetDay", "0");
    }

    public void setMinCounterMonthExtra(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("monthExtraLimit", value);
        spe.apply();
    }

    public String getMinCounterMonthExtra() {
        return sp.getString("monthExtraLimit", "0");
    }


    public void setIcfs2BwUsername(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2BwUsername", value);
        spe.apply();
    }

    public String getIcfs2BwUsername() {
        return sp.getString("icfs2BwUsername", "");
    }

    public void setIcfs2MinCounterMonthLimit(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2MonthResetLimit", value);
        spe.apply();
    }

    public String getIcfs2MinCounterMonthLimit() {
        if (Constants.isDemoOnly) {
            // Same demo cap of 300 as getMinCounterMonthLimit, applied to the icfs2 limit key; a
            // non-numeric value throws to the caller.
            int minInMonth = Integer.parseInt(sp.getString("icfs2MonthResetLimit", "0"));
            minInMonth = (minInMonth < (5 * 60)) ? minInMonth : (5 * 60);
            return String.valueOf(minInMonth);
        } else {
            return sp.getString("icfs2MonthResetLimit", "0");
        }

    }

    public void setIcfs2MinCounterMonthResetDay(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2MonthResetDay", value);
        spe.apply();
    }

    public String getIcfs2MinCounterMonthResetDay() {
        return sp.getString("icfs2MonthResetDay", "0");
    }

    public void setIcfs2MinCounterMonthExtra(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2MonthExtraLimit", value);
        spe.apply();
    }

    public String getIcfs2MinCounterMonthExtra() {
        return sp.getString("icfs2MonthExtraLimit", "0");
    }


    public String getSelectedOverseaTypeAndNumber() {
        return sp.getString("selectedOverseaTypeAndNumber", "");
    }


    public void setMinCounterCallDirection(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("callDirection", value);
        spe.apply();
    }

    public String getMinCounterCallDirection() {
        // Returns "" when no call direction has been stored; the icfs2 counters below use separate
        // keys with the same defaults.
        return sp.getString("callDirection", "");
    }

    public void setMinCounterCallType(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("callType", value);
        spe.apply();
    }


    public void setMinCounterDayCounter(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("dayCounter", value);
        spe.apply();
    }

    public String getMinCounterDayCounter() {
        // Defaults to "0", like the other counter and limit keys in this group.
        return sp.getString("dayCounter", "0");
    }

    public void setMinCounterDayLimit(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("dayLimit", value);
        spe.apply();

    }

    public String getMinCounterDayLimit() {
        return sp.getString("dayLimit", "0");
    }

    public void setMinCounterUserPhoneNum(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("userPhoneNum", value);
        spe.apply();
    }

    public String getMinCounterUserPhoneNum() {
        return sp.getString("userPhoneNum", "");
    }


    public void setIcfs2MinCounterCallDirection(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2CallDirection", value);
        spe.apply();
    }

    public String getIcfs2MinCounterCallDirection() {
        return sp.getString("icfs2CallDirection", "");
    }

    public void setIcfs2MinCounterCallType(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2CallType", value);
        spe.apply();
    }

    public String getIcfs2MinCounterCallType() {
        return sp.getString("icfs2CallType", "");
    }


    public void setIcfs2MinCounterDayCounter(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2DayCounter", value);
        spe.apply();
    }

    public String getIcfs2MinCounterDayCounter() {
        return sp.getString("icfs2DayCounter", "0");
    }


    public void setIcfs2MinCounterDayLimit(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2DayLimit", value);
        spe.apply();
    }

    public String getIcfs2MinCounterDayLimit() {
        return sp.getString("icfs2DayLimit", "0");
    }


    public void setIcfs2MinCounterUserPhoneNum(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("icfs2UserPhoneNum", value);
        spe.apply();
    }

    public String getIcfs2MinCounterUserPhoneNum() {
        return sp.getString("icfs2UserPhoneNum", "");
    }


    public void setLanguage(String value) {
        // Stored under "LANGUAGE", a key distinct from "userRequestLanguage" above.
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("LANGUAGE", value);
        spe.apply();
    }

    public String getLanguage() {
        return sp.getString("LANGUAGE", "");
    }

    public String getHostUserId() {
        return sp.getString("hostUserId", "");
    }


    public void setHostUserId(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("hostUserId", value);
        spe.apply();
    }

    public String getPlatform() {
        return sp.getString("platform", "");
    }


    public void setPlatform(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("platform", value);
        spe.apply();
    }

    public String getSbcIpOpus() {
        return sp.getString("sbcIpOpus", "");
    }


    public void setSbcIpOpus(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("sbcIpOpus", value);
        spe.apply();
    }

    public String getMetaSwitchUserName() {
        return sp.getString("msusername", "");
    }


    public void setMetaSwitchUserName(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("msusername", value);
        spe.apply();
    }

    public String getMetaSwitchUserPw() {

        // A non-empty "localMsUserPw" takes precedence over "msuserpw"; this class only reads that
        // local key. Unlike the other password getters, neither value goes through decryption
        // here.
        String localMsUserPw = sp.getString("localMsUserPw", "");
        if (!(localMsUserPw.equals(""))) {
            return localMsUserPw;
        } else {
            return sp.getString("msuserpw", "");
        }
    }

    public void setMetaSwitchUserPw(String value) {
        SharedPreferences.Editor spe = sp.edit();
        // Writes "msuserpw"; while "localMsUserPw" holds a non-empty value, getMetaSwitchUserPw
        // returns that value instead of the one stored here.
        spe.putString("msuserpw", value);
        spe.apply();
    }


    public String getFmiLinePort() {
        return sp.getString("fmiLinePort", "");
    }


    public void setFmiLinePort(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("fmiLinePort", value);
        spe.apply();
    }


    public void setKWHUpdateDailyDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("updateDailyDate", value);
        spe.apply();
    }

    public String getKWHUpdateDailyDate() {
        // Stored under "updateDailyDate", a shorter key than the method name; returns "" when
        // unset.
        return sp.getString("updateDailyDate", "");
    }

    public void setKWHLastUpdatePbDate(String value) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("lastUpdatePbDate", value);
        spe.apply();
    }

    public String getKWHLastUpdatePbDate() {
        // Stored under "lastUpdatePbDate"; returns "" when no update date has been saved.
        return sp.getString("lastUpdatePbDate", "");
    }

    public String getAllow3GClient() {
        return "YES";
    }


    public String getForceTunnelIn3G() {
        return "NO";
    }
}
