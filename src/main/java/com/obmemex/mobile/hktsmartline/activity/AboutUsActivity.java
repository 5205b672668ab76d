/*
 * Shows the app's version on the about screen: onCreate inflates the layout, reads the package's
 * versionName from the package manager, formats it into a string resource and, when
 * Constants.release is false, appends a UAT tag.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class AboutUsActivity extends CustomActivity {

	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_aboutus);

		versionTextView = (TextView) findViewById(R.id.aboutus_app_version_id);

		// Fallback shown when the package lookup throws NameNotFoundException.
		String versionName = "1.0.0";
		ComponentName comp;
		try {
			comp = new ComponentName(this, MoreActivity.class);
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		versionTextView.setText(getString(R.string.aboutus_app_version, versionName));
		
		if( !Constants.release ) {
			versionTextView.setText( getString(R.string.aboutus_app_version, versionName) +" UAT" );
		}
	}



}
