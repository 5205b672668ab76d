/*
 * Acts as a routing step at launch. It applies the saved language to the process-wide default
 * locale and to the base context's resources, then starts one next screen and finishes itself so
 * it does not stay on the back stack. Login state comes from DataManipulate, while the language
 * and first-start flags come from the com.obmemex.mobile.onecomm preferences file.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.TAndCActivityLite;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Locale;

/**
 * The Class StartupActivity.
 * Applies the saved language and opens the main tabs, the terms and conditions
 * or the login screen depending on the stored login state.
 */
public class StartupActivity extends CustomActivity
{
	
	private static final String LAUNCH_FROM_URL = "com.obmemex.mobile.hktsmartline.launchfrombrowser";
	public static String fromNoti = null;
	SharedPreferences sp = null;
	String currentMode = null;
	boolean firstTimeStartCS = true;
	private DataManipulate dataStorage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DataManipulate dm = new DataManipulate(StartupActivity.this);
		String checkLogInStatus = dm.getIsLogin();

		sp = StartupActivity.this.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		// Defaults to true, so with no stored value a logged-out user is shown the terms screen.
		firstTimeStartCS = sp.getBoolean("firstTimeStartCS", true);

		/* Apply the saved language setting */
		String defaultLanuage = sp.getString("LANGUAGE", "default");

		Locale en_locale = null;
		Configuration config = null;

		// Only en and zh are recognised. Any other stored value, including the default, falls back
		// to English, and only that fallback passes display metrics to updateConfiguration.
		if (defaultLanuage.equals("en")) {
			en_locale = new Locale("en");
			Locale.setDefault(en_locale);
			config = getBaseContext().getResources().getConfiguration();
			config.locale = en_locale;

			getBaseContext().getResources().updateConfiguration(config, null);
		} else if (defaultLanuage.equals("zh")) {
			en_locale = new Locale("zh");
			Locale.setDefault(en_locale);
			config = getBaseContext().getResources().getConfiguration();
			config.locale = en_locale;

			getBaseContext().getResources().updateConfiguration(config, null);
		} else {
			en_locale = new Locale("en");
			Locale.setDefault(en_locale);
			config = getBaseContext().getResources().getConfiguration();
			config.locale = en_locale;

			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}

		dataStorage = new DataManipulate(StartupActivity.this);

		if (!Constants.release)
			Log.d("OneComm", "at StartupActivity: fromNoti = "
					+ fromNoti);

		if (!Constants.release)
			Log.d("OneComm", "IS_LOGIN = " + checkLogInStatus);

		// Only the exact text YES counts as logged in. checkLogInStatus is dereferenced here, so
		// getIsLogin must return a non-null value.
		if (checkLogInStatus.equals("YES"))
		{
			Intent i = new Intent(StartupActivity.this,
					IFMCInternetCallTabActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		} else
		{
			if (firstTimeStartCS)
			{
				// The static fromNoti is cleared on both logged-out paths, so a notification
				// origin is kept only when the user goes straight to the logged-in tabs.
				fromNoti = null;
				// Show the terms and conditions on first start
				Intent i = new Intent(StartupActivity.this,
						TAndCActivityLite.class);
				// NO_HISTORY keeps the terms screen off the back stack once the user leaves it.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);

			} else {
				fromNoti = null;
			
				Intent i = new Intent(StartupActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
			}
		}

		finish();

	}
}
