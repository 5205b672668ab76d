package com.obmemex.mobile.hktsmartline.activity;

import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMgntPresenceMgntActivity extends CustomActivity {
	/**
	 * The success branch matches modes against string literals spelled like these names, not
	 * through valueOf, so OTHERS is never chosen there.
	 */
	public static enum NotiType {
		MODE_EVERYWHERE,
		MODE_MEETING,
		MODE_FOREIGN,
		MODE_PRIVATE,
		OTHERS;
	};	
	
	DataManipulate dm;
	
	// Handles the result of the presence management status enquiry: shows the matching
	// error dialog, or on success posts a notification for the selected mode.
	private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer> {
		@Override
	    protected void onPostExecute(Integer status) {
	        super.onPostExecute(status);
	        // The dialog is dismissed before branching, so it closes for every status. A code that
	        // no branch matches closes it and shows nothing else.
	        dismissCallForwardDialog();
	        // status must be non-null. Comparison uses equals, so codes match by value rather than
	        // by Integer identity.
	        if (status.equals(Integer.valueOf(2014))) { /*** NO_INTERNET_CONNECTION_ENQUIRY ***/
	        	// Debug logging runs only when Constants.release is false.
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - NO_INTERNET_CONNECTION_ENQUIRY");
	        	}
	        	showDialog(2014);
	        } else if (status.equals(Integer.valueOf(5013))) {
	        	showDialog(5013);
	        } else if (status.equals(Integer.valueOf(5011)) || status.equals(Integer.valueOf(5012))) {
	        	// Codes 5011 and 5012 both lead to the same dialog, 5011.
	        	showDialog(5011);
	        } else if (status.equals(Integer.valueOf(5014))) {
	        	showDialog(5014);
	        } else if (status.equals(Integer.valueOf(5017))) { /*** ACCOUNT_INVALID_PASSWORD ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_PASSWORD");
	        	}
	        	showDialog(5017);
	        } else if (status.equals(Integer.valueOf(5016))) { /*** ACCOUNT_INVALID_DEVICE_PIN ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_DEVICE_PIN");
	        	}
	        	showDialog(5016);
	        } else if (status.equals(Integer.valueOf(5015))) { /*** ACCOUNT_NOT_CHECK ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_NOT_CHECK");
	        	}
	        	// ACCOUNT_NOT_CHECK has no dialog of its own and reuses the general
	        	// enquiry-failure dialog 2011.
	        	showDialog(2011);
	        } else if (status.equals(Integer.valueOf(2017))) { /*** PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL");
	        	}
	        	showDialog(2017);
	        } else if (status.equals(Integer.valueOf(2011))) { /*** PRES_MGNT_ENQUIRY_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_FAIL");
	        	}
	        	showDialog(2011);
	        } else if (status.equals(Integer.valueOf(7013))) { /*** RETRV_LINE_TYPE_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_FAIL");
	        	}
	        	showDialog(7013);
	        } else if (status.equals(Integer.valueOf(7014))) { /*** RETRV_LINE_TYPE_INVALID ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_INVALID");
	        	}
	        	showDialog(7014);
	        } else if (status.equals(Integer.valueOf(2012))) { /*** PRES_MGNT_ENQUIRY_SUCCESS ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_SUCCESS");
	        	}
	        	String mode = dm.getSelectedPresMgntMode();
	        	// The mode must exactly match one of these four strings. Any other value,
	        	// including "OTHERS", posts no notification, and a null mode throws
	        	// NullPointerException.
	        	if (mode.equals("MODE_EVERYWHERE"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
	        	else if (mode.equals("MODE_MEETING"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_MEETING);
	        	else if (mode.equals("MODE_FOREIGN"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_FOREIGN);
	        	else if (mode.equals("MODE_PRIVATE"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_PRIVATE);
	        }
		}
	}
}
