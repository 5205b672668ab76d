package com.obmemex.mobile.hktsmartline.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class AbstractSetupActivity extends CustomActivity {

    /**
     *  views
     */
    @BindView(R.id.setup_first_name_edittext) EditText firstNameInput;
    @BindView(R.id.setup_last_name_edittext) EditText lastNameInput;
    @BindView(R.id.setup_sim_ring_number) EditText simRingNumInput;
    @BindView(R.id.setup_call_thru_number) EditText callThruNumInput;
    @BindView(R.id.setup_idap_call_forward_option_part1_warning_toggleBtn) ToggleButton idapCallForwardPart1WarningToggleBtn;
    @BindView(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn) ToggleButton ngn3CallForwardPart1WarningToggleBtn;

    public static boolean needForceLogout = false;
    CheckBox vmPhoneSysPart2WarningCheckBox = null;
    EditText oneCommPortalPwdInput = null;
    RadioGroup voicemailLanguageRbtnGroup = null;
    ImageButton naviNext = null;
    protected ImageButton naviBack = null;
    ImageButton naviLogout = null;
    ImageView labelOfficeCallBtn = null;

    private ProgressDialog mCallThroughDialog;
    public static boolean needSwitchToSetup = false;
    DataManipulate dm = null;

    protected List<Integer> availablePage = null;
    protected int currentStep = 0;

    private String formatPageText(int page) {
        String text = getString(R.string.setup_text_step) + " " + (page + 1) + " " + getString(R.string.setup_text_of) + " " + availablePage.size();
        return text;
    }

    /**
     *  runUSSDCallForward
     *  @param callFwdNumber number to forward calls to
     *  Run USSD Call Forward (Phone App)
     */
    private void runUSSDCallForward(final String callFwdNumber) {
        // Dialling runs on its own thread because it sleeps between requests; sleeping 6 seconds
        // on the UI thread would freeze the screen. The three forwarding codes are sent to the
        // same number in this order, 3 seconds apart. ACTION_CALL needs the CALL_PHONE permission
        // to be granted.
        Thread dialThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String intentData = "tel:**67*" + callFwdNumber + Constants.ussdHash;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);

                try {
                    // If the thread is interrupted, the wait is cut short and the next code is
                    // still dialled.
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                intentData = "tel:**61*" + callFwdNumber + Constants.ussdHash;
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);

                try {
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                intentData = "tel:**62*" + callFwdNumber + Constants.ussdHash;
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);
            }
        });

        dialThread.start();
    }

    protected void setupButtonListener() {
        naviNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Dispatches on the page id stored at currentStep, not on the step index itself.
                // Ids 1 to 10 are handled and any other id does nothing. Pages that start a
                // background task leave currentStep unchanged here.
                switch (availablePage.get(currentStep)) {
                    case 1:
                        if(!Constants.release)
                            Log.d("OneComm","currentPage: case 1");

                        // Old errors are cleared first, so only the field failing this round shows
                        // an error.
                        callThruNumInput.setError(null);
                        firstNameInput.setError(null);
                        lastNameInput.setError(null);

                        final String finalCallThruNum = callThruNumInput.getText().toString().trim();
                        // The call-through number is accepted only when it has exactly 8
                        // characters and checkDestinationIsNumber passes. Otherwise the field is
                        // marked and the wizard stays on this page.
                        if (    finalCallThruNum.equals("")  ||  finalCallThruNum.length() != 8 ||
                                CallNumberProcess.checkDestinationIsNumber(finalCallThruNum) != true) {

                            callThruNumInput.requestFocus();
                            callThruNumInput.setError(getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt));

                        } else {
                            final String finalSimRingNum = simRingNumInput.getText().toString().trim();
                            final String firstName = firstNameInput.getText().toString().trim();
                            final String lastName = lastNameInput.getText().toString().trim();

                            if (!Constants.release)
                                Log.d("OneComm", "Name: " + firstName + " " + lastName);

                            // The literal "First Name" is rejected the same way as an empty name,
                            // and "Last Name" below is treated alike.
                            if (firstName.equals("") || firstName.equals("First Name")) {
                                firstNameInput.requestFocus();
                                firstNameInput.setError(getString(R.string.setup_number_setting_firstname));

                            } else if (lastName.equals("") || lastName.equals("Last Name")) {
                                lastNameInput.requestFocus();
                                lastNameInput.setError(getString(R.string.setup_number_setting_lastname));

                            } else {
                                // The analytics event is logged once all three fields pass and
                                // before the platform request starts, so it is logged even if that
                                // request later fails.
                                FirebaseAnalytics mFirebaseAnalytics;
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(AbstractSetupActivity.this);
                                Bundle bundle = new Bundle();
                                bundle.putString("version", AppUtil.getAppVersion(AbstractSetupActivity.this));
                                bundle.putString("deviceName", AppUtil.getModel());
                                bundle.putString("serviceName", Constants.API_SERVICENAME);
                                bundle.putString("PID", dm.getPID());
                                bundle.putString("softPhone", dm.getSoftphone());
                                bundle.putString("os", AppUtil.getDeviceOS());
                                bundle.putString("featureGroup", dm.getFeatureGroup());
                                bundle.putString("bizCategory", dm.getBizCategory());
                                if(dm.getCallMethodSelected().equals("CALL_METHOD_BASIC")){
                                    bundle.putString("basicMode","true");
                                }else{
                                    bundle.putString("basicMode","false");
                                }
                                mFirebaseAnalytics.logEvent("setupActivity", bundle);

                                // MetaSwitch Part
                                if (dm.getPlatform().equals("metaswitch")) {
                                    // The progress dialog goes up before either Metaswitch branch.
                                    // When no call-through number is stored yet, the feature group
                                    // and biz category are fetched first and the mobile number is
                                    // set only on success. On failure the dialog is dismissed and
                                    // an alert is shown.
                                    showCallThroughDialog();

                                    if (dm.getCallThroughMobileNumber().equals("")) {
                                        // retrieve feature_group & bizcategory
                                        setMsFeatureGroupOrBizCategory(new ApiResultCallback() {
                                            @Override
                                            public void onSuccessResult(int httpCode, String response) {
                                                metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                            }

                                            @Override
                                            public void onFailResult(int errorCode, String message) {
                                                dismissCallThroughDialog();
                                                showAlertDialog("Set Feature Group fail.", 8, errorCode);
                                            }
                                        });
                                    } else {
                                        metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                    }

                                }
                                // BroadWorks Part
                                else {
                                    // Update BW Mobile / SimRing
                                    new SetBroadWorksMobileNumberAsyncTask().execute(finalCallThruNum, finalSimRingNum, firstName, lastName);
                                }
                            }
                        }
                        break;

                    case 2:
                        //push notification part
                        if (Integer.parseInt(labelOfficeCallBtn.getTag().toString()) == R.drawable.white_checkbox_select) {
                            dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
                        } else {
                            dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                        }

                        String platform = dm.getPlatform();
                        // With debugMultiDevicesLabel set, Metaswitch skips push registration and
                        // advances here. Other platforms hand off to the register task and do not
                        // advance in this handler.
                        if (Constants.debugMultiDevicesLabel) {
                            if (platform.equals("metaswitch")) {
                                needSwitchToSetup = false;
                                currentStep++;
                                displayPage(currentStep);
                            } else {
                                new pushNotificationRegOrUnRegisterAsyncTask().execute();
                            }
                        }
                        else {
                            currentStep++;
                            displayPage(currentStep);
                        }
                        break;

                    case 3:
                        currentStep++;
                        displayPage(currentStep);
                        break;

                    case 4:
                        // Page 4 advances only when the warning checkbox is ticked. Otherwise Next
                        // does nothing.
                        if(vmPhoneSysPart2WarningCheckBox.isChecked())
                        {
                            currentStep++;
                            displayPage(currentStep);
                        }
                        break;

                    case 5:
                        currentStep++;
                        displayPage(currentStep);
                        break;

                    case 6:
                        // Page 6 does not advance here; the call-through number is passed to the
                        // alias task.
                        new UserAddAliasListAsyncTask().execute(dm.getCallThroughMobileNumber());
                        break;

                    case 7:
                        if (idapCallForwardPart1WarningToggleBtn.isChecked()){
                            dm.setIdapEnableCallForward("active");
                        }
                        else{
                            // The values "active" and "disactive" are stored exactly as written.
                            dm.setIdapEnableCallForward("disactive");
                        }
                        new UserModifyVoiceManagementAsyncTask().execute();
                        break;

                    case 8:
                        if(dm.getPlatform().equals("metaswitch")) {
                            // On Metaswitch, page 8 redisplays the current step without advancing.
                            displayPage(currentStep);
                        } else {
                            String onecommPassword = oneCommPortalPwdInput.getText().toString().trim();
                            new SetOneCommPortalPasswordAsyncTask().execute(onecommPassword);
                        }
                        break;

                    case 9:
                        int selectedRadioId = voicemailLanguageRbtnGroup.getCheckedRadioButtonId();
                        String selectedLanguage = "";
                        if (selectedRadioId == R.id.setup_vm_lang_option1_rbtn) {
                            selectedLanguage = "English";

                        }
                        else if (selectedRadioId == R.id.setup_vm_lang_option2_rbtn) {
                            selectedLanguage = "Cantonese";

                        }
                        else if (selectedRadioId == R.id.setup_vm_lang_option3_rbtn) {
                            selectedLanguage = "Putonghua";

                        }
                        else {
                            // When no language is chosen, dialog 7022 is shown and the break
                            // leaves the switch without sending a request.
                            showDialog(7022);
                            break;
                        }

                        if (!Constants.release) {
                            Log.d("OneComm", "selectedLanguage " + selectedLanguage);
                        }

                        new ModifyUserLanguageRequestAsyncTask().execute(selectedLanguage);
                        break;

                    case 10:
                        if (ngn3CallForwardPart1WarningToggleBtn.isChecked()) {
                            dm.setIdapEnableCallForward("active");

                        } else {
                            dm.setIdapEnableCallForward("disactive");
                        }

                        new UserModifyVoiceManagementAsyncTask().execute();
                        break;

                    default:
                        break;
                }
            }
        });

        naviBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                currentStep--;
                displayPage(currentStep);
            }
        });

        naviLogout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                performLogout();
            }
        });

        labelOfficeCallBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Image and tag are always changed together, because the Next handler reads the
                // state from the tag.
                if (Integer.parseInt(labelOfficeCallBtn.getTag().toString()) == R.drawable.white_checkbox_select) {
                    labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox);
                    labelOfficeCallBtn.setTag(R.drawable.white_checkbox);

                } else {
                    labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox_select);
                    labelOfficeCallBtn.setTag(R.drawable.white_checkbox_select);
                }
            }
        });
    }

    protected void showCallThroughDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs. It is not cancelable, so it closes only through dismissCallThroughDialog.
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    /**
     * The field is nulled after dismissing, so the next show builds a fresh dialog.
     */
    protected void dismissCallThroughDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    /**
     * Returns false when the get request does not return "0". After a successful get, it returns
     * true when dm holds no line port, since nothing needs deleting. Otherwise it returns true
     * only when the delete returns "0".
     */
    public boolean callAPIDelFMIGateWay(DataManipulate dm){
        String getResult = callAPIgetFMIGatewayRequest(dm);
        String delResult = null;

        if("0".equals(getResult)){
            if(!dm.getFmiLinePort().equals("")){
                delResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            }else{
                if(!Constants.release)
                    Log.d("OneComm","callAPIDelFMIGateWay, linePort number is empty, no need to delete number.");
                return true;
            }

        }else{
            return false;
        }

        if ("0".equals(delResult)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sequence is get, then delete of the stored line port, then add of the new number. With no
     * line port stored, the delete is counted as "0". The add runs even when the get failed. The
     * result is true only when all three codes are "0", and any null code gives false.
     */
    public boolean callAPIFMIGateWay(String callThroughNewNum){
        String getResult = callAPIgetFMIGatewayRequest(dm);
        String delResult = null;
        String addResult = null;

        if(dm.getFmiLinePort() != null && !"".equals(dm.getFmiLinePort())){
            delResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            addResult = callAPIaddFMIGatewayRequest(dm, callThroughNewNum);
        }else {
            delResult = "0";
            addResult = callAPIaddFMIGatewayRequest(dm, callThroughNewNum);
        }

        if(getResult == null || delResult == null || addResult == null){
            if(!Constants.release)
                Log.d("OneComm","FMIGateway result code is null");
            return false;
        }

        if ("0".equals(getResult) && "0".equals(delResult) && "0".equals(addResult)) {
            if(!Constants.release)
                Log.d("OneComm","FMIGateway success");

            return true;

        } else {
            if(!Constants.release)
                Log.d("OneComm","FMIGateway result code is not 0");

            return false;
        }
    }

    /**
     * This shares mCallThroughDialog with showCallThroughDialog, so a dialog opened by either
     * method can be closed by either dismiss method.
     */
    private void showRetrieveLineTypeDialog() {
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    private void dismissRetrieveLineTypeDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    protected void performLogout() {
        needForceLogout = true;

        finish();
    }

    private void performRetrySetupSubService() {
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Works in two steps. It first GETs the current SimultaneousRingPersonal settings and reads
     * the active flag, then PUTs the new settings to the same URL with the same credentials. A
     * null response or a non-200, non-401 GET gives FALSE, and a 401 gives E401. PUT result 1104
     * maps to FALSE, 1105 to E401, and anything else to TRUE.
     */
    public AbstractConstants.XSPStatusEnum modifySimRingNumber(String simRingNumberToBeModified) {

        HttpResponse httpResponse = null;

        String encodedAuthXSP = dm.getEncodedAuthXSP();
        String simultaneousRingPersonalUrl = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

        HttpXSPUtil httpXSPUtil=new HttpXSPUtil("https://api.voice.example", simultaneousRingPersonalUrl, encodedAuthXSP);
        httpResponse = httpXSPUtil.runGetResponse(this.getApplicationContext());

        if (httpResponse != null) {
            String resultXml = null;
            if (httpResponse.getStatusLine().getStatusCode()==200) {
                if (!Constants.release)
                    Log.d("OneComm", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());

                InputStream stream = null;
                try{
                    stream = httpResponse.getEntity().getContent();

                    if (!Constants.release)
                        Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL");

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // do not expand entity references from the server response
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(stream);
                    document.getDocumentElement().normalize();

                    // Only the first active element in the response is read.
                    resultXml = document.getElementsByTagName("active").item(0).getTextContent();

                    if (!Constants.release)
                        Log.d("OneComm", "XML active: " + resultXml);
                }catch (Exception e){
                    if (!Constants.release)
                        Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());

                    // A parse failure or a missing active element ends here with FALSE, and no PUT
                    // is sent.
                    return AbstractConstants.XSPStatusEnum.FALSE;
                }finally {
                    try {
                        if (stream != null)
                            stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure while closing the stream also returns FALSE, even when parsing
                        // succeeded.
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    }
                }

                //next PUT  (modify SimultaneousRingPersonal setting)
                String simRingXmlContent=null;
                // The confirmation flag is lower-cased before it goes into the XML.
                String answerConfirmationRequired = dm.getAnswerConfirmationRequired().toLowerCase();
                // If simultaneous ring is already active it stays active. Otherwise it is switched
                // on only during first-time setup, as the branch below decides.
                if(resultXml.equalsIgnoreCase("TRUE")){
                    simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, simRingNumberToBeModified, answerConfirmationRequired, dm);
                }else{
                    if(dm.getCallThroughMobileNumber().equals("") || (!naviBack.isShown())){
                        // when call through number is empty or navi back is hidden, this is the first time setup page
                        simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, simRingNumberToBeModified, answerConfirmationRequired, dm);
                    }
                    else{
                        // when navi back is shown, it is not the first time setup page
                        simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, simRingNumberToBeModified, answerConfirmationRequired, dm);
                    }
                }

                if (!Constants.release)
                    Log.d("OneComm", "modifySimRingNumber - xml= " + simRingXmlContent);

                int modifySimRingResult=new HttpXSPUtil("https://api.voice.example", simultaneousRingPersonalUrl, encodedAuthXSP, simRingXmlContent).runPut(this);

                if (modifySimRingResult==1104) {
                    return AbstractConstants.XSPStatusEnum.FALSE;

                }else if(modifySimRingResult==1105){
                    return AbstractConstants.XSPStatusEnum.E401;

               }else{
                    return AbstractConstants.XSPStatusEnum.TRUE;
                }

            } else if(httpResponse.getStatusLine().getStatusCode() == 401){
                if (!Constants.release) {
                    Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity()); // Just log it for debug purpose
                }
                return AbstractConstants.XSPStatusEnum.E401;

            }else {
                if (!Constants.release) {
                    Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity()); // Just log it for debug purpose
                }
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        } else {
            if (!Constants.release) {
                Log.d("OneComm", "modifySimRingNumber - HttpResponse is  NULL");
            }
            return AbstractConstants.XSPStatusEnum.FALSE;
        }
    }
}
