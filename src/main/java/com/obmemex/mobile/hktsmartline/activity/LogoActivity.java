package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.util.Arrays;

/**
 * Shown after a successful login or password change. It shows the saved company logo (the
 * internal file named by getCompanyLogoFileName, which DownloadLogoService saves as
 * "companyLogo" plus the extension), starts DownloadLogoService when login marked the logo for
 * download, and then opens the main tabs (the tutorial the first time a login ID logs in here). A
 * logo fetched now is shown from the next time on.
 */
public class LogoActivity extends CustomActivity {
	/**
	 * How long the logo stays on screen before the tabs open.
	 */
	private static final int LOGO_DISPLAY_MS = 1500;
	private final Handler handler = new Handler();
	private final Runnable goToMainTabs = new Runnable() {
		@Override
		public void run() {
			// The first login of an ID on this device opens the tutorial, whose skip leads on to
			// the tabs; the ID is then kept in the list, comma-separated.
			DataManipulate dm = new DataManipulate(LogoActivity.this);
			boolean firstLogin = !Arrays.asList(dm.getFirstTimeLoginList().split(",")).contains(dm.getLoginID());
			if (firstLogin) dm.setFirstTimeLoginList(dm.getFirstTimeLoginList() + "," + dm.getLoginID());
			startActivity(new Intent(LogoActivity.this, firstLogin ? TutorialActivity.class : IFMCInternetCallTabActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.logo_company);

		DataManipulate dm = new DataManipulate(this);

		// The flag is cleared when the download starts, so the next visit does not fetch again.
		if (dm.getNeedDownloadLogo().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "LogoActivity - start DownloadLogoService");
			dm.setNeedDownloadLogo("FALSE");
			startService(new Intent(this, DownloadLogoService.class));
		}

		ImageView logoImg = (ImageView) findViewById(R.id.img_logo_company);
		String logoFileName = dm.getCompanyLogoFileName();
		if (!logoFileName.equals("")) {
			File logoFile = getFileStreamPath(logoFileName);
			if (logoFile.exists()) {
				Bitmap logo = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				if (logo != null) {
					logoImg.setImageBitmap(logo);
				}
			}
		}
		if (!Constants.release) Log.d("OneComm", "LogoActivity - company logo file = " + logoFileName);

		handler.postDelayed(goToMainTabs, LOGO_DISPLAY_MS);
	}

	@Override
	protected void onDestroy() {
		// A screen closed early (Back) does not open the tabs afterwards.
		handler.removeCallbacks(goToMainTabs);
		super.onDestroy();
	}
}
