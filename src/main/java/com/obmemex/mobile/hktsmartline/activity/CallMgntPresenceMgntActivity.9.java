package com.obmemex.mobile.hktsmartline.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

public class CallMgntPresenceMgntActivity extends CustomActivity {
	DataManipulate dm;

  private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      
      /*dismiss dialog after 2 seconds*/
      if (dm.getFeatureGroup().equalsIgnoreCase("3") || dm.getOpenBizTravelerApp()) {
        Handler check3sDelay = new Handler();
        check3sDelay.postDelayed(new Runnable() {
          public void run() {
            dismissCallForwardDialog();
            displayStatus();
          }
        }, 2000);
      } else {
        unregBroadcastReceiver();
            
        /*Refresh the content of main UI*/
        dismissCallForwardDialog();
        displayStatus();
      }

      if (!Constants.release)
        Log.d("OneComm", "MobileSipService.getInstance().isConnected(): " + MobileSipService.getInstance().isConnected());
      
      if (!Constants.release) {
        Log.d("OneComm", "CallForwardAsyncTask result: " + result);
      }
			
			// Only result 2009 leads to SIP registration, and only when not already connected;
			// every other result unregisters.
			if (result != null && result.equals(2009)) {
				//do sip register
				if (!MobileSipService.getInstance().isConnected()) {
				  if (!Constants.release) {
				    Log.d("OneComm", "doSipReg");
				  }				  
				  
				  // Registration is skipped only when the comm-save role is "TRUE" and the
				  // traveler app is open; if either is false it proceeds.
				  if (!(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) || !dm.getOpenBizTravelerApp()) {
				    try {
				      // A failed registration is only logged, so the result dialogs and screens
				      // below still run.
				      doSipReg();
				    } catch (Exception e) {
				      if (!Constants.release) {
				        Log.d("OneComm", "Error Occur ");
				      }
				    }
				  }
				}
			} else {
        // A connection still being set up counts as well, so it is torn down too.
        if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
          if (!Constants.release) {
            Log.d("OneComm", "doSipUnreg");
          }
          doSipUnreg(CallMgntPresenceMgntActivity.this);
        }
			}
			
			// A result code matching none of the branches shows no dialog and opens no screen.
			if (result.equals(2002)) {
			  showDialog(2002);
			} else if (result.equals(2016)) {
			  showDialogVOIP_3G_NOT_ALLOWED(CallMgntPresenceMgntActivity.this);
			} else if (result.equals(2005)) {
			  showDialog(2005);
			} else if (result.equals(2004)) {
        showDialog(2004);
      } else if (result.equals(2013)) {
        showDialog(2013);
      } else if (result.equals(3005)) {
        showDialog(3005);
      } else if (result.equals(2017)) {
        showDialog(2017);
      } else if (result.equals(2006)) {
        showDialogPRES_MGNT_FAIL(CallMgntPresenceMgntActivity.this);
      } else if (result.equals(2007)) {
				// launch presence mgnt page
    	  if(dm.getIsAccountMustChangePassword().equals("TRUE"))
    		  dm.setIsAccountMustChangePassword("FALSE");
			  
    	  Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
    	  // Each presence screen uses its own request code, 4011 to 4014, so their results can be
    	  // told apart.
    	  startActivityForResult(intent, 4011);

    	  generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(2008)) {
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
				startActivityForResult(intent, 4012);
				
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
          if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(2009)) {
        // The foreign screen opens only when both the role and the traveler-app flag hold, but the
        // foreign-mode notification is raised either way.
        if (dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) {
          if (dm.getOpenBizTravelerApp()) {
            
            Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
            startActivityForResult(intent, 4013);
            
          }
        }
        
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(2010)) {
				// launch presence mgnt page
        if(dm.getIsAccountMustChangePassword().equals("TRUE"))
          dm.setIsAccountMustChangePassword("FALSE");
        
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
				startActivityForResult(intent, 4014);
				
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(5013)) {
			  showDialog(5013);
			} else if (result.equals(5011)
					|| result.equals(5012)) {
			  showDialog(5011);
      } else if (result.equals(5017)) {
        if (!Constants.release) {
          Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_PASSWORD");
        }
        showDialog(5017);
      } else if (result.equals(5016)) {
        if (!Constants.release) {
          Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_DEVICE_PIN"); 
        }
        showDialog(5016);
      } else if (result.equals(7001)) {
        showDialog(7001);
      }
    }
  }
  
  private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer> {
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog appears on the UI thread before the background work starts.
      showCallForwardDialog();
    }
  }
  
  public static enum NotiType {
    MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS
  }
}
