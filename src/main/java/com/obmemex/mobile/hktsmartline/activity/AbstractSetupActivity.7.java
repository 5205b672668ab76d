package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared base for the setup screens. The subscription flags and availablePage are filled in by
 * SetupSubscribedServiceAsyncTask on a worker thread and read afterwards on the UI thread by the
 * other tasks and by displayPage.
 */
public class AbstractSetupActivity extends CustomActivity {

	// call thru feature
	boolean haveSIMRing = false;
	boolean haveCallThru = false;

	boolean haveVMIntegration = false;
	boolean haveAltNum = false;
	boolean haveCommSaveRole = false;
	boolean haveIdap = false;
	boolean haveOneCommRole = false;
	boolean haveVoicemail = false;
	boolean haveSoftPhone = false;
	boolean allowPresenceMgnt = false;

	DataManipulate dm = null;

	/**
	 * Stays null until a profile retrieval and line-type lookup both succeed, and is rebuilt from
	 * scratch on each success.
	 */
	protected List<Integer> availablePage = null;
	SharedPreferences sp;
	protected int currentStep = 0;

	/**
	 * Works out which setup pages apply to this user. Any result other than 7015 ends in a dialog
	 * instead of showing a page.
	 */
	private class SetupSubscribedServiceAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showRetrieveLineTypeDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			// With voicemail subscribed and no data connection, this returns before the account
			// status API is called.
			if (dm.getVoicemail().equals("TRUE") && !AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
				return 7001;
			}

			int prepaid = DialPadActivity.callAPICheckAccountStatus(AbstractSetupActivity.this, dm);

			// account status codes that stop the setup
			if (prepaid == 3 || prepaid == 2 || prepaid == 1 || prepaid == 7 || prepaid == 6 || prepaid == 5) {
				return prepaid;
			} else {

				// These five flags are only ever raised here and never cleared, so a second run
				// keeps any true value from the first.
				if (dm.getAllowSIMRing().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: SIM Ring");
					}
					haveSIMRing = true;
				}

				if (dm.getAllowCallThrough().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: Call Thru");
					}
					haveCallThru = true;
				}

				if (dm.getVmIntegrationBox().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: haveVMIntegration");
					}
					haveVMIntegration = true;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: haveSoftPhone");
					}
					haveSoftPhone = true;
				}

				if (dm.getAllowPresenceMgt().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: allowPresenceMgnt");
					}
					allowPresenceMgnt = true;
				}

				// Unlike the flags above, these four are set both ways on every run.
				haveAltNum = (dm.getAlternativeNumber().equals("TRUE")) ? true : false;
				haveCommSaveRole = (dm.getHaveCommSaveRole().equals("TRUE")) ? true : false;
				haveOneCommRole = (dm.getIsOneCommUser().equals("TRUE")) ? true : false;
				haveVoicemail = (dm.getVoicemail().equals("TRUE")) ? true : false;

				UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
						AbstractSetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

				if (userProfile != null) {

					if ("0".equals(userProfile.getResultCode())) {

						if (!Constants.release) {
							Log.d("OneComm", "SetupSubscribedServiceAsyncTask - Retrieve profile Succeed");
						}

						dm.setUserFirstName(userProfile.getUserFName());
						dm.setUserLastName(userProfile.getUserLName());

						String lineFeature = getLineType(false, dm, dm.getPID(), dm.getUID(),
								dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());

						if (lineFeature != null) {

							if (!Constants.release) {
								Log.d("OneComm", "SetupSubscribedServiceAsyncTask - Line Feature has been updated - "
										+ lineFeature);
							}
							dm.setLineFeature(lineFeature);
							if (!Constants.release) {
								Log.d("OneComm", "Line Type - Get Line Type - " + dm.getLineFeature());
							}

							if (dm.getIsIDAPUser().equals("TRUE")) {
								haveIdap = true;
							}

							if (!Constants.release) {
								Log.d("OneComm", "haveSIMRing:" + haveSIMRing + ",haveCallThru:" + haveCallThru
										+ ",haveVMIntegration:" + haveVMIntegration + ",haveAltNum:" + haveAltNum
										+ ",haveCommSave:" + haveCommSaveRole + ",haveIdap:" + haveIdap);
							}

							// Pages are added in a fixed order: 8, 1, 2, 7, 10, 9. A
							// non-metaswitch OneComm user with call thru gets [8, 1, 2]. The same
							// user on metaswitch gets [1].
							if (availablePage != null) {
								availablePage.clear();
								availablePage = null;
							}

							availablePage = new ArrayList<Integer>();

							// force set needSetPortalPassword to FALSE
							// if platform is metaswitch

							if (dm.getPlatform().equals("metaswitch")) {
								dm.setNeedSetPortalPassword("FALSE");
							} else {
								if (haveOneCommRole) {
									availablePage.add(8);
								}
							}

							if (haveSIMRing || haveCallThru) {
								availablePage.add(1);

								if (!dm.getPlatform().equals("metaswitch")) {
									availablePage.add(2);
								}
							}

							if (haveIdap) {
								availablePage.add(7);
							}

							if (dm.getLineFeature().equals("VACANT") && dm.getIsSL_User().equals("TRUE")) {
								availablePage.add(10);
							}

							if (haveVoicemail && !"metaswitch".equals(dm.getPlatform())) {
								availablePage.add(9);
							}

							if (!Constants.release) {
								Log.d("OneComm", "Available Page: " + availablePage.toString());
							}
							return 7015;

						} else {
							// A failed line-type lookup is checked for connectivity again, so a
							// lost connection shows 7001 rather than 7013.
							if (!AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
								return 7001;
							} else {
								if (!Constants.release) {
									Log.d("OneComm", "SetupSubscribedServiceAsyncTask - GetLineFeature fail");
								}
								return 7013;

							}
						}

					} else if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("1008")
							&& userProfile.getMessage().contains("Matched")) {
						if (!Constants.release) {
							Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
						}
						return 7012;

					} else if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("1016")
							&& userProfile.getMessage().contains("devicePIN")) {
						if (!Constants.release) {
							Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
						}
						return 7011;

					} else {
						return 7028;
					}

				} else {
					return 7028;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			super.onPostExecute(retVal);
			dismissRetrieveLineTypeDialog();

			if (retVal.equals(7001)) {
				showDialog(7001);

			} else if (retVal.equals(7012) || retVal.equals(7)) {
				showDialog(7012);
			} else if (retVal.equals(7011) || retVal.equals(6)) {
				showDialog(7011);
			} else if (retVal.equals(7013)) {
				showDialog(7013);
			} else if (retVal.equals(7025)) {
				showDialog(7025);
			} else if (retVal.equals(7014)) {
				showDialog(7014);
			} else if (retVal.equals(3)) {
				showDialog(3);
			} else if (retVal.equals(2) || retVal.equals(1)) {
				showDialog(1);
			} else if (retVal.equals(7028)) {
				showDialog(7028);
			} else if (retVal.equals(7015)) {
				// The listeners are attached before the first page is drawn.
				setupCallThruNumInputListener();
				setupButtonListener();
				displayPage(currentStep);
			}

		}
	}

	protected class ModifyUserLanguageRequestAsyncTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * Kept in a field so onPostExecute can store the language, which it does only on 7024.
		 */
		String selectedLanguage = "";

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showCallThroughDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			selectedLanguage = (String) params[0];
			String resultCode = callAPIModifyUserLanguageRequest(selectedLanguage, dm);

			if (resultCode != null) {

				if (resultCode.equals("0")) {

					// The out-of-town call is made only for softphone users without presence
					// management and without SIM ring. For everyone else a successful language
					// change maps straight to 7024.
					if (haveSoftPhone && !allowPresenceMgnt && !haveSIMRing) {

						String token = MyInstanceIDListenerService.getToken();
						int iOuMRet = CallMgntPresenceMgntActivity.outOfTownMode(dm, token, AbstractSetupActivity.this);

						// Out-of-town results are translated: 2016 is passed through, 2017 becomes
						// 7500, 2009 counts as success (7024), and anything else becomes 7027.
						if (iOuMRet == 2016) {
							return 2016;

						} else if (iOuMRet == 2017)
							return 7500;
						else if (iOuMRet == 2009)
							return 7024;
						else
							return 7027;

					} else
						return 7024;

				} else if (resultCode.equals("1008")) {
					return 7012;

				} else if (resultCode.equals("1016")) {
					return 7011;

				} else {
					return 7023;
				}
			} else {
				return 7023;
			}
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			super.onPostExecute(retVal);

			dismissCallThroughDialog();

			if (!Constants.release) {
				Log.d("OneComm", "part result: " + retVal);
			}

			if (retVal.intValue() == 7012) {
				showDialog(7012);

			} else if (retVal.intValue() == 7011) {
				showDialog(7011);

			} else if (retVal.intValue() == 7023) {
				showDialog(7023);

			} else if (retVal.intValue() == 7027) {
				showDialog(7027);

			} else if (retVal.intValue() == 2016) {
				CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(AbstractSetupActivity.this);

			} else if (retVal.intValue() == 7024) {

				dm.setUserRequestLanguage(selectedLanguage);
				// The locale comes from the stored LANGUAGE preference, not from selectedLanguage.
				// Any value other than "en" or "zh", including the "default" fallback, uses
				// English.
				String languageSetting = sp.getString("LANGUAGE", "default");
				if (Constants.multiLanguage) {
					Locale locale = null;
					Configuration config = new Configuration();
					if (languageSetting.equals("en")) {
						locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());
					} else if (languageSetting.equals("zh")) {
						locale = new Locale("zh");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());

					} else {
						locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());
					}

					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());

					// The flag is cleared before leaving, so later language changes land on
					// SettingActivity instead of the tab screen.
					if (AbstractLoginActivity.isFirstSetup) {
						AbstractLoginActivity.isFirstSetup = false;
						Intent intent = new Intent(AbstractSetupActivity.this, IFMCInternetCallTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
						startActivity(intent);
					} else {
						Intent intent = new Intent(AbstractSetupActivity.this, SettingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
						startActivity(intent);
					}
				}
				// go to next step
				currentStep++;
				displayPage(currentStep);

			} else if (retVal == 7500)
				showDialog(7500);
		}
	}

	protected class SetOneCommPortalPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showCallThroughDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			String password = (String) params[0];

			if (!Constants.release) {
				Log.d("OneComm", "set OneComm portal password");
			}

			// Empty or non-numeric passwords are rejected before any network check or API call.
			if (password == null || password.equals("") || !DialPadActivity.checkDestinationIsNumber(password)) {
				return 7018;

			} else {

				// call Set Portal password API and then retrieve userprofile to get latest value

				if (!AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
					return 7001;
				}

				int retVal = callAPISetBwPassword(password, dm);

				// Only 7012, 7011 and 7019 stop here. Every other result from callAPISetBwPassword
				// goes on to re-read the profile.
				if (retVal == 7012) {

					return 7012;

				} else if (retVal == 7011) {

					return 7011;

				} else if (retVal == 7019) {

					return 7019;

				} else {

					UserProfile result = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							AbstractSetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

					if (!Constants.release && result != null) {
						Log.d("OneComm", "set OneComm portal password - retrvProfile ResultCode:"
								+ result.getResultCode() + result.getMessage());
					}

					if (result != null && "0".equals(result.getResultCode())) {

						if (!Constants.release) {
							Log.d("OneComm", "set OneComm portal password - Retrieve profile Succeed");
						}

						// The password and status values are copied from the freshly retrieved
						// profile rather than from the value that was entered.
						dm.setBwPassword(result.getBwPassword());
						dm.setStatus(result.getStatus());
						dm.setIddStatus(result.getIddStatus());

						return 7021;
					} else {
						return 7020;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			dismissCallThroughDialog();

			if (result.equals(7001)) {
				showDialog(7001);

			} else if (result.equals(7018)) {
				showDialog(7018);
			} else if (result.equals(7019)) {
				showDialog(7019);

			} else if (result.equals(7012)) {
				showDialog(7012);

			} else if (result.equals(7011)) {
				showDialog(7011);

			} else if (result.equals(7020)) {
				showDialog(7020);

			} else if (result.equals(7021)) {

				// Only this branch marks the portal password as set and moves on to the next page.
				dm.setNeedSetPortalPassword("FALSE");

				// go to next step
				currentStep++;
				displayPage(currentStep);
			}
		}
	}


}
