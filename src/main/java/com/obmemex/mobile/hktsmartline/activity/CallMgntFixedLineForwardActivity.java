/*
 * Shows and changes three call forwarding settings of a fixed line, each of which can forward
 * either to a typed number or to voicemail. On creation the activity runs
 * QueryLineFeatureAsyncTask, which checks the data connection and account status, fetches the
 * line's feature list and stores each flag and forwarding number in the shared DataManipulate
 * object. displayStatus reads those stored strings to enable rows and set their status text.
 * Tapping a row opens showAlert, whose buttons start CallForwardAsyncTask with a SelectAction and
 * a destination; the destination strings "Voicemail" and "NA" stand for voicemail forwarding and
 * for deactivation. That task repeats the account check, calls activate or deactivate through
 * PlatformAPI, writes the new state back into DataManipulate and redraws the rows, while problems
 * are reported through onCreateDialog ids, several of which close the activity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMgntFixedLineForwardActivity extends CustomActivity
{

    /**
     * Request code for the contact picker started from showAlert; onActivityResult only reacts to
     * results carrying this code.
     */
    private final int CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT = 2001;

    /**
     * These codes are both the return values of the tasks' doInBackground and the ids passed to
     * showDialog, and they share one switch in onCreateDialog, so every value in this class must
     * stay distinct.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    @SuppressWarnings("unused")
	private final int NOT_ALLOW_3G_DATA = 2003;
    /**
     * Outcomes of CallForwardAsyncTask; INVALID_NUMBER is returned before any network work is
     * done.
     */
    private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER = 2004;
    private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL = 2005;
    private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS = 2006;

    /**
     * Outcomes of the feature list query in QueryLineFeatureAsyncTask.
     */
    private final int LINE_FEATURE_QUERY_FAIL = 4001;
    private final int LINE_FEATURE_QUERY_SUCCESS= 4002;

    /**
     * Feature names sent to PlatformAPI. The CFA, CFB and CFNR constants carry the strings "CFU",
     * "CFBL" and "CFNR", and the V-prefixed ones are what CallForwardAsyncTask picks when the
     * destination is voicemail.
     */
    private final String CF_FEATURE_CFA = "CFU";
    private final String CF_FEATURE_CFB = "CFBL";
    private final String CF_FEATURE_CFNR = "CFNR";
    private final String CF_FEATURE_VCFA = "VCFU";
    private final String CF_FEATURE_VCFB = "VCFBL";
    private final String CF_FEATURE_VCFNR = "VCFNR";
    private final String CF_FEATURE_PARAM_VM = "VM";
    /**
     * CallForwardAsyncTask compares its chosen action with CF_ACTION_ACTIVE to pick the activate
     * call; any other action value goes to the deactivate call.
     */
    private final String CF_ACTION_ACTIVE = "ACTIVE";
    private final String CF_ACTION_DEACTIVE = "DEACTIVATE";

    /**
     * Progress dialog shared by both tasks; it is null whenever no dialog from this class is
     * showing, which showCallForwardDialog relies on.
     */
    private ProgressDialog mCallForwardDialog;

    /**
     * Each forwarding row is a clickable layout plus a header and a status text; the
     * enable*Setting methods switch clickability and recolour both texts together.
     */
    LinearLayout llFixLineFwdCfa = null;
    TextView llFixLineFwdCfaHeader = null;
    TextView llFixLineFwdCfaStatus = null;

    LinearLayout llFixLineFwdCfb = null;
    TextView llFixLineFwdCfbStatus = null;
    TextView llFixLineFwdCfbHeader = null;

    LinearLayout llFixLineFwdCfnr = null;
    TextView llFixLineFwdCfnrStatus = null;
    TextView llFixLineFwdCfnrHeader = null;

    /**
     * Holds the login credentials and the cached feature flags; displayStatus, showAlert and both
     * tasks all read and write the same instance, which onCreate creates before anything uses it.
     */
    DataManipulate dm = null;

    /**
     * Results of the account pre-check that both tasks run before touching line features; each
     * maps to a dialog in onCreateDialog.
     */
    private final int ACCOUNT_SUSPENDED = 3001;
    private final int ACCOUNT_TOS = 3002;
    private final int ACCOUNT_TERMINATED = 3003;
    private final int ACCOUNT_IDD_TIDD = 3004; /* Reserved, IDD/TIDD activated for this line */
    private final int ACCOUNT_NOT_CHECK = 3005; /* Account status could not be checked */
    private final int ACCOUNT_INVALID_DEVICE_PIN = 3006;
    private final int ACCOUNT_INVALID_PASSWORD = 3007;
    public final String FGNAME_OUT_OF_TOWN ="3";
    public static String result;

    /**
     * The first three values are the modes of the three rows; the V values are produced only by
     * the Disable button when the voicemail radio is checked. showAlert turns strings into values
     * with valueOf, so the strings "CF_CFA", "CF_CFB" and "CF_CFNR" used below must match these
     * names exactly.
     */
    private enum SelectAction {
        CF_CFA, CF_CFB, CF_CFNR, CF_VCFA, CF_VCFB, CF_VCFNR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_mgnt_fixed_line_forward);

        // Must exist before the query task starts and before onResume calls displayStatus, since
        // both read from it.
        dm = new DataManipulate(this);

        llFixLineFwdCfaHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa);
        llFixLineFwdCfaStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa_status);
        llFixLineFwdCfa = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa);
        // An empty preNumber makes showAlert prefill the input from the stored forwarding number
        // instead.
        llFixLineFwdCfa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAlert("CF_CFA", "");
            }
        });

        llFixLineFwdCfbHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb);
        llFixLineFwdCfbStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_status);
        llFixLineFwdCfb = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb);
        llFixLineFwdCfb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAlert("CF_CFB", "");
            }
        });

        llFixLineFwdCfnrHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr);
        llFixLineFwdCfnrStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr_status);
        llFixLineFwdCfnr = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfnr);
        llFixLineFwdCfnr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAlert("CF_CFNR", "");
            }
        });

        // Started after all row views are bound, because its onPostExecute calls displayStatus,
        // which touches them.
        new QueryLineFeatureAsyncTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one before the query task returns, so the rows
        // first show whatever values dm already holds and are redrawn when the query succeeds.
        displayStatus();
    }

    /**
     * A disabled row stops reacting to taps and draws both texts in dark grey; an enabled row
     * restores its lighter text colours.
     */
    private void enableCfaSetting(boolean isEnable) {
        if (isEnable) {
            llFixLineFwdCfa.setClickable(true);
            llFixLineFwdCfaStatus.setTextColor(Color.parseColor("#BEBEBE"));
            llFixLineFwdCfaHeader.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            llFixLineFwdCfa.setClickable(false);
            llFixLineFwdCfaStatus.setTextColor(Color.DKGRAY);
            llFixLineFwdCfaHeader.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Same switching as enableCfaSetting, applied to the busy-line row.
     */
    private void enableCfbSetting(boolean isEnable) {
        if (isEnable) {
            llFixLineFwdCfb.setClickable(true);
            llFixLineFwdCfbStatus.setTextColor(Color.parseColor("#BEBEBE"));
            llFixLineFwdCfbHeader.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            llFixLineFwdCfb.setClickable(false);
            llFixLineFwdCfbStatus.setTextColor(Color.DKGRAY);
            llFixLineFwdCfbHeader.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Same switching as enableCfaSetting, applied to the no-reply row.
     */
    private void enableCfnrSetting(boolean isEnable) {
        if (isEnable) {
            llFixLineFwdCfnr.setClickable(true);
            llFixLineFwdCfnrStatus.setTextColor(Color.parseColor("#BEBEBE"));
            llFixLineFwdCfnrHeader.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            llFixLineFwdCfnr.setClickable(false);
            llFixLineFwdCfnrStatus.setTextColor(Color.DKGRAY);
            llFixLineFwdCfnrHeader.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Rebuilds all three rows from the strings cached in dm. Each action flag is "TRUE", "FALSE"
     * or "NA" (not available), and each number is a digit string, "Voicemail" or empty, as written
     * by callAPIQueryLineFeatureList or CallForwardAsyncTask.
     */
    private void displayStatus() {

        String featMgntCfCfaAction = dm.getFeatMgntCfCfaAction();
        String featMgntCfCfbAction = dm.getFeatMgntCfCfbAction();
        String featMgntCfCfnrAction = dm.getFeatMgntCfCfnrAction();
        String featMgntCfCcfaAction = dm.getFeatMgntCfCcfaAction();
        String featMgntCfCcfbAction = dm.getFeatMgntCfCcfbAction();
        String featMgntCfCcfnrAction = dm.getFeatMgntCfCcfnrAction();
        String featMgntCfCfa = dm.getFeatMgntCfCfa();
        String featMgntCfCfb = dm.getFeatMgntCfCfb();
        String featMgntCfCfnr = dm.getFeatMgntCfCfnr();
        String featMgntCfVcfaAction = dm.getFeatMgntCfVcfaAction();
        String featMgntCfVcfbAction = dm.getFeatMgntCfVcfbAction();
        String featMgntCfVcfnrAction = dm.getFeatMgntCfVcfnrAction();

        if (!Constants.release) Log.d("OneComm", "cfcfaAction = " + dm.getFeatMgntCfCfaAction());
        if (!Constants.release) Log.d("OneComm", "cfcfbAction = " + dm.getFeatMgntCfCfbAction());
        if (!Constants.release) Log.d("OneComm", "cfcfnrAction = " + dm.getFeatMgntCfCfnrAction());
        if (!Constants.release) Log.d("OneComm", "cfccfaAction = " + dm.getFeatMgntCfCcfaAction());
        if (!Constants.release) Log.d("OneComm", "cfccfbAction = " + dm.getFeatMgntCfCcfbAction());
        if (!Constants.release) Log.d("OneComm", "cfccfnrAction = " + dm.getFeatMgntCfCcfnrAction());
        if (!Constants.release) Log.d("OneComm", "cfCfaNumber = " + dm.getFeatMgntCfCfa());
        if (!Constants.release) Log.d("OneComm", "cfCfbNumber = " + dm.getFeatMgntCfCfb());
        if (!Constants.release) Log.d("OneComm", "cfCfnrNumber = " + dm.getFeatMgntCfCfnr());
        if (!Constants.release) Log.d("OneComm", "cfvcfaAction = " + dm.getFeatMgntCfVcfaAction());
        if (!Constants.release) Log.d("OneComm", "cfvcfbAction = " + dm.getFeatMgntCfVcfbAction());
        if (!Constants.release) Log.d("OneComm", "cfvcfnrAction = " + dm.getFeatMgntCfVcfnrAction());

        // All rows start disabled so a row ends up enabled only if its condition below holds; the
        // CFA status block further down can disable the other two again, so this order matters.
        enableCfaSetting(false);
        enableCfbSetting(false);
        enableCfnrSetting(false);

        // Enable Call Forward Group
        if (
            (!featMgntCfCfaAction.equals("NA") && featMgntCfCcfaAction.equals("TRUE")) || // If CFA can be used, enable the CFA setting
            (!featMgntCfVcfaAction.equals("NA")) ) {                                                           // If VCFA can be used, enable the CFA setting
            // Example: CfaAction "FALSE" with CcfaAction "TRUE" enables the row even though
            // forwarding is off; CfaAction "TRUE" with CcfaAction "FALSE" and VcfaAction "NA"
            // leaves it disabled because neither the number nor the voicemail option can be
            // changed.
            enableCfaSetting(true);
        }
        if (
            (!featMgntCfCfbAction.equals("NA") && featMgntCfCcfbAction.equals("TRUE")) || // If CFB can be used, enable the CFB setting
            (!featMgntCfVcfbAction.equals("NA")) ) {                                                           // If VCFBL can be used, enable the CFB setting
            enableCfbSetting(true);
        }
        if (
            (!featMgntCfCfnrAction.equals("NA") && featMgntCfCcfnrAction.equals("TRUE")) || // If CFNR can be used, enable the CFNR setting
            (!featMgntCfVcfnrAction.equals("NA")) ) {                                                           // If VCFNR can be used, enable the CFNR setting
            enableCfnrSetting(true);
        }

        // Handle CF CFA Status
        if (featMgntCfCfaAction != null) {

            // The row counts as forwarded when either the number flag or the voicemail flag is
            // "TRUE". Example: CfaAction "FALSE", VcfaAction "TRUE" shows the forwarded text with
            // "Voicemail"; CfaAction "TRUE" with number "12345678" shows that number.
            if (featMgntCfCfaAction.equals("TRUE") || featMgntCfVcfaAction.equals("TRUE") ) {
                if (!featMgntCfCfa.equals("") && !featMgntCfVcfaAction.equals("TRUE")) { // If forwarding number is not empty and is not voicemail
                    llFixLineFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "" + featMgntCfCfa));
                } else { // If forwarding number is empty or is voicemail
                    llFixLineFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
                }

                // Disable other call forward group
                enableCfbSetting(false);
                // Only an active unconditional forward blocks the other two rows; an active busy
                // or no-reply forward leaves the remaining rows as they were.
                enableCfnrSetting(false);
            } else {
                llFixLineFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
            }
        }

        // Handle CF CFB Status
        if (featMgntCfCfbAction != null) {

            // Same status rules as the CFA block, using the busy-line flags and number.
            if (featMgntCfCfbAction.equals("TRUE") || featMgntCfVcfbAction.equals("TRUE") ) {
                if (!featMgntCfCfb.equals("") && !featMgntCfVcfbAction.equals("TRUE")) { // If forwarding number is not empty and is not voicemail
                    llFixLineFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "" + featMgntCfCfb));
                } else { // If forwarding number is empty or is voicemail
                    llFixLineFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
                }
            } else {
                llFixLineFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
            }
        }

        // Handle CF CFNR Status
        if (featMgntCfCfnrAction != null) {

            // Same status rules as the CFA block, using the no-reply flags and number.
            if (featMgntCfCfnrAction.equals("TRUE") || featMgntCfVcfnrAction.equals("TRUE") ) {
                if (!featMgntCfCfnr.equals("") && !featMgntCfVcfnrAction.equals("TRUE")) { // If forwarding number is not empty and is not voicemail
                    llFixLineFwdCfnrStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "" + featMgntCfCfnr));
                } else { // If forwarding number is empty or is voicemail
                    llFixLineFwdCfnrStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
                }
            } else {
                llFixLineFwdCfnrStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
            }
        }
    }

    /**
     * Builds and shows the dialog for one row. cfMode must be a SelectAction name; preNumber is
     * the number picked from contacts and takes priority over the stored number, while an empty or
     * null preNumber falls back to the stored one.
     */
    public void showAlert (final String cfMode, String preNumber) {

        // custom dialog
        final AlertDialog featMgntAlert = new AlertDialog.Builder(CallMgntFixedLineForwardActivity.this).create();
        final LayoutInflater popup = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = popup.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);

        // valueOf throws for a string that names no SelectAction value, and for null, so every
        // caller must pass one of the enum names.
        final SelectAction selectAction = SelectAction.valueOf(cfMode);

        TextView promoText = (TextView)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
        TextView promoDetails = (TextView)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_details);
        final EditText inputText = (EditText)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
        ImageButton contactBtn = (ImageButton)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
        ImageButton voicemailBtn = (ImageButton)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
        final RadioButton rBtnCustomNumber = (RadioButton)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn);
        final RadioButton rBtnVoicemail = (RadioButton)layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_radiobtn);

        // Defaults used when cfMode is not one of the three row modes: both options stay enabled
        // and there is no current number.
        boolean currentActionEnabled = true;
        boolean currentVcmActionEnabled = true;
        String currentNumber = "";

        // Handle the text change from input box
        inputText.addTextChangedListener(new TextWatcher() {
            // count is the number of characters inserted, so typing or a non-empty setText checks
            // the custom-number radio, while a pure deletion (count 0) leaves the radios as they
            // are.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!Constants.release) Log.d("OneComm", "onTextChanged " + count);
                if (0 != count) {
                    rBtnCustomNumber.setChecked(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

                if (!Constants.release) Log.d("OneComm", "beforeTextChanged");

            }

            public void afterTextChanged(Editable s) {
                if (!Constants.release) Log.d("OneComm", "afterTextChanged");
            }
        });

        // Contact list pressed
        contactBtn.setOnClickListener(new View.OnClickListener() {
            // The dialog is closed here and rebuilt later by onActivityResult with the picked
            // number; CF_MODE is passed along so the picker can hand back which row it was opened
            // for.
            public void onClick(View v) {

                closeSoftKeyboard(inputText);
                featMgntAlert.dismiss();

                Intent intent = new Intent(CallMgntFixedLineForwardActivity.this, ContactActivity.class);
                intent.putExtra("SELECT", "CALL_MGNT_FIXED_LINE_FORWARD");
                intent.putExtra("CF_MODE",cfMode);
                startActivityForResult(intent, CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT);
            }
        });

        // Voicemail list pressed
        voicemailBtn.setOnClickListener(new View.OnClickListener() {
            // Starts voicemail activation at once, without waiting for the Enable button and
            // regardless of which radio is checked.
            public void onClick(View v) {

                closeSoftKeyboard(inputText);

                new CallForwardAsyncTask().execute(selectAction, "Voicemail");
                featMgntAlert.dismiss();
            }
        });

        // Each row mode sets title, prompt, the stored number and two permission flags; only the
        // unconditional mode shows the extra details text.
        switch (selectAction) {
        case CF_CFA:
            if (!Constants.release) Log.d("OneComm", "selectAction: CF_CFA");
            featMgntAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfa));
            promoText.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfa));

            currentNumber = dm.getFeatMgntCfCfa();

            promoDetails.setVisibility(View.VISIBLE);

            // Checking the rBtnChoiceVoicemail and rBtnChoiceCustomNum enable status
            currentActionEnabled = true;
            // The custom-number option needs both flags to be other than "NA"; "FALSE" still
            // allows it. Example: CfaAction "FALSE" and CcfaAction "TRUE" keeps it enabled, while
            // CcfaAction "NA" disables it.
            if ( (dm.getFeatMgntCfCfaAction().equals("NA")) // If the action is not allowed
                || (dm.getFeatMgntCfCcfaAction().equals("NA")) ) { // If the subscriber is not allowed to  change the para

                currentActionEnabled = false;
            }

            currentVcmActionEnabled = true;
            // The voicemail option depends only on the voicemail flag for this row.
            if ( (dm.getFeatMgntCfVcfaAction().equals("NA")) ) {// If the subscriber is not allowed to  change the para

                currentVcmActionEnabled = false;
            }

            break;
        case CF_CFB:
            if (!Constants.release) Log.d("OneComm", "selectAction: CF_CFB");
            featMgntAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfb));
            promoText.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfb));

            currentNumber = dm.getFeatMgntCfCfb();

            promoDetails.setVisibility(View.GONE);

            // Checking the rBtnChoiceVoicemail and rBtnChoiceCustomNum enable status
            currentActionEnabled = true;
            if ( (dm.getFeatMgntCfCfbAction().equals("NA")) // If the action is not allowed
                || (dm.getFeatMgntCfCcfbAction().equals("NA")) ) { // If the subscriber is not allowed to  change the para

                currentActionEnabled = false;
            }

            currentVcmActionEnabled = true;
            // Same voicemail permission check as the CFA case, for the busy-line row.
            if ( (dm.getFeatMgntCfVcfbAction().equals("NA")) ) {// If the subscriber is not allowed to  change the para

                currentVcmActionEnabled = false;
            }
            break;
        case CF_CFNR:
            if (!Constants.release) Log.d("OneComm", "selectAction: CF_CFNR");
            featMgntAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfnr));
            promoText.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfnr));

            currentNumber = dm.getFeatMgntCfCfnr();

            promoDetails.setVisibility(View.GONE);

            // Checking the rBtnChoiceVoicemail and rBtnChoiceCustomNum enable status
            currentActionEnabled = true;
            if ( (dm.getFeatMgntCfCfnrAction().equals("NA")) // If the action is not allowed
                || (dm.getFeatMgntCfCcfnrAction().equals("NA")) ) { // If the subscriber is not allowed to  change the para

                currentActionEnabled = false;
            }

            currentVcmActionEnabled = true;
            // Same voicemail permission check as the CFA case, for the no-reply row.
            if ( (dm.getFeatMgntCfVcfnrAction().equals("NA")) ) {// If the subscriber is not allowed to  change the para

                currentVcmActionEnabled = false;
            }
            break;
        default:
            break;
        }

        if (!Constants.release) Log.d("OneComm","Prenumber = " + preNumber);
        if (!Constants.release) Log.d("OneComm","currentNumber = " + currentNumber);

        // Prefill order: a picked number first, then the stored number unless it is "NA", empty or
        // "Voicemail", else an empty box with the voicemail radio checked. The TextWatcher is
        // already attached, so a non-empty setText here also checks the custom-number radio.
        if (preNumber != null && !preNumber.equals("")) {
            if (!Constants.release) Log.d("OneComm", "Setting inputText = "+preNumber);
            inputText.setText(preNumber.toString());
        } else if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equals("") && !currentNumber.equalsIgnoreCase("Voicemail")) {
            if (!Constants.release) Log.d("OneComm", "Setting inputText = "+currentNumber);
            inputText.setText(currentNumber);
        } else {
            if (!Constants.release) Log.d("OneComm", "Setting inputText = empty");
            inputText.setText("");
            rBtnVoicemail.setChecked(true);
        }

        // Applied after the prefill on purpose, so a custom option that is not permitted ends up
        // unchecked even when the prefill just checked it.
        if (currentActionEnabled) {
            rBtnCustomNumber.setEnabled(true);
            inputText.setEnabled(true);
            contactBtn.setEnabled(true);
        } else {
            rBtnCustomNumber.setChecked(false);
            rBtnCustomNumber.setEnabled(false);
            inputText.setEnabled(false);
            contactBtn.setEnabled(false);
        }

        // Likewise, a voicemail option that is not permitted is unchecked and greyed out after the
        // prefill may have checked it.
        if (currentVcmActionEnabled) {
            rBtnVoicemail.setEnabled(true);
        } else {
            rBtnVoicemail.setChecked(false);
            rBtnVoicemail.setEnabled(false);
        }

        // Enable sends the typed text when the custom radio is checked, so an empty box reaches
        // the task and ends in the invalid-number dialog. In every other case, including when
        // neither radio is checked, it sends "Voicemail".
        featMgntAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (rBtnCustomNumber.isChecked()) {
                    String inputNum = inputText.getText().toString();

                    closeSoftKeyboard(inputText);
                    new CallForwardAsyncTask().execute(selectAction, inputNum);
                } else {
                    closeSoftKeyboard(inputText);
                    new CallForwardAsyncTask().execute(selectAction, "Voicemail");
                }
            }
        });

        // Disable is offered only when the stored value for this row is not empty; the query
        // stores "Voicemail" for active voicemail forwarding, so voicemail-only rows get the
        // button as well.
        if ( (currentNumber != null) && !currentNumber.equals("") ) {
            featMgntAlert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.common_disable), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    closeSoftKeyboard(inputText);

                    // The radio state picks what to switch off: with voicemail checked the V mode
                    // is sent, otherwise the plain row mode. Example: CF_CFB with voicemail
                    // checked sends CF_VCFB, which the task turns into deactivating "VCFBL"; the
                    // destination "NA" is what selects deactivation.
                    SelectAction actionType = selectAction;
                    switch (selectAction) {
                    case CF_CFA:
                        if (rBtnVoicemail.isChecked()) {
                            actionType = SelectAction.CF_VCFA;
                        }
                        break;
                    case CF_CFB:
                        if (rBtnVoicemail.isChecked()) {
                            actionType = SelectAction.CF_VCFB;
                        }
                        break;
                    case CF_CFNR:
                        if (rBtnVoicemail.isChecked()) {
                            actionType = SelectAction.CF_VCFNR;
                        }
                        break;
                    default:
                        break; // Shall not happen!!
                    }
                    new CallForwardAsyncTask().execute(actionType, "NA");
                }
            });
        }

        // Cancel only closes the dialog through the AlertDialog's own dismissal; nothing is sent.
        featMgntAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The custom layout has to be attached before show, since the views referenced above live
        // in it.
        featMgntAlert.setView(layout);
        featMgntAlert.show();

        // The two radios uncheck each other so at most one stays checked. These listeners are
        // attached after the prefill and permission steps, so the setChecked calls made there do
        // not trigger this cross-unchecking.
        rBtnCustomNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (!Constants.release) Log.d("OneComm", "rBtnChoiceCustomNum isChecked");
                    rBtnVoicemail.setChecked(false);
                } else {
                    if (!Constants.release) Log.d("OneComm", "rBtnChoiceCustomNum notChecked");
                }
            }
        });

        // Mirror of the listener above: checking voicemail clears the custom-number radio.
        rBtnVoicemail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (!Constants.release) Log.d("OneComm", "rBtnChoiceVoicemail isChecked");
                    rBtnCustomNumber.setChecked(false);
                } else {
                    if (!Constants.release) Log.d("OneComm", "rBtnChoiceVoicemail notChecked");
                }
            }
        });

    }

    /**
     * A new progress dialog is created only when none is showing, so a second task started while
     * one runs does not stack a second dialog.
     */
    private void showCallForwardDialog () {

        if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {
            mCallForwardDialog = ProgressDialog.show(CallMgntFixedLineForwardActivity.this, getString(R.string.call_mgnt_fixed_line_load_title), getString(R.string.call_mgnt_fixed_line_load_updating));
        }
    }

    /**
     * The reference is cleared after dismissing so the next showCallForwardDialog builds a fresh
     * dialog.
     */
    private void dismissCallForwardDialog () {

        if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
            mCallForwardDialog.dismiss();
            mCallForwardDialog = null;
        }
    }

    /**
     * Uses the edit text's window token to hide the keyboard before its dialog closes or work
     * starts.
     */
    private void closeSoftKeyboard (EditText editText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Failure dialog for changes; when a server code is known it is appended to the text, for
     * example code "99" gives the fail text followed by " - 99", and a null code gives the plain
     * text.
     */
    private void showDialogCallForwardFail (String errorCode) {

        if (!Constants.release) Log.d("OneComm", "ErrorCode:" + errorCode);

        String msg = null;
        if (errorCode != null) {
            msg = getString(R.string.call_mgnt_fixed_line_prompt_cf_fail) + " - " + errorCode;
        } else {
            msg =  getString(R.string.call_mgnt_fixed_line_prompt_cf_fail);
        }

        AlertDialog failDialog = new AlertDialog.Builder(CallMgntFixedLineForwardActivity.this)
                                         .setMessage(msg)
                                         .setPositiveButton(R.string.common_ok,
                                                 new android.content.DialogInterface.OnClickListener() {
                                                     public void onClick(DialogInterface dialog, int whichButton) {

                                                     }
                                                 }).create();

        failDialog.show();
    }

    /**
     * Called by showDialog with one of the result codes; the Activity keeps the dialog it returns
     * per id and reuses it on later showDialog calls with the same id. Ids not handled below
     * return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog alert = null;

        switch (id) {
            // Used by both tasks; OK closes the screen even when the failed request was a change.
            case NO_INTERNET_CONNECTION:

                alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.call_mgnt_fixed_line_connection_no_internet)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        }).create();
                break;

            // Informational dialogs; a null listener on the button just dismisses them and leaves
            // the screen open.
            case CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER:
                alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL:
                alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.call_mgnt_fixed_line_prompt_cf_fail)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS:
                alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.call_mgnt_fixed_line_prompt_cf_success)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();

                break;

            // OK closes the screen; QueryLineFeatureAsyncTask also routes ACCOUNT_NOT_CHECK here.
            case LINE_FEATURE_QUERY_FAIL:
                alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.call_mgnt_fixed_line_prompt_cf_query_fail)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

                break;
            // Account-state dialogs cannot be cancelled with back, so the user must press OK,
            // which closes the screen.
            case ACCOUNT_SUSPENDED:
                alert = new AlertDialog.Builder(this).setMessage(R.string.account_suspended).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        }).create();
                break;
            case ACCOUNT_TOS:
                alert = new AlertDialog.Builder(this).setMessage(R.string.account_tos).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        }).create();
                break;
            // For a terminated account OK runs a logout sequence: mark as logged out, stop three
            // services, clear the stored update prompt date, cancel notifications, then return to
            // the caller.
            case ACCOUNT_TERMINATED:
                alert = new AlertDialog.Builder(this).setMessage(R.string.account_terminated)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dm.setIsLogin("NO");

                                if (!Constants.release) {
                                    Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
                                }

                                // The stopService result is only used for the debug log below.
                                boolean result = stopService(new Intent(CallMgntFixedLineForwardActivity.this, NetWorkCheckingService.class));
                                stopService(new Intent(CallMgntFixedLineForwardActivity.this, SmartLineService.class));

                                if (!Constants.release) {
                                    Log.d("NetWorkCheckingService", "stop result: " + result);
                                }

                                stopService(new Intent(CallMgntFixedLineForwardActivity.this, DownloadLogoService.class));
                                if (!Constants.release) {
                                    Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
                                }
                                dm.setUpdatePromptDate(null);


                                // Cancels the notifications with these fixed ids so none stay
                                // visible after logout.
                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancel(1001);
                                manager.cancel(1011);
                                manager.cancel(1012);
                                manager.cancel(1013);
                                manager.cancel(1014);
                                manager.cancel(7023);
                                // The login intent is not started here; it is handed back as the
                                // result with the login ID so the calling screen can act on it,
                                // and then this screen closes.
                                Intent intent = new Intent(CallMgntFixedLineForwardActivity.this, LoginActivity.class);
                                intent.putExtra("LOGIN_ID", dm.getLoginID());
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        }).setCancelable(false).create();
                break;
            // Both authentication failures delegate the logout to AppUtil with a reason string,
            // then close this screen.
            case ACCOUNT_INVALID_DEVICE_PIN:
                alert = new AlertDialog.Builder(this).setMessage(R.string.account_auth_fail_dpin).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtil.AccountAuthenIncorrectLogout(CallMgntFixedLineForwardActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
                                finish();
                            }

                        }).create();
                break;
            case ACCOUNT_INVALID_PASSWORD:
                alert = new AlertDialog.Builder(this).setMessage(R.string.account_auth_fail_pwd).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //click ok(corresponding to the positive button)
                                AppUtil.AccountAuthenIncorrectLogout(CallMgntFixedLineForwardActivity.this, dm, "AUTH_FAIL_PASSWORD");
                                finish();
                            }
                        })
                        .create();
                break;

        }
        return alert;
    }

    /*
     * Check if destination is consists of number only
     *
     */
    public boolean checkDestinationIsNumber(String destination) {

        // Returns true when every character is a digit, '+' or '-'. Example: "+1-234" gives true
        // and "12 34" gives false because of the space; an empty string also gives true, so
        // callers reject empty input separately.
        boolean isNumber = true;

        char[] chars = destination.toCharArray();

        for (char c : chars) {
            if (!Character.isDigit(c)) {
                if (!String.valueOf(c).equals("+") && !String.valueOf(c).equals("-")) {
                    isNumber = false;
                }
            }
        }

        return isNumber;
    }

    /**
     * Fetches the line's feature list with the credentials held in dm, parses it into dm and
     * returns the server's result code. A null code, a non-"0" code or a message of 8 characters
     * or fewer skips parsing and leaves the stored values unchanged; note that a "0" code with
     * such a short message is still returned as "0".
     */
    public static String callAPIQueryLineFeatureList (DataManipulate dm) {

        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String lineNumber = dm.getBwUsername();
        String devicePIN = dm.getDevicePin();

        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult - profileID:" + profileID + " userID:" + userID + " lineNumber:" + lineNumber);
        CommonXmlResult queryLineFeatureResult = PlatformAPI.queryLineFeature(profileID, userID, pw, lineNumber, devicePIN);
        resultCode = queryLineFeatureResult.getResultCode();
        String resultMsg = queryLineFeatureResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Message: " + resultMsg);

        // Success requires a "0" code and a message longer than 8 characters; only then are the
        // stored values reset and rebuilt.
        if (resultCode != null && resultMsg != null && resultCode.equals("0") && resultMsg.length() > 8) {
            if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult return true with " + resultCode + " Message: " + resultMsg);

            // Reset all feature to default value
            dm.setFeatMgntCfCfaAction("NA");
            // Every flag is reset to "NA" and every number to empty before parsing, so a feature
            // missing from this reply cannot keep a value from an earlier query; displayStatus
            // treats "NA" as not available.
            dm.setFeatMgntCfCcfaAction("NA");
            dm.setFeatMgntCfCfa("");
            dm.setFeatMgntCfCfbAction("NA");
            dm.setFeatMgntCfCcfbAction("NA");
            dm.setFeatMgntCfCfb("");
            dm.setFeatMgntCfCfnrAction("NA");
            dm.setFeatMgntCfCcfnrAction("NA");
            dm.setFeatMgntCfCfnr("");
            dm.setFeatMgntCfVcfaAction("NA");
            dm.setFeatMgntCfVcfbAction("NA");
            dm.setFeatMgntCfVcfnrAction("NA");

            // The message is a ";"-separated list of "KEY: value" entries
            String queryLineFeatureResultMsg = resultMsg;

            // Example message: "SUBCLS: X;CFU: A;CCFU: A;CFUACTDN: 12345678" splits into four
            // entries. Each prefix must begin its entry exactly, with no leading space, or the
            // entry is ignored.
            String [] result = queryLineFeatureResultMsg.split(";");

            // Assign each features
            for (String str : result) {

                // Each substring index equals the prefix length, colon and space included:
                // "SUBCLS: " is 8 characters, "CFU: " is 5, "CFUACTDN: " is 10.
                if (str.startsWith("SUBCLS: ")) {
                    String lineFeature = "";
                    lineFeature = str.substring(8).trim();

                    // Stored as received for use outside this screen's rows.
                    dm.setLineFeature(lineFeature);
                } else if (str.startsWith("CFU: ")) {
                    String featMgntCfCfaAction = str.substring(5).trim();

                    // "A" maps to "TRUE" and "D" to "FALSE"; any other value leaves the "NA" set
                    // by the reset. Example: "CFU: A" gives substring(5) = "A", stored as "TRUE".
                    if (featMgntCfCfaAction.equals("A")) {
                        dm.setFeatMgntCfCfaAction("TRUE");
                    } else if (featMgntCfCfaAction.equals("D")) {
                        dm.setFeatMgntCfCfaAction("FALSE");
                    }
                } else if (str.startsWith("CCFU: ")) {
                    String featMgntCfCcfaAction = str.substring(6).trim();

                    if (featMgntCfCcfaAction.equals("A")) {
                        dm.setFeatMgntCfCcfaAction("TRUE");
                    } else if (featMgntCfCcfaAction.equals("D")) {
                        dm.setFeatMgntCfCcfaAction("FALSE");
                    }
                } else if (str.startsWith("CFUACTDN: ")) {
                    // The forwarding number is stored exactly as sent, trimmed only.
                    String featMgntCfCfa = str.substring(10).trim();
                    dm.setFeatMgntCfCfa(featMgntCfCfa);
                } else if (str.startsWith("CFBL: ")) {
                    String featMgntCfCfbAction = str.substring(6).trim();

                    if (featMgntCfCfbAction.equals("A")) {
                        dm.setFeatMgntCfCfbAction("TRUE");
                    } else if (featMgntCfCfbAction.equals("D")) {
                        dm.setFeatMgntCfCfbAction("FALSE");
                    }
                } else if (str.startsWith("CCFBL: ")) {
                    String featMgntCfCcfbAction = str.substring(7).trim();

                    if (featMgntCfCcfbAction.equals("A")) {
                        dm.setFeatMgntCfCcfbAction("TRUE");
                    } else if (featMgntCfCcfbAction.equals("D")) {
                        dm.setFeatMgntCfCcfbAction("FALSE");
                    }
                } else if (str.startsWith("BLACTDN: ")) {
                    String featMgntCfCfb = str.substring(9).trim();
                    dm.setFeatMgntCfCfb(featMgntCfCfb);
                } else if (str.startsWith("CFNR: ")) {
                    String featMgntCfCfnrAction = str.substring(6).trim();

                    if (featMgntCfCfnrAction.equals("A")) {
                        dm.setFeatMgntCfCfnrAction("TRUE");
                    } else if (featMgntCfCfnrAction.equals("D")) {
                        dm.setFeatMgntCfCfnrAction("FALSE");
                    }
                } else if (str.startsWith("CCFNR: ")) {
                    String featMgntCfCcfnrAction = str.substring(7).trim();

                    if (featMgntCfCcfnrAction.equals("A")) {
                        dm.setFeatMgntCfCcfnrAction("TRUE");
                    } else if (featMgntCfCcfnrAction.equals("D")) {
                        dm.setFeatMgntCfCcfnrAction("FALSE");
                    }
                } else if (str.startsWith("NRACTDN: ")) {
                    String featMgntCfCfnr = str.substring(9).trim();
                    dm.setFeatMgntCfCfnr(featMgntCfCfnr);
                } else if (str.startsWith("VCFU: ")) {
                    String featMgntCfVcfaAction = str.substring(6).trim();

                    // An active voicemail forward also overwrites the stored number with
                    // "Voicemail". Entries are applied in reply order, so whichever of VCFU and
                    // CFUACTDN comes later decides the stored value.
                    if (featMgntCfVcfaAction.equals("A")) {
                        dm.setFeatMgntCfVcfaAction("TRUE");
                        dm.setFeatMgntCfCfa("Voicemail");
                    } else if (featMgntCfVcfaAction.equals("D")) {
                        dm.setFeatMgntCfVcfaAction("FALSE");
                    }
                } else if (str.startsWith("VCFBL: ")) {
                    String featMgntCfVcfbAction = str.substring(7).trim();

                    // Same voicemail handling for the busy-line row, overwriting its stored
                    // number.
                    if (featMgntCfVcfbAction.equals("A")) {
                        dm.setFeatMgntCfVcfbAction("TRUE");
                        dm.setFeatMgntCfCfb("Voicemail");
                    } else if (featMgntCfVcfbAction.equals("D")) {
                        dm.setFeatMgntCfVcfbAction("FALSE");
                    }
                } else if (str.startsWith("VCFNR: ")) {
                    String featMgntCfVcfnrAction = str.substring(7).trim();

                    // Same voicemail handling for the no-reply row, overwriting its stored number.
                    if (featMgntCfVcfnrAction.equals("A")) {
                        dm.setFeatMgntCfVcfnrAction("TRUE");
                        dm.setFeatMgntCfCfnr("Voicemail");
                    } else if (featMgntCfVcfnrAction.equals("D")) {
                        dm.setFeatMgntCfVcfnrAction("FALSE");
                    }
                }
            }

            resultCode = "0";

        } else {
            if (!Constants.release) Log.i("OneComm", "queryLineFeatureResult return false: " + resultCode + " " + resultMsg);
        }

        return resultCode;
    }

    /**
     * Activates one feature with the given parameter, which is empty for voicemail features, and
     * returns the server code; callers treat only "0" as success and a null code as failure.
     */
    public static String callAPIActivateLineFeature (String feature, String featureParameter, DataManipulate dm) {

        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String lineNumber = dm.getBwUsername();
        String devicePIN = dm.getDevicePin();

        if (!Constants.release) Log.d("OneComm", "activateLineFeatureResult - profileID:" + profileID + " userID:" + userID + " lineNumber:" + lineNumber + " feature:" + feature + " featureParameter:" + featureParameter);
        // Credentials are read from dm on each call, so they must already be stored before any
        // task runs.
        CommonXmlResult activateLineFeatureResult = PlatformAPI.activateLineFeat(profileID, userID, pw, lineNumber, feature, featureParameter, devicePIN);
        resultCode = activateLineFeatureResult.getResultCode();
        String msg = activateLineFeatureResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "activateLineFeatureResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "activateLineFeatureResult Result Message: " + msg);

        if (resultCode != null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "activateLineFeatureResult return true with " + resultCode);

        } else {
            if (!Constants.release) Log.i("OneComm", "activateLineFeatureResult return false: " + resultCode + " " + activateLineFeatureResult.getMessage());
        }

        return resultCode;
    }

    /**
     * Deactivation sends only the feature name; no parameter is needed. The return value follows
     * the same rule as callAPIActivateLineFeature.
     */
    public static String callAPIDeactivateLineFeature (String feature, DataManipulate dm) {

        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String lineNumber = dm.getBwUsername();
        String devicePIN = dm.getDevicePin();

        if (!Constants.release) Log.d("OneComm", "deactivateLineFeatureResult - profileID:" + profileID + " userID:" + userID + " lineNumber:" + lineNumber + " feature:" + feature);
        CommonXmlResult deactivateLineFeatureResult = PlatformAPI.deactivateLineFeat(profileID, userID, pw, lineNumber, feature, devicePIN);
        resultCode = deactivateLineFeatureResult.getResultCode();
        String msg = deactivateLineFeatureResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "deactivateLineFeatureResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "deactivateLineFeatureResult Result Message: " + msg);

        if (resultCode != null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "deactivateLineFeatureResult return true with " + resultCode);

        } else {
            if (!Constants.release) Log.i("OneComm", "deactivateLineFeatureResult return false: " + resultCode + " " + deactivateLineFeatureResult.getMessage());
        }

        return resultCode;
    }

    /**
     * Runs the checks in a fixed order: data connection, account profile, account status, then the
     * feature query. The first failing step decides the code that onPostExecute turns into a
     * dialog.
     */
    private class QueryLineFeatureAsyncTask extends AsyncTask<Object, Void, Integer> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // onPreExecute runs on the UI thread, so the progress dialog is up before background
            // work starts.
            showCallForwardDialog();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Step 1, check connection
            if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - Check Connection");
            // Checked first so no network request is attempted while offline.
            if (!AppUtil.hasDataConnection(CallMgntFixedLineForwardActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }

            // Step 2, check account status.
            // Try to get the userprofile5
            if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - Check Account Status");
            // A "0" result code means the profile was read; "1008" and "1016" are matched below
            // together with their message text, and any other reply, including null, ends as
            // ACCOUNT_NOT_CHECK.
            UserProfile userProfileRes = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntFixedLineForwardActivity.this,
                    dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

            // getAccountProfile5 is succesfully.
            if (userProfileRes != null && "0".equals(userProfileRes.getResultCode())) {

                if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - Retrieve profile Succeed");

                // The fresh status values are stored in dm first and then read back for the checks
                // below.
                dm.setStatus(userProfileRes.getStatus());
                dm.setIddStatus(userProfileRes.getIddStatus());
                String status = dm.getStatus();
                String iddStatus = dm.getIddStatus();

                // Handle the ACC_TERMINATED status
                if (status.equalsIgnoreCase("terminated")) {
                    // Status checks ignore case and run in this order. Example: "Suspended-TOS"
                    // does not equal "tos", so it reaches the suspended check and gives
                    // ACCOUNT_SUSPENDED.
                    return ACCOUNT_TERMINATED;
                }

                // Handle the ACC_TOS status
                if (status.equalsIgnoreCase("tos")) {
                    return ACCOUNT_TOS;
                }

                // Handle the ACC_SUSPENDED status
                if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
                    return ACCOUNT_SUSPENDED;
                }

                // Handle the IDD_TIDD status: such lines are not blocked
                if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD")) {
                }

                // Pass all pre-checking.
                if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - All pre-check is done");

                // Step 3, query line feature list
                String queryLineFeatureResult = callAPIQueryLineFeatureList(dm);

                // Only a "0" code from the query counts as success; the stored features are
                // already updated by then.
                if (queryLineFeatureResult != null && queryLineFeatureResult.equals("0")) {
                    return LINE_FEATURE_QUERY_SUCCESS;
                } else {

                    return LINE_FEATURE_QUERY_FAIL;
                }
            } else if (userProfileRes != null && "1008".equals(userProfileRes.getResultCode()) && userProfileRes.getMessage().contains("Matched")) {
                // Both authentication codes also need their message to contain a given substring.
                // Example: code "1008" whose message lacks "Matched" falls through to
                // ACCOUNT_NOT_CHECK.
                return ACCOUNT_INVALID_PASSWORD;
            } else if (userProfileRes != null && "1016".equals(userProfileRes.getResultCode()) && userProfileRes.getMessage().contains("devicePIN")) {
                return ACCOUNT_INVALID_DEVICE_PIN;
            }

            // Account check failed
            return ACCOUNT_NOT_CHECK;
        }
        @Override
        protected void onPostExecute(Integer code) {

            super.onPostExecute(code);

            // The progress dialog is closed before any result dialog so the two never overlap.
            dismissCallForwardDialog();

            // code is an Integer and the constants are ints, so equals compares against the
            // autoboxed value.
            if (code.equals(NO_INTERNET_CONNECTION)) {
                showDialog(NO_INTERNET_CONNECTION);
            } else if (code.equals(ACCOUNT_TERMINATED)) {
                showDialog(ACCOUNT_TERMINATED);
            } else if (code.equals(ACCOUNT_TOS)) {
                showDialog(ACCOUNT_TOS);
            } else if (code.equals(ACCOUNT_SUSPENDED)) {
                showDialog(ACCOUNT_SUSPENDED);
            } else if (code.equals(ACCOUNT_NOT_CHECK)) {
                if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_NOT_CHECK");

                // Same handling as query fail
                showDialog(LINE_FEATURE_QUERY_FAIL);
            } else if (code.equals(ACCOUNT_INVALID_PASSWORD)) {
                if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_PASSWORD");
                showDialog(ACCOUNT_INVALID_PASSWORD);

            } else if (code.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
                if (!Constants.release) Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);

            } else if (code.equals(LINE_FEATURE_QUERY_FAIL)) {
                showDialog(LINE_FEATURE_QUERY_FAIL);

            } else if (code.equals(LINE_FEATURE_QUERY_SUCCESS)) {

                // Success redraws the rows from the values the query just stored.
                displayStatus();
            }
        }
    }

    /**
     * Expects two execute parameters, a SelectAction and a destination string that is a number,
     * "Voicemail" or "NA". The errorCode field carries the server code from the background thread
     * to onPostExecute.
     */
    private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {

        /**
         * Set only when the activate or deactivate call fails; on every other path it stays null.
         */
        String errorCode = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            showCallForwardDialog();
        }

        @Override
        protected Integer doInBackground(Object... params) {

            // The casts rely on every caller passing the SelectAction first and the String second,
            // as showAlert does.
            SelectAction selectAction = (SelectAction) params[0];
            String destination = (String) params[1];

            // Step 1, check destination
            if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - Check if input is valid");
            // Input is validated before any network work, so bad input costs no request.
            // "Voicemail" and "NA" skip the character check because they are instructions, not
            // numbers; an empty Enable submission ends here as an invalid number.
            if (destination == null || destination.equals("")) {
                return CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER;
            } else {

                if (!checkDestinationIsNumber(destination) && !destination.equalsIgnoreCase("Voicemail") && !destination.equalsIgnoreCase("NA") ) {
                    return CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER;
                }
            }

            // Step 2, check connection
            if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - Check Connection");
            // Same offline check as the query task, done after validation.
            if (!AppUtil.hasDataConnection(CallMgntFixedLineForwardActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }

            // Step 3, check account status.
            if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - Check Account Status");
            // Repeats the account check from QueryLineFeatureAsyncTask so a change is refused if
            // the account state changed since the screen opened.
            UserProfile userProfileRes = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntFixedLineForwardActivity.this,
                    dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

            // getAccountProfile5 is succesfully.
            if (userProfileRes != null && "0".equals(userProfileRes.getResultCode())) {

                if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - Retrieve profile Succeed");

                // Fresh status values are stored in dm and read back, exactly as in the query
                // task.
                dm.setStatus(userProfileRes.getStatus());
                dm.setIddStatus(userProfileRes.getIddStatus());
                String status = dm.getStatus();
                String iddStatus = dm.getIddStatus();

                // Handle the ACC_TERMINATED status
                if (status.equalsIgnoreCase("terminated")) {
                    // Same ordered, case-insensitive status checks as in the query task.
                    return ACCOUNT_TERMINATED;
                }

                // Handle the ACC_TOS status
                if (status.equalsIgnoreCase("tos")) {
                    return ACCOUNT_TOS;
                }

                // Handle the ACC_SUSPENDED status
                if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")){
                    return ACCOUNT_SUSPENDED;
                }

                // Handle the IDD_TIDD status: such lines are not blocked
                if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD")) {
                }

                // Pass all pre-checking.
                if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - All pre-check is done");

                String CFfeature = "";
                String action = "";
                String param = "";

                // Prepare the required parameter
                // Step 4.1, Prepare the feature
                switch (selectAction) {
                // A row mode picks the voicemail feature when the destination is "Voicemail" and
                // the number feature otherwise. Example: CF_CFB with "12345678" gives "CFBL";
                // CF_CFB with "Voicemail" gives "VCFBL".
                case CF_CFA:
                    if (destination.equalsIgnoreCase("Voicemail")) {
                        CFfeature = CF_FEATURE_VCFA;
                    } else {
                        CFfeature = CF_FEATURE_CFA;
                    }
                    break;
                case CF_CFB:
                    if (destination.equalsIgnoreCase("Voicemail")) {
                        CFfeature = CF_FEATURE_VCFB;
                    } else {
                        CFfeature = CF_FEATURE_CFB;
                    }
                    break;
                case CF_CFNR:
                    if (destination.equalsIgnoreCase("Voicemail")) {
                        CFfeature = CF_FEATURE_VCFNR;
                    } else {
                        CFfeature = CF_FEATURE_CFNR;
                    }
                    break;
                // V modes map straight to their voicemail feature whatever the destination;
                // showAlert sends them together with "NA".
                case CF_VCFA:
                    CFfeature = CF_FEATURE_VCFA;
                    break;
                case CF_VCFB:
                    CFfeature = CF_FEATURE_VCFB;
                    break;
                case CF_VCFNR:
                    CFfeature = CF_FEATURE_VCFNR;
                    break;
                default:
                    break;
                }

                // Step 4.2, Prepare the feature action
                if (destination.equalsIgnoreCase("Voicemail")) {
                    action = CF_ACTION_ACTIVE;
                    param = "";
                } else if (destination.equalsIgnoreCase("NA")) {
                    action = CF_ACTION_DEACTIVE;
                    param = "";
                } else {
                    action = CF_ACTION_ACTIVE;
                    // Step 4.3, Prepare the feature parameter
                    param = CallNumberProcess.remove852(destination);
                }

                if (!Constants.release) Log.d("OneComm", "Prepared parameter = action=" + action + "&feature=" + CFfeature + "&featureParameter=" + param);

                // Step 5, After have all the parameters, call the activate / deactivate function

                String CFResult = null;
                // Only ACTIVE goes to the activate call; DEACTIVATE ends in
                // callAPIDeactivateLineFeature.
                if (action.equals(CF_ACTION_ACTIVE)) {

                    CFResult = callAPIActivateLineFeature(CFfeature, param, dm);
                } else {

                    CFResult = callAPIDeactivateLineFeature(CFfeature, dm);
                }

                // If success, modify the feature description
                if (CFResult != null && CFResult.equals("0")) {
                    // On success the cached flags are updated directly so displayStatus can show
                    // the change without a new query. Voicemail and number flags are set to
                    // opposite values, because a row forwards to one or the other, and
                    // deactivation clears both flags and the stored number.
                    switch (selectAction) {
                    case CF_CFA:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            if (destination.equalsIgnoreCase("Voicemail")) {
                                dm.setFeatMgntCfVcfaAction("TRUE");
                                dm.setFeatMgntCfCfaAction("FALSE");
                                // Storing "Voicemail" as the number matches what the query stores
                                // for an active voicemail forward, so showAlert and the Disable
                                // button treat both the same.
                                dm.setFeatMgntCfCfa(destination);
                            } else {
                                dm.setFeatMgntCfVcfaAction("FALSE");
                                dm.setFeatMgntCfCfaAction("TRUE");
                                // The processed parameter is stored, not the raw input, so the
                                // shown number is the one that was sent.
                                dm.setFeatMgntCfCfa(param);
                            }
                        } else {
                            dm.setFeatMgntCfVcfaAction("FALSE");
                            dm.setFeatMgntCfCfaAction("FALSE");
                            dm.setFeatMgntCfCfa("");
                        }
                        break;
                    case CF_CFB:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            if (destination.equalsIgnoreCase("Voicemail")) {
                                dm.setFeatMgntCfVcfbAction("TRUE");
                                dm.setFeatMgntCfCfbAction("FALSE");
                                dm.setFeatMgntCfCfb(destination);
                            } else {
                                dm.setFeatMgntCfVcfbAction("FALSE");
                                dm.setFeatMgntCfCfbAction("TRUE");
                                dm.setFeatMgntCfCfb(param);
                            }
                        } else {
                            dm.setFeatMgntCfVcfbAction("FALSE");
                            dm.setFeatMgntCfCfbAction("FALSE");
                            dm.setFeatMgntCfCfb("");
                        }
                        break;
                    case CF_CFNR:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            if (destination.equalsIgnoreCase("Voicemail")) {
                                dm.setFeatMgntCfVcfnrAction("TRUE");
                                dm.setFeatMgntCfCfnrAction("FALSE");
                                dm.setFeatMgntCfCfnr(destination);
                            } else {
                                dm.setFeatMgntCfVcfnrAction("FALSE");
                                dm.setFeatMgntCfCfnrAction("TRUE");
                                dm.setFeatMgntCfCfnr(param);
                            }
                        } else {
                            dm.setFeatMgntCfVcfnrAction("FALSE");
                            dm.setFeatMgntCfCfnrAction("FALSE");
                            dm.setFeatMgntCfCfnr("");
                        }
                        break;
                    // The V modes update the same fields as their plain row: CF_VCFA updates the
                    // unconditional row.
                    case CF_VCFA:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            dm.setFeatMgntCfVcfaAction("TRUE");
                            dm.setFeatMgntCfCfaAction("FALSE");
                            dm.setFeatMgntCfCfa(destination);
                        } else {
                            dm.setFeatMgntCfVcfaAction("FALSE");
                            dm.setFeatMgntCfCfaAction("FALSE");
                            dm.setFeatMgntCfCfa("");
                        }
                        break;
                    case CF_VCFB:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            dm.setFeatMgntCfVcfbAction("TRUE");
                            dm.setFeatMgntCfCfbAction("FALSE");
                            dm.setFeatMgntCfCfb(destination);
                        } else {
                            dm.setFeatMgntCfVcfbAction("FALSE");
                            dm.setFeatMgntCfCfbAction("FALSE");
                            dm.setFeatMgntCfCfb("");
                        }
                        break;
                    case CF_VCFNR:
                        if (action.equals(CF_ACTION_ACTIVE)) {
                            dm.setFeatMgntCfVcfnrAction("TRUE");
                            dm.setFeatMgntCfCfnrAction("FALSE");
                            dm.setFeatMgntCfCfnr(destination);
                        } else {
                            dm.setFeatMgntCfVcfnrAction("FALSE");
                            dm.setFeatMgntCfCfnrAction("FALSE");
                            dm.setFeatMgntCfCfnr("");
                        }
                        break;
                    default:
                        break;
                    }

                    return CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS;
                } else {
                    if (!Constants.release) Log.d("OneComm", "Result Code is: " + CFResult);
                    // The server's code, possibly null, is kept so the fail dialog can show it.
                    errorCode = CFResult;
                    return CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL;
                }
            } else if (userProfileRes != null && "1008".equals(userProfileRes.getResultCode()) && userProfileRes.getMessage().contains("Matched")) {
                return ACCOUNT_INVALID_PASSWORD;
            } else if (userProfileRes != null && "1016".equals(userProfileRes.getResultCode()) && userProfileRes.getMessage().contains("devicePIN")) {
                return ACCOUNT_INVALID_DEVICE_PIN;
            }

            // Account check failed
            return ACCOUNT_NOT_CHECK;
        }


        @Override
        protected void onPostExecute(Integer code) {

            super.onPostExecute(code);

            dismissCallForwardDialog();

            // Redraws from dm before the result dialog, whatever the outcome, so a successful
            // change is visible at once.
            displayStatus();

            // Same Integer-against-int comparison as in the query task.
            if (code.equals(NO_INTERNET_CONNECTION)) {
                showDialog(NO_INTERNET_CONNECTION);
            } else if (code.equals(ACCOUNT_TERMINATED)) {
                showDialog(ACCOUNT_TERMINATED);
            } else if (code.equals(ACCOUNT_TOS)) {
                showDialog(ACCOUNT_TOS);
            } else if (code.equals(ACCOUNT_SUSPENDED)) {
                showDialog(ACCOUNT_SUSPENDED);
            } else if (code.equals(ACCOUNT_NOT_CHECK)) {
                if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - ACCOUNT_NOT_CHECK");

                // On this path errorCode is still null, so the fail dialog shows without a code
                // suffix and the screen stays open.
                showDialogCallForwardFail(errorCode);

            } else if (code.equals(ACCOUNT_INVALID_PASSWORD)) {
                if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - ACCOUNT_INVALID_PASSWORD");
                showDialog(ACCOUNT_INVALID_PASSWORD);

            } else if (code.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
                if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);

            } else if (code.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER)) {
                showDialog(CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER);

            } else if (code.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL)) {
                // Change failures use showDialogCallForwardFail rather than a cached dialog id, so
                // each failure can show its own server code.
                showDialogCallForwardFail(errorCode);

            } else if (code.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS)) {
                // Success only confirms; the rows were already redrawn above.
                showDialog(CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS);
            }
        }
    }

    /**
     * Handles the contact picker's result for the forwarding dialog; other request codes are
     * passed to the superclass only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT) {
            if (resultCode == RESULT_OK) {
                // A cancelled or empty pick does not reopen the dialog.
                if (data==null) return;

                String result = data.getStringExtra("CONTACT_RESULT_NUMBER");
                String mode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");

                if(!Constants.release) Log.d("OneComm", "result data String = " + result);
                if(!Constants.release) Log.d("OneComm", "result mdoe String = " + mode);

                // Reopens the dialog for the row the picker reports. The mode must be a
                // SelectAction name, as showAlert requires, and a null number falls back to the
                // stored one.
                showAlert(mode, result);
            }
        }
    }
}
