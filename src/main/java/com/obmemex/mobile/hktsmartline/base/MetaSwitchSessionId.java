/*
 * Obtains a MetaSwitch session through PlatformAPI using the username and password that
 * DataManipulate provides. When that login fails, it asks the user for a replacement password. The
 * callback form of getMetaSwitchSessionId passes results to the caller and counts only status 200
 * as success. The callback-free form only reacts to failure. showChangeMetaPwDialog encrypts and
 * saves the entered password, then retries with the callback form, so a failed retry reopens the
 * password dialog as well as showing the failure message. The progress dialog reference is the
 * only state kept between these steps.
 */
package com.obmemex.mobile.hktsmartline.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;

public class MetaSwitchSessionId {
	/**
	 * Held so that the spinner shown before a retry can be dismissed from the retry's callback. It
	 * is null when no spinner has been created, and it is set back to null on dismissal.
	 */
	private ProgressDialog mProgressDialog;

	public MetaSwitchSessionId() {
	}

	/**
	 * Fetches a session and reports the result to apiResultCallback. A transport failure opens the
	 * change-password dialog before the failure is passed on. A response that reaches
	 * onSuccessResult still goes to onFailResult unless its status is exactly 200, so a 204, for
	 * example, is reported as a failure.
	 */
	public void getMetaSwitchSessionId (final Context context, final ApiResultCallback apiResultCallback) {

		DataManipulate manipulate = new DataManipulate(context);
		String msUserName = manipulate.getMetaSwitchUserName();
		String msUserPw = manipulate.getMetaSwitchUserPw();
		if (!Constants.release) Log.d("OneComm", "msUserName: " +  msUserName);

		PlatformAPI.metaSwitchGetSessionId(context, msUserName, msUserPw, new ApiResultCallback() {

			@Override
			public void onFailResult(int statusCode, String responseString) {
				if (!Constants.release) Log.d("OneComm", "metaSwitchGetSessionId fail,msg: " + responseString);
				showChangeMetaPwDialog(context);
				apiResultCallback.onFailResult(statusCode, responseString);

			}

			@Override
			public void onSuccessResult(int statusCode, String responseString) {
				if (!Constants.release) Log.d("OneComm", "metaSwitchGetSessionId success");
				if(statusCode == 200){
					apiResultCallback.onSuccessResult(statusCode, responseString);
				}else{
					apiResultCallback.onFailResult(statusCode, responseString);
				}
			}

		});
	}

	/**
	 * Fire-and-forget variant: nothing is reported back, success is only logged, and failure just
	 * opens the change-password dialog.
	 */
	public void getMetaSwitchSessionId (final Context context) {

		DataManipulate manipulate = new DataManipulate(context);
		String msUserName = manipulate.getMetaSwitchUserName();
		String msUserPw = manipulate.getMetaSwitchUserPw();

		PlatformAPI.metaSwitchGetSessionId(context, msUserName, msUserPw, new ApiResultCallback() {

			@Override
			public void onFailResult(int statusCode, String responseString) {
				if (!Constants.release) Log.d("OneComm", "metaSwitchGetSessionId fail,msg: " + responseString);
				showChangeMetaPwDialog(context);

			}

			@Override
			public void onSuccessResult(int statusCode, String responseString) {
				if (!Constants.release) Log.d("OneComm", "metaSwitchGetSessionId success");
			}

		});
	}

	public void checkSessionIdExpired(final Context context, final String error_msg){
		// Only an error text containing "sessionExpired" triggers a fresh login. Other messages
		// are ignored, and a null message throws NullPointerException.
		if(error_msg.contains("sessionExpired"))
			getMetaSwitchSessionId ( context );
	}

	public Boolean checkSessionId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		// A missing key falls back to the empty string, so an absent session id and an empty one
		// both give false.
		String sessionId = prefs.getString(Constants.sessionid, "");
		if(sessionId.equals(""))
			return false;
		else
			return true;
	}

	// Asks the user for a new MetaSwitch password, stores it and retries the session login
	public void showChangeMetaPwDialog(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
		builder.setTitle(context.getString(R.string.metaswitch_change_meta_pw));
		builder.setMessage(context.getString(R.string.metaswitch_change_meta_pw_prompt));
		// Back presses and outside taps cannot close the prompt, so only OK or Cancel ends it.
		builder.setCancelable(false);
		// The builder's context carries the dialog theme, so the edit boxes built from it match
		// the dialog's styling. Both fields use the same themed context.
		Context pwContext = builder.getContext();
		Context rePwContext = builder.getContext();

		/** Create the container */
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is given in raw pixels, not density-independent units.
		layout.setPadding(30, 0, 30, 0);

		/** Create the edit box */
		final EditText pwInput = new EditText(pwContext);
		final EditText rePwinput = new EditText(rePwContext);

		/** Add the password EditText to the layout */
		layout.addView(pwInput);
		pwInput.setSingleLine();
		pwInput.setHint("MetaSwitch password");
		pwInput.setHintTextColor(context.getResources().getColor(R.color.color_gray));
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setSelection(pwInput.getText().length());

		/** Add the re-enter password EditText to the layout */
		layout.addView(rePwinput);
		rePwinput.setSingleLine();
		rePwinput.setHint("re-enter MetaSwitch password");
		rePwinput.setHintTextColor(context.getResources().getColor(R.color.color_gray));
		rePwinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rePwinput.setSelection(rePwinput.getText().length());

		/** Set the layout as the dialog view */
		builder.setView(layout);

		/** Define ok button */
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			// Android dismisses the dialog after this handler runs. On a mismatch the user
			// therefore sees only the error alert and must open the prompt again to retry.
			public void onClick(DialogInterface dialog, int id) {
				String newPw = pwInput.getText().toString();
				String msUserPw = rePwinput.getText().toString();
				//done button press
				if(newPw.equals(msUserPw)){
					//Close input keyboard
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pwInput.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(rePwinput.getWindowToken(), 0);

					// The password is stored only in its master-key encrypted form. Two empty
					// fields also match and are saved this way.
					String aesPw = CryptoServices.aesEncryptedByMasterKey(newPw);
					SharedPreferences prefs = context.getSharedPreferences(
							"com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("localMsUserPw", aesPw);
					editor.apply();

					// The listener belongs to this instance, so the spinner lives in this object's
					// mProgressDialog even though the retry below runs on a new
					// MetaSwitchSessionId. The retry callbacks dismiss it through that same
					// reference.
					showProgressDialog(context);
					// retry the session login with the new password
					MetaSwitchSessionId ms = new MetaSwitchSessionId();
					ms.getMetaSwitchSessionId(context, new ApiResultCallback() {
						@Override
						public void onFailResult(int statusCode, String responseString) {
							// Besides this message, the retry's own failure path reopens the
							// change-password dialog.
							dismissProgressDialog();
							showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_failed));
						}

						@Override
						public void onSuccessResult(int statusCode,
													String responseString) {
							dismissProgressDialog();
							showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_success2));
						}
					});

				}else{
					showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
				}

			}
		});

		/** Define cancel button */
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.show();
	}
	/**
	 * Shows a plain message. The OK listener is empty because pressing the button alone dismisses
	 * the alert.
	 */
	private void showLocalMetaPwAlertDialog(final Context context, String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	private void showProgressDialog(Context context){
		// The condition reduces to "no dialog, or the old one is no longer showing", so repeated
		// calls never stack a second spinner over a visible one.
		if (mProgressDialog == null
				|| (mProgressDialog != null && !mProgressDialog.isShowing())) {
			mProgressDialog = new ProgressDialog(context, R.style.SmartlineProgressDialogStyle);
			mProgressDialog.setTitle(context.getString(R.string.setting_meta_change_password));
			mProgressDialog.setMessage(context.getString(R.string.setting_meta_change_password_load_updating));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the reference makes the next showProgressDialog build a fresh dialog
			// instead of reusing a dismissed one.
			mProgressDialog = null;
		}
	}

}
