/*
 * Shows a single dialog with the native in-call message over the activity. The dialog cannot be
 * cancelled with Back, so the OK button, which finishes the activity, is the only way to dismiss
 * it.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;

/**
 * Alert about a native in-call state.
 */
public class TransparentActivityAlertNativeIncall extends CustomActivity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new AlertDialog.Builder(this) 
		.setMessage(R.string.alert_native_incall)  
		.setPositiveButton(R.string.common_ok,   
				new DialogInterface.OnClickListener() {  
					public void onClick (DialogInterface dialog, int which)  {  
						finish();
					}  
				} )  
				.setCancelable(false)
				.show();		
	}
	
}
