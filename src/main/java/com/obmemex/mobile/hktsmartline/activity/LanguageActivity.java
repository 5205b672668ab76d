package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Language choice, opened from Settings. Picking an option stores "LANGUAGE" ("default", "en" or
 * "zh") in the app preferences, raises changeLanguage and closes the screen. MoreActivity.onResume
 * clears the flag and restarts the tabs, so every screen is rebuilt in the new language.
 */
public class LanguageActivity extends CustomActivity {
	/**
	 * Read and cleared by MoreActivity.onResume.
	 */
	public static boolean changeLanguage = false;
	private RadioGroup languageGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_setting);

		final SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		String current = sp.getString("LANGUAGE", "default");

		languageGroup = (RadioGroup) findViewById(R.id.language_setting_option_group);
		// The stored value is checked before the listener is set, so showing it saves nothing.
		if (current.equals("en")) {
			languageGroup.check(R.id.language_setting_option_en);
		} else if (current.equals("zh")) {
			languageGroup.check(R.id.language_setting_option_zh);
		} else {
			languageGroup.check(R.id.language_setting_option_default);
		}

		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String lang;
				if (checkedId == R.id.language_setting_option_en) {
					lang = "en";
				} else if (checkedId == R.id.language_setting_option_zh) {
					lang = "zh";
				} else {
					lang = "default";
				}
				if (!Constants.release) Log.d("OneComm", "LanguageActivity - set LANGUAGE = " + lang);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("LANGUAGE", lang);
				editor.commit();
				changeLanguage = true;
				finish();
			}
		});
	}
}
