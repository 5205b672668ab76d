/*
 * Shows the stored call-forwarding state for the CFA, CFB and CFNA rows and lets the user change
 * each row through a popup that offers a number, voicemail or disable. The popup buttons route by
 * dm.getPlatform(). "metaswitch" goes through MetaPerformCallForward, a callback chain that checks
 * the account, posts the change and resets the feature group. Any other platform runs
 * PerformCallForwardAsyncTask, which makes similar calls synchronously on a background thread.
 * Both write the new active, voicemail and number values into DataManipulate, redraw through
 * displayStatus and report through showDialog ids that onCreateDialog builds into alerts.
 */
package com.obmemex.mobile.hktsmartline.activity;

import static com.obmemex.mobile.hktsmartline.util.Constants.release;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A concrete activity. Its protected methods (the enable...Setting methods, displayStatus,
 * positiveButtonInAlert and neutralButtonInAlert) can be overridden to change how rows are drawn
 * and what the popup buttons send.
 */
public class AbstractOneCommCallForwardingActivity extends CustomActivity {
    
	/**
	 * Progress dialog owned by JsonTask, which creates it in onPreExecute and dismisses it in
	 * onPostExecute. It is separate from mCallForwardDialog, which the forwarding requests use.
	 */
	ProgressDialog pd;
	 
	/**
	 * Static, so every instance shares it. httppostCF overwrites it with the body of the last
	 * response it received, whatever that response's status code was.
	 */
	public static String result;
	/**
	 * JsonTask.onPostExecute writes the fetched text, or null after an error, into this view.
	 */
	TextView txtJson ;
	
    public AbstractOneCommCallForwardingActivity() { }
    
    /**
     * Request code for the ContactActivity started from the popup's contact button.
     * onActivityResult matches on it to reopen the popup with the picked number.
     */
    private final int ONECOMM_CALL_FORWARD_ALERT_INTENT = 2001;
    /**
     * These ids go to showDialog and onCreateDialog. The account status codes 1, 2, 3, 6 and 7
     * are also passed straight through as dialog ids. Ids from 2001 upward keep clear of those
     * small codes.
     */
    protected final int NO_INTERNET_CONNECTION = 2002;
    /**
     * PerformCallForwardAsyncTask also returns these values as its result code, and the
     * onPostExecute methods pass several of them straight to showDialog. Each id therefore needs a
     * matching case in onCreateDialog.
     */
    protected final int ONECOMM_CALL_FORWARD_INVALID_NUMBER = 2004;
    protected final int ONECOMM_CALL_FORWARD_FAIL = 2005;
    protected final int ONECOMM_CALL_FORWARD_UNAUTHORIZED_FAIL = 2008;
    protected final int ONECOMM_CALL_FORWARD_SUCCESS = 2006;
    protected final int METASWITCH_FAIL = 2007;
    private final int ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS = 4002;
    
    /**
     * These type and action strings are final with literal values, which makes them constants that
     * can serve as case labels in the switch statements below. The type values also equal the
     * literals "CFA", "CFB" and "CFNA" that httppostCF switches on, so a change to one must be
     * matched in the other.
     */
    protected final String CF_TYPE_CFA = "CFA";
    protected final String CF_TYPE_CFB = "CFB";
    protected final String CF_TYPE_CFNA = "CFNA";
    /**
     * Used only by the hidden combined row and its popup title. None of the switch statements that
     * store results has a case for it, so a request with this type writes nothing back to
     * DataManipulate.
     */
    protected final String CF_TYPE_CFB_CFNA = "CFB_CFNA";
    
    /**
     * A "vm" request is stored as not active with voicemail on: both perform paths turn the action
     * into CF_ACTION_DISACTIVE before saving and set the voicemail value to "ON". "active" stores
     * active true with voicemail off, and "disactive" stores both as off.
     */
    protected final String CF_ACTION_VM = "vm";
    protected final String CF_ACTION_ACTIVE = "active";
    protected final String CF_ACTION_DISACTIVE = "disactive";
    protected final String CF_ACTION_DISACTIVE_SIM_RING_ON = "disactive_simring_on";

    // CFA
    LinearLayout llOneCommCallFwdCfa = null;
    /**
     * Each forwarding type has a clickable row, a header and a status text, all bound in onCreate.
     * The enable...Setting methods change the row's clickability and both text colours, and
     * displayStatus writes the status text.
     */
    TextView    oneCommCallFwdCfaHeader = null;
    TextView    oneCommCallFwdCfaStatus = null;

    // CFB
    LinearLayout llOneCommCallFwdCfb = null;
    TextView    oneCommCallFwdCfbHeader = null;
    TextView    oneCommCallFwdCfbStatus = null;

    // CFNA
    LinearLayout llOneCommCallFwdCfna = null;
    /**
     * Hidden in onCreate and not redrawn by displayStatus. Its popup reuses the stored CFNA
     * number.
     */
    LinearLayout llOneCommCallFwdCfbCfna = null;
    TextView    oneCommCallFwdCfnaHeader = null;
    TextView    oneCommCallFwdCfbCfnaHeader = null;
    TextView    oneCommCallFwdCfnaStatus = null;
    TextView    oneCommCallFwdCfbCfnaStatus = null;

    
    /**
     * Only touched inside runOnUiThread. A null or non-showing value lets showCallForwardDialog
     * build a fresh dialog, and dismissCallForwardDialog sets it back to null.
     */
    private ProgressDialog mCallForwardDialog;

    /**
     * Created in onCreate, before any listener or onResume can use it. The row listeners read the
     * stored number from it at click time, so each popup opens with the latest saved value.
     */
    DataManipulate dm = null;
       
    boolean sessionideffective = false;

    /**
     * Set to true by onActivityResult for every result that comes back, whatever the request code.
     */
    private boolean backFromSelectNumber = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_mgnt_fixed_line_forward);
        
        
        dm = new DataManipulate(this);
       
        
        oneCommCallFwdCfaHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa);
        oneCommCallFwdCfaStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa_status);
        
        
        llOneCommCallFwdCfa = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa);
        // A tap opens the CFA popup prefilled with the saved CFA number. An empty saved number
        // makes showAlert choose the radio selection from the voicemail setting instead.
        llOneCommCallFwdCfa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                showAlert(CF_TYPE_CFA, dm.getOneCommCallFwdCfaNumber());
            }
        });

        oneCommCallFwdCfbHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb);
        oneCommCallFwdCfbStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_status);
        
        llOneCommCallFwdCfb = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb);
        llOneCommCallFwdCfb.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                showAlert(CF_TYPE_CFB, dm.getOneCommCallFwdCfbNumber());
            }
        });

        
        oneCommCallFwdCfnaHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr);
        oneCommCallFwdCfnaStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr_status);
        
        llOneCommCallFwdCfna = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfnr);
        llOneCommCallFwdCfna.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                showAlert(CF_TYPE_CFNA, dm.getOneCommCallFwdCfnaNumber());
            }
        });

        
        oneCommCallFwdCfbCfnaHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_cfna);
        oneCommCallFwdCfbCfnaStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_cfna_status);
        
        llOneCommCallFwdCfbCfna = (LinearLayout)findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb_cfna);
        // A view with GONE visibility takes no taps, so this listener acts only if the row is made
        // visible again.
        llOneCommCallFwdCfbCfna.setVisibility(View.GONE);
        llOneCommCallFwdCfbCfna.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                showAlert(CF_TYPE_CFB_CFNA, dm.getOneCommCallFwdCfnaNumber());
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       
           // Redrawn on every resume, so values saved while the activity was in the background,
           // including while ContactActivity was open, show up on return.
           displayStatus();
       
    }
    
    /**
     * Passing true makes the row clickable, with a white header and light-grey status. Passing
     * false makes it unclickable, with both texts dark grey. The row stays visible either way, and
     * displayStatus decides which state each row gets.
     */
    protected void enableCfaSetting(boolean flag) {
        if (flag) {
            llOneCommCallFwdCfa.setClickable(true);
            oneCommCallFwdCfaHeader.setTextColor(Color.parseColor("#FFFFFF"));
            oneCommCallFwdCfaStatus.setTextColor(Color.parseColor("#BEBEBE"));
        } else {
            llOneCommCallFwdCfa.setClickable(false);
            oneCommCallFwdCfaHeader.setTextColor(Color.DKGRAY);
            oneCommCallFwdCfaStatus.setTextColor(Color.DKGRAY);
        }
    }
    
    /**
     * Same click and colour rules as enableCfaSetting, applied to the CFB row.
     */
    protected void enableCfbSetting(boolean flag) {
        if (flag) {
            llOneCommCallFwdCfb.setClickable(true);
            oneCommCallFwdCfbHeader.setTextColor(Color.parseColor("#FFFFFF"));
            oneCommCallFwdCfbStatus.setTextColor(Color.parseColor("#BEBEBE"));
        } else {
            llOneCommCallFwdCfb.setClickable(false);
            oneCommCallFwdCfbHeader.setTextColor(Color.DKGRAY);
            oneCommCallFwdCfbStatus.setTextColor(Color.DKGRAY);
        }
    }
    
    /**
     * Same click and colour rules as enableCfaSetting, applied to the CFNA row.
     */
    protected void enableCfnaSetting(boolean flag) {
        if (flag) {
            llOneCommCallFwdCfna.setClickable(true);
            oneCommCallFwdCfnaHeader.setTextColor(Color.parseColor("#FFFFFF"));
            oneCommCallFwdCfnaStatus.setTextColor(Color.parseColor("#BEBEBE"));
        } else {
            llOneCommCallFwdCfna.setClickable(false);
            oneCommCallFwdCfnaHeader.setTextColor(Color.DKGRAY);
            oneCommCallFwdCfnaStatus.setTextColor(Color.DKGRAY);
        }
    }
    
    /**
     * Rebuilds all three status lines from the values stored in DataManipulate. A flag counts as
     * on only when it equals "TRUE" exactly, since String.equals is case-sensitive. For each type,
     * an active number takes precedence over voicemail, and voicemail takes precedence over the
     * disabled text.
     */
    protected void displayStatus(){
        String status = "";
        String oneCommCallFwdCfaActive = dm.getOneCommCallFwdCfaActive();
        String oneCommCallFwdCfaNumber = dm.getOneCommCallFwdCfaNumber();
        String oneCommCallFwdCfaVoicemail = dm.getOneCommCallFwdCfaVoicemail();
        String oneCommCallFwdCfbActive = dm.getOneCommCallFwdCfbActive();
        String oneCommCallFwdCfbNumber = dm.getOneCommCallFwdCfbNumber();
        String oneCommCallFwdCfbVoicemail = dm.getOneCommCallFwdCfbVoicemail();
        String oneCommCallFwdCfnaActive = dm.getOneCommCallFwdCfnaActive();
        String oneCommCallFwdCfnaNumber = dm.getOneCommCallFwdCfnaNumber();
        String oneCommCallFwdCfnaVoicemail = dm.getOneCommCallFwdCfnaVoicemail();
        
        if(!release)Log.d("OneComm", "CFA: active:"+oneCommCallFwdCfaActive+" number:"+oneCommCallFwdCfaNumber+" vm:"+oneCommCallFwdCfaVoicemail);
        if(!release)Log.d("OneComm", "CFB: active:"+oneCommCallFwdCfbActive+" number:"+oneCommCallFwdCfbNumber+" vm:"+oneCommCallFwdCfbVoicemail);
        if(!release)Log.d("OneComm", "CFNA: active:"+oneCommCallFwdCfnaActive+" number:"+oneCommCallFwdCfnaNumber+" vm:"+oneCommCallFwdCfnaVoicemail);
        
        // All rows are re-enabled first, so a row greyed out by an earlier CFA state comes back
        // once CFA is no longer set.
        enableCfaSetting(true); 
        enableCfbSetting(true);
        enableCfnaSetting(true);

        // CFA
        if (oneCommCallFwdCfaActive.equals("TRUE")) {
            // Example: CFA active "TRUE" with number 91234567 shows the forwarded text with
            // 91234567 and greys out the CFB and CFNA rows. The same greying happens when CFA
            // forwards to voicemail, so only the CFA row stays usable while CFA is set in either
            // way.
            status = getString(R.string.call_mgnt_fixed_line_status_forwarded, oneCommCallFwdCfaNumber); 
            oneCommCallFwdCfaStatus.setText(status);

            // disable other CF setting.
            enableCfbSetting(false);
            enableCfnaSetting(false);
        } else {
            if (oneCommCallFwdCfaVoicemail.equals("TRUE")) {
                status = getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm));
                oneCommCallFwdCfaStatus.setText(status);

                // disable other CF setting.
                enableCfbSetting(false);
                enableCfnaSetting(false);
            } else {
                status = getString(R.string.call_mgnt_fixed_line_status_disabled);
                oneCommCallFwdCfaStatus.setText(status);
            }
        }
        

        // CFB
        if (oneCommCallFwdCfbActive.equals("TRUE")) {
            // Unlike CFA, a set CFB or CFNA never greys out any other row.
            status = getString(R.string.call_mgnt_fixed_line_status_forwarded, oneCommCallFwdCfbNumber);
            oneCommCallFwdCfbStatus.setText(status);
        } else {
            // On the "metaswitch" platform the CFB line reads voicemail whenever no number is
            // active, so it never shows the disabled text there. The CFB popup on that platform
            // offers no disable button either.
            if (oneCommCallFwdCfbVoicemail.equals("TRUE") || "metaswitch".equals(dm.getPlatform())) {
                status = getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm));
                oneCommCallFwdCfbStatus.setText(status);
            } else {
                status = getString(R.string.call_mgnt_fixed_line_status_disabled);
                oneCommCallFwdCfbStatus.setText(status);
            }
        }
        

        // CFNA
        if (oneCommCallFwdCfnaActive.equals("TRUE")) {
            status = getString(R.string.call_mgnt_fixed_line_status_forwarded, oneCommCallFwdCfnaNumber);
            oneCommCallFwdCfnaStatus.setText(status);
        } else {
            // Same rule as for CFB: on "metaswitch", a CFNA with no active number is shown as
            // forwarded to voicemail.
            if (oneCommCallFwdCfnaVoicemail.equals("TRUE") || "metaswitch".equals(dm.getPlatform())) {
                status = getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm));
                oneCommCallFwdCfnaStatus.setText(status);
            } else {
                status = getString(R.string.call_mgnt_fixed_line_status_disabled);
                oneCommCallFwdCfnaStatus.setText(status);
            }
        }
        
    }  
    
    /**
     * Can be called from any thread because the work is posted through runOnUiThread. A new
     * non-cancelable progress dialog is built only when none is showing, so repeated calls during
     * one request do not stack dialogs.
     */
    protected void showCallForwardDialog() {
    	
    	runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {
		        	mCallForwardDialog = new ProgressDialog(AbstractOneCommCallForwardingActivity.this,R.style.SmartlineProgressDialogStyle);
		    		mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
		    		mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
		    		mCallForwardDialog.setCancelable(false);
		    		mCallForwardDialog.show();		        
		        }
    		}});

    }

    /**
     * Also runs through runOnUiThread. The reference is cleared after dismissing, so the next
     * showCallForwardDialog builds a new dialog.
     */
    protected void dismissCallForwardDialog() {
    	runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
		        if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
		        	mCallForwardDialog.dismiss();
		        	mCallForwardDialog = null;
		        }	
    		}
		});        
    }
    
    /**
     * Entry point for the "metaswitch" platform, called from the popup buttons. The spinner goes
     * up first, and each exit path below dismisses it before showing an alert. The number is
     * stripped and must pass CallNumberProcess.checkDestinationIsNumber, a data connection must
     * exist and the account check must succeed. Only then is setApiMetaSwitchCallForwarding
     * called; on its success the new values are stored and the rows redrawn.
     */
    public void MetaPerformCallForward(final String cfType, String cfNumber, final String inputCfAction) {
        showCallForwardDialog();
        final String CF_TYPE = cfType;
        if(!release)Log.d("OneComm", "cfType: "+cfType +" cfNumber: "+cfNumber +" cfAction: "+inputCfAction);
        final String finalCfAction = inputCfAction;
        // stripSeparators keeps the dialable characters and drops separators, so "9123-4567"
        // becomes "91234567". Voicemail and disable requests pass "", which goes through the same
        // check.
        final String finalCfNumber = PhoneNumberUtils.stripSeparators(cfNumber);
        if(!CallNumberProcess.checkDestinationIsNumber(finalCfNumber)) {
            dismissCallForwardDialog();
            showDialog(ONECOMM_CALL_FORWARD_INVALID_NUMBER);
        } else {
        	if (!AppUtil.hasDataConnection(AbstractOneCommCallForwardingActivity.this)) {
            	dismissCallForwardDialog();
    	        showDialog(NO_INTERNET_CONNECTION);
            } else {
            	if(!release)Log.d("OneComm", "MetaPerformCallForward - Check Connection");
          				// The account check reports through the callback below rather than by
          				// return value. A new DataManipulate is passed here, not the field.
          				AbstractDialPadActivity.callRetrofitAPICheckAccountStatus(this, new DataManipulate(this), new ApiIntResultCallback() {

            					// 3: terminated, 1/2: suspended, 7: wrong password, 6: wrong device PIN, otherwise 5
            					@Override
            					public void onFailResult(int result) {
		                			// Status 1 and 2 both show dialog 1. Status 5 and any code not
		                			// listed show the failure dialog.
		                			if (result == 3) {
					        			// Each branch dismisses the spinner before its alert, so
					        			// the non-cancelable progress dialog does not stay on top
					        			// of it.
					        			dismissCallForwardDialog();
		                				showDialog(3);
					        		}else if (result == 1 || result == 2) {
					        			dismissCallForwardDialog();
							        	showDialog(1);
					        		}else if (result == 7) {
					        			dismissCallForwardDialog();
							        	showDialog(7);
					        		}else if (result == 6) {
					        			dismissCallForwardDialog();
							        	showDialog(6);
					        		}else if (result == 5) {
					        			dismissCallForwardDialog();
							        	showDialog(ONECOMM_CALL_FORWARD_FAIL);
					        		}else{
					        			dismissCallForwardDialog();
					        			showDialog(ONECOMM_CALL_FORWARD_FAIL);
					        		}
            					}
            					
            					@Override
            					public void onSucessResult(int statusCode,int responseTime) {
            						if(!release)Log.d("OneComm", "MetaPerformCallForward - All pre-check is done");
            	                    // Passing true as firstTime allows one session renewal and
            	                    // retry inside setApiMetaSwitchCallForwarding.
            	                    setApiMetaSwitchCallForwarding(AbstractOneCommCallForwardingActivity.this, cfType, finalCfNumber, finalCfAction, true, new ApiResultCallback() {

            	                        @Override
            	                        public void onFailResult(int resultCode, String errorDescription) {
            	        					dismissCallForwardDialog();
            	                            showDialog(ONECOMM_CALL_FORWARD_FAIL);
            	                        }

            	                        @Override
            	                        public void onSuccessResult(int resultCode, String result) {
            	                              String value = "";
            	                                  
            	                              // For a "vm" action the stored feature becomes
            	                              // "disactive" and the value "ON". Example: CFB with
            	                              // "vm" stores CfbActive "false", CfbVoicemail "true"
            	                              // and CfbNumber "". CFA with "active" and 91234567
            	                              // stores "true", "false" and 91234567. "disactive"
            	                              // stores "false", "false" and "".
            	                              String finalFeature = finalCfAction;
            	                                  
            	                              // This local DataManipulate shadows the field dm for
            	                              // the rest of the callback.
            	                              DataManipulate dm = new DataManipulate(AbstractOneCommCallForwardingActivity.this);
            	                              
            	                              if (finalCfAction.equals(CF_ACTION_VM)) {
            	                                  finalFeature = CF_ACTION_DISACTIVE;
            	                                  switch (CF_TYPE) {
            	                                  	case CF_TYPE_CFA:
            	                                          value = "ON";
            	                                          break;
            	                                      case CF_TYPE_CFB:
            	                                          value = "ON";
            	                                          break;
            	                                      case CF_TYPE_CFNA:
            	                                          value = "ON";
            	                                          break;
            	                                  }
            	                              } else
            	                              {
            	                                  switch (CF_TYPE) {
            	                                  case CF_TYPE_CFA:
            	                                      value = "OFF";                                      
            	                                      break;
            	                                  case CF_TYPE_CFB:
            	                                      value = "OFF";
            	                                      break;
            	                                  case CF_TYPE_CFNA:
            	                                      value = "OFF";
            	                                      break;
            	                                  }
            	                              }
            	                              switch (CF_TYPE) {
            	                                  case CF_TYPE_CFA:
            	                                      dm.setOneCommCallFwdCfaActive(finalFeature.equals(CF_ACTION_ACTIVE) ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfaVoicemail(value.equals("ON") ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfaNumber(finalCfNumber);
            	                                      break;
            	                                  case CF_TYPE_CFB:
            	                                      dm.setOneCommCallFwdCfbActive(finalFeature.equals(CF_ACTION_ACTIVE) ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfbVoicemail(value.equals("ON") ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfbNumber(finalCfNumber);
            	                                      break;
            	                                  case CF_TYPE_CFNA:
            	                                      dm.setOneCommCallFwdCfnaActive(finalFeature.equals(CF_ACTION_ACTIVE) ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfnaVoicemail(value.equals("ON") ? "true" : "false");
            	                                      dm.setOneCommCallFwdCfnaNumber(finalCfNumber);
            	                                      break;
            	                              }
            	        						// displayStatus runs after the values above are
            	        						// stored, so the rows already show the change when
            	        						// the success alert appears.
            	        						dismissCallForwardDialog();
            	                                displayStatus();
            	                                showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
            	                        }
            	                    });
            					}
          				});
            }
        }
    }
    
    /**
     * Posts the forwarding change and, only if that succeeds without a session expiry, sends the
     * feature group "0" request. The caller's resultCallback receives the second request's result,
     * not the forwarding response. A body containing "sessionExpired" with firstTime true renews
     * the session through MetaSwitchSessionId and calls this method again with firstTime false, so
     * each request makes at most two forwarding posts.
     */
    public void setApiMetaSwitchCallForwarding(final Context context, final String CF_TYPE, final String finalCfNumber, final String finalCfAction, final boolean firstTime, final ApiResultCallback resultCallback) {
        PlatformAPI.setMetaSwitchCallForwarding(context, "POST", CF_TYPE, finalCfAction, finalCfNumber, new ApiResultCallback() {

            @Override
            public void onFailResult(int resultCode, String errorDescription) {
                if(!release)Log.d("OneComm", "setMetaSwitchCallForwarding fail");
                resultCallback.onFailResult(resultCode, errorDescription);
            }

            @Override
            public void onSuccessResult(int resultCode, final String body) {
                // Session expiry is detected from the text of the body, because it arrives through
                // onSuccessResult rather than as a failure.
                if (body.contains("sessionExpired")) {
                    if(firstTime) {
                        if(!release)Log.d("OneComm", "sessionExpired first time");
                        MetaSwitchSessionId sessionId = new MetaSwitchSessionId();
                        sessionId.getMetaSwitchSessionId(context, new ApiResultCallback() {

                            @Override
                            public void onFailResult(int resultCode, String errorDescription) {
                                if(!release)Log.d("OneComm", "setMetaSwitchCallForwarding fail, sessionExpired");
                                resultCallback.onFailResult(resultCode, errorDescription);
                            }

                            @Override
                            public void onSuccessResult(int resultCode, String result) {
                                // The retry passes firstTime false, so a second expiry takes the
                                // else branch and fails instead of renewing again.
                                setApiMetaSwitchCallForwarding(context, CF_TYPE, finalCfNumber, finalCfAction, false, resultCallback);
                            }
                        });
                    } else {
                        if(!release)Log.d("OneComm", "sessionExpired second time");
                        // The response body is passed as the error description, so the caller sees
                        // the expired-session text.
                        resultCallback.onFailResult(resultCode, body);
                    }
                } else {
                    // A failure of this follow-up call fails the whole request even though the
                    // forwarding post already succeeded. On that path MetaPerformCallForward
                    // stores nothing and shows the fail alert.
                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(context, "0", null, new ApiResultCallback() {

                        @Override
                        public void onFailResult(int resultCode, String errorDescription) {
                            if(!release)Log.d("OneComm", "setMetaSwitchFeatureGroupOrBizCategory fail");
                            resultCallback.onFailResult(resultCode, errorDescription);
                        }

                        @Override
                        public void onSuccessResult(int resultCode, String result) {
                            resultCallback.onSuccessResult(resultCode, result);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Builds a fresh popup each time, with a title and prompt for cfType, the number field
     * prefilled with cfNumber, and number and voicemail radio buttons. The buttons pass the field
     * and radio state to positiveButtonInAlert or neutralButtonInAlert, which start the request.
     * The contact button leaves the popup to pick a number, and onActivityResult opens a new popup
     * with it.
     */
    public void showAlert(String cfType, String cfNumber) {
		
		final AlertDialog callFwdAlert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this).create();
		final String CF_TYPE = cfType;
		
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View callFwdAlertView = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
        
        TextView callFwdAlertMessage        = (TextView)    callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
        TextView callFwdAlertDetails        = (TextView)    callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_details);
		final EditText input                      = (EditText)    callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton btnContact              = (ImageButton) callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		final RadioButton numberRadioBtn    = (RadioButton) callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn);
		final RadioButton voicemailRadioBtn = (RadioButton) callFwdAlertView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_radiobtn);
		
		// The watcher is attached before the field is prefilled, so input.setText(cfNumber) fires
		// onTextChanged and checks numberRadioBtn. The radio listeners are attached only after
		// show, so none of the setChecked calls before that trigger the mutual unchecking.
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!release)Log.d("OneComm", "onTextChanged "+count);
				// count is the number of characters inserted. Typing or pasting therefore selects
				// the number option, while deleting text (count 0) leaves the choice as it is.
				if (count != 0) {
					numberRadioBtn.setChecked(true);
				}
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(!release)Log.d("OneComm", "beforeTextChanged");
			}
				
			@Override
			public void afterTextChanged(Editable s) {
				if(!release)Log.d("OneComm", "afterTextChanged");
			}
		});
		
		btnContact.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	closeSoftKeyboard(input);
            	// The popup is dismissed before ContactActivity starts. onActivityResult builds a
            	// new one and expects the type back under the extra key
            	// "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE", not under "CF_MODE".
            	callFwdAlert.dismiss();
            	Intent intent = new Intent(AbstractOneCommCallForwardingActivity.this, ContactActivity.class);
                intent.putExtra("SELECT", "CALL_MGNT_FIXED_LINE_FORWARD");
                intent.putExtra("CF_MODE", CF_TYPE);
                AbstractOneCommCallForwardingActivity.this.startActivityForResult(intent, ONECOMM_CALL_FORWARD_ALERT_INTENT);
            }
        });
        // A cfType that matches none of these leaves the title unset and the message view as
        // inflated.
        if (cfType.equals(CF_TYPE_CFA)) {
        	callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfa));
        	callFwdAlertMessage.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfa));
        } else if (cfType.equals(CF_TYPE_CFB)) {
        	callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfb));
        	callFwdAlertMessage.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfb));
        } else if (cfType.equals(CF_TYPE_CFNA)) {
        	callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfnr));
        	callFwdAlertMessage.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfnr));
        } else if (cfType.equals(CF_TYPE_CFB_CFNA)) {
        	callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfb_cfna));
        	callFwdAlertMessage.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfb_cfna));
        }
    	
		

		
		// With a saved or picked number, the number option is selected and voicemail stays
		// available. With an empty number, dm.getVoicemail() equal to "TRUE" preselects voicemail.
		// Otherwise voicemail is disabled and number is selected.
		if (!cfNumber.equals("")) {
			
			input.setText(cfNumber);
			voicemailRadioBtn.setChecked(false);
			voicemailRadioBtn.setEnabled(true);
			voicemailRadioBtn.setClickable(true);
			numberRadioBtn.setChecked(true);
			
		} else {
			// A new local DataManipulate shadows the field here; the platform checks below read
			// the field.
			DataManipulate dm = new DataManipulate(this);
			input.setText("");
			if (dm.getVoicemail().equals("TRUE")) {
				voicemailRadioBtn.setChecked(true);
				voicemailRadioBtn.setEnabled(true);
				voicemailRadioBtn.setClickable(true);
				numberRadioBtn.setChecked(false);
			} else {
				voicemailRadioBtn.setChecked(false);
				voicemailRadioBtn.setEnabled(false);
				voicemailRadioBtn.setClickable(false);
				numberRadioBtn.setChecked(true);
			}
			
		}
		
        // Runs after the choice above and overrides it on the "metaswitch" platform. Voicemail
        // becomes selectable for every type except CFA, where number is forced and voicemail is
        // disabled and, further down, hidden.
        if ("metaswitch".equals(dm.getPlatform())) {
            voicemailRadioBtn.setEnabled(true);
            voicemailRadioBtn.setClickable(true);
		    if (cfType.equals(CF_TYPE_CFA)) {
		        numberRadioBtn.setChecked(true);
			    voicemailRadioBtn.setChecked(false);
			    voicemailRadioBtn.setEnabled(false);
			    voicemailRadioBtn.setClickable(false);
		    }
        }
		
		// An AlertDialog closes itself after any of its buttons is clicked, so the button handlers
		// only start the request.
		callFwdAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable),
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        positiveButtonInAlert(input, numberRadioBtn, voicemailRadioBtn, CF_TYPE);
					}
				});
		
        // On MetaSwitch only CFA offers the disable button
        if (!"metaswitch".equals(dm.getPlatform()) || cfType.equals(CF_TYPE_CFA)) {
            // On "metaswitch", CFB and CFNA popups are left with enable and cancel only. This
            // matches displayStatus showing those rows as voicemail rather than disabled on that
            // platform.
            callFwdAlert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.common_disable),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            neutralButtonInAlert(input, CF_TYPE);
                        }
                    });
        }
		
        // On MetaSwitch the voicemail option is hidden for CFA
        if ("metaswitch".equals(dm.getPlatform()) && cfType.equals(CF_TYPE_CFA)) {
        	voicemailRadioBtn.setVisibility(View.GONE);
        }
        
		// Cancel needs a listener only so the button is shown; the dialog dismisses itself.
		callFwdAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//nothing
					}
				});

		// The inflated view, with the field and radio buttons captured above, becomes the popup
		// body.
		callFwdAlert.setView(callFwdAlertView);
		callFwdAlert.show();
		
		// The two radio buttons uncheck each other through these listeners, so checking one clears
		// the other. positiveButtonInAlert tests number first and voicemail second.
		numberRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!release)Log.d("OneComm", "numberRadioBtn setOnCheckedChangeListener");
				if (isChecked)
				{
					if(!release)Log.d("OneComm", "rBtnChoiceCustomNum isChecked");
					voicemailRadioBtn.setChecked(false);
				}
				else
				{
					if(!release)Log.d("OneComm", "rBtnChoiceCustomNum notChecked");
				}
					
			}

		});
	
		voicemailRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!release)Log.d("OneComm", "voicemailRadioBtn setOnCheckedChangeListener");
				if (isChecked)	
				{
					if(!release)Log.d("OneComm", "rBtnChoiceVoicemail isChecked");
					numberRadioBtn.setChecked(false);
				}
				else
				{
					if(!release)Log.d("OneComm", "rBtnChoiceVoicemail notChecked");
				} 

			}

		});
	}

    /**
     * Reads the platform from a new DataManipulate. If number is checked, it sends "active" with
     * the field text as typed, and the perform step strips and validates it. If voicemail is
     * checked, it sends "vm" with an empty number. If neither is checked, no request starts, and
     * the popup has already closed.
     */
    protected void positiveButtonInAlert(EditText input, RadioButton numberRadioBtn, RadioButton voicemailRadioBtn, String cfType) {
        String platform = new DataManipulate(AbstractOneCommCallForwardingActivity.this).getPlatform();
        if (numberRadioBtn.isChecked()){
            String cfNumber = input.getText().toString();
            closeSoftKeyboard(input);
            if ("metaswitch".equals(platform)) {
                MetaPerformCallForward(cfType, cfNumber, CF_ACTION_ACTIVE);
            } else {
                // execute takes varargs in the order type, number, action, and doInBackground
                // reads them back by index in that order.
                new PerformCallForwardAsyncTask().execute(cfType, cfNumber, CF_ACTION_ACTIVE);
            }
        } else if (voicemailRadioBtn.isChecked()){
            closeSoftKeyboard(input);
            if ("metaswitch".equals(platform)) {
                MetaPerformCallForward(cfType, "", CF_ACTION_VM);
            } else {
                new PerformCallForwardAsyncTask().execute(cfType, "", CF_ACTION_VM);
            }
        }
    }
    
    /**
     * Disable always sends "disactive" with an empty number for the given type, on either
     * platform.
     */
    protected void neutralButtonInAlert(EditText input, String cfType) {
        String platform = new DataManipulate(AbstractOneCommCallForwardingActivity.this).getPlatform();
        closeSoftKeyboard(input);
        if (platform.equals("metaswitch")) {
            MetaPerformCallForward(cfType, "", CF_ACTION_DISACTIVE);
        } else {
            new PerformCallForwardAsyncTask().execute(cfType, "", CF_ACTION_DISACTIVE);
        }
    }
    
    
    /**
     * Hides the keyboard using the field's window token, so it does not stay on screen after the
     * popup closes.
     */
    protected void closeSoftKeyboard(EditText input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    
  /**
   * Static and synchronous. It reads the stored profile, user, password and device PIN, asks
   * PlatformAPI for the voice management settings and stores the three voicemail flags. All three
   * values must be non-null and non-empty; otherwise nothing is stored and false is returned, so
   * the flags are never partly updated. A null response also gives false.
   */
  public static boolean callAPIGetUserVoiceManagementRequest(DataManipulate dm) {
      String profileID = dm.getPID();
      String userID = dm.getUID();
      String pw = dm.getPwd();
      String devicePIN = dm.getDevicePin();
      // Debug builds log only the two IDs; the password and PIN stay out of the log.
      if(!release)Log.d("OneComm", "profileID:"+profileID+" userID:"+userID);
      UserVoiceManagementRequest userVoiceManagementRequest = PlatformAPI.getUserVoiceManagementRequest(profileID, userID, pw, devicePIN);
      String alwaysToVoicemail, busyToVoicemail, noAnswerToVoicemail;
      if (userVoiceManagementRequest != null) {
    	  alwaysToVoicemail = userVoiceManagementRequest.getUserVoiceMgntReqAlwaysVoicemail();
    	  busyToVoicemail = userVoiceManagementRequest.getUserVoiceMgntReqBusyVoicemail();
    	  noAnswerToVoicemail = userVoiceManagementRequest.getUserVoiceMgntReqNoAnswerVoicemail();
    	  if (alwaysToVoicemail == null || alwaysToVoicemail.equals("") || busyToVoicemail == null || busyToVoicemail.equals("") || noAnswerToVoicemail == null || noAnswerToVoicemail.equals("")) {      
    	        if(!release) Log.i("OneComm", "callAPIGetUserVoiceManagementRequest return false: "+userVoiceManagementRequest.getResultCode()+" "+userVoiceManagementRequest.getMessage());
    	        return false;
    	  } else {
    	        if(!release) Log.d("OneComm", "callAPIGetUserVoiceManagementRequest alwaysToVoicemail: "+alwaysToVoicemail);
    	        if(!release) Log.d("OneComm", "callAPIGetUserVoiceManagementRequest busyToVoicemail: "+busyToVoicemail);
    	        if(!release) Log.d("OneComm", "callAPIGetUserVoiceManagementRequest noAnswerToVoicemail: "+noAnswerToVoicemail);
    	        dm.setOneCommCallFwdCfaVoicemail(alwaysToVoicemail);
    	        dm.setOneCommCallFwdCfbVoicemail(busyToVoicemail);
    	        dm.setOneCommCallFwdCfnaVoicemail(noAnswerToVoicemail);
    	        return true;
    	  }
      } else {        
          if(!release)Log.i("OneComm", "callAPIGetUserVoiceManagementRequest return false: null response");
          return false;
      }
  }
  

   /**
    * Static and synchronous. It fetches the always, busy and no-answer forwarding services in turn
    * with one auth header, storing each one's active flag and number before the next request. Each
    * request runs only if the one before returned 200 and parsed, so a later failure leaves
    * earlier types already updated. It returns TRUE only when all three parse, E401 only when the
    * first request returns 401, and FALSE for every other outcome.
    */
   public static XSPStatusEnum enquiryOneCommCallForwardStatus(DataManipulate dm, Context context) {
       
       XSPStatusEnum status = XSPStatusEnum.FALSE;
       
       String encodedAuth = dm.getEncodedAuthXSP();
       // The user segment of the path comes from dm.getXSIUserName(), and encodedAuth is reused
       // for all three requests.
       String path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/callforwardingalways";
       HttpXSPUtil http = new HttpXSPUtil("https://xsp.example", path, encodedAuth);
       HttpResponse httpGetResult = http.runGetResponse(context);
       if (httpGetResult != null) {
           int resultCode = httpGetResult.getStatusLine().getStatusCode();
           switch (resultCode) {
               case 200:
                   if(!release)Log.d("OneComm", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
                   
                   InputStream inputStream = null;
                   try {
                       
                       // The entity stream is parsed straight into a DOM document; the finally
                       // block below closes it on every path.
                       inputStream = httpGetResult.getEntity().getContent();
                       
                       if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
                       InputSource is = new InputSource(inputStream);
                       DocumentBuilderFactory objDocumentBuilderFactory = null;
                       DocumentBuilder objDocumentBuilder = null;
                       Document doc = null;
                       objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
                       objDocumentBuilder = objDocumentBuilderFactory
                               .newDocumentBuilder();
                       doc = objDocumentBuilder.parse(is);
                       doc.getDocumentElement().normalize();

                       // getElementsByTagName searches the whole document, and item(0) takes the
                       // first match in document order. A response with no active element makes
                       // item(0) null, and the resulting NullPointerException is caught below and
                       // returns FALSE.
                       NodeList nListActive = doc.getElementsByTagName("active");
                       NodeList nlistForwardToPhoneNumber = doc.getElementsByTagName("forwardToPhoneNumber");
                       
                       String active = nListActive.item(0).getTextContent();
                       String forwardtoPhoneNumber = "";
                       // forwardToPhoneNumber is optional. Without it, "" is stored, replacing any
                       // earlier CFA number.
                       if(nlistForwardToPhoneNumber.item(0) != null) {
                           forwardtoPhoneNumber = nlistForwardToPhoneNumber.item(0).getTextContent();
                       }
                       if(!release)Log.d("OneComm", "CFA XML active: " + active);
                       if(!release)Log.d("OneComm", "CFA XML phoneNumber: " + forwardtoPhoneNumber);
                       
                       // The element's raw text is stored as received, and displayStatus later
                       // compares it against "TRUE".
                       dm.setOneCommCallFwdCfaActive(active);
                       dm.setOneCommCallFwdCfaNumber(forwardtoPhoneNumber);
                       
                   } catch (Exception e) {
                       if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                       // Returning from the catch still runs the finally block. If closing then
                       // throws, the finally's own return of FALSE is what the caller gets.
                       return XSPStatusEnum.FALSE;
                   } 
                   finally {  // close InputStream  
                       try {
                           if (inputStream != null) {
                               inputStream.close();
                           }
                       } catch (IOException e) {
                           e.printStackTrace();
                           return XSPStatusEnum.FALSE;
                       }
                   }
                   
                   // Reached only after the CFA values were stored. The path switches to the busy
                   // service, and a new HttpXSPUtil is built with the same credentials.
                   path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/callforwardingbusy";
                   http = new HttpXSPUtil("https://xsp.example", path, encodedAuth);
                   httpGetResult = http.runGetResponse(context);
                   if (httpGetResult != null) {
                       resultCode = httpGetResult.getStatusLine().getStatusCode();
                       switch (resultCode) {
                           case 200:
                               if(!release)Log.d("OneComm", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
                               
                               InputStream inputStream2 = null;
                               
                               try {
                                   
                                   inputStream2 = httpGetResult.getEntity().getContent();
                                   
                                   if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
                                   InputSource is = new InputSource(inputStream2);
                                   DocumentBuilderFactory objDocumentBuilderFactory = null;
                                   DocumentBuilder objDocumentBuilder = null;
                                   Document doc = null;
                                   objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
                                   objDocumentBuilder = objDocumentBuilderFactory
                                           .newDocumentBuilder();
                                   doc = objDocumentBuilder.parse(is);
                                   doc.getDocumentElement().normalize();

                                   // Same parsing as for CFA, but the results go into the CFB
                                   // fields.
                                   NodeList nListActive = doc.getElementsByTagName("active");
                                   NodeList nlistForwardToPhoneNumber = doc.getElementsByTagName("forwardToPhoneNumber");
                                   
                                   String active = nListActive.item(0).getTextContent();
                                   String forwardtoPhoneNumber = "";
                                   if(nlistForwardToPhoneNumber.item(0) != null) {
                                       forwardtoPhoneNumber = nlistForwardToPhoneNumber.item(0).getTextContent();
                                   }
                                   if(!release)Log.d("OneComm", "CFB XML active: " + active);
                                   if(!release)Log.d("OneComm", "CFB XML phoneNumber: " + forwardtoPhoneNumber);
                                   
                                   dm.setOneCommCallFwdCfbActive(active);
                                   dm.setOneCommCallFwdCfbNumber(forwardtoPhoneNumber);
                                   
                               } catch (Exception e) {
                                   if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                                   return XSPStatusEnum.FALSE;
                               } 
                               finally {  // close InputStream   
                                   try {
                                       if (inputStream2 != null) {
                                           inputStream2.close();
                                       }
                                   } catch (IOException e) {
                                       e.printStackTrace();
                                       return XSPStatusEnum.FALSE;
                                   }
                               }
                               
                               // Third request, for the no-answer service, reached only after the
                               // CFB values were stored.
                               path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/callforwardingnoanswer";
                               http = new HttpXSPUtil("https://xsp.example", path, encodedAuth);
                               httpGetResult = http.runGetResponse(context);
                               if (httpGetResult != null) {
                                   resultCode = httpGetResult.getStatusLine().getStatusCode();
                                   switch (resultCode) {
                                       case 200:
                                           if(!release)Log.d("OneComm", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
                                           
                                           InputStream inputStream3 = null;
                                           
                                           try {
                                               
                                               inputStream3 = httpGetResult.getEntity().getContent();
                                               
                                               if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
                                               InputSource is = new InputSource(inputStream3);
                                               DocumentBuilderFactory objDocumentBuilderFactory = null;
                                               DocumentBuilder objDocumentBuilder = null;
                                               Document doc = null;
                                               objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
                                               objDocumentBuilder = objDocumentBuilderFactory
                                                       .newDocumentBuilder();
                                               doc = objDocumentBuilder.parse(is);
                                               doc.getDocumentElement().normalize();

                                               NodeList nListActive = doc.getElementsByTagName("active");
                                               NodeList nlistForwardToPhoneNumber = doc.getElementsByTagName("forwardToPhoneNumber");
                                               
                                               String active = nListActive.item(0).getTextContent();
                                               String forwardtoPhoneNumber = "";
                                               if(nlistForwardToPhoneNumber.item(0) != null) {
                                                   forwardtoPhoneNumber = nlistForwardToPhoneNumber.item(0).getTextContent();
                                               }
                                               if(!release)Log.d("OneComm", "CFNA XML active: " + active);
                                               if(!release)Log.d("OneComm", "CFNA XML phoneNumber: " + forwardtoPhoneNumber);
                                               
                                               dm.setOneCommCallFwdCfnaActive(active);
                                               dm.setOneCommCallFwdCfnaNumber(forwardtoPhoneNumber);
                                               // The only place where the status becomes TRUE.
                                               status = XSPStatusEnum.TRUE;
                                           } catch (Exception e) {
                                               if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                                               // Unlike the first two blocks, this catch sets the
                                               // status and falls through to the break and the
                                               // final return, which still gives FALSE.
                                               status = XSPStatusEnum.FALSE;
                                           } 
                                           finally {  // close InputStream   
                                               try {
                                                   if (inputStream3 != null) {
                                                       inputStream3.close();
                                                   }
                                               } catch (IOException e) {
                                                   e.printStackTrace();
                                                   return XSPStatusEnum.FALSE;
                                               }
                                           }
                                               
                                           
                                       break;
                                       
                                       // all other cases go here
                                       default:
                                           if(!release)Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                                   + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                                   + " Entity: " + httpGetResult.getEntity());
                                           status = XSPStatusEnum.FALSE;
                                       break;
                                   }
                           } else {
                               if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
                               status = XSPStatusEnum.FALSE;
                           }  
                           break;
                           
                           // all other cases go here
                           default:
                               if(!release)Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                       + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                       + " Entity: " + httpGetResult.getEntity());
                               status = XSPStatusEnum.FALSE;
                           break;
                       }
               } else {
                   if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
                   status = XSPStatusEnum.FALSE;
               }  
           break;
          
           // A 401 is recognised only on the first request. A 401 from the busy or no-answer
           // request falls into that switch's default case and gives FALSE.
           case 401:
         // 401, XSP fails to intepret the auth header 
               if(!release)Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                   + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                   + " Entity: " + httpGetResult.getEntity());
               status = XSPStatusEnum.E401;
           break;
           
           // all other cases go here
           default:
               if(!release)Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                       + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                       + " Entity: " + httpGetResult.getEntity());
               status = XSPStatusEnum.FALSE;
           break;
       }
   } else {
       if(!release)Log.d("OneComm", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
       status = XSPStatusEnum.FALSE;
   }  
       return status;
   }
   

  /**
   * Uses the activity's managed dialogs: showDialog calls this only the first time an id is shown
   * and reuses the built dialog afterwards. Ids 1, 2, 3, 6 and 7 are account states, and the rest
   * are this class's constants. Only the invalid-number and success alerts leave the screen open;
   * every other OK ends the activity, and an unknown id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
      Dialog alert = null;
      switch (id) {
            // account suspended
            case 1:
                // Non-cancelable, so the back key cannot dismiss it; the only way out is OK, which
                // closes the activity.
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_suspended)
                        .setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        	finish();
                            }
                        }).setCancelable(false).create();
                break;

            // account suspended without CDR
            case 2:
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_tos)
                    .setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	finish();
                        }
                    }).setCancelable(false).create();
                break;

            // account terminated
            case 3:
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_terminated)
                      .setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                              	   // Calls AppUtil.AccountAuthenIncorrectLogout with the field dm,
                              	   // then forceLogOut, which opens LoginActivity instead of only
                              	   // finishing.
                              	   AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommCallForwardingActivity.this, dm, "AUTH_FAIL_PASSWORD");
                               	   forceLogOut();
                              }
                           }).setCancelable(false).create();   
                break;

            // wrong password
            case 7:
              alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_pwd).setCancelable(false)
                      .setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                            	  // Runs the same logout helper as case 3 but then only finishes
                            	  // this activity.
                            	  AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommCallForwardingActivity.this, dm, "AUTH_FAIL_PASSWORD");
                            	  finish();
                              }
                           }).create();   
              break;

            // wrong device PIN
            case 6:
             alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_dpin).setCancelable(false)
                      .setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                            	  // The device PIN case passes "AUTH_FAIL_DEVICE_PIN" to the
                            	  // logout helper instead.
                            	  AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommCallForwardingActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
                            	  finish();
                              }
                           }).create();   
             break;
             
            case NO_INTERNET_CONNECTION:
              
              // Non-cancelable; OK closes the screen.
              alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet).setCancelable(false)
                   .setPositiveButton(R.string.common_ok,
                        new android.content.DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog,
                                 int which) {
                              finish();
                           }
                        }).create();
                
              break;
              
            case ONECOMM_CALL_FORWARD_INVALID_NUMBER:
                // The null listener means OK only closes the alert and the activity stays open, so
                // the user can reopen the popup and correct the number.
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number)
                .setPositiveButton(R.string.common_ok, null).create();
                  break;
                  
            case ONECOMM_CALL_FORWARD_SUCCESS:
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_success)
                .setPositiveButton(R.string.common_ok, null).create();
                  break;

            case ONECOMM_CALL_FORWARD_FAIL:
                // Non-cancelable, and OK finishes the activity. It is also used for account status
                // 5 and for codes that none of the other account cases match.
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_query_fail).setCancelable(false)
                    .setPositiveButton(R.string.common_ok,
                         new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                      int which) {
                                   finish();

                              }
                      }).create();
                break;
                
            case METASWITCH_FAIL:
                alert = new AlertDialog.Builder(AbstractOneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.metaswitch_fail).setCancelable(false)
                    .setPositiveButton(R.string.common_ok,
                         new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                      int which) {
                                   finish();

                              }
                      }).create();
                break;
            
            default:
                
                break;
      }
        
      return alert;
  }
  
  /**
   * A RESULT_OK from ContactActivity with data reopens the popup for the returned type, prefilled
   * with the returned number. A cancel, or any other request code, only sets backFromSelectNumber,
   * and null data returns early.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     if(!release)Log.d("OneComm", "onActivityResult");
     backFromSelectNumber = true;
     switch(requestCode) {
        case ONECOMM_CALL_FORWARD_ALERT_INTENT:
              switch(resultCode) {
                  case RESULT_OK:
                     if (data == null) {
                        return;
                     }
                     String text = data.getStringExtra("CONTACT_RESULT_NUMBER");
                     String CF_TYPE = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
                     if(!release)Log.d("OneComm", "result data String = " + text);
                     if(!release)Log.d("OneComm", "result mdoe String = " + CF_TYPE);
                     
                     // onActivityResult runs just before onResume, so this popup is created first
                     // and the rows are redrawn by displayStatus right after.
                     showAlert(CF_TYPE,text);
                     break;
                    
                   default:
                      break;
              }
        default:
           break;
     }
  }
  
  /**
   * Starts LoginActivity and finishes this activity, so the back key does not return here.
   */
  private void forceLogOut() {
      Intent loginIntent = new Intent(this, LoginActivity.class);
      startActivity(loginIntent);
      finish();
  }
  
  /**
   * Static and blocking. It posts one forwarding change as JSON over a new DefaultHttpClient and
   * returns true only for HTTP status 200. The host comes from the routeDomain preference or a
   * built-in default, with the session id placed after "/session". The response body is kept in
   * the static result field whatever the status, and network errors propagate as IOException.
   */
  public static boolean httppostCF(String cfType, String number, String cfAction, Context context) throws IOException{
	  boolean flag = false;
	  // Mode 0 is Context.MODE_PRIVATE. A missing session id gives "", so "/session" is followed
	  // directly by "/line/data".
	  SharedPreferences myPrefs = context.getSharedPreferences(
				"com.obmemex.mobile.onecomm", 0);
			String sessionid = myPrefs.getString(
					Constants.sessionid, "");
	  
      // The data type name is written into the shared static AbstractConstants.metaswitchCF. An
      // unknown type such as "CFB_CFNA" matches no case and reuses whatever name the last call
      // left there.
      switch (cfType)
      {
          case "CFA":
              AbstractConstants.metaswitchCF = "Meta_Subscriber_UnconditionalCallForwarding";
              break;
          case "CFB":
              AbstractConstants.metaswitchCF = "Meta_Subscriber_BusyCallForwarding";
              break;
          case "CFNA":
              AbstractConstants.metaswitchCF = "Meta_Subscriber_DelayedCallForwarding";
              break;
      }
      String finalvalue;
      // Only "active" enables; "vm" and "disactive" both post Enabled and UseDefault as false.
      // Example: CFB, 91234567 and "active" post the busy data type with Enabled true and Number
      // 91234567.
      if (cfAction.equals("active")) {
          finalvalue = "true";
      } else {
          finalvalue = "false";
      }
	  
	  HttpClient httpclient = new DefaultHttpClient();
	    String url = myPrefs.getString(Constants.routeDomain, "https://commportal.example") + "/session" + sessionid + "/line/data?data="+AbstractConstants.metaswitchCF; 
		if(!release)Log.d("OneComm", "httppostCF url: "+url);
	    HttpPost httppost = new HttpPost(url);
	    // number goes into the JSON text unescaped. Its caller in MetaPerformCallForwardAsyncTask
	    // passes it after stripSeparators.
	    String body= "{\n" +
	        "    \"data\": [\n" +
	        "        {\n" +
	        "            \"dataType\": \""+AbstractConstants.metaswitchCF+"\",\n" +
	        "            \"data\": {\n" +
	        "                \"Subscribed\": {\n" +
	        "                    \"Value\": {\n" +
	        "                        \"_\": true\n" +
	        "                    }\n" +
	        "                },\n" +
	        "                \"Variant\": {\n" +
	        "                    \"_Default\": \"Fixed number\",\n" +
	        "                    \"UseDefault\": {\n" +
	        "                        \"_\": "+finalvalue+"\n" +
	        "                    },\n" +
	        "                    \"Value\": {\n" +
	        "                        \"_\": \"Fixed number\"\n" +
	        "                    }\n" +
	        "                },\n" +
	        "                \"Enabled\": {\n" +
	        "                    \"_\": "+finalvalue+"\n" +
	        "                },\n" +
	        "                \"Number\": {\n" +
	        "                    \"_\": \""+number+"\"\n" +
	        "                }\n" +
	        "            }\n" +
	        "        }\n" +
	        "    ]\n" +
	        "}\n" +
	        "";

	    StringEntity entity = new StringEntity(body);
	    httppost.setEntity(entity);
	    
	    httppost.setHeader("Content-type",  "application/json");

	    //Execute and get the response.
	    HttpResponse response = httpclient.execute(httppost);
	    // The whole body is read before the status is checked, so result holds the text even for
	    // error statuses.
	    String responseContent = EntityUtils.toString(response.getEntity());
	    // Only exactly 200 counts as success; 201 or 204 would return false.
	    int status = response.getStatusLine().getStatusCode();
	    if(!release)Log.d("OneComm","resultcode of post " + AbstractConstants.metaswitchCF + ": "+ status);
	    
	    System.out.println(responseContent);
	    
	    result = responseContent;
	    
	    if(status == 200) {
	    	flag = true;
	    }
	  
	    return flag;
  }
  
  
  /**
   * Fetches the URL in params[0] with HttpURLConnection and returns the body as text. A malformed
   * URL or an I/O error returns null. onPostExecute dismisses pd and shows the text in txtJson.
   */
  private class JsonTask extends AsyncTask<String, String, String> {
      protected void onPreExecute() {
          super.onPreExecute();

		pd = new ProgressDialog(AbstractOneCommCallForwardingActivity.this);
          pd.setMessage("Please wait");
          pd.setCancelable(false);
          pd.show();
      }

      protected String doInBackground(String... params) {


          HttpURLConnection connection = null;
          BufferedReader reader = null;

          try {
              URL url = new URL(params[0]);
              connection = (HttpURLConnection) url.openConnection();
              connection.connect();


              InputStream stream = connection.getInputStream();

              reader = new BufferedReader(new InputStreamReader(stream));

              StringBuffer buffer = new StringBuffer();
              String line = "";

              // readLine drops line endings, so each line is re-appended with "\n"; a non-empty
              // body therefore always ends with a newline.
              while ((line = reader.readLine()) != null) {
                buffer.append(line+"\n");
                Log.d("Response: ", "> " + line);

              }

              return buffer.toString();


          } catch (MalformedURLException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          } finally {
              // The finally block runs even after the return above, so the connection is
              // disconnected and the reader closed on success and on error alike.
              if (connection != null) {
                  connection.disconnect();
              }
              try {
                  if (reader != null) {
                      reader.close();
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          return null;
      }

      @Override
      protected void onPostExecute(String result) {
          super.onPostExecute(result);
          if (pd.isShowing()){
              pd.dismiss();
          }
          txtJson.setText(result);
      }
  }
  /**
   * Background path for platforms other than "metaswitch". Parameters arrive as Objects in the
   * order type, number, action and are cast back to String. doInBackground runs the checks and API
   * calls synchronously and returns either an onCreateDialog id or an account status code.
   * onPostExecute maps that code to a dialog on the main thread.
   */
  protected class PerformCallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {
      
      
      protected void onPreExecute() {
          super.onPreExecute();
          // onPreExecute runs on the main thread before doInBackground, so the spinner is up
          // before any network work starts.
          showCallForwardDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... params) {
          String CF_TYPE = (String) params[0];
          String cfNumber = (String) params[1];
          String cfAction = (String) params[2];
          if(!release)Log.d("OneComm", "cfType: "+CF_TYPE +" cfNumber: "+cfNumber +" cfAction: "+cfAction);
          String finalCfNumber = PhoneNumberUtils.stripSeparators(cfNumber);
          int resultCode = 0;
          
          // Validation comes before the connection and account checks, so an invalid number is
          // reported without any network call.
          if(!CallNumberProcess.checkDestinationIsNumber(finalCfNumber)) {
              resultCode = ONECOMM_CALL_FORWARD_INVALID_NUMBER;
              return resultCode;
          } else {
              if(!release)Log.d("OneComm", "PerformCallForwardAsyncTask - Check Connection");
              if (!AppUtil.hasDataConnection(AbstractOneCommCallForwardingActivity.this)) {
                  resultCode = NO_INTERNET_CONNECTION;
                  return resultCode;
              } else {
                  
                  // A synchronous account check using the field dm. Codes 1, 2, 3, 5, 6 and 7 end
                  // the task here and are turned into dialogs by onPostExecute; any other code
                  // continues.
                  int result = DialPadActivity.callAPICheckAccountStatus(AbstractOneCommCallForwardingActivity.this, dm);
                  
                  // account problems are passed on as they are
                  if (result == 3 || result == 2 || result == 1 || result == 7 || result == 6 || result == 5) {
                      return result;
                  }else {
                      if(!release)Log.d("OneComm", "PerformCallForwardAsyncTask - All pre-check is done");
                  } 
              }
          }
      
          // Each type has its own voice management feature name: CFA uses "VM", CFB "VCFBL" and
          // CFNA "VCFNA". value is "ON" only for a "vm" action, which is also rewritten to
          // "disactive" before the forwarding call. Example: CFNA with "vm" sends VCFNA ON and
          // then forwarding "disactive".
          String feature = "";
          String value = "";
          
          if (cfAction.equals(CF_ACTION_VM)) {
              cfAction = CF_ACTION_DISACTIVE;
              switch (CF_TYPE) {
                  case CF_TYPE_CFA:
                      feature = "VM";
                      value = "ON";
                      break;
                  case CF_TYPE_CFB:
                      feature = "VCFBL";
                      value = "ON";
                      break;
                  case CF_TYPE_CFNA:
                      feature = "VCFNA";
                      value = "ON";
                      break;
              }
          } else
          {
              switch (CF_TYPE) {
                  case CF_TYPE_CFA:
                      feature = "VM";
                      value = "OFF";
                      
                      break;
                  case CF_TYPE_CFB:
                      feature = "VCFBL";
                      value = "OFF";
                      break;
                  case CF_TYPE_CFNA:
                      feature = "VCFNA";
                      value = "OFF";
                      break;
              }
          }
          
          // The voice management change must succeed before forwarding is sent. On failure the
          // task returns FAIL and nothing is stored.
          if (!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement(feature, value, dm)) {
              resultCode=ONECOMM_CALL_FORWARD_FAIL;
              return resultCode;
          }
          
          // Stored values change only after callAPICallFwd succeeds, and they are written before
          // the feature group reset. A failed reset therefore returns FAIL with the new values
          // already saved, and they appear on the next displayStatus.
          if (CallMgntPresenceMgntActivity.callAPICallFwd(CF_TYPE, finalCfNumber, cfAction, dm)) {
                switch (CF_TYPE) {
                    case CF_TYPE_CFA:
                        dm.setOneCommCallFwdCfaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfaVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfaNumber(finalCfNumber);
                        break;
                    case CF_TYPE_CFB:
                        dm.setOneCommCallFwdCfbActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfbVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfbNumber(finalCfNumber);
                        break;
                    case CF_TYPE_CFNA:
                        dm.setOneCommCallFwdCfnaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfnaVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfnaNumber(finalCfNumber);
                        break;
                }
                
                // put back to idle status
                if (!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("0", dm)) {
                    resultCode=ONECOMM_CALL_FORWARD_FAIL;
                    return resultCode;
                }
                resultCode=ONECOMM_CALL_FORWARD_SUCCESS;
                return resultCode;
          }
          
          resultCode=ONECOMM_CALL_FORWARD_FAIL;
          return resultCode;
      }

      /**
       * Runs on the main thread. NO_INTERNET_CONNECTION and SUCCESS show their own alerts, with
       * displayStatus first on success. FAIL and account code 5 show the fail alert, 3 shows 3,
       * and 1 and 2 both show 1. Anything else goes straight to showDialog; for example, 2004
       * shows the invalid-number alert, and 6 or 7 show their account alerts.
       */
      protected void onPostExecute(Integer resultCode) {
          super.onPostExecute(resultCode);
          
          dismissCallForwardDialog();
          

          if (resultCode.equals(NO_INTERNET_CONNECTION)) {
        	  showDialog(NO_INTERNET_CONNECTION);
          } else if (resultCode.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
             
              displayStatus();
              showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
              
          } else if (resultCode.equals(ONECOMM_CALL_FORWARD_FAIL) || resultCode.equals(5)){
               showDialog(ONECOMM_CALL_FORWARD_FAIL);
           }else if (resultCode.equals(3)) {
        	      showDialog(3);
           }else if (resultCode.equals(2) || resultCode.equals(1)) {
        	      showDialog(1);
           }else {
               showDialog(resultCode);
          }
      }
  }
  
  /**
   * An alternative "metaswitch" background path that posts through httppostCF instead of the
   * callback chain in MetaPerformCallForward. It checks only for a data connection, with no number
   * validation and no account check. It returns only NO_INTERNET_CONNECTION,
   * ONECOMM_CALL_FORWARD_SUCCESS or ONECOMM_CALL_FORWARD_FAIL.
   */
  protected class MetaPerformCallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {
      
      
      protected void onPreExecute() {
          super.onPreExecute();
          showCallForwardDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... params) {
          String CF_TYPE = (String) params[0];
          String cfNumber = (String) params[1];
          String cfAction = (String) params[2];
          if(!release)Log.d("OneComm", "cfType: "+CF_TYPE +" cfNumber: "+cfNumber +" cfAction: "+cfAction);
          String finalCfNumber = PhoneNumberUtils.stripSeparators(cfNumber);
          String finalCfAction = cfAction;
          int resultCode = 0;
          
          if(!release)Log.d("OneComm", "MetaPerformCallForwardAsyncTask - Check Connection");
          if (!AppUtil.hasDataConnection(AbstractOneCommCallForwardingActivity.this)) {
              resultCode = NO_INTERNET_CONNECTION;
              return resultCode;
          } else {
              if(!release)Log.d("OneComm", "PerformCallForwardAsyncTask - All pre-check is done");
          }
      
          String value = "";
          
          DataManipulate dm = new DataManipulate(AbstractOneCommCallForwardingActivity.this);
          boolean callapi_result = false;
		try {
		    // The post uses the action as given, so "vm" reaches httppostCF and is sent with
		    // Enabled false. An IOException leaves callapi_result false, and the task returns
		    // FAIL.
		    callapi_result = httppostCF(CF_TYPE,finalCfNumber,finalCfAction,AbstractOneCommCallForwardingActivity.this);
		} catch (IOException e) {
		    e.printStackTrace();
		} 
          
          // The "vm" rewrite and the value computed here only shape what is stored afterwards;
          // they come after the post has been made.
          if (cfAction.equals(CF_ACTION_VM)) {
              cfAction = CF_ACTION_DISACTIVE;
              switch (CF_TYPE) {
                  case CF_TYPE_CFA:
                      value = "ON";
                      break;
                  case CF_TYPE_CFB:
                      value = "ON";
                      break;
                  case CF_TYPE_CFNA:
                      value = "ON";
                      break;
              }
          } else
          {
              switch (CF_TYPE) {
                  case CF_TYPE_CFA:
                      value = "OFF";
                      
                      break;
                  case CF_TYPE_CFB:
                      value = "OFF";
                      break;
                  case CF_TYPE_CFNA:
                      value = "OFF";
                      break;
              }
          }
          
          if (callapi_result) {
                switch (CF_TYPE) {
                    case CF_TYPE_CFA:
                        dm.setOneCommCallFwdCfaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfaVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfaNumber(finalCfNumber);
                        break;
                    case CF_TYPE_CFB:
                        dm.setOneCommCallFwdCfbActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfbVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfbNumber(finalCfNumber);
                        break;
                    case CF_TYPE_CFNA:
                        dm.setOneCommCallFwdCfnaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
                        dm.setOneCommCallFwdCfnaVoicemail(value.equals("ON") ? "true" : "false");
                        dm.setOneCommCallFwdCfnaNumber(finalCfNumber);
                        break;
                }
                
                // put back to idle status
                PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(AbstractOneCommCallForwardingActivity.this, "0", null, new ApiResultCallback() {
					
					@Override
					public void onSuccessResult(int resultCode, String result) {
					}
					
					@Override
					public void onFailResult(int resultCode, String errorDescription) {
						showDialog(ONECOMM_CALL_FORWARD_FAIL);
					}
				});

                resultCode=ONECOMM_CALL_FORWARD_SUCCESS;
                return resultCode;
          }

          resultCode=ONECOMM_CALL_FORWARD_FAIL;
          return resultCode;

      }

      /**
       * Same mapping as PerformCallForwardAsyncTask.onPostExecute. Since this task returns only
       * three codes, only the first three branches are reached.
       */
      protected void onPostExecute(Integer resultCode) {
          super.onPostExecute(resultCode);
          
          dismissCallForwardDialog();
          

          if (resultCode.equals(NO_INTERNET_CONNECTION)) {
        	  showDialog(NO_INTERNET_CONNECTION);
          } else if (resultCode.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
             
              displayStatus();
              showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
              
          } else if (resultCode.equals(ONECOMM_CALL_FORWARD_FAIL) || resultCode.equals(5)){
               showDialog(ONECOMM_CALL_FORWARD_FAIL);
           }else if (resultCode.equals(3)) {
        	      showDialog(3);
           }else if (resultCode.equals(2) || resultCode.equals(1)) {
        	      showDialog(1);
           }else {
               showDialog(resultCode);
          }
      }
  }
  
  
}
