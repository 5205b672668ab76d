package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base activity for the dial pad screen, handling number pad input,
 * call through requests and native calls.
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
	public static String outgoing_target;
	public static boolean keep_dial_num = false;

	
	/**
	 * Call through progress dialog
	 */
	private ProgressDialog mCallThroughDialog;
	
	/**
	 * Background Drawable of number pad display
	 */
	private Drawable numberPadBackground= null;
	
	/**
	 * Background Drawable of number pad display for empty status
	 */
	private Drawable numberPadEmptyBackground = null;
	
	/**
	 * number pad layout to allow it display different background Drawable for empty/non-empty status
	 */
	private RelativeLayout numberPadDisplay = null;
	
	/**
	 * Edit text for getting phone number
	 */
	protected EditText numberPadEdittext = null;
	
	/**
	 * Storage for getting internal data
	 */
	protected DataManipulate dataStorage = null;
	
	/**
	 * Text showing the incoming call status
	 */
	private TextView incomingCallStatusText;

	
	void displayEnterMobilePopup(String msg) {
        /*
         * Switch to the setup tab when call through is allowed
         */
	    if ("TRUE".equalsIgnoreCase(dataStorage.getAllowCallThrough())) {
	        SetupActivity.needSwitchToSetup = true;
	        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("more");
	    }
    }
    
	public void afterTextChanged(Editable s) {
		if (numberPadEdittext.length() != 0) {
			numberPadDisplay.setBackgroundDrawable(this.numberPadBackground);
			
		} else {
			numberPadEdittext.setCursorVisible(true);
			numberPadDisplay.setBackgroundDrawable(this.numberPadEmptyBackground);
		}	
	}
	
	private void showEmergencyCallPrompt(final String saftyNum) {
	    AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
	    .setMessage(getString(R.string.keypad_call_thru_emergency_call))
	    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            makeNativeCall(saftyNum, saftyNum);
	            saftyNum.equals("999");
	        }
	    })
	    .create();
	    dialog.show();
	}
	
	private void show2NIDDPrefixBlockPrompt(String prefix){
	    AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
        .setMessage(getString(R.string.keypad_call_thru_warn_2n_iddprefix, prefix))
        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() { 
         @Override
         public void onClick(DialogInterface dialog, int which) {
        	 
         }
        })
        .create();
	    dialog.show();
	}
	 
	/**
	 * show the call through CallthroughDialog
	 */
	@SuppressWarnings("deprecation")
	private void showCallThroughDialog(){
			if(mCallThroughDialog == null ||
					(mCallThroughDialog != null && !mCallThroughDialog.isShowing())){
				mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
				mCallThroughDialog.setProgressStyle(3);
				mCallThroughDialog.setTitle(this.getString(R.string.call_mgnt_fixed_line_load_title));
				mCallThroughDialog.setMessage(this.getString(R.string.call_mgnt_fixed_line_load_updating));
				mCallThroughDialog.setCancelable(false);
				mCallThroughDialog.show();

			}
	}
	
	/**
	 * dismiss the call through dialog
	 */
	private void dismissCallThroughDialog(){
		if(mCallThroughDialog != null && mCallThroughDialog.isShowing()){
			mCallThroughDialog.dismiss();
			mCallThroughDialog = null;
		}
	}
	  
	/**
	 * The network connection process. It's implementation perform HTTP POST request.
	 * 
	 * @param requestUrl  the server url that accept and handle post request
	 * @param params parameters attached to the POST request
	 * @param data storage providing the encoded authorization
	 * @param calledNumber number calling for
	 * @param callingNumber number making the call
	 * @param context context of the caller
	 * @return the IMRN returned by the server, or null if none was returned
	 * @throws IOException thrown by input/output operation
	 */
	public static String post(String requestUrl,  // Target server
            Map<String, String> params,	// Parameters attach to the post request
            DataManipulate data,
            String calledNumber, String callingNumber,
            Context context
            ) throws IOException {
	    URL url;
	    String imrn = null;
	    try {
	        // Generate the http request url with callingPartyAddress and calledPartyAddress variable
	        url = new URL(requestUrl + "?callingPartyAddress="+callingNumber+"&calledPartyAddress="+calledNumber);
	        if (!Constants.release) Log.d("OneComm", "Call URL: " + url);
        } catch (MalformedURLException e) {
        	throw new IllegalArgumentException("invalid url: " + requestUrl);
        }

	    // Add parameters to the HTTP request body
	    StringBuilder bodyBuilder = new StringBuilder();
	    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
	    // constructs the POST body using the parameters
	    while (iterator.hasNext()) {
    		Map.Entry<String, String> param = iterator.next();
    		bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
    		if (iterator.hasNext()) {
    			bodyBuilder.append('&');
    		}
	    }
	    String authProp = data.getEncodedAuthXSP();
	    String body = bodyBuilder.toString();
	    context.getSharedPreferences("com.obmemex.mobile.onecomm", 0);

	      HttpURLConnection conn = null;
	      try {
	    	    conn = (HttpURLConnection) url.openConnection();
	    	    conn.setRequestProperty ("Authorization", "Basic " + authProp);
	    	    conn.setRequestMethod("POST");
	    	    conn.setRequestProperty( "Content-Language", "en-US");  
	    	    conn.setUseCaches (false);
	    	    conn.setDoOutput(true);
	    	    conn.setDoInput(true);
		        //Send request
		        DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
		        wr.writeBytes (body);
		        wr.flush();
		        wr.close();
		        if (!Constants.release) Log.d("OneComm", "To URl: "
		                + body
		                + "    return code: " + conn.getResponseCode()
		                + conn.getResponseMessage());
		        int status = conn.getResponseCode();
		          if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) { 
		          	InputStream response = conn.getInputStream();
		          	
		          	DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		          	Document doc = docBuilder.parse(response);
		          	
		          	doc.getDocumentElement().normalize();
		          	NodeList xmlNodeList = doc.getElementsByTagName("imrn");
		          	imrn = xmlNodeList.item(0).getTextContent();
		          	if (!Constants.release) Log.d("OneComm", "XML IMRN: " + imrn);
		          	if (!(imrn == null || imrn.equals(""))) { // Call through
		          		
		          	} else {
		          		// No IMRN returned
		          		imrn = null;
		          	}
		          } else {
		        	   throw new IOException("Post failed with error code " + status);
		          }
	      } catch (Exception ex){
	    	  ex.printStackTrace();
	    	  imrn = null;
	      } finally {
	        if (conn != null){ 
	        	conn.disconnect(); 
	        }
	      }

		return imrn;
	}

	private void showLastCall() {
		String lastOutgoingNumber = dataStorage.getLastOutgoingNumber();
		this.numberPadEdittext.setText(lastOutgoingNumber);
		afterTextChanged(this.numberPadEdittext.getText());
		this.numberPadEdittext
		.setSelection(this.numberPadEdittext.getText().length());
	}
	
	/**
	 * Save call data to call logs and perform native telephony call to indicate number
	 * 
	 * @param number	Number to call
	 * @param smartlineNumber	Number actually dialled
	 */
	public void makeNativeCall(String number, String smartlineNumber) {
	    if (isEmergencyNumber(number) == null) {
	        // Save the call detail in call logs and contact list
	        ContactCallLogModifier cclm = new ContactCallLogModifier(AbstractDialPadActivity.this, smartlineNumber);
            if (!cclm.setContactForSmartLine()) {
                if (!Constants.release) Log.d("OneComm", "addContact Fail");
            }

	    }
		
        String uri = "tel:" + smartlineNumber; 
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri)); 
        startActivity(intent);
		// Save the phone number in memory for later can query 
		dataStorage.setLastOutgoingCallBySL(number, smartlineNumber);

		// Clear the input number pad 
		numberPadEdittext.setText("");
	    afterTextChanged(numberPadEdittext.getText());

	}
	
	/**
	 * Check if the number is emergency phone number. 
	 * 
	 * @param number	Number to be check
	 * @return			The emergency number if number is the real "999" or "444" call. Otherwise, null.
	 */
	public static String isEmergencyNumber(String number) {
		String ret = null, ret2 = null;
		ret = CallNumberProcess.remove852(number);
		
		// 999 and 444 skip call through and are dialled natively
		if (ret.equals("999") || ret.equals("444")) {
			ret2 = ret;
			if (!Constants.release) Log.d("OneComm", "SKIP CALL THRU, MAKE NATIVE CALL DIRECTLY");
		}
		
		return ret2;
	}
	
	public void inputcallnum(String num){
		num = PhoneNumberUtils.stripSeparators(num);
		String number = this.numberPadEdittext.getText().toString();
		if(number.length() > 0 && num.startsWith("0") && !num.startsWith("00")){
			num = num.substring(1);
		}
		this.numberPadEdittext.setText(number + num);
		afterTextChanged(this.numberPadEdittext.getText());
		this.numberPadEdittext.setSelection(this.numberPadEdittext.getText().length());
		keep_dial_num = true;
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1003) {
	    	if (!Constants.release) Log.d("OneComm", "returned from local call");
	    	ContentResolver cr = getContentResolver();
	        Cursor cursor = cr.query(
					CallLog.Calls.CONTENT_URI,
					new String[] {
							CallLog.Calls.NUMBER,
							CallLog.Calls.DATE,
							CallLog.Calls.DURATION},
					CallLog.Calls.TYPE + " = 2",
					null,
					CallLog.Calls.DATE + " DESC LIMIT 1"); // only need last out going call
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				CallHistoryUtil db = new CallHistoryUtil(this);
				db.open();
				db.createCallHistory(1003, cursor.getString(2), cursor.getString(1), false, "", outgoing_target);
				db.close();
				outgoing_target = null;
			}
	    	
	    }
	 if (resultCode == RESULT_OK) {
	  switch (requestCode) {
	  // Get number from Contact List
	  case 1001 :
	   if (data != null) {
	    if (data.hasExtra("CONTACT_RESULT_NUMBER") && data.getStringExtra("CONTACT_RESULT_NUMBER") != null) {
	    	String tmpNum = data.getStringExtra("CONTACT_RESULT_NUMBER");
	    	tmpNum = PhoneNumberUtils.stripSeparators(tmpNum);
	    	if(!numberPadEdittext.getText().toString().equals("")){
	    		numberPadEdittext.setText("");
	    	}
	    		numberPadEdittext.setText(tmpNum);
	    		afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
	    		keep_dial_num = true;
	   	 }
	   }
	   break;
	  // Get prefix from country code list
	  case 1002 :
		  Bundle extras = data.getExtras(); 
		  String code = null;
		  if(extras != null)
			  code = extras.getString("prefix");
		  
		  if(code != null){
			  String number = this.numberPadEdittext.getText().toString();
			  String[] cc_codes = CountryCodeHandler.getInstance(this).getCountryCodeArray();
				// remove the first matching country code from the number
				dada:
				if(cc_codes != null && cc_codes.length > 0){
					for(int i = 0; i < cc_codes.length; i++){
						if(number.startsWith(cc_codes[i])){
							number = number.replaceFirst("\\" + cc_codes[i], "");
							break dada;
						}
					}
				}
			  this.numberPadEdittext.setText(code + number);
			  afterTextChanged(this.numberPadEdittext.getText());
		  	this.numberPadEdittext.setSelection(this.numberPadEdittext.getText().length());
		  }
		  keep_dial_num = true;
		  break;
	  }
	 }
	}
    
	/**
     * Set the incoming call status text and its color
     * 
     * @param text 	Status text to display
     * @param color	Text color
     */
    public void setIncomingCallStatusText1(String text, int color) {
        this.incomingCallStatusText.setText(text);
        incomingCallStatusText.setTextColor(color);
    }
	
    public static boolean checkDestinationIsNumber(String destination) {
    	char[] dest = destination.toCharArray();
    	for (int i = 0; i < dest.length; i++) {
    		if (!Character.isDigit(dest[i]) && !String.valueOf(dest[i]).equals("+")) {
    			return false;
    		}
    	}
    	return true;
    }
}
