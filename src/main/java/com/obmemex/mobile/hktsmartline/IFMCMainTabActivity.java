/*
 * Runs the app's main tabbed screen. onCreate applies the UI language saved in preferences, builds
 * five tabs and picks the first tab to show from StartupActivity.fromNoti. It also starts two
 * background services when they are not found running, disables the first two tabs unless the
 * softphone setting is "TRUE", and checks the app version status, which can show a store prompt.
 * The time of the last prompt is stored through DataManipulate as a string in the dateFormat
 * pattern. A "NEW" badge on the tab bar is shown or hidden in onResume from the voicemail and fax
 * notification flags, and shown when a broadcast arrives; the receiver registered in onCreate is
 * unregistered in onDestroy.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.VersionUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IFMCMainTabActivity extends TabActivity {
	/**
	 * Static, so the tab host set in onCreate stays reachable from onResume and from any later
	 * instance of this activity.
	 */
	static TabHost lTabHost;
	static TabHost.TabSpec myTabSpec;
	/**
	 * updateLastPromptTime writes with this pattern and getLastPromptTime parses with it, so both
	 * must keep the same pattern.
	 */
	public static final String dateFormat = "yyyyMMddHHmmss";
	DataManipulate dataManipulate;	
	TabWidget tabsBadge = null;
	/**
	 * Created in onCreate and then used by onResume and the receiver. onResume always runs after
	 * onCreate, so it finds the badge already set.
	 */
	BadgeView haveNotiBadge=null;
	private UpdateNotificationBadgeReceiver updateNotificationBadgeReceiver = null;
	
	SharedPreferences sp;
	/**
	 * Read once in onCreate. onResume reuses this value, so a language saved later takes effect
	 * only when the activity is created again.
	 */
	String locale;
	
	public static Intent displayKeypadType;		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "default" is the fallback when no language has been saved, and it ends up in the final
		// else branch below.
		sp         = this.getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
		locale = sp.getString("LANGUAGE", "default");
		setContentView(R.layout.ifmc_maintab);
	
		dataManipulate = new DataManipulate(this);
		
		if(!Constants.release)
			Log.d("OneComm", "IFMCMainTabActivity onCreate");
		// Only "en" and "zh" are recognised. Any other value, including "default", saves "en" and
		// applies English. Inside each branch the local Locale variable hides the String field of
		// the same name.
		if (Constants.multiLanguage) {						
			if	(locale.equals("en")) {
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());											
			} else if (locale.equals("zh")) {
				Locale locale = new Locale("zh");				
				Locale.setDefault(locale);
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());				
			} else {
				dataManipulate.setLanguage("en");
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}
		}
		// Tabs are added in a fixed order. The softphone check below disables child views 0 and 1,
		// so favourite and recents must stay first and second.
		lTabHost = getTabHost();

		lTabHost.addTab(lTabHost
				.newTabSpec("favourite")
				.setIndicator(getString(R.string.tab_title_favourite),getResources().getDrawable(R.drawable.ic_tab_favourite))
				.setContent(new Intent(this, FavoritesActivity.class)));

		
		lTabHost.addTab(lTabHost
				.newTabSpec("recents")
				.setIndicator(getString(R.string.tab_title_recents),getResources().getDrawable(R.drawable.ic_tab_recent))

				.setContent(new Intent(this, RecentsActivity.class)));

		
		lTabHost.addTab(lTabHost
				.newTabSpec("keypad")
				.setIndicator(getString(R.string.tab_title_keypad),getResources().getDrawable(R.drawable.ic_tab_keypad))
				.setContent(new Intent(this, LiteVersionMenu.class)));


		lTabHost.addTab(lTabHost
				.newTabSpec("voicemail")
				.setIndicator(getString(R.string.tab_title_voicemail),getResources().getDrawable(R.drawable.ic_tab_voicemail))
				.setContent(new Intent(this, MessagingOptionActivity.class)));


		lTabHost.addTab(lTabHost
				.newTabSpec("more")
				.setIndicator(getString(R.string.tab_title_more),getResources().getDrawable(R.drawable.ic_tab_more))
				.setContent(new Intent(this, MoreActivity.class)));

		if(!Constants.release)
			Log.d("OneComm", "Main Tab -- voicemail fromNoti: "+StartupActivity.fromNoti);
		// FAXIN and VMIN open the voicemail tab; any other value, or null, opens keypad. fromNoti
		// is not cleared here: onResume applies the same mapping again and clears it.
		if (StartupActivity.fromNoti!=null){
		if(StartupActivity.fromNoti.equals("FAXIN")||StartupActivity.fromNoti.equals("VMIN")){
			lTabHost.setCurrentTabByTag("voicemail");
		}else if(StartupActivity.fromNoti.equals("FAXOK")||StartupActivity.fromNoti.equals("FAXFAIL")){
			lTabHost.setCurrentTabByTag("keypad");
	}else
		lTabHost.setCurrentTabByTag("keypad");
		}else
			lTabHost.setCurrentTabByTag("keypad");


		
		
		if(!Constants.release)
			Log.i("NetWorkCheckingService", "start the service after start IFMCMaintab");
		// Each service is started only when the running-service scan below does not find it, which
		// keeps startService from being called for a service that is already up.
		if (!isCommSaveServiceRunning()) {
			startService(new Intent(this, SmartLineService.class));
		}
		if (!isNetWorkCheckingServiceRunning()) {
	 		startService(new Intent(this, NetWorkCheckingService.class));
		}
		

		// The case-insensitive match accepts "true" or "TRUE". Any other value disables the
		// favourite and recents tab views; their content is still added.
		if (!dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")) {	
			lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		}
		
		// 3: this version has expired, 2: a newer version is available
		int appVersionStatus = VersionUtil.getAppVersionStatus(this);
		// Status 3: the dialog cannot be cancelled. No closes the activity; Yes opens the store
		// listing and then closes it. FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the
		// back stack.
		if (appVersionStatus == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_expired);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IFMCMainTabActivity.this.finish();
				}
			});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.onecomm"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					IFMCMainTabActivity.this.startActivity(intent);
					IFMCMainTabActivity.this.finish();
				}
			});
			builder.show();
		} else if (appVersionStatus == 2) {
			// A null result means no prompt has been recorded or the stored string failed to
			// parse. In that case the dialog is shown at once.
			Date lastPromptTime = getLastPromptTime(this);
			if (lastPromptTime == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_available);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateLastPromptTime(IFMCMainTabActivity.this);
					}
				});
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateLastPromptTime(IFMCMainTabActivity.this);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.onecomm"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						IFMCMainTabActivity.this.startActivity(intent);
					}
				});
				builder.show();
				// The time is recorded when the dialog is shown, not only on a click. The re-read
				// below therefore returns a date, so lastTime cannot hit a null, and because
				// almost no time has passed the daily check skips a second dialog.
				updateLastPromptTime(this);
				lastPromptTime = getLastPromptTime(this);
			}
			// 86400000 ms is 24 hours. A prompt recorded 25 hours ago gives 90,000,000 ms, which
			// is at least the limit, so the dialog shows again; one recorded 23 hours ago gives
			// 82,800,000 ms and nothing is shown. Both buttons record the time again, so the next
			// day is counted from the click.
			long lastTime = lastPromptTime.getTime();
			// prompt again at most once a day
			if (Calendar.getInstance().getTime().getTime() - lastTime >= 86400000L) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_available);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateLastPromptTime(IFMCMainTabActivity.this);
					}
				});
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateLastPromptTime(IFMCMainTabActivity.this);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.onecomm"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						IFMCMainTabActivity.this.startActivity(intent);
					}
				});
				builder.show();
			}
		}
		
		// The badge is attached to the tab bar itself rather than to one tab. Whether it is
		// visible is decided in onResume and by the receiver.
		tabsBadge = (TabWidget) findViewById(android.R.id.tabs);
		haveNotiBadge = new BadgeView(this, tabsBadge, 3);
		haveNotiBadge.setBadgePosition(2);
		haveNotiBadge.setBadgeMargin(3, 0);
		haveNotiBadge.setText("NEW");
		haveNotiBadge.setTextSize(11.0F);
		
		updateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action reach the receiver, so the sender must use the
		// same string.
		filter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
		registerReceiver(updateNotificationBadgeReceiver, filter);
	}
	

	private void forceLogOut() {
		dataManipulate.setIsLogin("NO");
		if(!Constants.release)
			Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
		boolean resultFromStopService =this.stopService(new Intent(IFMCMainTabActivity.this, NetWorkCheckingService.class));
		stopService(new Intent(this, SmartLineService.class));
		
		if(!Constants.release)
			Log.d("NetWorkCheckingService", "stop result: "+resultFromStopService);
		
		
		Intent returnIntent = new Intent(this, LoginActivity.class);
		returnIntent.putExtra("LOGIN_ID", dataManipulate.getLoginID());
        setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	/**
	 * Formats the current time with dateFormat and saves it through a new DataManipulate. The
	 * method is static and takes a Context so the dialog listeners can call it with the activity
	 * instance.
	 */
	public static void updateLastPromptTime(Context context) {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String str = sdf.format(date);
		if(!Constants.release)
			Log.d("OneComm","Updated: Last Prompt Time is = " + str);
		DataManipulate dm = new DataManipulate(context);
		dm.setUpdatePromptDate(str);	
	}
	
	/**
	 * Returns null both when nothing is stored and when the stored string does not parse. The
	 * caller treats either case as "never prompted".
	 */
	public static Date getLastPromptTime(Context context) {
		DataManipulate dm = new DataManipulate(context);
		String strDate = dm.getUpdatePromptDate();
		if(strDate==null)return null;
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date dt = null;
		try {
			dt = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		if(!Constants.release)
			Log.d("OneComm", "getLastPromptTime  = " + dt.toLocaleString());
		return dt;
	}
	
	/**
	 * Scans every running service, since Integer.MAX_VALUE puts no limit on the list. A match
	 * needs both the class name and this app's package name, so a service with the same class name
	 * in another package is not counted.
	 */
	private boolean isCommSaveServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SmartLineService.class.getName().equals(service.service.getClassName())&&service.service.getPackageName().equals(this.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Same scan as above, but it looks for the network checking service.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (NetWorkCheckingService.class.getName().equals(service.service.getClassName())&&service.service.getPackageName().equals(this.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Reapplies the language read in onCreate. The branches differ from onCreate: with
		// multiLanguage on, a value other than "en" or "zh" leaves the configuration as it is;
		// with it off, English is applied and "en" is saved.
		if (Constants.multiLanguage) {
			if	(locale.equals("en")) {
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());								
			} else if (locale.equals("zh")) {
				Locale locale = new Locale("zh");				
				Locale.setDefault(locale);
				
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;		
				getBaseContext().getResources().updateConfiguration(config,					 
						getBaseContext().getResources().getDisplayMetrics());
			}
		} else {	
			dataManipulate.setLanguage("en");
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,					 
					getBaseContext().getResources().getDisplayMetrics());
		}
		
		// Uses the same tag-to-tab mapping as onCreate and then clears fromNoti, so later resumes
		// do not switch tabs again. When fromNoti is null, the current tab is left alone.
		if (StartupActivity.fromNoti!=null){
		if(StartupActivity.fromNoti.equals("FAXIN")||StartupActivity.fromNoti.equals("VMIN")){
			lTabHost.setCurrentTabByTag("voicemail");
		}else if(StartupActivity.fromNoti.equals("FAXOK")||StartupActivity.fromNoti.equals("FAXFAIL")){
			lTabHost.setCurrentTabByTag("keypad");
	}else
		lTabHost.setCurrentTabByTag("keypad");
			StartupActivity.fromNoti=null;
		}
		
		// These flags from other activities are only read here, not reset. While either one stays
		// true, every resume returns to the keypad tab.
		if (TransparentActivityAlertBackHK.isDirectFromBackHKAlert) {
			if(!Constants.release)
				Log.d("OneComm", "AlertHK - IFMCMainTabActivity onResume - switch back to Menu");
							
			lTabHost.setCurrentTabByTag("keypad");
		}
		
		if (LiteVersionMenu.needTurnOffFromSoftphoneFalse) {
			if (!Constants.release)
				Log.d("OneComm", "Softphone is false, in mainTabActivity, ready to turn off");
			
			lTabHost.setCurrentTabByTag("keypad");
		}
		
		// Exact, case-sensitive match on "TRUE", unlike the softphone check. Either flag being set
		// shows the badge; only when both are not "TRUE" is it hidden.
		if (dataManipulate.getHaveVMNoti().equals("TRUE")||dataManipulate.getHaveFaxNoti().equals("TRUE")){
			if(!Constants.release)
				Log.d("OneComm", "IFMCMainTab show badge, have VM or Fax Noti received");
			haveNotiBadge.show();
		}else {
			if(!Constants.release)
				Log.d("OneComm", "IFMCMainTab hide badge, no noti received");
			haveNotiBadge.hide();	
		}
		
		
	}
	
	/**
	 * Only ever shows the badge. Hiding happens in onResume once both notification flags are no
	 * longer "TRUE".
	 */
	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge")) {				
				// The badge is a view, so the change is posted to the UI thread through the
				// enclosing activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						if(!Constants.release)
							Log.d("OneComm", "IFMCMainTab receive update noti badge intent");						
						haveNotiBadge.show();
					}
				});							
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset to null stop a second unregister. Android throws if a
		// receiver that is not registered is unregistered, and the catch absorbs that.
		if (updateNotificationBadgeReceiver != null) {
			try {
				this.unregisterReceiver(updateNotificationBadgeReceiver);
				updateNotificationBadgeReceiver = null;
			} catch (Exception e) {
			}
		}
	}
	
}
