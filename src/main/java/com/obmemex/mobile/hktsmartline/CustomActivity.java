/*
 * Base activity that listens, for logged-in users, for the "not allow unlimited plan" broadcast
 * and then shows the CloudBucket dialog. Each time the activity resumes, it applies the saved
 * language to the app's resources. The receiver is registered in onCreate only when DataManipulate
 * reports the login flag as "YES", and onDestroy unregisters it only if it was registered.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Locale;

public class CustomActivity extends Activity {
	private ShowCloudBucketDialogReceiver showCloudBucketDialogReceiver = null;
	private DataManipulate dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Constants.release) Log.d("OneComm", "CustomActivity - onCreate");

		dm = new DataManipulate(this);

		// The login flag is checked only at creation. An activity created before login gets no
		// receiver until it is created again.
		if (dm.getIsLogin().equalsIgnoreCase("YES")) {
			showCloudBucketDialogReceiver = new ShowCloudBucketDialogReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obmemex.mobile.hktsmartline.intent.notallowunlimitedplan");
			registerReceiver(showCloudBucketDialogReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing "LANGUAGE" value gives "default", which falls through to the English branch
		// below.
		SharedPreferences sharedPref = CustomActivity.this.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		String langu = sharedPref.getString("LANGUAGE", "default");

		// When multi-language support is off, the locale is left as the system set it.
		if (com.obmemex.mobile.hktsmartline.util.Constants.multiLanguage) {

			// "zh" selects Chinese, and every other stored value, including "default", selects
			// English. Both the JVM default locale and the base context's resource configuration
			// are updated, so later resource lookups use the new language.
			if (langu.equals("en")) {

				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration configuration = getBaseContext().getResources().getConfiguration();
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

			} else if (langu.equals("zh")) {

				Locale locale = new Locale("zh");
				Locale.setDefault(locale);
				Configuration configuration = getBaseContext().getResources().getConfiguration();
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

			} else {

				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration configuration = getBaseContext().getResources().getConfiguration();
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
			}
		}

		Log.v("OneComm", "Language = " + dm.getLanguage());
	}

	public class ShowCloudBucketDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obmemex.mobile.hktsmartline.intent.notallowunlimitedplan")) {
				AlertDialog dialog = CloudBucket.getDialog();
				// The dialog is shown only when VoIP is not allowed and no CloudBucket dialog is
				// visible, so repeated broadcasts do not stack copies. setDialog builds the dialog
				// with this activity as its context before it is shown.
				if (CloudBucket.notAllowVoIP && (dialog == null || !dialog.isShowing())) {
					CloudBucket.setDialog(CustomActivity.this);
					CloudBucket.showDialog();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if the user was logged in at creation. Exceptions from
		// unregistering are ignored so that teardown goes on.
		if (showCloudBucketDialogReceiver != null) {
			try {
				unregisterReceiver(showCloudBucketDialogReceiver);
				showCloudBucketDialogReceiver = null;
			} catch (Exception e) {
				// Do nothing on exception.
			}
		}
	}
}
