/*
 * Decides whether to show a yes/no alert, shown over a transparent activity, when a flag on
 * NetWorkCheckingService asks for it. If the flag is not set, the activity closes at once with no
 * UI. If the screen is locked, the dialog is skipped: the last registration location is stored as
 * "Overseas" and the activity closes. Otherwise the flag is cleared and the dialog is shown.
 * Choosing Yes sets isDirectFromBackHKAlert and opens CallMgntPresenceMgntActivity. Every dialog
 * outcome (Yes, No, or cancel) finishes the activity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.List;

/**
 * Alert if the user is back to HK.
 */
public class TransparentActivityAlertBackHK extends CustomActivity {

	/**
	 * Set to true only when the user chooses Yes; it is static so other screens can read it after
	 * this activity has finished, and nothing in this class sets it back to false.
	 */
	public static boolean isDirectFromBackHKAlert;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	if (!Constants.release)
    		Log.d("OneComm", "TransparentActivityAlertBackHK - oncreate");

 
		if (!Constants.release)
			Log.d("OneComm", "TransparentActivityAlertBackHK - isShowAlertHK = " + NetWorkCheckingService.isShowAlertHK);
					
		// The service's flag gates everything, so a launch while the flag is false shows nothing
		// and closes immediately.
		if (!NetWorkCheckingService.isShowAlertHK) {
			finish();
			return;
		}
		
		// This branch leaves isShowAlertHK untouched, so the flag stays set after a launch while
		// the device is locked; only the stored location changes.
		if (checkIfDeviceLocked()) {	

			DataManipulate dm = new DataManipulate(getBaseContext());
			dm.setLastRegLocation("Overseas");
			finish();
			return;
		} 
		

		// The flag is cleared before the dialog appears, so the alert is shown once each time the
		// flag is raised, whatever the user then picks.
		NetWorkCheckingService.isShowAlertHK = false;		
		new AlertDialog.Builder(this) 
		.setMessage(R.string.arrive_hk_alert)  
		.setPositiveButton(R.string.yes,   
				new DialogInterface.OnClickListener() {  
					public void onClick (DialogInterface dialog, int which)  {  
						// The flag is set before the intent is sent, so it is already true by the
						// time the next screen is created.
						isDirectFromBackHKAlert = true;
						intentToSelectReachMeEverywhere();
						dialog.dismiss();
						finish();
					}
				} )  
				.setNegativeButton(R.string.no,   
						new DialogInterface.OnClickListener() {  
							public void onClick (DialogInterface dialog, int which)  {  
								dialog.dismiss();
								finish();
							}
						} )  
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Back or an outside tap behaves like No, which keeps the transparent
							// activity from staying open with no dialog on it.
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						})
						.show();  		
	}
	

	/**
	 * Check if the device is locked.
	 * @return true if the device is locked, false if not
	 */
	private boolean checkIfDeviceLocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// This reports true while the keyguard is showing, which is what the method treats as the
		// device being locked.
		if (km.inKeyguardRestrictedInputMode()) {
			if(!Constants.release)
				Log.d("OneComm", "AlertHK - Device is Locked");
			
			return true;
		} else {
			if(!Constants.release)
				Log.d("OneComm", "AlertHK - Device is NOT Locked");
			
			return false;
		}
	}

	
	private void intentToSelectReachMeEverywhere(){
		Intent i = new Intent(this, CallMgntPresenceMgntActivity.class);
		// The target activity receives the fixed value 6001 under this extra key and decides what
		// to do with it.
		i.putExtra("INTENT_ACTION_KEY", 6001);
		startActivity(i);
	}
	
    private void startCommSaveApplication() {
        PackageManager manager = getPackageManager();
        List<ApplicationInfo> appInfoList = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        String myPackageId = getApplicationContext().getPackageName().toLowerCase();
        if(!Constants.release)
        	Log.d("OneComm", "My packageID: " + myPackageId);
        for (ApplicationInfo info : appInfoList){
    		if (info.packageName.toLowerCase().equals(myPackageId)) {
    			Intent appStartIntent = manager.getLaunchIntentForPackage(info.packageName);
            	if(appStartIntent != null){
            		if(!Constants.release)
            			Log.d("OneComm", "AlertHK - startCommSaveApplication");
                    appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(appStartIntent);
            	}
            }
    	}
    }
    

	
}
