package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.UnsupportedEncodingException;

/**
 * Base activity for the setup screens. Platform calls here treat result code "0" as success and
 * signal failure with null, except callAPISetBwPassword, which returns app status codes. dm starts
 * as null and must be set before runAnywhereMode or callAPIUserAddAliasList runs.
 */
public class AbstractSetupActivity extends CustomActivity {
    /** the abstract class model */
    DataManipulate dm = null;

    /** the index of the API at which the call forward setup failed */
    int callForwardAsyncFailAtAPIIndex = 0;


    /**
     * Switches the line to "Reach me Anywhere" mode, step by step; stops at the first failing step.
     *
     * @param simRingNumber carry by BWA criteria
     */
    private AbstractConstants.XSPStatusEnum runAnywhereMode(String simRingNumber){
        /***************************
         * 1. Enable BWA sim ring (only for recording or BWA users)
         ***************************/
        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            // Steps 1 and 2 share this condition: recording is compared case-sensitively,
            // Broadworks Anywhere case-insensitively.
            if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");

            AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(this, true, simRingNumber);

            if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                // The index records the failing step. Steps 4 and 5 both record 5, so 4 is never
                // set. It is not reset at the start, so after a success it still holds the last
                // failure. An E401 from steps 1 or 2 leaves it unchanged, but step 9 sets 9 for
                // E401 as well.
                callForwardAsyncFailAtAPIIndex = 1;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
            else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return AbstractConstants.XSPStatusEnum.E401;
        }

        /***************************
         * 2. DEL VIP LIST, or switch off the SIM ring white list
         ***************************/
        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");

            // The VIP list is deleted first and then modified with a null list. Each result is
            // checked before the next call.
            AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(this, simRingNumber);

            if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
            else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return AbstractConstants.XSPStatusEnum.E401;

            // Only FALSE stops the run here; every other status from the modify call goes on to
            // step 3.
            if(HttpXSPUtil.broadworksAnywhereModifyVIPList(this, simRingNumber, false, null)
                    .equals(AbstractConstants.XSPStatusEnum.FALSE)){
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }
        else{
            if (!Constants.release)
                Log.d("OneComm", "Setup - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");

            // Lines with neither recording nor Broadworks Anywhere skip step 1 and take this
            // branch. It turns the personal sim ring criteria off instead of touching the VIP
            // list.
            if(!CallMgntPresenceMgntActivity.callAPISimRingPersonalModifyCriteria(false, dm)) {
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }

        /*************************************
         3. callFwd CFA disactive
         *************************************/
        if (!Constants.release)
            Log.d("OneComm", "Setup - Reach me Anywhere - 3.callFwd CFA disactive");

        if(!CallMgntPresenceMgntActivity.callAPICallFwd("CFA", "",
                "disactive", dm)){
            callForwardAsyncFailAtAPIIndex = 3;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         4. Set VMS CFBCFNA - ON only for IDAP or vacant lines with call forward enabled
         **************************************/
        dm.getLineFeature();

        String voiceMessagingState = "";
        // ON only when the line is IDAP or VACANT and IDAP call forward is enabled; every other
        // case sends OFF.
        if (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) {
            if (dm.getIdapEnableCallForward().equals("TRUE")) {
                voiceMessagingState = "ON";
            } else {
                voiceMessagingState = "OFF";
            }
        }
        else{
            voiceMessagingState = "OFF";
        }

        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + voiceMessagingState);

        if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", voiceMessagingState, dm)){
            callForwardAsyncFailAtAPIIndex = 5;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }

        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");

        if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
            callForwardAsyncFailAtAPIIndex = 5;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 6. SCA OFF (softphone users only)
         **************************************/
        if(dm.getSoftphone().equals("TRUE")){
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");

            if(!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)){
                callForwardAsyncFailAtAPIIndex = 6;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }


        /**************************************
         * 7. setCSBizCat to 3
         **************************************/
        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");

        if(!CallMgntPresenceMgntActivity.callAPISetCSBizCategory("3", dm)){
            callForwardAsyncFailAtAPIIndex = 7;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 8. Set Feature Group to 1
         **************************************/
        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");

        if(!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("1", dm)){
            callForwardAsyncFailAtAPIIndex = 8;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 9. Register Broadsoft Push Notification
         **************************************/
        if(Constants.debugMultiDevicesLabel) {
            // Step 9 runs only when Constants.debugMultiDevicesLabel is set; otherwise the run
            // goes straight to saving the mode.
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");

            String regId = MyInstanceIDListenerService.getToken();

            // With no push token, registration is skipped and the run still ends as a success.
            if("".equals(regId)){
                if (!Constants.release)
                    Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9. regId is empty");
                // no token, nothing to register
            }
            else {
                AbstractConstants.XSPStatusEnum xspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this, dm, regId, "1");

                if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                    callForwardAsyncFailAtAPIIndex = 9;
                    return AbstractConstants.XSPStatusEnum.FALSE;
                }
                else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
                    callForwardAsyncFailAtAPIIndex = 9;
                    return AbstractConstants.XSPStatusEnum.E401;
                }
            }
        }


        // These are saved only after every step has passed, so a run that stops early keeps the
        // previously recorded mode and SIM ring number.
        dm.setLastUseSimRingNumber(simRingNumber);

        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

        CallMgntPresenceMgntActivity.generatePresMgntNotification(this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);

        return AbstractConstants.XSPStatusEnum.TRUE;
    }

    /**
     * Returns "0" on success, "1008" only when the message contains "Matched", and "1016" only
     * when it contains "devicePIN". Any other code, or a null or empty one, gives null.
     */
    private String callAPIUserAddAliasList(String phoneNumber) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bwn = dm.getBwUsername();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwUsername:"+bwn+" phoneNumber:"+phoneNumber+ " devicePIN:***");

        CommonXmlResult addAliasListResult = PlatformAPI.userAddAliasList(pid,uid,pwd,bwn,phoneNumber, devicePin);
        String resultCode = addAliasListResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "addAliasListResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release) Log.d("OneComm", "userAddAliasList return " + resultCode + " message: " + addAliasListResult.getMessage());
            if(resultCode!=null && resultCode.equals("1008") && addAliasListResult.getMessage().contains("Matched")){
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("1016") && addAliasListResult.getMessage().contains("devicePIN")) {
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return resultCode;
            }
            else{
                return null;
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "userAddAliasList return null");

            return null;
        }
    }

    /**
     * Uses the same result mapping as callAPIUserAddAliasList: "0", a qualified "1008" or "1016",
     * otherwise null. activate selects "activate" or "deactivate".
     */
    public static String callAPIUserCallProcessingModifyPolicy(boolean activate, DataManipulate dm) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bwn = dm.getBwUsername();
        String devicePin = dm.getDevicePin();
        String ucpAction = "";

        if(activate) ucpAction = "activate";
        else ucpAction = "deactivate";

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwUsername:"+bwn+" ucpAction:"+ucpAction + " devicePIN:***");

        CommonXmlResult userCallProcessingModifyPolicyResult = PlatformAPI.userCallProcessingModifyPolicy(pid,uid,pwd,bwn,ucpAction, devicePin);
        String resultCode = userCallProcessingModifyPolicyResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "userCallProcessingModifyPolicyResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release) Log.d("OneComm", "userCallProcessingModifyPolicyResult return " + resultCode + " message: " + userCallProcessingModifyPolicyResult.getMessage());
            if(resultCode!=null && resultCode.equals("1008") && userCallProcessingModifyPolicyResult.getMessage().contains("Matched")){
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("1016") && userCallProcessingModifyPolicyResult.getMessage().contains("devicePIN")) {
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return resultCode;
            }
            else{
                return null;
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "userAddAliasList return null");

            return null;
        }
    }

    /**
     * Returns an app status code rather than the server's: 7021 success, 7012 wrong password, 7011
     * wrong device PIN, 7019 password complexity, 7020 any other code.
     */
    protected int callAPISetBwPassword(String newBwPassword, DataManipulate dm){
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();

        String devicePin = dm.getDevicePin();


        if (!Constants.release) Log.d("OneComm", "original bwpassword: ***");

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwPassword:***" + " devicePIN:***");

        CommonXmlResult  setBwPasswordResult = PlatformAPI.setBwPassword(pid,uid,pwd, newBwPassword, devicePin);
        String resultCode = setBwPasswordResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "setBwPasswordResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release)
                Log.d("OneComm", "setBwPasswordResult return " + resultCode + " message: " + setBwPasswordResult.getMessage());
            if (resultCode.equals("1008") && setBwPasswordResult.getMessage().contains("Matched")) {
                if (!Constants.release) Log.d("OneComm", "1008 - Password incorrect");

                return 7012; // Password incorrect
            } else if (resultCode.equals("1016") && setBwPasswordResult.getMessage().contains("devicePIN")) {
                if (!Constants.release)
                    Log.d("OneComm", "1016 - Device Pin Invalid");

                return 7011; // Device PIN incorrect
            }
            else if(resultCode.equals("1016") && setBwPasswordResult.getMessage().contains("invalid bw password")){
                if (!Constants.release)
                    Log.d("OneComm", "1016 - invalid bw password");

                return 7019; // BWPassword Complexity Violation
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return 7021; // Success
            }
            else{
                return 7020;
            }
        }
        else{ // result code = null
            if (!Constants.release)
                Log.i("OneComm", "setBwPasswordResult return null, but continue with the next API to get the latest bwPassword in LDAP");

            // A null or empty result code is reported as success, 7021, so the caller goes on to
            // read the current password back instead of stopping here.
            return 7021; // Success
        }

    }

    /**
     * Encodes the UTF-8 bytes of addGMs. Base64.DEFAULT wraps lines at 76 characters and ends with
     * a newline, so "ab" becomes "YWI=\n" rather than a bare token.
     */
    public String changeStringToBase64(String addGMs) {
        byte[] data = new byte[0];
        try {
            // UTF-8 is always supported on Android, so data staying empty through the catch does
            // not happen in practice. A null addGMs throws here.
            data = addGMs.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;

    }

    /**
     * Returns "0" on success, "1016" when the message mentions "devicePIN", and "1008" only when
     * it contains "Matched DN". Anything else, a null code included, gives null.
     */
    public static String callAPIUpdateUserProfile(String fName, String lName, DataManipulate dm) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm","updateUserProfileResult - profileID:"+pid+" userID:"+uid+" pw:***"+" userFName:"+fName+" userLName:"+lName+ " devicePIN:***");

        CommonXmlResult updateUserProfileResult = PlatformAPI.updateUserProfile(pid,uid,pwd,fName,lName, devicePin);
        String resultCode = updateUserProfileResult.getResultCode();
        String resultMsg = updateUserProfileResult.getMessage();


        if (!Constants.release) Log.d("OneComm", "updateUserProfileResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "updateUserProfileResult Result Message: " + resultMsg);
        if (resultCode!=null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "updateUserProfileResult return true with " + resultCode + " Message: " + resultMsg);
            return resultCode;
        } else {
            if (!Constants.release) Log.i("OneComm", "updateUserProfileResult return false: " + resultCode+" "+resultMsg);
            if (resultCode!=null) {
                if (resultCode.equals("1016") && resultMsg.contains("devicePIN")) {
                    return resultCode;
                } else if (resultCode.equals("1008") && resultMsg.contains("Matched DN")) {
                    return resultCode;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the current local dm.feature of line type, can specific if needed force refresh from the API
     *
     * @param dm               contains the input parameters
     * @param forceRefresh     specific in case the line type should be refreshed from API
     * @return
     *      null -> API fail, pls use last-time queried value from dm.getLineFeature()
     *      else -> line type
     */
    public static String getLineType(boolean forceRefresh, DataManipulate dm,
                                     String pid, String uid, String pwd, String newDNNumber,  String devicePin){

        // An empty cached value forces an API call even without forceRefresh, so the first lookup
        // always goes to the server.
        if(forceRefresh || dm.getLineFeature().equals("")){ // by calling API
            if (!Constants.release)
                Log.d("OneComm", "getLineType - By calling API (forceUpdate? "+forceRefresh+") " + "(currentLineType? "+dm.getLineFeature());

            String newLineFeature = callAPIQueryLineFeatureList(pid, uid, pwd, newDNNumber, devicePin);
            if(newLineFeature!=null){
                if(newLineFeature.equals("IL") || newLineFeature.equals("LAG") || newLineFeature.equals("BBG") ||
                        newLineFeature.equals("BGL") || newLineFeature.equals("PRA") || newLineFeature.equals("PRAIDN") ||
                        newLineFeature.equals("VACANT")) {
                    // valid line type, kept as returned
                }
                else{
                    // An unrecognised type, including the "" returned when no SUBCLS entry is
                    // found, leaves the cached value in place and is still returned as a success.
                    // That cached value may itself be "".
                    if (!Constants.release) Log.d("OneComm", "Line Feature Has retrieved, but Invalid LineType - " + newLineFeature);
                    //Keep last value,but api return true
                    newLineFeature = dm.getLineFeature();
                }

                if (!Constants.release) Log.d("OneComm", "Line Feature has been updated - " + newLineFeature);
                dm.setLineFeature(newLineFeature);

                return dm.getLineFeature();
            }
            else{
                // dm is left untouched here. Null comes back only when the result code itself was
                // null.
                return null; // API failed
            }
        }
        else{
            if (!Constants.release)
                Log.d("OneComm", "getLineType - Simply reteive in-app = " + dm.getLineFeature());

            return dm.getLineFeature();
        }
    }

    /**
     * Returns the type from the first "SUBCLS: " entry, or "VACANT" when the server answers -1
     * with "DN not found". Any other non-null code or an unparsable message gives "", and null
     * comes back only when the result code is null.
     */
    public static String callAPIQueryLineFeatureList(String userProfileID, String userID, String userPassword, String DN, String devicePin){

        String lineFeatureResultCode = null;
        String lineFeatureMsg = null;

        if (!Constants.release)
            Log.d("OneComm", "queryLineFeatureResult - profileID:"+userProfileID+" userID:"+userID+" pw:***"+
                    " lineNumber:"+DN+" devicePIN:***");

        CommonXmlResult queryLineFeatureResult = PlatformAPI.queryLineFeature(userProfileID,userID,
                userPassword, DN, devicePin);
        lineFeatureResultCode = queryLineFeatureResult.getResultCode();
        lineFeatureMsg = queryLineFeatureResult.getMessage();

        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Code: " + lineFeatureResultCode);
        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Message: " + lineFeatureMsg);
        if (lineFeatureResultCode!=null) {
            if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult return true with " + lineFeatureResultCode + " Message: " + lineFeatureMsg);

            // A message of 8 characters or fewer cannot hold "SUBCLS: " plus a value; those are
            // the same 8 characters that substring(8) cuts off.
            if(lineFeatureMsg!=null && lineFeatureResultCode.equals("0") && lineFeatureMsg.length()>8){
                String[] allFeatures = lineFeatureMsg.split(";");
                for(String s: allFeatures){
                    // Entries are split on ";" alone, so an entry matches only when "SUBCLS: "
                    // starts it with no leading space. For "X: 1;SUBCLS: IL" the result is "IL";
                    // with a space after the semicolon it is "".
                    if(s.startsWith("SUBCLS: ")) {
                        // the first SUBCLS entry is the line type
                        return s.substring(8).trim();
                    }
                }
                return "";
            }
            else if(lineFeatureMsg!=null && lineFeatureResultCode.equals("-1") && lineFeatureMsg.equals("DN not found")){
                return "VACANT";
            }
            else{
                return "";
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "queryLineFeatureResult return null");
            return null;
        }
    }

    /**
     * Returns "0" on success and null for every other result, with no distinction between failure
     * reasons.
     */
    public static String callAPISetMobileNumber(String newDNNumber, DataManipulate dm) {

        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm", "setMobileNumberResult - profileID:" + pid + " userID:" + uid + " pw:***" + " mobile:" + newDNNumber +
                "" +
                " devicePIN:***");

        CommonXmlResult setMobileNumberResult = PlatformAPI.setMobileNumber(pid,uid,pwd,newDNNumber, devicePin);
        String resultCode = setMobileNumberResult.getResultCode();
        String resultMsg = setMobileNumberResult.getMessage();

        if (!Constants.release) Log.d("OneComm", "setMobileNumberResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "setMobileNumberResult Result Message: " + resultMsg);
        if (resultCode!=null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "setMobileNumberResult return true with " + resultCode + " Message: " + resultMsg);
            return resultCode;
        } else {
            if (!Constants.release) Log.i("OneComm", "setMobileNumberResult return false: " + resultCode+" "+resultMsg);
            return null;
        }
    }

    /**
     * Queries the FMI gateway and stores its line port in dm
     */
    public String callAPIgetFMIGatewayRequest(DataManipulate dm){
        GetFMIGatewayRequest fmiGatewayRequestResult = PlatformAPI.getFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());
        String resultCode = fmiGatewayRequestResult.getResultCode();
        String resultMsg = fmiGatewayRequestResult.getMessage();

        // The line port is stored before the result code is checked, so a failed query still
        // overwrites the saved port with whatever the response carries.
        dm.setFmiLinePort(fmiGatewayRequestResult.getLinePort());

        if (!Constants.release) Logger.d("getFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\nResult linePort: " + fmiGatewayRequestResult.getLinePort());

        // Any code other than "0", null included, returns null; the port has already been stored
        // either way.
        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * fmi gateway line activation
     * @param dm
     * @param mobileNumber
     * @return
     */
    public static String callAPIaddFMIGatewayRequest(DataManipulate dm, String mobileNumber){

        // Uses the same "0"-or-null contract as the get and delete calls; the server message is
        // only logged.
        CommonXmlResult res = PlatformAPI.addFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), mobileNumber, dm.getDevicePin());
        String resultCode = res.getResultCode();
        String resultMsg = res.getMessage();

        if (!Constants.release) Logger.d("addFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\naddFMIGatewayRequest with mobile number:" + mobileNumber);

        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * fmi gateway line deactivation
     * @param dm
     * @param dn , dn of needs to be delete
     * @return
     */
    public static String callAPIdelFMIGatewayRequest(DataManipulate dm, String dn){
        CommonXmlResult delFmiResult = PlatformAPI.deleteFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dn, dm.getDevicePin());
        String resultCode = delFmiResult.getResultCode();
        String resultMsg = delFmiResult.getMessage();

        if (!Constants.release) Logger.d("delFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\ndelFMIGatewayRequest with mobile number:" + dn);

        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap does not dismiss it; OK only closes
     * it.
     */
    protected void showDialogFMIGatewaySetFail() {
        new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).
                setMessage(R.string.fmi_error_message).
                setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).
                setCancelable(false).
                create().
                show()
        ;
    }
}
