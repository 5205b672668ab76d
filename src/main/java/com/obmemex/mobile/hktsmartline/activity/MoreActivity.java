/*
 * Builds a menu screen shown as one tab inside a TabActivity host, and its rows open other screens
 * of the app. onCreate wires the rows. onResume reapplies the saved language, and it may restart
 * the tab host or jump to settings. onActivityResult handles the settings reply and a number
 * returned under request code 1001. The nested OpenPDFAsyncTask downloads a user guide PDF in the
 * background into app storage, then hands it to a PDF viewer, reporting each outcome in a dialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ConferenceActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MoreActivity extends CustomActivity {
	private TextView moreTitle;
	private RelativeLayout relativeLayoutNumberList;
	private RelativeLayout relativeLayoutSetting;
	private RelativeLayout relativeLayoutCallRecording;
	private View lineViewCallRecording;
	private RelativeLayout relativeLayoutHelp;
	private RelativeLayout relativeLayoutAboutUs;
	private RelativeLayout relativeLayoutTutorial;
	private RelativeLayout relativeLayoutQrcode;
	private RelativeLayout relativeLayoutConference;
	private RelativeLayout relativeLayoutUserGuide;
	private RelativeLayout relativeLayoutEfax;
	private RelativeLayout relativeLayoutIddMgnt;
	/**
	 * Request code used when starting SettingActivity; a RESULT_OK reply under this code restarts
	 * LoginActivity and finishes this screen. It is public and not final, so other code can read
	 * or change it.
	 */
	public static int REQUEST_LOGOUT = 1201;
	
	private DataManipulate dm;
	
	/**
	 * Both are set in onResume from the private preferences file; locale holds its "LANGUAGE"
	 * value, or "default" when unset.
	 */
	SharedPreferences sp;
	String locale;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.more);

		// Read by the recording check here and by onKeyDown for the stored home tab.
		dm = new DataManipulate(this);

		relativeLayoutNumberList = (RelativeLayout) findViewById(R.id.relativeLayout_number_list);
		relativeLayoutNumberList
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoreActivity.this,
								PhoneNoListActivity.class);
						intent.putExtra("FROM", "MORE");
						// NO_HISTORY keeps the opened screen out of the back stack once the user
						// leaves it; the tutorial, about and QR code rows do the same.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);

					}
				});
		relativeLayoutSetting = (RelativeLayout) findViewById(R.id.relativeLayout_setting);
		relativeLayoutSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                if (!Constants.release) Log.d("OneComm", "Setting onclick");

				Intent in = new Intent(MoreActivity.this, SettingActivity.class);
				// Started for a result so onActivityResult can act on the settings screen's
				// RESULT_OK reply.
				startActivityForResult(in, REQUEST_LOGOUT);

			}
		});

		relativeLayoutCallRecording = (RelativeLayout) findViewById(R.id.relativeLayout_call_recording);
		lineViewCallRecording = findViewById(R.id.line_view_call_recording);
		// The recording row and its divider are made visible and clickable only when getRecording
		// returns exactly "TRUE" (case-sensitive); otherwise they keep the visibility the layout
		// gives them and get no listener.
		if (dm.getRecording().equals("TRUE")) {
			relativeLayoutCallRecording.setVisibility(View.VISIBLE);
			lineViewCallRecording.setVisibility(View.VISIBLE);
			relativeLayoutCallRecording.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreActivity.this, CallRecordingActivity.class);
					startActivity(intent);
				}
			});
		}

		relativeLayoutHelp = (RelativeLayout) findViewById(R.id.relativeLayout_help);
		relativeLayoutHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		relativeLayoutTutorial = (RelativeLayout) findViewById(R.id.relativeLayout_tutorial);
		relativeLayoutTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						TutorialActivity.class);
				intent.putExtra("FROM", "MORE");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		relativeLayoutAboutUs = (RelativeLayout) findViewById(R.id.relativeLayout_aboutus);
		relativeLayoutAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						AboutUsActivity.class);
				intent.putExtra("FROM", "MORE");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		relativeLayoutQrcode = (RelativeLayout) findViewById(R.id.relativeLayout_qrcode);
		relativeLayoutQrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MoreActivity.this, QrcodeActivity.class);
				intent.putExtra("FROM","MORE");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);

			}
		});

		relativeLayoutConference = (RelativeLayout) findViewById(R.id.relativeLayout_conference);
		relativeLayoutConference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, ConferenceActivity.class);
				startActivity(intent);

			}
		});

		relativeLayoutUserGuide = findViewById(R.id.relativeLayout_user_guide);
		relativeLayoutUserGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task shows its dialogs and starts the viewer through the context it is
				// given, so this activity is passed.
				new OpenPDFAsyncTask(MoreActivity.this).execute("http://guide.vendor.example/app/UserGuide_AND_Eng.pdf");
			}
		});

		relativeLayoutEfax = findViewById(R.id.relativeLayout_efax);
		relativeLayoutEfax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, EfaxActivity.class);
				startActivity(intent);
			}
		});

		relativeLayoutIddMgnt = findViewById(R.id.relativeLayout_idd_mgnt);
		relativeLayoutIddMgnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, IDDManagementActivity.class);
				// This screen gets the lower-case key "from", unlike the "FROM" key the other rows
				// use.
				intent.putExtra("from", "IDDMORE");
				startActivity(intent);
			}
		});

		// The QR code row is wired above but hidden here, so it can't be tapped while GONE.
		relativeLayoutQrcode.setVisibility(View.GONE);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGOUT) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {

				// The result Intent has to carry a LOGIN_ID extra; it is forwarded to
				// LoginActivity before this screen finishes.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("LOGIN_ID", data.getExtras().getString("LOGIN_ID"));
				startActivity(intent);
				finish();

			}
		}
		// With RESULT_OK and no data this screen finishes. Otherwise the returned
		// CONTACT_RESULT_NUMBER is put with action "dial" into the static
		// DialPadActivity.resumeBundle, and the host switches to the "keypad" tab. The cast
		// assumes a TabActivity parent.
		if(requestCode == 1001){
			if (resultCode == RESULT_OK) {
				if (data == null){
					finish();
					return;
				}
				if (!Constants.release) Log.d("OneComm", "Dialpad Check ");
				DialPadActivity.resumeBundle = new Bundle();
				DialPadActivity.resumeBundle.putString("action", "dial");
				DialPadActivity.resumeBundle.putString("number", data.getStringExtra("CONTACT_RESULT_NUMBER"));
				TabActivity parentActivity = (TabActivity)getParent();
				parentActivity.getTabHost().setCurrentTabByTag("keypad");
			}
		}
	}
    
    /**
     * Back switches to the stored home tab, or finishes if that tab is already current. Outside a
     * tab host, back does nothing. Back is always reported as handled; other keys go to the system.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabActivity parentActivity = (TabActivity)getParent();
			if(parentActivity != null){
				// Load the defined tab : 
				
				String currentTab = parentActivity.getTabHost().getCurrentTabTag();
				String defTab = dm.getHomeTabPage();
				if (currentTab.equals(defTab)){
					finish();
				}else{
					parentActivity.getTabHost().setCurrentTabByTag(defTab);
				}
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
		if(!Constants.release) Log.d("OneComm", "More Activity onResume, needSwitchToSetup: " + SetupActivity.needSwitchToSetup);
    	// A pending language change is consumed once. The flag is reset, StartupActivity.fromNoti
    	// is set to "SETLANGUAGE", and the tab host starts again in a new task while this screen
    	// finishes. The rest of onResume still runs afterwards.
    	if (LanguageActivity.changeLanguage) {
			LanguageActivity.changeLanguage = false;
			StartupActivity.fromNoti = "SETLANGUAGE";
			final Intent restartIntent = new Intent(this, IFMCInternetCallTabActivity.class);
			restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			startActivity(restartIntent);
		}
    	sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
		locale = sp.getString("LANGUAGE", "default");
    	// The saved value picks the locale: "en" and "zh" map to themselves, and anything else,
    	// including the "default" fallback, maps to English. Each branch updates the app-wide
    	// resources, the JVM default Locale and the base context's configuration.
    	if (Constants.multiLanguage) {
    		switch (locale) {
	    	case "en":
	    		setApplicationLanguage("en");
                Locale enLocale = new Locale("en");
                Locale.setDefault(enLocale);
                Configuration enConfig = getBaseContext().getResources().getConfiguration();
                enConfig.locale = enLocale;
                getBaseContext().getResources().updateConfiguration(enConfig, getBaseContext().getResources().getDisplayMetrics());
                break;
	    	case "zh":
	    		setApplicationLanguage("zh");
                Locale zhLocale = new Locale("zh");
                Locale.setDefault(zhLocale);
                Configuration zhConfig = getBaseContext().getResources().getConfiguration();
                zhConfig.locale = zhLocale;
                getBaseContext().getResources().updateConfiguration(zhConfig, getBaseContext().getResources().getDisplayMetrics());
	    		break;
	    	default:
	    		setApplicationLanguage("en");
                Locale defaultLocale = new Locale("en");
                Locale.setDefault(defaultLocale);
                Configuration defaultConfig = getBaseContext().getResources().getConfiguration();
                defaultConfig.locale = defaultLocale;
                getBaseContext().getResources().updateConfiguration(defaultConfig, getBaseContext().getResources().getDisplayMetrics());
	    	}
		}

		// While SetupActivity.needSwitchToSetup is true, a resume opens settings under
		// REQUEST_LOGOUT, so the reply reaches onActivityResult.
		if(SetupActivity.needSwitchToSetup){
			Intent in = new Intent(MoreActivity.this, SettingActivity.class);
			startActivityForResult(in, REQUEST_LOGOUT);
			return;
		}
    }

    /**
     * Applies the locale to both this activity's resources and the application context's
     * resources, so strings loaded through either context use it; for example, "zh" becomes new
     * Locale("zh") in both configurations.
     */
    public void setApplicationLanguage(String lang) {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		Locale newLocale = new Locale(lang);
		conf.setLocale(newLocale);
		res.updateConfiguration(conf, res.getDisplayMetrics());
		Resources applicationResources = getApplicationContext().getResources();
		Configuration applicationConf = applicationResources.getConfiguration();
		applicationConf.setLocale(newLocale);
		applicationResources.updateConfiguration(applicationConf, applicationResources.getDisplayMetrics());
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground fetches
	 * the PDF and returns one of three result codes. onPostExecute closes the dialog, then shows
	 * an alert or opens the file. The context builds dialogs and starts the viewer, so it needs to
	 * be an Activity.
	 */
	public static class OpenPDFAsyncTask extends AsyncTask<Object, Void, Integer> {
		/**
		 * Relative to getFilesDir(); each download overwrites the same file, since
		 * FileOutputStream opens it without append.
		 */
		public static final String PDF_PATH = "/smartline/open_pdf_task.pdf";

		/**
		 * Result codes passed from doInBackground to onPostExecute, which compares them with
		 * equals on the boxed Integer.
		 */
		private static final int DOWNLOAD_PDF_SUCCEEDED = 0;
		private static final int NO_INTERNET_CONNECTION = 1;
		private static final int OPEN_PDF_FAILED = 2;

		private ProgressDialog mOpenPDFDialog;
		private Context mContext;

		public OpenPDFAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new task has no dialog yet, so its first run always creates and shows one.
			if (mOpenPDFDialog == null || (mOpenPDFDialog != null && !mOpenPDFDialog.isShowing())) {
				mOpenPDFDialog = new ProgressDialog(mContext, R.style.SmartlineProgressDialogStyle);
				mOpenPDFDialog.setMessage(mContext.getString(R.string.common_processing_msg));
				mOpenPDFDialog.setCancelable(false);
				mOpenPDFDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if(!Constants.release) Log.d("OneComm", "OpenPDFAsyncTask - Check Connection");
			// Without a data connection no request is made, and onPostExecute shows the
			// no-connection alert.
			if (!AppUtil.hasDataConnection(mContext)) {
				return NO_INTERNET_CONNECTION;
			}

			SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
			String locale = sharedPreferences.getString("LANGUAGE", "default");
			String pdfPath = "";
			// The saved language picks the guide: "zh" gets the Chinese file, and every other
			// value, including "default", gets the English one.
			switch (locale) {
				case "en":
					pdfPath = "https://docs.vendor.example/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
					break;
				case "zh":
					pdfPath = "https://docs.vendor.example/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf";
					break;
				default:
					pdfPath = "https://docs.vendor.example/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
			}

			HttpGet httpGet = new HttpGet(pdfPath);
			Log.d("OneComm", "Http get path: " + pdfPath);
			BasicHttpParams httpParams = new BasicHttpParams();
			// 300000 ms, which is five minutes, both for opening the connection and for waiting
			// between reads.
			int timeoutConnection = 300000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 300000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			FileOutputStream fileOutputStream = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// Only status 200 counts as success; any other status logs the body and reports
				// OPEN_PDF_FAILED.
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.d("OneComm", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());

					InputStream in = response.getEntity().getContent();

					File file = new File(mContext.getFilesDir().getAbsolutePath() + PDF_PATH);
					File parentFile = file.getParentFile();
					// The smartline folder may not exist on first use, and FileOutputStream does
					// not create missing directories.
					if (!parentFile.exists()) {
						Log.d("OneComm", "Creating parent directories.");
						parentFile.mkdirs();
					}
					fileOutputStream = new FileOutputStream(file);
					// Copies the body 4096 bytes at a time until read returns -1 at the end of the
					// stream.
					byte[] buffer = new byte[4096];
					int len1 = 0;
					while ((len1 = in.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len1);
					}

					Log.d("OneComm", "pdf downloaded");
					return DOWNLOAD_PDF_SUCCEEDED;
				} else {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
					Log.d("OneComm", "Body: \n" + EntityUtils.toString(response.getEntity()));
					return OPEN_PDF_FAILED;
				}

			} catch (Exception e) {
				// Any exception during the request or the copy is logged, and control falls
				// through to the final OPEN_PDF_FAILED return.
				Log.d("OneComm", "Call Fail");
				e.printStackTrace();
			} finally {
				// Runs on every path: it releases the client's connections and closes the output
				// file so that the viewer reads complete data.
				httpClient.getConnectionManager().shutdown();
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A file that cannot be closed counts as a failed download
						return OPEN_PDF_FAILED;
					}
				}
			}

			return OPEN_PDF_FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (mOpenPDFDialog != null && mOpenPDFDialog.isShowing()) {
				mOpenPDFDialog.dismiss();
				mOpenPDFDialog = null;
			}

			// Each code maps to one outcome: an alert for no connection, an alert for failure, or
			// opening the file on success.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				new AlertDialog.Builder(mContext)
						.setMessage(R.string.device_pin_no_connection)
						.setPositiveButton(R.string.common_ok, null).create().show();
			} else if (result.equals(OPEN_PDF_FAILED)) {
				new AlertDialog.Builder(mContext)
						.setMessage(R.string.more_open_pdf_fail_message)
						.setPositiveButton(R.string.common_ok, null).create().show();
			} else if (result.equals(DOWNLOAD_PDF_SUCCEEDED)) {
				// Equal to getFilesDir() plus PDF_PATH, where doInBackground wrote the file.
				File file = new File(mContext.getFilesDir().getAbsolutePath() + "/smartline/open_pdf_task.pdf");
				Intent i = new Intent(Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.setDataAndType(FileProvider.getUriForFile(mContext, "com.obmemex.mobile.onecomm.fileProvider", file), "application/pdf");
					i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					i.setDataAndType(Uri.fromFile(file), "application/pdf");
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				// If no installed app handles application/pdf, startActivity throws
				// ActivityNotFoundException and the failure alert is shown.
				try {
					mContext.startActivity(i);
				} catch (ActivityNotFoundException e) {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.more_open_pdf_fail_message)
							.setPositiveButton(R.string.common_ok, null).create().show();
				}
			}
		}
	}
}
