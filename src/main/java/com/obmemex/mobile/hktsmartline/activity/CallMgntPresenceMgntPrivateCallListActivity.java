/*
 * Lets the user edit a call whitelist of up to ten phone numbers and send it to the server.
 * onCreate binds ten text fields and ten contact-picker buttons into two lists that share the same
 * row indexes, then fills the fields from the list saved through dm. Each picker button opens
 * ContactActivity with its row index, and onActivityResult writes the chosen number into that row.
 * Confirm runs UpdateSIMRingWhiteListAsyncTask, which validates the rows, checks the profile and
 * sends the list by one of two server paths chosen by dm settings. It then saves the list locally
 * and returns a result code that onPostExecute turns into a dialog through onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance state is shared between the UI thread and the background task: the task reads the
 * EditText rows and writes invalidNumIndex, and onPostExecute then reads it.
 */
public class CallMgntPresenceMgntPrivateCallListActivity extends CustomActivity {

    /**
     * phoneNumN and contactPhoneNumN belong to the same screen row N, and are copied in that order
     * into the two lists below.
     */
    Button confirmBtn = null;
    Button cancelBtn = null;
    EditText phoneNum0 = null;
    ImageButton contactPhoneNum0 = null;
    EditText phoneNum1 = null;
    ImageButton contactPhoneNum1 = null;
    EditText phoneNum2 = null;
    ImageButton contactPhoneNum2 = null;
    EditText phoneNum3 = null;
    ImageButton contactPhoneNum3 = null;
    EditText phoneNum4 = null;
    ImageButton contactPhoneNum4 = null;
    EditText phoneNum5 = null;
    ImageButton contactPhoneNum5 = null;
    EditText phoneNum6 = null;
    ImageButton contactPhoneNum6 = null;
    EditText phoneNum7 = null;
    ImageButton contactPhoneNum7 = null;
    EditText phoneNum8 = null;
    ImageButton contactPhoneNum8 = null;
    EditText phoneNum9 = null;
    ImageButton contactPhoneNum9 = null;

    /**
     * The task returns these codes, and showDialog also uses them as dialog ids. The ones used as
     * case labels in onCreateDialog must differ from each other and from XSP_UNAUTHORIZED_FAIL, or
     * the switch will not compile.
     */
    private final int NO_INTERNET_CONNECTION = 5001;
    private final int INVALID_NUMBER = 5002;
    private final int EMPTY_LIST = 5003;
    private final int UPDATE_WHITELIST_FAIL = 5004;
    private final int UPDATE_WHITELIST_SUCCESS = 5005;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5006;
    private final int ACCOUNT_INVALID_PASSWORD = 5007;

    /**
     * Request code for the contact picker; onActivityResult only acts on results that carry this
     * code together with RESULT_OK.
     */
    private final int PRES_MGNT_ALERT_INTENT = 2001;
    /**
     * Returned when an XSP step reports E401 or runPut gives 1105; the user sees
     * HttpStatusCodeHandler's alert rather than a dialog built here.
     */
    private final int XSP_UNAUTHORIZED_FAIL = 2002;
    /**
     * Progress dialog that stays up while the task runs; null when none is showing.
     */
    private ProgressDialog mUpdateWhiteListDialog;

    /**
     * Row of the first rejected number, set in doInBackground and read by onPostExecute; -1 means
     * none, and it is reset once the invalid-row dialog is built.
     */
    private int invalidNumIndex = -1;
    DataManipulate dm = null;
    /**
     * Last list read from dm with brackets and spaces removed, for example "123,NA,456".
     */
    String savedWhiteList = "";
    /**
     * Index i in both lists is screen row i; validation, restore and the contact result all find
     * rows through these indexes.
     */
    List<EditText> phoneNumEditTextArr = null;
    List<ImageButton> phoneNumContactBtnArr = null;

    public final String FGNAME_OUT_OF_TOWN = "3";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Order matters: setupID must find the views before the lists are built from them, and
        // setupOnclickListener loops over the button list, so setupImageBtnArr has to run before
        // it. dm is created before displayStatus, which reads the saved list from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_mgnt_presence_mgnt_private_vip_calllist);

        // Keeps the keyboard hidden when the screen opens, even though the screen is full of text
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setupID();
        setupEditTextArr();
        setupImageBtnArr();
        setupOnclickListener();

        dm = new DataManipulate(this);
        displayStatus();
    }

    /**
     * Field suffix N maps to layout id suffix N+1; for example, phoneNum0 is bound to the
     * ..._num01 views.
     */
    private void setupID(){
        confirmBtn = (Button) findViewById(R.id.private_calllist_ok);
        cancelBtn = (Button) findViewById(R.id.private_calllist_cancel);
        phoneNum0 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num01);
        contactPhoneNum0 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num01);
        phoneNum1 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num02);
        contactPhoneNum1 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num02);
        phoneNum2 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num03);
        contactPhoneNum2 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num03);
        phoneNum3 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num04);
        contactPhoneNum3 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num04);
        phoneNum4 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num05);
        contactPhoneNum4 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num05);
        phoneNum5 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num06);
        contactPhoneNum5 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num06);
        phoneNum6 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num07);
        contactPhoneNum6 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num07);
        phoneNum7 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num08);
        contactPhoneNum7 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num08);
        phoneNum8 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num09);
        contactPhoneNum8 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num09);
        phoneNum9 = (EditText) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num10);
        contactPhoneNum9 = (ImageButton) CallMgntPresenceMgntPrivateCallListActivity.this
                .findViewById(R.id.btn_call_mgnt_presence_mgnt_private_vip_calllist_num10);
    }

    /**
     * Builds a new list each time, so a repeat call replaces the old list rather than adding a
     * second set of ten. It must run after setupID, because it adds whatever view references the
     * fields hold at that moment.
     */
    private void setupEditTextArr(){
        if(phoneNumEditTextArr!= null){
            phoneNumEditTextArr.clear();
            phoneNumEditTextArr = null;
        }
        phoneNumEditTextArr = new ArrayList<EditText>();
        phoneNumEditTextArr.add(phoneNum0);
        phoneNumEditTextArr.add(phoneNum1);
        phoneNumEditTextArr.add(phoneNum2);
        phoneNumEditTextArr.add(phoneNum3);
        phoneNumEditTextArr.add(phoneNum4);
        phoneNumEditTextArr.add(phoneNum5);
        phoneNumEditTextArr.add(phoneNum6);
        phoneNumEditTextArr.add(phoneNum7);
        phoneNumEditTextArr.add(phoneNum8);
        phoneNumEditTextArr.add(phoneNum9);
    }

    /**
     * Same rule as setupEditTextArr: a new list each call, filled from the fields set by setupID,
     * in row order 0 to 9.
     */
    private void setupImageBtnArr(){
        if(phoneNumContactBtnArr != null){
            phoneNumContactBtnArr.clear();
            phoneNumContactBtnArr = null;
        }
        phoneNumContactBtnArr = new ArrayList<ImageButton>();
        phoneNumContactBtnArr.add(contactPhoneNum0);
        phoneNumContactBtnArr.add(contactPhoneNum1);
        phoneNumContactBtnArr.add(contactPhoneNum2);
        phoneNumContactBtnArr.add(contactPhoneNum3);
        phoneNumContactBtnArr.add(contactPhoneNum4);
        phoneNumContactBtnArr.add(contactPhoneNum5);
        phoneNumContactBtnArr.add(contactPhoneNum6);
        phoneNumContactBtnArr.add(contactPhoneNum7);
        phoneNumContactBtnArr.add(contactPhoneNum8);
        phoneNumContactBtnArr.add(contactPhoneNum9);
    }

    private void setupOnclickListener(){
        confirmBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // hideSoftInputFromWindow needs a window token, and every view in this window
                // shares the same one, so phoneNum0 works whichever field has focus.
                closeSoftKeyboard(phoneNum0);
                // Every tap starts a new task; the screen is not updated until that task's
                // onPostExecute.
                new UpdateSIMRingWhiteListAsyncTask().execute();
            }
        });

        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Each button captures its own row index as a string; for example, the fourth button sends
        // "3". onActivityResult takes the row to fill from the
        // CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE extra of the result.
        for (int i = 0; i < phoneNumContactBtnArr.size(); i++) {
            final String contactBtnIndex = String.valueOf(i);
            phoneNumContactBtnArr.get(i).setOnClickListener(
                    new Button.OnClickListener() {
                        public void onClick(View v) {
                            closeSoftKeyboard(phoneNum0);
                            // go Address Book
                            Intent goContactIntnet = new Intent(
                                    CallMgntPresenceMgntPrivateCallListActivity.this,
                                    ContactActivity.class);
                            goContactIntnet.putExtra("SELECT",
                                    "CALL_MGNT_PRES_MGNT");
                            goContactIntnet.putExtra("CF_MODE",
                                    contactBtnIndex);
                            startActivityForResult(goContactIntnet,
                                    PRES_MGNT_ALERT_INTENT);

                        }
                    });

        }
    }

    /**
     * Restores the rows from the stored list, which is in the List.toString() form written by
     * doInBackground. Example: "[123, NA, 456, NA, ...]" becomes "123,NA,456,NA,..." after
     * stripping, so row 0 gets 123, row 1 is cleared and row 2 gets 456.
     */
    private void displayStatus() {
        
        savedWhiteList = dm.getVipCallWhitelist();
        savedWhiteList = savedWhiteList.replace("[", "");
        savedWhiteList = savedWhiteList.replace("]", "");
        savedWhiteList = savedWhiteList.replace(" ", "");
        if(!Constants.release) Log.d("OneComm","Saved VIP Call List: " + savedWhiteList);
        
        // A value with no comma, including an empty one, leaves every row untouched. Lists saved
        // by this activity are padded to ten entries, so they always contain commas.
        if(!savedWhiteList.contains(",")){
            return;

        }
        String[] list = savedWhiteList.split(",");
        
        for(int i=0;i<list.length;i++) {
            
            // NA marks an unused slot, so it turns back into an empty row.
            if(!list[i].equals("NA"))
                phoneNumEditTextArr.get(i).setText(list[i]);
            else
                phoneNumEditTextArr.get(i).setText("");

        }

    }
    
    /**
     * Creates a new progress dialog only when none is on screen, so a second call while one is
     * visible reuses it instead of stacking another.
     */
    private void showUpdateWhiteListDialog() {
        if (mUpdateWhiteListDialog == null
                || (mUpdateWhiteListDialog != null && !mUpdateWhiteListDialog
                        .isShowing())) {
            mUpdateWhiteListDialog = ProgressDialog
                    .show(CallMgntPresenceMgntPrivateCallListActivity.this,
                            getString(R.string.call_mgnt_presence_mgnt_detail_private_setting),
                            getString(R.string.call_mgnt_presence_mgnt_private_whitelist_dialog));
        }
    }

    /**
     * Clears the reference after dismissing, so the next show call builds a new dialog.
     */
    private void dismissUpdateWhiteListDialog() {
        if (mUpdateWhiteListDialog != null && mUpdateWhiteListDialog.isShowing()) {
            mUpdateWhiteListDialog.dismiss();
            mUpdateWhiteListDialog = null;
        }
    }

    /**
     * Sends all ten slots in one call, so the list must hold at least ten entries; doInBackground
     * pads unused slots with NA before calling. Returns true only when the result code is exactly
     * "0"; a null code or any other value counts as failure.
     */
    private boolean callAPIUpdateWhiteList(List<String> validPhoneNumList) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bduser = dm.getBwUsername();
        String devicePin = dm.getDevicePin();
        CommonXmlResult simRingPersonalModifyCriteriaResult = PlatformAPI.simRingPersonalModifyWhiteListSmartLine(pid, uid,
                pwd, bduser, validPhoneNumList.get(0),
                validPhoneNumList.get(1), validPhoneNumList.get(2),
                validPhoneNumList.get(3), validPhoneNumList.get(4),
                validPhoneNumList.get(5), validPhoneNumList.get(6),
                validPhoneNumList.get(7), validPhoneNumList.get(8),
                validPhoneNumList.get(9), devicePin);

        String simRingPersonalModifyCriteriaResultCode = simRingPersonalModifyCriteriaResult.getResultCode();
        if(!Constants.release) Log.d("OneComm","UpdateWhiteList Result Code: " + simRingPersonalModifyCriteriaResultCode);

        if (simRingPersonalModifyCriteriaResultCode != null
                && simRingPersonalModifyCriteriaResultCode.equals("0")) {
            if(!Constants.release) Log.d("OneComm","UpdateWhiteList return true" + simRingPersonalModifyCriteriaResult.getMessage());
            return true;

        } else {
            if(!Constants.release) Log.d("OneComm","UpdateWhiteList return false: " + simRingPersonalModifyCriteriaResult.getMessage());
            return false;

        }
    }

    /**
     * Removes the whole list on the server; doInBackground calls this when every row is blank. It
     * uses the same success rule: result code "0".
     */
    private boolean callAPIDeleteWhiteList() {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bduser = dm.getBwUsername();
        String devicePin = dm.getDevicePin();
        CommonXmlResult deleteWhiteListResult = PlatformAPI.simRingPersonalDeleteCriteria(pid, uid,
                pwd, bduser, devicePin);

        String deleteWhiteListResultCode = deleteWhiteListResult.getResultCode();
        if(!Constants.release) Log.d("OneComm","deleteWhiteListResult Result Code: " + deleteWhiteListResultCode);

        if (deleteWhiteListResultCode != null
                && deleteWhiteListResultCode.equals("0")) {
            if(!Constants.release) Log.d("OneComm","deleteWhiteListResult return true" + deleteWhiteListResult.getMessage());
            return true;

        } else {
            if(!Constants.release) Log.d("OneComm","deleteWhiteListResult return false: " + deleteWhiteListResult.getMessage());
            return false;
        }
    }

    /**
     * Turns the criteria on or off with the literal strings "active" or "disactive"; any value
     * other than true sends "disactive".
     */
    private boolean callAPISimRingPersonalModifyCriteria(boolean isEnable) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bduser = dm.getBwUsername();
        String enableString = "disactive";
        String devicePin = dm.getDevicePin();
        if (isEnable) {
            enableString = "active";
        }
        CommonXmlResult simRingPersonalModifyCriteriaResult = PlatformAPI
                .simRingPersonalModifyCriteriaSmartLine(pid, uid, pwd, bduser, enableString, devicePin);

        String simRingPersonalModifyCriteriaResultCode = simRingPersonalModifyCriteriaResult
                .getResultCode();
        if(!Constants.release) Log.d("OneComm","simRingPersonalModifyCriteriaResult Result Code: "
                + simRingPersonalModifyCriteriaResultCode);
        if (simRingPersonalModifyCriteriaResultCode != null
                && simRingPersonalModifyCriteriaResultCode
                        .equals("0")) {
            if(!Constants.release) Log.d("OneComm","simRingPersonalModifyCriteriaResult return true: " +
                    simRingPersonalModifyCriteriaResult.getMessage());
            return true;
        } else {
            if(!Constants.release) Log.d("OneComm","simRingPersonalModifyCriteriaResult return false: " +
                    simRingPersonalModifyCriteriaResult.getMessage());
            return false;
        }
    }

    /**
     * Rows are shown to the user counting from 1, so index 3 is reported as row 4. The OK button
     * moves focus back to that row.
     */
    private void showInvalidRowDialog(final int invalidNumIndex) {
        String invalidRow = String.format(
                getString(R.string.call_mgnt_presence_mgnt_private_whitelist_invalid_number),
                String.valueOf(invalidNumIndex + 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(invalidRow);
        builder.setPositiveButton(R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        phoneNumEditTextArr.get(invalidNumIndex)
                                .requestFocus();
                    }
                });
        builder.create().show();
        // The field is reset here, but the OK listener uses the final parameter, so the reset does
        // not change which row gets focus; this. is needed because the parameter hides the field.
        this.invalidNumIndex = -1;
    }

    /**
     * Hides the keyboard before the task starts or the contact picker opens.
     */
    private void closeSoftKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) CallMgntPresenceMgntPrivateCallListActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    /**
     * Only a RESULT_OK from the contact picker changes anything. Other request codes, a cancelled
     * pick and a null intent all return without touching the rows.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(!Constants.release) Log.d("OneComm","onActivityResult in VIP Call - requestCode=" + requestCode + " resultCode:"
                + resultCode);

        // call address Book
        if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {

            if (intent == null) {
                return;
            }
            String selectNumber = intent.getStringExtra("CONTACT_RESULT_NUMBER");
            String arrayPosition = intent.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
            
            if(!Constants.release) Log.d("OneComm","result data String = " + selectNumber);
            if(!Constants.release) Log.d("OneComm","result row String = " + arrayPosition);
            // The row index arrives as a decimal string; for example, "3" puts the picked number
            // into phoneNum3.
            phoneNumEditTextArr.get(Integer.parseInt(arrayPosition)).setText(
                    selectNumber);

        } else {
            return;
        }
    }
    
    /**
     * Runs the whole save off the UI thread and reports one of the result constants. onPreExecute
     * and onPostExecute run on the UI thread and show and dismiss the progress dialog around the
     * work.
     */
    private class UpdateSIMRingWhiteListAsyncTask extends AsyncTask<Object,Void,Integer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUpdateWhiteListDialog();
        }

        @Override
        protected Integer doInBackground(Object... params)
        {
            if(!Constants.release) Log.d("OneComm","Check Connection");
            // Checked first, so no validation or network call runs without a data connection.
            if(!AppUtil.hasDataConnection(CallMgntPresenceMgntPrivateCallListActivity.this)){
                return NO_INTERNET_CONNECTION;
            }

            List<String> validPhoneNumList = new ArrayList<String>();
            String phoneNum;
            boolean whiteListIsEmpty = true;
            
            // Each row is cleaned by removing spaces and hyphens, blank rows are skipped, and
            // numbers that pass are packed to the front in row order. Example: rows 0 blank, 1
            // "2345-6789" and 2 "98 76" give ["23456789", "9876"] if both pass
            // checkDestinationIsNumber. The first row that fails stops the task and its index is
            // stored in invalidNumIndex.
            for(int i=0;i<phoneNumEditTextArr.size();i++){
                phoneNum = phoneNumEditTextArr.get(i).getText().toString().replace(" ", "").replace("-", "");
                if(!Constants.release) Log.d("OneComm","Index " + i + ", Input: " + phoneNum);
                if (!phoneNum.equals("")) {
                    if (DialPadActivity.checkDestinationIsNumber(phoneNum)) {
                        validPhoneNumList.add(phoneNum);
                        
                    } else {
                        invalidNumIndex = i;
                        if(!Constants.release) Log.d("OneComm","invalidNumIndex " + i);
                        return INVALID_NUMBER;
                        
                    }
                }
            }
            // whiteListIsEmpty later chooses between update and delete, and sets the enable flags
            // sent to the server.
            if(validPhoneNumList.size() == 0) {
                whiteListIsEmpty = true;
                
            } else {
                whiteListIsEmpty = false;
            }
            
            // retrieve profile to check user active
            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                    CallMgntPresenceMgntPrivateCallListActivity.this,
                    dm.getPID(),
                    dm.getUID(),
                    dm.getPwd(),
                    dm.getDevicePin());
            
            if(!Constants.release && userProfile != null) Log.d("OneComm","UpdateSIMRingWhiteListAsyncTask - retrvProfile ResultCode:" + 
                    userProfile.getResultCode() + userProfile.getMessage());
            // Result code "0" refreshes the stored statuses. Code 1008 with "Matched" in the
            // message, or 1016 with "devicePIN", stops the task with the matching account error,
            // and a null profile stops it with a failure. Any other non-null result falls through,
            // and the update goes on without refreshing the statuses.
            if (userProfile != null && "0".equals(userProfile.getResultCode())){
                if(!Constants.release) Log.d("OneComm","UpdateSIMRingWhiteListAsyncTask - Retrieve profile Succeed");
                dm.setStatus(userProfile.getStatus());
                dm.setIddStatus(userProfile.getIddStatus());
                dm.setIdapEnableCallForward(userProfile.getIdapStatus());
                
            } else if (userProfile != null && "1008".equals(userProfile.getResultCode()) &&
                    userProfile.getMessage().contains("Matched") ){
                return ACCOUNT_INVALID_PASSWORD;
                
            } else if (userProfile != null && "1016".equals(userProfile.getResultCode()) &&
                    userProfile.getMessage().contains("devicePIN") ){
                return ACCOUNT_INVALID_DEVICE_PIN;
                
            } else if (userProfile == null){
                return UPDATE_WHITELIST_FAIL;
            }
            
            
            // Pads the list with NA to one entry per row; for example, two numbers become those
            // two plus eight NA. callAPIUpdateWhiteList reads every slot up to index 9, and
            // displayStatus turns NA back into blank rows.
            for(int i = validPhoneNumList.size();i< phoneNumEditTextArr.size();i++){
                validPhoneNumList.add("NA");
            }
            if(!Constants.release) Log.d("OneComm","ValidNumList=" +  validPhoneNumList.toString() + whiteListIsEmpty);
            String result = null;
            // Chooses between two server paths: the HttpXSPUtil calls when recording is exactly
            // "TRUE" or the other dm flag is "TRUE" in any case, and otherwise PlatformAPI calls
            // followed by an XSP PUT. On the first path nothing is sent unless the selected mode
            // is MODE_PRIVATE, yet the list is still saved locally below.
            if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                if(!Constants.release) Log.d("OneComm","SelectedMode: " + dm.getSelectedPresMgntMode());
                if(dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")){
                    // The list is converted from its toString form, NA padding included, by a
                    // helper in CallMgntPresenceMgntActivity.
                    ArrayList <String> vipListArrayListForBroadworksAnywhereInside = CallMgntPresenceMgntActivity
                            .getVIPListArrayListForBroadworksAnywhereInside(validPhoneNumList.toString());
                    if(!Constants.release) Log.d("OneComm","Modify VIP List with Criteria is \"Specified Only\"");
                    // The current server list is deleted before the new one is written. A FALSE
                    // result ends with a failure and E401 with the unauthorized code; only this
                    // call checks E401, while the modify and toggle steps below check FALSE only.
                    AbstractConstants.XSPStatusEnum result2nd3rd = HttpXSPUtil.broadworksAnywhereDeleteVIPList(
                            CallMgntPresenceMgntPrivateCallListActivity.this,
                            dm.getlastUseSimRingNumber());
                
                    if(result2nd3rd.equals(AbstractConstants.XSPStatusEnum.FALSE))
                        return UPDATE_WHITELIST_FAIL;
                    else if(result2nd3rd.equals(AbstractConstants.XSPStatusEnum.E401)){
                        return XSP_UNAUTHORIZED_FAIL;
                    }
                    result2nd3rd = HttpXSPUtil.broadworksAnywhereModifyVIPList(
                            CallMgntPresenceMgntPrivateCallListActivity.this,
                            dm.getlastUseSimRingNumber(), 
                            true,
                            vipListArrayListForBroadworksAnywhereInside);
                    if(result2nd3rd.equals(AbstractConstants.XSPStatusEnum.FALSE))
                        return UPDATE_WHITELIST_FAIL;
                    
                    if(!Constants.release) Log.d("OneComm","Enable Broadworks Anywhere");
                    // The toggle is switched off when the converted list is empty and on
                    // otherwise.
                    boolean enable = true;
                    if(vipListArrayListForBroadworksAnywhereInside.size() == 0){
                        enable = false;
                    }
                    result2nd3rd = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntPrivateCallListActivity.this,
                            enable, dm.getlastUseSimRingNumber());
                    if(result2nd3rd.equals(AbstractConstants.XSPStatusEnum.FALSE))
                        return UPDATE_WHITELIST_FAIL;
                
                }
            }else{
                // update white list
                if (!whiteListIsEmpty) {
                    // A non-empty list replaces the server list and an empty one deletes it; the
                    // outcome is kept as the string "true" or "false".
                    result = String.valueOf(callAPIUpdateWhiteList(validPhoneNumList));
                    
                } else {
                    // delete white list
                    result = String.valueOf(callAPIDeleteWhiteList());
                    
                }
                if (result != null && result.equals("true")) {

                    if(!Constants.release) Log.d("OneComm","SelectedMode: " + dm.getSelectedPresMgntMode());
                    // Outside MODE_PRIVATE, a successful update or delete skips the criteria and
                    // XSP steps.
                    if(dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")){
                        
                        boolean isEnable = true;
                        if (whiteListIsEmpty) {
                            // no VIP numbers left, so the criteria is disabled
                            isEnable = false;
                        }

                        // The criteria are enabled only when at least one number was given.
                        result = String.valueOf(callAPISimRingPersonalModifyCriteria(isEnable));
                        if (result == null || !result.equals("true")) {
                            return UPDATE_WHITELIST_FAIL;
                        } else {

                            // XSP Setting - White list
                            String last9DigitPhoneNum =  dm.getlastUseSimRingNumber();
                            // The XSP PUT writes setting XML from setupHttpSimRingXML, enabled for
                            // a non-empty list and disabled for an empty one. It goes to the
                            // SimultaneousRingPersonal path of the user named by
                            // dm.getXSIUserName(), with dm.getEncodedAuthXSP() as the credential.
                            String httpPath = "/com.broadsoft.xsi-actions/v2.0/user/"
                                    + dm.getXSIUserName()
                                    + "/services/SimultaneousRingPersonal";
                            String credential = dm.getEncodedAuthXSP();
                            String isConfirmationRequired = dm.getAnswerConfirmationRequired();
                            String xmlBody = "";
                            if (whiteListIsEmpty) {
                                isEnable = false;
                                xmlBody = CallMgntPresenceMgntActivity.setupHttpSimRingXML(isEnable,last9DigitPhoneNum,isConfirmationRequired,dm);
                            }else{
                                xmlBody = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true,last9DigitPhoneNum,isConfirmationRequired,dm);
                            }
                            
                            HttpXSPUtil httpUrlConnUtil = new HttpXSPUtil(
                                    "https://xsp.telecom.example", httpPath, credential,
                                    xmlBody);
                            int xmlStatus = httpUrlConnUtil.runPut(getApplicationContext());

                            // runPut status 1104 maps to a general failure and 1105 to the
                            // unauthorized code; any other status is treated as success and the
                            // flow goes on.
                            if (xmlStatus == 1104) {
                                return UPDATE_WHITELIST_FAIL;

                            } else if (xmlStatus == 1105) {
                                return XSP_UNAUTHORIZED_FAIL;
                            }

                        }

                    }
                    
                } else {
                    // fail to update white list
                    return UPDATE_WHITELIST_FAIL;
                }
            }
            // Saved locally only after the server steps pass, in the form [a, b, NA, ...] that
            // displayStatus reads back. The push step below runs afterwards, so a failure there
            // still leaves this list stored.
            dm.setVipCallWhitelist(validPhoneNumList.toString());
            if(!Constants.release) Log.d("OneComm","Valid Num List" + validPhoneNumList.toString());
            
            // Single To Multi Device Enable
            if(Constants.debugMultiDevicesLabel){
                // Runs only when Constants.debugMultiDevicesLabel is set. An empty push token
                // skips registration without failing the save.
                String regId = MyInstanceIDListenerService.getToken();
                if(!Constants.release) Log.d("OneComm","Register/DeRegister Broadsoft Push Notification");
                if(regId.equals("")){
                    if(!Constants.release) Log.d("OneComm","regId is empty");
                    
                }else{
                    // The mobile number lookup must return "0" before the notification
                    // registration runs; any other result, including null, ends with a failure.
                    // Registration FALSE maps to a failure and E401 to the unauthorized code, as
                    // in the other XSP steps.
                    String result2nd3rd = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntPrivateCallListActivity.this,dm, 
                            "CallMgntPresenceMgntPrivateCallListActivity");
                    if(!Constants.release) Log.d("OneComm","getMobileNumberResult: " + result2nd3rd);
                    if(result2nd3rd != null && result2nd3rd.equals("0")){
                        AbstractConstants.XSPStatusEnum result2nd3rd2 = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(
                                CallMgntPresenceMgntPrivateCallListActivity.this, dm, regId, null);
                        if(result2nd3rd2.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                            return UPDATE_WHITELIST_FAIL;
            
                        } else if(result2nd3rd2.equals(AbstractConstants.XSPStatusEnum.E401)){
                            return XSP_UNAUTHORIZED_FAIL;
            
                        }
                        
                    }else {
                        if(!Constants.release) Log.d("OneComm","Get mobile number failed.");
                        return UPDATE_WHITELIST_FAIL;
                        
                    }
                }
                
            }
            
            return UPDATE_WHITELIST_SUCCESS;
        }
        
        /**
         * Dismisses the progress dialog first, then maps the code to feedback. INVALID_NUMBER
         * opens the row dialog and every other code goes through showDialog. On success the rows
         * are also reloaded from the saved list, so packed numbers move up; for example, a single
         * number typed in the third field reappears in the first and the rest turn blank.
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            dismissUpdateWhiteListDialog();
            
            if (result.equals(NO_INTERNET_CONNECTION)) {
                if(!Constants.release) Log.d("OneComm","NO_INTERNET_CONNECTION");
                showDialog(NO_INTERNET_CONNECTION);

            } else if (result.equals(INVALID_NUMBER)) {
                showInvalidRowDialog(invalidNumIndex);

            } else if (result.equals(EMPTY_LIST)) {
                showDialog(EMPTY_LIST);

            }else if (result.equals(XSP_UNAUTHORIZED_FAIL)) {
                showDialog(XSP_UNAUTHORIZED_FAIL);

            } else if (result.equals(UPDATE_WHITELIST_FAIL)) {
                showDialog(UPDATE_WHITELIST_FAIL);

            } else if (result.equals(UPDATE_WHITELIST_SUCCESS)) {
                showDialog(UPDATE_WHITELIST_SUCCESS);
                displayStatus();
                
            }else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
                showDialog(ACCOUNT_INVALID_PASSWORD);
                
            }else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
                
            }
            
        }
    }
    
    /**
     * showDialog calls this once per id and keeps the returned dialog for later calls with that
     * id; each id maps to a fixed message with one OK button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // No dialog is returned for this id; HttpStatusCodeHandler shows its own alert, and
            // because nothing is kept, the next showDialog with this id asks here again.
            case XSP_UNAUTHORIZED_FAIL:
                if(!Constants.release) Log.d("OneComm","XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
                HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
                httpStatusCodeHandler.showUnauthorizedAlert();
                break;

            case NO_INTERNET_CONNECTION:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.call_mgnt_presence_mgnt_private_whitelist_no_internet)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;

            // The fail and success messages cannot be cancelled, so only OK closes them.
            case UPDATE_WHITELIST_FAIL:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.call_mgnt_presence_mgnt_private_whitelist_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;

            case UPDATE_WHITELIST_SUCCESS:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.call_mgnt_presence_mgnt_private_whitelist_success)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;

            case EMPTY_LIST:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.call_mgnt_presence_mgnt_private_whitelist_empty_list)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case ACCOUNT_INVALID_PASSWORD:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.account_auth_fail_pwd)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case ACCOUNT_INVALID_DEVICE_PIN:
                dialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.account_auth_fail_dpin)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            // Unknown ids return null, so showDialog shows nothing for them.
            default:
                break;
        }

        return dialog;
    }
}
