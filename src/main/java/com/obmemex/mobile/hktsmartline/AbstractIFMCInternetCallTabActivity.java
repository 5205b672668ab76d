/*
 * Runs the app's main tabbed screen, whose five tabs each host another activity. onCreate applies
 * the stored language, builds the tabs and picks a starting tab from a notification marker or the
 * stored home page. It also starts two background services if they are not running and registers a
 * receiver that shows a "NEW" badge. onResume reapplies the language, checks the app version, may
 * force a logout and re-routes the tab. It then enables tabs from subscription flags and records
 * visibility in a static flag; static fields let other classes switch tabs or read that flag.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommPresenceMgntMenuActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.VersionUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import org.linphone.core.LinphoneCore;

/**
 * Tab indices follow the addTab order in setUpTabs: 0 callmgnt, 1 recents, 2 keypad, 3 voicemail,
 * 4 more. The badge and the enabling logic in onResume use these numbers directly.
 */
public class AbstractIFMCInternetCallTabActivity extends TabActivity {

	/**
	 * Static so that switchTab can reach the tab host from other classes. It stays null until the
	 * first onCreate assigns it, which is why switchTab checks it.
	 */
	static TabHost lTabHost = null;
	TabWidget tabsBadge = null;
	/**
	 * Attached in onCreate to tab index 3 (voicemail). It is shown by the broadcast receiver or by
	 * onResume, and hidden only by onResume.
	 */
	BadgeView haveNotiBadge = null;

	public static Intent displayKeypadType;
	/**
	 * When true, onResume skips opening the in-call screen and hides the tab bar. onDestroy resets
	 * it to false so a later instance shows the tabs again.
	 */
	public static boolean showAddCallDial = false;

	private UpdateNotificationBadgeReceiver updateNotificationBadgeReceiver = null;

	DataManipulate dataManipulate;

	String locale;
	SharedPreferences sp;

	/**
	 * Set true at the end of onResume and false in onPause; isActivityVisible reads it.
	 */
	private static boolean activityVisible;

	public static Timer timer = null;
	public static Timer timer2 = null;
	/**
	 * Fourteen digits, year through seconds, with no separators. updateLastPromptTime writes the
	 * prompt time in this form and getLastPromptTime parses it back.
	 */
	public static final String dateFormat = "yyyyMMddHHmmss";
	public static boolean AlreadyLogin = false;
	public final String FGNAME_OUT_OF_TOWN = "3";
	public boolean firstTime = true;
	static TabHost.TabSpec myTabSpec;

	private static boolean alreadyStarted = false;

    private Handler handler;

    public static NetworkCallBack mNetworkCallBack;
    public static NetworkManager mBroadcastreceiver;
    private LinphoneCore mLinphoneCore;
    private Thread thread;

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// A missing LANGUAGE key yields "default", which the language switch below treats like any
		// unknown value and maps to English.
		sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		locale = sp.getString("LANGUAGE", "default");

		dataManipulate = new DataManipulate(this);
        // Only "en" and "zh" are matched; every other stored value falls to English. This must run
        // before setContentView and setUpTabs, or the tab titles would be read in the previous
        // language.
        if(Constants.multiLanguage){
            switch(locale) {
                case "en":
                    // setApplicationLanguage updates the activity and application resources. The
                    // lines after it also set the JVM default Locale and the base context
                    // configuration, so every resource path resolves in the chosen language.
                    setApplicationLanguage("en");
                    Locale locale2 = new Locale("en");
                    Locale.setDefault(locale2);
                    Configuration config2 = getBaseContext().getResources().getConfiguration();
                    config2.locale = locale2;
                    getBaseContext().getResources().updateConfiguration(config2,
                            getBaseContext().getResources().getDisplayMetrics());
                    break;
                case "zh":
                    setApplicationLanguage("zh");
                    Locale locale3 = new Locale("zh");
                    Locale.setDefault(locale3);
                    Configuration config3 = getBaseContext().getResources().getConfiguration();
                    config3.locale = locale3;
                    getBaseContext().getResources().updateConfiguration(config3,
                            getBaseContext().getResources().getDisplayMetrics());
                    break;
                default:
                    setApplicationLanguage("en");
                    Locale locale1 = new Locale("en");
                    Locale.setDefault(locale1);
                    Configuration config1 = getBaseContext().getResources().getConfiguration();
                    config1.locale = locale1;
                    getBaseContext().getResources().updateConfiguration(config1,
                            getBaseContext().getResources().getDisplayMetrics());
                    break;
            }
        }

		AppUtil.hideTitle(this);
		if (!Constants.release) Log.d("OneComm", "IFMCInternetCallTabActivity onCreate");

		setContentView(R.layout.ifmc_maintab);

		// Must follow setContentView, because the tab host comes from the inflated layout.
		// setUpTabs on the next line depends on lTabHost being set.
		lTabHost = getTabHost();

		setUpTabs();

		if (!Constants.release) Log.d("OneComm",
				"Main Tab -- voicemail fromNoti: " + StartupActivity.fromNoti);
		// "SETLANGUAGE" opens more, and "FAXIN" or "VMIN" open voicemail. Any other value, and
		// null, opens the stored home tab. The marker is not cleared here: onResume routes again
		// and then clears it.
		if (StartupActivity.fromNoti != null) {
			if (StartupActivity.fromNoti.equals("SETLANGUAGE")) {
				lTabHost.setCurrentTabByTag("more");
			} else if (StartupActivity.fromNoti.equals("FAXIN")
					|| StartupActivity.fromNoti.equals("VMIN")) { // receive
				// VM
				// noti,
				// switch
				// to
				// VM
				// tab
				lTabHost.setCurrentTabByTag("voicemail");
			} else if (StartupActivity.fromNoti.equals("FAXOK")
					|| StartupActivity.fromNoti.equals("FAXFAIL")) {
				lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
			} else {
				lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
			}
		} else {
			lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
		}

		if (!Constants.release) Log.i("NetWorkCheckingService",
				"start the service after start IFMCInternetCallTabActivity");

		// Start Service for Communication Save Case
		if (!Constants.release)
			Log.d("OneComm",
					"isCommSaveServiceRunning = "
							+ isCommSaveServiceRunning());
		// Looks for SmartLineService among running services, so a second start request is only
		// sent when none is found.
		if (!isCommSaveServiceRunning()) {
			if (!Constants.release) Log.d("OneComm",
					"starting CommSaveService in InternetCall");
			startService(new Intent(this,
					SmartLineService.class));
		}

		// start NetWorkCheckingService
		if (!Constants.release)
			Log.d("OneComm",
					"isNetWorkCheckingServiceRunning = "
							+ isNetWorkCheckingServiceRunning());
		// Same running-service check as above, for NetWorkCheckingService.
		if (!isNetWorkCheckingServiceRunning()) {
			if (!Constants.release) Log.d("OneComm",
					"starting NetWorkCheckingService in InternetCall");
			startService(new Intent(this,
					NetWorkCheckingService.class));
		}

		// badge for new voicemail or fax notifications
		tabsBadge = (TabWidget) findViewById(android.R.id.tabs);
		// The third argument is the tab index, 3, so the badge sits on the voicemail tab. It stays
		// hidden until onResume or the receiver shows it.
		haveNotiBadge = new BadgeView(this, tabsBadge, 3);
		haveNotiBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		haveNotiBadge.setBadgeMargin(3, 0);
		haveNotiBadge.setText("NEW");
		haveNotiBadge.setTextSize(11.0f);

		updateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
		// onDestroy unregisters this receiver and nulls the field, pairing each registration with
		// one removal.
		registerReceiver(updateNotificationBadgeReceiver, iFilter);

		boolean haveOneCommRole = false;

		if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: OneComm User");
			haveOneCommRole = true;
		}

		if (!Constants.release) Log.d("OneComm",
				"IFMCInternetTab onCreate, haveOneCommRole: " + haveOneCommRole
						+ " needSetPortalPwd: "
						+ dataManipulate.getNeedSetPortalPassword());
		// A OneComm user who still needs a portal password is sent to the more tab, overriding the
		// tab chosen above. The static flag keeps onResume returning to more as well.
		if (haveOneCommRole
				&& dataManipulate.getNeedSetPortalPassword().equals("TRUE")) {
			SetupActivity.needSwitchToSetup = true;
			lTabHost.setCurrentTabByTag("more");
		}

    }
	/**
	 * Adds five tabs in a fixed order; that order defines the indices used by the badge and by
	 * onResume. The content of callmgnt depends on the OneComm flag. Calling this again would
	 * append duplicate tabs.
	 */
	protected void setUpTabs() {
		if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
			lTabHost.addTab(lTabHost
					.newTabSpec("callmgnt")
					.setIndicator(getString(R.string.tab_title_presmgnt),
							getResources().getDrawable(R.drawable.ic_tab_favourite))
					.setContent(
							new Intent(this, OneCommPresenceMgntMenuActivity.class)));
		} else {
			lTabHost.addTab(lTabHost
					.newTabSpec("callmgnt")
					.setIndicator(getString(R.string.tab_title_presmgnt),
							getResources().getDrawable(R.drawable.ic_tab_favourite))
					.setContent(
							new Intent(this, CallMgntPresenceMgntActivity.class)));
		}

		lTabHost.addTab(lTabHost
				.newTabSpec("recents")
				.setIndicator(getString(R.string.tab_title_recents),
						getResources().getDrawable(R.drawable.ic_tab_recent))
				.setContent(new Intent(this, IDDCallLogsActivity.class)));

		lTabHost.addTab(lTabHost
				.newTabSpec("keypad")
				.setIndicator(getString(R.string.tab_title_keypad),
						getResources().getDrawable(R.drawable.ic_tab_keypad))
				.setContent(new Intent(this, DialPadActivity.class)));

		lTabHost.addTab(lTabHost
				.newTabSpec("voicemail")
				.setIndicator(getString(R.string.tab_title_voicemail),
						getResources().getDrawable(R.drawable.ic_tab_voicemail))
				.setContent(new Intent(this, MessagingOptionActivity.class)));

		lTabHost.addTab(lTabHost
				.newTabSpec("more")
				.setIndicator(getString(R.string.tab_title_more),
						getResources().getDrawable(R.drawable.ic_tab_more))
				.setContent(new Intent(this, MoreActivity.class)));

	}

	/**
	 * Status 3 (expired) shows a dialog that cannot be cancelled. Both buttons finish the
	 * activity, and Yes first opens the store page. Status 2 shows a new-version prompt at most
	 * about once a day, throttled by the stored prompt time. Other statuses do nothing.
	 */
	private void checkAppVersionUpdate() {
		int updateStatus = VersionUtil.getAppVersionStatus(this);
		// 3: version expired
		if (updateStatus == 3) {
			AlertDialog.Builder alert_expired_dialog = new AlertDialog.Builder(
					this).setMessage(R.string.version_expired);
			alert_expired_dialog.setCancelable(false);
			alert_expired_dialog.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int whichButton) {
							finish();
						}
					});
			alert_expired_dialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int whichButton) {
							Intent onclickIntent = new Intent(
									Intent.ACTION_VIEW);
							onclickIntent.setData(Uri
									.parse("market://details?id=com.obmemex.mobile.onecomm"));
							onclickIntent
									.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(onclickIntent);

							finish();
						}
					});
			alert_expired_dialog.show();
		// 2: new version available
		} else if (updateStatus == 2) {

			// With no stored time, the prompt is shown and the current time is stored and read
			// back at once. The one-day check below then sees a gap near zero and does not stack a
			// second dialog.
			Date lastPromptTime = getLastPromptTime(this);
			// first Prompt
			if (lastPromptTime == null) {
				AlertDialog.Builder alert_new_dialog = new AlertDialog.Builder(
						this).setMessage(R.string.version_available);
				alert_new_dialog.setCancelable(false);
				alert_new_dialog.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								updateLastPromptTime(AbstractIFMCInternetCallTabActivity.this);
							}
						});
				alert_new_dialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								updateLastPromptTime(AbstractIFMCInternetCallTabActivity.this);
								Intent onclickIntent = new Intent(
										Intent.ACTION_VIEW);
								onclickIntent.setData(Uri
										.parse("market://details?id=com.obmemex.mobile.onecomm"));
								onclickIntent
										.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(onclickIntent);
							}
						});
				alert_new_dialog.show();

				updateLastPromptTime(this);
				lastPromptTime = getLastPromptTime(this);
			}

			long lastPromptTimeLong = lastPromptTime.getTime();
			Calendar cal = Calendar.getInstance();
			Date currenTime = cal.getTime();
			long currenTimeLong = currenTime.getTime();
			// 86,400,000 ms, which fits in int arithmetic. For example, a prompt stored 25 hours
			// ago gives 90,000,000, which is at least one day, so the dialog is shown again.
			long oneDayTime = 1000 * 60 * 60 * 24;
			if ((currenTimeLong - lastPromptTimeLong) >= oneDayTime) {

				AlertDialog.Builder alert_new_dialog = new AlertDialog.Builder(
						this).setMessage(R.string.version_available);
				alert_new_dialog.setCancelable(false);
				alert_new_dialog.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								updateLastPromptTime(AbstractIFMCInternetCallTabActivity.this);
							}
						});
				alert_new_dialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								updateLastPromptTime(AbstractIFMCInternetCallTabActivity.this);
								Intent onclickIntent = new Intent(
										Intent.ACTION_VIEW);
								onclickIntent.setData(Uri
										.parse("market://details?id=com.obmemex.mobile.onecomm"));
								onclickIntent
										.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(onclickIntent);
							}
						});
				alert_new_dialog.show();
			}

		}

	}

    /**
     * Updates both the activity's and the application context's resources, so strings loaded
     * through either resolve in languageStr. It does not change Locale.getDefault; the callers do
     * that separately.
     */
    public void setApplicationLanguage(String languageStr)
    {
        Resources standardResources = getResources();
        Configuration config = standardResources.getConfiguration();
        Locale sysLocale = new Locale(languageStr);
        config.setLocale(sysLocale);
        standardResources.updateConfiguration(config, standardResources.getDisplayMetrics());

        Resources appResources = getApplicationContext().getResources();

        Configuration appConfig = appResources.getConfiguration();
        appConfig.setLocale(sysLocale);
        appResources.updateConfiguration(appConfig, appResources.getDisplayMetrics());
    }

	/**
	 * finish does not stop the caller: onResume keeps running its remaining steps after this
	 * returns.
	 */
	private void forceLogOut() {
		startActivity(new Intent(this,
					LoginActivity.class));
		finish();
	}

	/**
	 * Uses the current time in the default time zone at one-second precision. The value is
	 * persisted through DataManipulate so it survives across activity instances.
	 */
	public static void updateLastPromptTime(Context context) {

		Calendar cal = Calendar.getInstance();
		Date currenTime = cal.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String lastPromptTime = sdf.format(currenTime);

		if (!Constants.release) {
			Log.d("OneComm", "Updated: Last Prompt Time is = "
					+ lastPromptTime);
		}

		DataManipulate dmpr = new DataManipulate(context);
		dmpr.setUpdatePromptDate(lastPromptTime);
	}

	/**
	 * Returns null when nothing is stored or the stored text does not parse. checkAppVersionUpdate
	 * treats null as never prompted.
	 */
	public static Date getLastPromptTime(Context context) {
		DataManipulate dmpr = new DataManipulate(context);
		String lastPromptTime = dmpr.getUpdatePromptDate();

		if (lastPromptTime == null) {
			return null;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = null;
		try {
			date = sdf.parse(lastPromptTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		if (!Constants.release) {
			Log.d("OneComm", "getLastPromptTime  = " + date.toLocaleString());
		}

		return date;

	}

	/**
	 * Compares both class name and package, so a service of the same name in another package does
	 * not count.
	 */
	private boolean isCommSaveServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SmartLineService.class.getName().equals(
					service.service.getClassName())
					&& service.service.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (NetWorkCheckingService.class.getName().equals(
					service.service.getClassName())
					&& service.service.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If both call-through and softphone are "TRUE", returns the user's stored selection. If only
	 * call-through is "TRUE", returns "CALL_METHOD_ADV"; otherwise "CALL_METHOD_BASIC", including
	 * softphone-only. The constant-first equals makes null flags count as false.
	 */
	private String getCurrentCallMethod() {

		String allowCallThrough = dataManipulate.getAllowCallThrough();
		String softphone = dataManipulate.getSoftphone();
		boolean allowAdvCallThrough = false;
		boolean allowSoftphone = false;

		if ("TRUE".equals(allowCallThrough)) {
			allowAdvCallThrough = true;
		}

		if ("TRUE".equals(softphone)) {
			allowSoftphone = true;
		}

		if (allowAdvCallThrough && allowSoftphone) {
			return dataManipulate.getCallMethodSelected();
		} else if (allowAdvCallThrough) {
			return "CALL_METHOD_ADV";
		} else {
			return "CALL_METHOD_BASIC";
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Same language mapping as onCreate. It uses the locale string read in onCreate, so a
        // language saved afterwards takes effect only when the activity is created again.
        if(Constants.multiLanguage){
            if(locale.equals("en")){
                setApplicationLanguage("en");
                Locale locale2 = new Locale("en");
                Locale.setDefault(locale2);
                Configuration config2 = getBaseContext().getResources().getConfiguration();
                config2.locale = locale2;
                getBaseContext().getResources().updateConfiguration(config2,
                        getBaseContext().getResources().getDisplayMetrics());
            } else if(locale.equals("zh")){
                setApplicationLanguage("zh");
                Locale locale3 = new Locale("zh");
                Locale.setDefault(locale3);
                Configuration config3 = getBaseContext().getResources().getConfiguration();
                config3.locale = locale3;
                getBaseContext().getResources().updateConfiguration(config3,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                setApplicationLanguage("en");
                Locale locale2 = new Locale("en");
                Locale.setDefault(locale2);
                Configuration config2 = getBaseContext().getResources().getConfiguration();
                config2.locale = locale2;
                getBaseContext().getResources().updateConfiguration(config2,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }

		if (!Constants.release) Log.d("OneComm", "AbstractIFMCInternetCallTabActivity onResume");

		// Runs on every resume. The new-version prompt is throttled by the stored time, but the
		// expired dialog appears on each resume.
		checkAppVersionUpdate();

		// Either stored flag equal to "TRUE" sends the user to the login screen.
		if (dataManipulate.getNeedForceLogout().equals("TRUE")
				|| dataManipulate.getNeedForceChangeDevicePin().equals("TRUE")) {
			forceLogOut();
		}

		// Unlike onCreate, "FAXOK" and "FAXFAIL" leave the current tab unchanged. Clearing the
		// marker afterwards makes each notification route the tabs only once.
		if (StartupActivity.fromNoti != null) {
			if (StartupActivity.fromNoti.equals("SETLANGUAGE")) {
				lTabHost.setCurrentTabByTag("more");
			} else if (StartupActivity.fromNoti.equals("FAXIN")
					|| StartupActivity.fromNoti.equals("VMIN")) { // receive
				// VM
				// noti,
				// switch
				// to
				// VM
				// tab
				lTabHost.setCurrentTabByTag("voicemail");
			} else if (!StartupActivity.fromNoti.equals("FAXOK")
					&& !StartupActivity.fromNoti.equals("FAXFAIL")) {
				lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
			}
			StartupActivity.fromNoti = null;
		}
		// The flag is not cleared in this class, so while it stays true every resume lands on the
		// more tab.
		if (SetupActivity.needSwitchToSetup) {
			lTabHost.setCurrentTabByTag("more");
		}

		// isready is tested first, so instance() is only dereferenced when the service is ready.
		// Add-call mode suppresses the jump to the in-call screen.
		if ((LinphoneService.isready() && (LinphoneService.instance()
                .getLinphoneCore().isIncall() || LinphoneService.instance()
                .getLinphoneCore().getCallsNb() > 0))
				&& !showAddCallDial) {
			MobileSipService.getInstance().openIncallScreen(this);
		}

		// Returns to the keypad tab after the back-to-HK alert; the flag is not reset here.
		if (TransparentActivityAlertBackHK.isDirectFromBackHKAlert) {
			if (!Constants.release) Log.d("OneComm",
					"AlertHK - IFMCInternetCallTabActivity onResume - switch back to keypad");
			getTabHost()
					.setCurrentTabByTag("keypad");
		}

		// The badge follows the stored voicemail and fax flags. Between resumes the receiver may
		// show it, but only this branch hides it.
		if (dataManipulate.getHaveVMNoti().equals("TRUE")
				|| dataManipulate.getHaveFaxNoti().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm",
					"IFMCMainTab show badge, have VM or Fax Noti received");
			haveNotiBadge.show();
		} else {
			if (!Constants.release) Log.d("OneComm", "IFMCMainTab hide badge, no noti received");
			haveNotiBadge.hide();
		}

        // Tabs 0–3 start disabled and each is re-enabled if any of its flags allows it, so the
        // result depends only on the current flags. Tab 4 (more) is never disabled here.
        lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
        lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
        lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);

		boolean allowSIMRing = false;
		boolean allowCallThrough = false;
		boolean allowPresMgnt = false;
		boolean allowFeatureMgnt = false;
		boolean allowVoicemail = false;
		boolean allowEfax = false;
		boolean OneCommUser = false;

		if (dataManipulate.getAllowSIMRing().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: SIM Ring");
			allowSIMRing = true;
		}
		if (dataManipulate.getAllowCallThrough().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: Call Thru");
			allowCallThrough = true;
		}
		if (dataManipulate.getAllowPresenceMgt().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: Presence Mgnt");
			allowPresMgnt = true;
		}
		if (dataManipulate.isFeatureMgtSubscriber().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: Feature Mgnt");
			allowFeatureMgnt = true;
		}
		if (dataManipulate.getVoicemail().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: Voicemail");
			allowVoicemail = true;
		}
		if (dataManipulate.getEfaxStatus().equals("active")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: eFax");
			allowEfax = true;
		}
		if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
			if (!Constants.release) Log.d("OneComm", "Subscribed: OneComm User");
			OneCommUser = true;
		}

		// Tab 0 is enabled by SIM ring, presence management, OneComm user or feature management.
		// Tab 1 by call-through or OneComm user; tab 3 by voicemail or an "active" eFax status.
		if (allowSIMRing) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
		}
		if (allowCallThrough) {
            lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true); // recents tab
		}
		if (OneCommUser) {
            lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true); // recents tab
		}
		if (allowPresMgnt || OneCommUser) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true); // presence
			// management
			// tab
		}
		if (allowFeatureMgnt) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true); // presence
			// management
			// tab
		}

		if (allowVoicemail) { // voicemail tab
            lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
		}
		if (allowEfax) { // voicemail tab
            lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
		}

		// The keypad tab (2) is always enabled in MODE_FOREIGN. Otherwise BASIC enables it only
		// when softphone is "TRUE", and ADV only when call-through is "TRUE". Any other selected
		// method leaves it disabled from above. Example: call-through TRUE, softphone FALSE, not
		// foreign gives ADV, and the keypad is enabled.
		String selectedMode = dataManipulate.getSelectedPresMgntMode();

		if (selectedMode != null && selectedMode.equals("MODE_FOREIGN")) {
            lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
		} else {
			String method = getCurrentCallMethod();
			if (method != null && method.equals("CALL_METHOD_BASIC")) {
				if (dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")) {
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
				} else {
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
				}
			} else if (method != null && method.equals("CALL_METHOD_ADV")) {
				if (dataManipulate.getAllowCallThrough().equalsIgnoreCase(
						"TRUE")) {
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
				} else {
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
				}
			}

		}

        // Placed near the end, so isActivityVisible turns true only after the tab state is
        // settled.
        activityResumed();

        // In add-call mode the tab bar is hidden and only the current tab's content is shown.
        if (showAddCallDial) {
            lTabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            lTabHost.getTabWidget().setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Constants.release) Log.d("OneComm", "IFMCMainTab onDestroy");

        // Resets add-call mode so the next instance of this screen shows its tab bar.
        showAddCallDial = false;

        // The null check and reset keep a second pass from unregistering the same receiver twice,
        // which Android rejects with an exception.
        if (updateNotificationBadgeReceiver != null) {
            unregisterReceiver(updateNotificationBadgeReceiver);
            updateNotificationBadgeReceiver = null;
        }

        // SIP unregistration runs if the service is connected or the network manager reports a
        // change to connecting.
        if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
            if (!Constants.release) Log.d("OneComm", "doSipUnreg");
            CallMgntPresenceMgntActivity.doSipUnreg(this);
        }
    }

	/**
	 * Reacts only to the update-badge action and only shows the badge, never hides it. The update
	 * is posted with runOnUiThread because the badge is a view.
	 */
	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!Constants.release) Log.d("OneComm",
								"IFMCInternetCallTab receive update noti badge intent");
						haveNotiBadge.show();
					}
				});
			}
		}

	}

	@Override
	protected void onPause() {
		if (!Constants.release) Log.d("OneComm", "IFMCMainTab onPause");
		super.onPause();

		// Marks the screen as not visible, so isActivityVisible is false from pause until the next
		// resume completes.
		firstTime = true;
		activityPaused();
	}

	/**
	 * tabIndex follows the setUpTabs order. This does nothing until an onCreate has assigned
	 * lTabHost.
	 */
	public static void switchTab(int tabIndex) {
        if (lTabHost != null) {
            lTabHost.setCurrentTab(tabIndex);
        }
	}

	/**
	 * True from the end of onResume until onPause, false before any resume.
	 */
	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

}
