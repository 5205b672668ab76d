/*
 * Holds one shared alert dialog: setDialog stores a builder with the
 * cloud_buckey_not_allow_unlimited_plan_text message and an OK button that dismisses it, and
 * showDialog creates and shows the dialog from that builder, so setDialog must run first.
 * isUnlimitedPlan stores FALSE through DataManipulate and returns it.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

public class CloudBucket {
	private static AlertDialog.Builder builder;
	private static AlertDialog dialog;
	/**
	 * Public static flag that nothing in this class reads or writes.
	 */
	public static boolean notAllowVoIP;

	public static AlertDialog getDialog() {
		return CloudBucket.dialog;
	}

	// Cloud Bucket
	public static void setDialog(Context context) {
		CloudBucket.builder = new AlertDialog.Builder(context);

		CloudBucket.builder
				.setMessage(
						R.string.cloud_buckey_not_allow_unlimited_plan_text)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

	}
	
	public static void showDialog(){
		// Each call creates a fresh dialog, replacing the one getDialog returns.
		CloudBucket.dialog = builder.create();
		CloudBucket.dialog.show();
	}

	/**
	 * Marks the user as not being on an unlimited plan
	 * 
	 * @param context
	 * @return always "FALSE"
	 */

	public static String isUnlimitedPlan(Context context) {
		(new DataManipulate(context))
				.setIsUnlimitedPlan("FALSE");

		return "FALSE";
	}

}
