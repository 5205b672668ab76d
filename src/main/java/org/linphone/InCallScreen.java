/*
 * Runs the full-screen activity for one SIP call or a set of SIP calls: the caller card, the
 * answer/reject panel, the in-call button row, a DTMF dial drawer and an optional call list for
 * conference mode. onCreate records the static instance, sets the window flags, wires the views
 * through initInCallScreen and takes the core from LinphoneService. After that, onResume and the
 * callState/onCallStateChanged callbacks pick which panel is visible from the state of the current
 * call. During a call the proximity sensor blanks and restores the screen through hideScreen and
 * hiddenScreen. Public static fields carry call-transfer state between this activity and the dial
 * pad it starts, and PushMessageUtilities flags a push-notified call that is shown before the core
 * has created it.
 */
package org.linphone;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obmemex.android.common.widget.SlidingTab;
import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;
import com.obmemex.mobile.onecomm.R;
import com.obmemex.mobile.sip.util.Contact;
import com.obmemex.mobile.sip.util.ContactsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

public class InCallScreen extends CallScreen implements
		LinphoneSimpleListener.LinphoneOnCallStateChangedListener, View.OnClickListener,
		SensorEventListener
{

	/**
	 * Set in onCreate; instance() throws a RuntimeException until that has happened, so callers
	 * should check isInstanciated() first.
	 */
	private static InCallScreen instance;
	/**
	 * Set in onCreate and cleared in onDestroy. hideScreen and the CallReleased branch of
	 * callState read it through getDialer() to tell whether this screen is still alive.
	 */
	private static InCallScreen theDialer;

	/**
	 * Maps dial-pad button view ids to the DTMF character each one sends. initInCallScreen fills
	 * it, and onClick uses containsKey to decide whether a click was a digit. Repeated put calls
	 * with the same ids overwrite the entries, so creating the screen again does not grow the map.
	 */
	private static final HashMap<Integer, Character> mDisplayMap;
	private static final HashMap<Character, Integer> mToneMap;
	static
	{
		mDisplayMap = new HashMap<Integer, Character>();
		mToneMap = new HashMap<Character, Integer>();
	}

	/**
	 * Lets callers test for a live screen without triggering the exception in instance().
	 */
	public static final boolean isInstanciated()
	{
		return instance != null;
	}

	public static final InCallScreen instance()
	{
		if (instance != null)
		{
			return instance;
		}
		throw new RuntimeException("InCallScreen not instantiated yet");
	}

	private LayoutInflater inflater;
	// conference / swap call list
	private TableLayout callsList;

	private boolean isConferenceRunning;
	SlidingDrawer mDialerDrawer;

	public static NotificationManager mNotificationManager = null;

	// for pause/resume call
	private Button holdButton;

	// call transfer
	public static boolean transferOn = false;
	/**
	 * Number chosen on the dial pad for a blind transfer. It is filled in onActivityResult, and
	 * the pre-API-21 path in onResume checks it for a non-empty value. It is reset to the empty
	 * string once the transfer runs from onResume.
	 */
	public static String transferNumber = "";
	/**
	 * Set when the transfer dial pad was started without a result callback (API 20 and below).
	 * onResume then handles the transfer when the user comes back.
	 */
	public static boolean lowVersion = false;
	static int VIDEO_VIEW_ACTIVITY = 100;

	/**
	 * Static registry of listeners. The contains check in addListener keeps each listener in the
	 * list at most once.
	 */
	private static List<LinphoneSimpleListener> simpleListeners = new ArrayList<LinphoneSimpleListener>();

	public static void addListener(LinphoneSimpleListener listener)
	{
		if (!simpleListeners.contains(listener))
		{
			simpleListeners.add(listener);
		}
	}

	public static void removeListener(LinphoneSimpleListener listener)
	{
		simpleListeners.remove(listener);
	}

	/**
	 * Returns a new list of the registered listeners that are instances of classType; it is empty
	 * when none match. The unchecked cast is guarded by isInstance.
	 */
	private <T> List<T> getSimpleListeners(Class<T> classType)
	{
		List<T> result = new ArrayList<T>();
		for (LinphoneSimpleListener listener : simpleListeners)
		{
			if (classType.isInstance(listener))
			{
				result.add((T) listener);
			}
		}
		return result;
	}

	public static LinphoneCall pausedCall = null;

	private static boolean preventVolumeBarToDisplay = false;

	public InCallScreen()
	{
		// Context used for getSystemService and outgoing calls
		mContext = this;
	}

	static PowerManager.WakeLock wl;
	Handler mHandler;
	public static boolean started;
	public static boolean isElapsedTimeRunning;
	// The screen off timeout before being reduced
	int oldtimeout;

	/**
	 * Shortens the system screen-off timeout to 12000 ms while enabled is true and restores the
	 * previous value when it is false. oldtimeout holds the saved value, and 0 means nothing is
	 * saved. Example: with a system value of 30000, enabling saves 30000 and writes 12000;
	 * disabling writes 30000 back and resets oldtimeout to 0. The method does nothing when the
	 * device has a proximity sensor.
	 */
	void screenOff(boolean enabled)
	{
		ContentResolver resolver = getContentResolver();
		int newtimeout = 0;
		// Do not touch timeout if we use proximity sensor
		if (proximitySensor != null)
		{
			return;
		}

		if (enabled)
		{
			// Timeout has already been changed
			if (oldtimeout != 0)
			{
				return;
			}
			// 60000 is the fallback used when the setting cannot be read.
			oldtimeout = Settings.System.getInt(resolver,
					Settings.System.SCREEN_OFF_TIMEOUT, 60000);
			newtimeout = 12000;
			Settings.System.putInt(resolver,
					Settings.System.SCREEN_OFF_TIMEOUT, newtimeout);
		}
		else
		{
			// No saved timeout but the reduced one is still active: restore the default
			if (oldtimeout == 0
					&& Settings.System.getInt(resolver,
							Settings.System.SCREEN_OFF_TIMEOUT, 60000) == SCREEN_OFF_TIMEOUT)
			{
				oldtimeout = 60000;
			}

			if (oldtimeout != 0)
			{
				newtimeout = oldtimeout;
				oldtimeout = 0;
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_OFF_TIMEOUT, newtimeout);
			}
		}
	}

	/**
	 * Stops the call-card chronometer and rebuilds the call list. It then sets the core's network
	 * reachability to false and back to true, re-enables auto start and starts an HTTPS login
	 * whose callbacks run on the main looper.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (mCallCard.mElapsedTime != null)
		{
			mCallCard.mElapsedTime.stop();
		}
		refreshCallList();

		started = false;

		lLinphoneCore.setNetworkReachable(false);
		lLinphoneCore.setNetworkReachable(true);
		DialPadActivity.turnAutoStartOn(this, true);
		MobileSipService.getInstance().httpsLogin(this,
				new Handler(Looper.getMainLooper()));
	}

	/**
	 * Resetting first makes onSensorChanged drop the first proximity reading after each start.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		first = true;
		started = true;
	}

	/**
	 * Stops the worker thread t if one exists. Stopping the proximity sensor here also restores
	 * the screen through hideScreen(false), so the display is not left blanked while the activity
	 * is in the background.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (t != null)
		{
			running = false;
			t.interrupt();
		}

		stopProxymitySensor();
		isElapsedTimeRunning = true;

	}

	/**
	 * Handles MSG_BACK by running onStop's cleanup directly; it does not call finish().
	 */
	void moveBack()
	{
		onStop();
	}

	/**
	 * Steps run in this order: call-list visibility, a pending transfer from the pre-API-21 path,
	 * the push-notified incoming shortcut, finishing when there are no calls, an early return
	 * during a conference, and finally the choice of panel from the current call's state.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// The call list is shown only when the core holds more than one call, for example a call
		// on hold plus a new one.
		if (callsList != null && lLinphoneCore.getCalls().length > 1)
		{
			callsList.setVisibility(View.VISIBLE);
		}
		else if (callsList != null)
		{
			callsList.setVisibility(View.INVISIBLE);
		}

		// When the dial pad has left a non-empty transferNumber, a confirmation dialog appears.
		// Pressing OK transfers the core's current call to that number and clears it, and
		// lowVersion is reset so the dialog is shown only once.
		if (lowVersion == true)
		{
			if (!transferNumber.equals(""))
			{
				lowVersion = false;
				AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this)
						.setMessage("Your call will be transfer.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialogInterface,
											int i)
									{
										lLinphoneCore.transferCall(lLinphoneCore
												.getCurrentCall(),
												transferNumber);
										transferNumber = "";
										dialogInterface.dismiss();
									}
								});
				notifyDialog.show();
			}
		}

		try
		{
			// short pause before reading the incoming call state
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
		}
		// A push-notified call may not exist in the core yet, so the card is filled from the
		// pushed number. The early return also skips the check below that would finish the
		// activity when the core has zero calls.
		if (PushMessageUtilities.isNewIncoming)
		{
			mIncomingCallReplyPanel.setVisibility(View.VISIBLE);
			mDialerDrawer.setVisibility(View.INVISIBLE);
			inCallButtons.setVisibility(View.INVISIBLE);
			// show the incoming state on the card for the pushed call
			mCallCard.displayMainCallStatus(LinphoneCall.State.IncomingReceived);
			setupFakeCallCard(PushMessageUtilities.incomingCallNumber);

			return;
		}

		refreshCallList();

		// Closes the screen when the core is neither in a call nor holding any call.
		if (!lLinphoneCore.isIncall() && lLinphoneCore.getCallsNb() == 0)
		{
			finish();
			return;
		}

		// During a conference no single call card is set up, so the method returns before panel
		// selection and the mute and speaker setup.
		if (lLinphoneCore.isInConference())
		{
			LinphoneCall[] lc = LinphoneService.getLc().getCalls();
			if (!Constants.release)
			{
				Log.d("OneComm", "LinphoneCall length" + lc.length);
			}
			return;
		}
		LinphoneCall currentCall = lLinphoneCore.getCurrentCall();

		// When the core reports no current call, the last listed call is used instead. For
		// example, with getCallsNb() equal to 2, getCalls()[1] is picked.
		if (currentCall == null && lLinphoneCore.getCallsNb() > 0)
		{
			currentCall = LinphoneService.getLc().getCalls()[lLinphoneCore.getCallsNb() - 1];
		}

		LinphoneCall.State callState = currentCall.getState();

		if (!Constants.release)
		{
			Log.d("OneComm", "######### onResume: state -> "
					+ callState.toString() + " is in call"
					+ lLinphoneCore.isIncall());
		}

		// Outgoing, connected and streaming states show the in-call buttons and start the
		// proximity sensor, and IncomingReceived shows the answer panel. Any other state, for
		// example Paused, leaves panel visibility as it was.
		if (callState == LinphoneCall.State.OutgoingInit
				|| callState == LinphoneCall.State.OutgoingRinging
				|| callState == LinphoneCall.State.Connected
				|| callState == LinphoneCall.State.StreamsRunning
				|| callState == LinphoneCall.State.OutgoingProgress
				|| callState == LinphoneCall.State.OutgoingEarlyMedia)
		{
			// call in progress
			mIncomingCallReplyPanel.setVisibility(View.INVISIBLE);
			mDialerDrawer.setVisibility(View.INVISIBLE);
			inCallButtons.setVisibility(View.VISIBLE);
			startProxymitySensor();

		}
		else if (callState == LinphoneCall.State.IncomingReceived)
		{ // incoming
			mIncomingCallReplyPanel.setVisibility(View.VISIBLE);
			mDialerDrawer.setVisibility(View.INVISIBLE);
			inCallButtons.setVisibility(View.INVISIBLE);
		}

		// CallReleased is skipped so the card keeps showing the last meaningful status.
		if (callState != LinphoneCall.State.CallReleased)
		{
			mCallCard.displayMainCallStatus(callState);
		}

		configureMuteAndSpeakerButtons();

		if (LinphoneService.isready()
				&& (LinphoneService.getLc().isIncall() || lLinphoneCore
						.getCallsNb() > 0))
		{
			if (currentCall != null)
			{
				setupCallCard(currentCall);
			}
		}

		mHandler.sendEmptyMessage(MSG_TICK);

	}

	/**
	 * Must run after setContentView because every field here comes from findViewById on the
	 * inflated layout. onCreate calls it before the core is fetched.
	 */
	public void initInCallScreen()
	{
		if (!Constants.release)
		{
			Log.d("OneComm", "onCreate, initInCallScreen");
		}
		if (Constants.debugConferenceCall)
		{
			inflater = LayoutInflater.from(this);
			callsList = (TableLayout) findViewById(R.id.callsTableLayout);
		}
		mInCallPanel = (ViewGroup) findViewById(R.id.inCallPanel);
		mMainFrame = (ViewGroup) findViewById(R.id.mainFrame);

		// -------- initialize the screen objects -------- #
		mCallCard = (CallCard) mInCallPanel.findViewById(R.id.callCard);
		mCallCard.reset();

		mIncomingCallWidget = (SlidingTab) findViewById(R.id.incomingCallWidget);

		mIncomingCallReplyPanel = (LinearLayout) findViewById(R.id.incomingCallReplyPanel);

		Button reject = (Button) findViewById(R.id.incoming_reject_button);
		Button accept = (Button) findViewById(R.id.incoming_accept_button);
		String showMsg = "";
		// Push-notified calls get a trailing "." on the accept label.
		if (PushMessageUtilities.isNewIncoming)
			showMsg = ".";
		// A data connection status of 1 selects the Wi-Fi accept label; any other value selects
		// the 3G label.
		if (AppUtil.getDataConnectionStatus(InCallScreen.this) == 1)
		{
			accept.setText(getResources().getString(
					R.string.ifmc_incoming_call_wifi)
					+ showMsg);
		}
		else
		{
			accept.setText(getResources().getString(
					R.string.ifmc_incoming_call_3g)
					+ showMsg);
		}
		// The panel is hidden before reject() runs. For push calls reject() then finishes the
		// activity through MSG_QUIT_FAKE_VIEW.
		reject.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mIncomingCallReplyPanel.setVisibility(View.GONE);
				reject();
			}
		});
		// The in-call buttons are shown before answer() so they are already visible when the call
		// connects.
		accept.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.d("OneComm", "Answer call button pressed");
				inCallButtons.setVisibility(View.VISIBLE);
				mIncomingCallReplyPanel.setVisibility(View.GONE);

				answer();
			}
		});

		// Info area:
		mStats = (TextView) findViewById(R.id.stats);
		mCodec = (TextView) findViewById(R.id.codec);

		mDialerDrawer = (SlidingDrawer) findViewById(R.id.dialer_container);
		// Closing the drawer brings back the button row and hides the drawer again. Opening it
		// hides the buttons, so the drawer and the button row are not both visible.
		mDialerDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
				{

					@Override
					public void onDrawerClosed()
					{
						inCallButtons.setVisibility(View.VISIBLE);
						mDialerDrawer.setVisibility(View.INVISIBLE);
					}
				});
		mDialerDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
				{
					@Override
					public void onDrawerOpened()
					{
						inCallButtons.setVisibility(View.INVISIBLE);
					}
				});

		getWindow().addFlags(0x00008000);

		mDigits = (EditText) findViewById(R.id.digits);

		// dialpad
		mDisplayMap.put(R.id.one, '1');
		mDisplayMap.put(R.id.two, '2');
		mDisplayMap.put(R.id.three, '3');
		mDisplayMap.put(R.id.four, '4');
		mDisplayMap.put(R.id.five, '5');
		mDisplayMap.put(R.id.six, '6');
		mDisplayMap.put(R.id.seven, '7');
		mDisplayMap.put(R.id.eight, '8');
		mDisplayMap.put(R.id.nine, '9');
		mDisplayMap.put(R.id.zero, '0');
		mDisplayMap.put(R.id.pound, '#');
		mDisplayMap.put(R.id.star, '*');

		for (Integer i : mDisplayMap.keySet())
		{
			findViewById(i).setOnClickListener(this);
		}
		if (Constants.debugConferenceCall)
		{
			callsList.setVisibility(View.VISIBLE);
		}
		// New incall button panel
		if (new DataManipulate(this).getIsOneCommUser().equals("TRUE"))
		{
			inCallButtons = (RelativeLayout) findViewById(R.id.inCallButtons);
			clearCallButton = (Button) findViewById(R.id.clearCallButton);
			dialButton = (Button) findViewById(R.id.dialpadButton);
			startVideoButton = (ToggleButton) findViewById(R.id.videoButton);
			speakerButton = (ToggleButton) findViewById(R.id.speakerButton);
			muteButton = (ToggleButton) findViewById(R.id.muteButton);
			addCallButton = (Button) findViewById(R.id.addCallButton);
			addCallButton.setEnabled(true);
			addCallButton.setClickable(true);
			callTransferButton = (Button) findViewById(R.id.callTransferButton);
			callTransferButton.setVisibility(View.VISIBLE);

			holdButton = (Button) findViewById(R.id.HoldCall);
			holdButton.setEnabled(true);
			holdButton.setClickable(true);

			clearCallButton.setOnClickListener(this);
			dialButton.setOnClickListener(this);
			startVideoButton.setOnClickListener(this);
			speakerButton.setOnClickListener(this);
			muteButton.setOnClickListener(this);
			addCallButton.setOnClickListener(this);
			callTransferButton.setOnClickListener(this);
			holdButton.setOnClickListener(this);

		}
		else
		{
			inCallButtons = (RelativeLayout) findViewById(R.id.inCallButtons);
			clearCallButton = (Button) findViewById(R.id.clearCallButton);
			dialButton = (Button) findViewById(R.id.dialpadButton);
			startVideoButton = (ToggleButton) findViewById(R.id.videoButton);
			speakerButton = (ToggleButton) findViewById(R.id.speakerButton);
			muteButton = (ToggleButton) findViewById(R.id.muteButton);
			addCallButton = (Button) findViewById(R.id.addCallButton);
			addCallButton.setVisibility(View.GONE);
			callTransferButton = (Button) findViewById(R.id.callTransferButton);
			callTransferButton.setVisibility(View.GONE);

			holdButton = (Button) findViewById(R.id.HoldCall);
			holdButton.setEnabled(true);
			holdButton.setClickable(true);

			clearCallButton.setOnClickListener(this);
			dialButton.setOnClickListener(this);
			startVideoButton.setOnClickListener(this);
			speakerButton.setOnClickListener(this);
			muteButton.setOnClickListener(this);
			addCallButton.setOnClickListener(this);
			callTransferButton.setOnClickListener(this);
			holdButton.setOnClickListener(this);
		}
	}

	/**
	 * A digit click during a call is appended to the display, sent as DTMF and played locally for
	 * 10 ms. stopDtmf runs for every digit click, in a call or not. Digit ids then reach the
	 * switch below and end in its default case.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (mDisplayMap.containsKey(id))
		{
			if (lLinphoneCore.isIncall())
			{
				if (!Constants.release)
				{
					Log.d("OneComm", "send dtmf");
				}
				appendDigit(mDisplayMap.get(id));
				lLinphoneCore.sendDtmf(mDisplayMap.get(id));
				lLinphoneCore.playDtmf(mDisplayMap.get(id), 10);
			}
			lLinphoneCore.stopDtmf();
		}
		switch (id)
		{
			// Hold acts only on the first listed call: if it is Paused it is resumed, otherwise it
			// is paused. The button is re-enabled after 100 ms on resume and after 1300 ms on
			// pause.
			case R.id.HoldCall :
			{
				holdButton.setEnabled(true);

				if (lLinphoneCore.getCalls().length == 0)
				{
					break;
				}
				if (lLinphoneCore.getCalls()[0].getState() == LinphoneCall.State.Paused)
				{
					lLinphoneCore.resumeCall(lLinphoneCore.getCalls()[0]);
					if (!Constants.release)
					{
						Log.d("OneComm",
								"Networkmanager: compare current call object: "
										+ lLinphoneCore.getCalls()[0]
												.toString());
					}

					holdButton.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							holdButton.setEnabled(true);
						}
					}, 100);

				}
				else
				{
					lLinphoneCore.pauseCall(lLinphoneCore.getCalls()[0]);
					holdButton.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							holdButton.setEnabled(true);
						}
					}, 1300L);
				}

				break;
			}
			case R.id.addCallButton :
				// callState sets this button's label to the merge text when more than one call
				// exists, so the label decides the action here. Merge adds every call to the
				// conference and enters it, and only does so when there are at least two calls.
				// Otherwise the add-call dial tab opens in a new task.
				String mergeLabel = this.getString(R.string.menu_mergeCall);
				if (addCallButton.getText().toString().equals(mergeLabel))
				{
					if (lLinphoneCore.getCallsNb() > 1)
					{
						if (!Constants.release)
						{
							Log.d("OneComm", "Start add all to conference");
						}
						lLinphoneCore.addAllToConference();
						int csize = lLinphoneCore.getConferenceSize();
						int value = lLinphoneCore.enterConference();
						Log.d("OneComm", "ConferenceSize = " + csize + ","
								+ value);
						if (!Constants.release)
						{
							Log.d("OneComm", "End add all to conference");
						}
					}
				}
				else
				{
					IFMCInternetCallTabActivity.showAddCallDial = true;
					Intent intent = new Intent(
							this,
							IFMCInternetCallTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				break;
			case R.id.callStatus :
				// Call-row status icons built by displayCallStatusIconAndReturnCallPaused carry
				// their LinphoneCall in the view tag.
				pauseOrResumeCall((LinphoneCall) v.getTag());
				break;
			case R.id.callTransferButton :
				if (lLinphoneCore.isIncall())
				{
					// On API 21 and above the dial pad is started for a result with request code
					// 1001, and onActivityResult completes the transfer. On older versions it is
					// started plainly and lowVersion hands the work to onResume.
					if (android.os.Build.VERSION.SDK_INT > 20)
					{

						IFMCInternetCallTabActivity.showAddCallDial = true;
						transferOn = true;
						Intent intent = new Intent(
								this,
								AbstractDialPadActivity.class);
						startActivityForResult(intent, 1001);

					}
					else
					{
						IFMCInternetCallTabActivity.showAddCallDial = true;
						lowVersion = true;
						transferOn = true;
						Intent intent = new Intent(
								this,
								AbstractDialPadActivity.class);
						startActivity(intent);
					}
					if (!Constants.release)
					{
						Log.d("Get in Transfer Call", "true");
					}
				}

				break;
			case R.id.dialpadButton :
				mDialerDrawer.setVisibility(View.VISIBLE);
				mDialerDrawer.open();
				break;
			case R.id.muteButton :
				if (muteButton.isChecked())
				{
					lLinphoneCore.muteMic(true);
				}
				else
				{
					lLinphoneCore.muteMic(false);
				}
				break;
			// Outside conference mode, MSG_QUIT finishes the activity 2000 ms after the hang-up.
			case R.id.clearCallButton :
			{
				if (Constants.debugConferenceCall)
				{
					hangUp();
				}
				else
				{
					hangUp();
					mHandler.sendEmptyMessageDelayed(MSG_QUIT, 2000);
				}

				break;
			}
			case R.id.speakerButton :
			{
				if (speakerButton.isChecked())
				{
					routeAudioToSpeaker();
				}
				else
				{
					routeAudioToReceiver();
				}

				break;
			}
			default :
				break;
		}
	}

	/**
	 * Only enableSpeaker on the core changes the audio route; the AudioManager reads around it do
	 * not alter state.
	 */
	public void routeAudioToSpeaker()
	{
		// audiomanager
		mAudioManager.getMode();
		mAudioManager.isSpeakerphoneOn();

		if (!Constants.release)
		{
			Log.d("OneComm", "routing to speaker: 1. InCallScreen");
		}
		lLinphoneCore.enableSpeaker(true);
		mAudioManager.getMode();
		mAudioManager.isSpeakerphoneOn();
	}

	public void routeAudioToReceiver()
	{
		// audiomanager
		mAudioManager.getMode();
		mAudioManager.isSpeakerphoneOn();

		lLinphoneCore.enableSpeaker(false);
		mAudioManager.getMode();
		mAudioManager.isSpeakerphoneOn();
	}

	/**
	 * Builds a string such as "LinphoneAndroid/42 (Linphone/<core version>; <device> <model>
	 * Android/30)" from the package versionCode, the core version and the Build fields. It throws
	 * NameNotFoundException if the package lookup fails.
	 */
	public String getUserAgent() throws PackageManager.NameNotFoundException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("LinphoneAndroid/"
				+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		sb.append(" (");
		sb.append("Linphone/" + LinphoneService.getLc().getVersion() + "; ");
		sb.append(Build.DEVICE + " " + Build.MODEL + " Android/"
				+ Build.VERSION.SDK_INT);
		sb.append(")");
		if (!Constants.release)
		{
			Log.d("OneComm", "UserAgent: " + sb.toString());
		}

		return sb.toString();
	}

	private AudioManager mAudioManager;
	public LinphoneCall currentCall;
	/**
	 * Assigned in onCreate only when LinphoneService reports ready; almost every handler in this
	 * class dereferences it.
	 */
	private LinphoneCore lLinphoneCore;
	CallCard mCallCard;
	EditText mDigits;
	ViewGroup mInCallPanel;
	ViewGroup mMainFrame;
	private LinearLayout mIncomingCallReplyPanel;
	private SlidingTab mIncomingCallWidget;
	Thread t;

	/**
	 * Appends to the EditText's editable text, so the display accumulates every DTMF digit sent
	 * during the call.
	 */
	void appendDigit(char c)
	{
		mDigits.getText().append(c);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		Window window = getWindow();
		// Below API 27 the window flag shows the activity over the lock screen; from API 27 on,
		// setShowWhenLocked does the same.
		if (Build.VERSION.SDK_INT < 27)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		else
		{
			setShowWhenLocked(true);
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must come before setContentView, because Android rejects requestWindowFeature once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Constants.release)
		{
			Log.d("OneComm", "InCallScreen oncreate");
		}
		setContentView(R.layout.incall_msip);

		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// If music is playing, a "pause" command broadcast asks the music service to pause before
		// the call audio starts.
		if (mAudioManager.isMusicActive())
		{

			// pause the song
			if (!Constants.release)
			{
				Log.d("OneComm",
						"AudioManager Mode is: " + mAudioManager.getMode());
			}
			final Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			this.sendBroadcast(i);

		}

		initInCallScreen();

		if (LinphoneService.isready())
		{
			lLinphoneCore = LinphoneService.instance().getLinphoneCore();
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		pm = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE));
		theDialer = this;
		// currentCall starts as the first listed call, or stays null when the core has no calls.
		if (lLinphoneCore.getCalls().length != 0)
			currentCall = lLinphoneCore.getCalls()[0];

		// MSG_BACK runs moveBack. MSG_QUIT_FAKE_VIEW hides the incoming panel and then falls
		// through to MSG_QUIT, which finishes the activity. Any other message code is ignored.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_BACK :
					{
						moveBack();
						break;
					}
					case MSG_QUIT_FAKE_VIEW :
					{
						mIncomingCallReplyPanel.setVisibility(View.GONE);
					}
					// falls through to finish
					case MSG_QUIT :
					{
						finish();
						break;
					}
				}
			}

		};

	}

	final int MSG_ANSWER = 1;
	final int MSG_ANSWER_SPEAKER = 2;
	final int MSG_BACK = 3;
	final int MSG_TICK = 4;
	final int MSG_QUIT = 5;

	final int MSG_QUIT_FAKE_VIEW = 6;

	Context mContext;
	TextView mCodec, mStats;

	/**
	 * Same 12000 ms that screenOff writes; screenOff compares the current system value with it to
	 * detect a reduced timeout left over from an earlier run.
	 */
	final int SCREEN_OFF_TIMEOUT = 12000;
	final boolean useIncomingCallWidgetInterface = false;
	SensorManager sensorManager;
	/**
	 * Static, and non-null while a proximity listener has been created. startProxymitySensor uses
	 * it as its "already active" guard, and stopProxymitySensor clears it.
	 */
	private static SensorEventListener mSensorEventListener;

	/**
	 * Releases the static wake lock if it is held and clears theDialer, so later hideScreen calls
	 * and CallReleased events see that no screen is alive.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (wl != null && wl.isHeld())
		{
			wl.release();
		}
		theDialer = null;
		currentCall = null;
	}

	/**
	 * A push-notified call has no core call to end yet, so only the fake view is closed and the
	 * activity finishes. Otherwise the core's current call is terminated and the card shows
	 * CallEnd.
	 */
	public void reject()
	{

		if (!Constants.release)
		{
			Log.d("OneComm", "reject call");
		}
		if (PushMessageUtilities.isNewIncoming)
		{
			endFakeIncomingView();
			mHandler.sendEmptyMessage(MSG_QUIT_FAKE_VIEW);
		}
		else
		{
			lLinphoneCore.terminateCall(lLinphoneCore.getCurrentCall());
			mCallCard.displayMainCallStatus(LinphoneCall.State.CallEnd);
		}

	}

	/**
	 * For a push-notified call there is no invite to accept, so the fake view is closed and an
	 * outgoing call is placed to the fixed prefix followed by PushMessageUtilities.appearance.
	 * Otherwise a pending invite is accepted, and the call is terminated if acceptance throws.
	 */
	public void answer()
	{
		PlatformAPI.FirebaseAnalyticsLog(this, "Answer Call[VoIP]");
		if (PushMessageUtilities.isNewIncoming)
		{
			if (!Constants.release)
			{
				Log.d("OneComm", "PushMessage answer call");
			}
			endFakeIncomingView();
			MobileSipService.getInstance().call("#0322"
					+ PushMessageUtilities.appearance, mContext, false);
		}
		else
		{
			if (lLinphoneCore.isInComingInvitePending())
			{
				try
				{
					lLinphoneCore.acceptCall(lLinphoneCore.getCurrentCall());

					mCallCard.displayMainCallStatus(LinphoneCall.State.Connected);
				}
				catch (LinphoneCoreException e)
				{
					lLinphoneCore.terminateCall(lLinphoneCore.getCurrentCall());
				}
			}

		}

	}

	/**
	 * Set true in onStart and cleared by the first onSensorChanged event, which it causes to be
	 * ignored.
	 */
	boolean first;

	boolean running;

	/**
	 * Back is swallowed while a call is active. The volume keys add +1 or -1 to the software
	 * volume when soft volume is needed, and the event still reaches the superclass, which handles
	 * the key as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int ivol = 0;
		if (keyCode == KeyEvent.KEYCODE_BACK && LinphoneService.isready()
				&& LinphoneService.getLc().isIncall())
		{
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (Hacks.needSoftvolume()
					|| MobileSipService.getInstance().useSoftvolume(this))
			{

				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					ivol = 1;
				}
				else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					ivol = -1;
				}

				LinphoneService.instance().adjustSoftwareVolume(ivol);
			}
		}
		if (!preventVolumeBarToDisplay)
		{
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Volume keys return true (consumed), and so does Back during a call; every other key returns
	 * false. The superclass is never called here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean value = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				value = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP :
				value = true;
				break;
			default :
				break;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && LinphoneService.isready()
				&& LinphoneService.getLc().isIncall())
		{
			return true;
		}
		return value;
	}

	/**
	 * screenBrightness takes 0 to 1 for a fixed level, and -1 makes the window follow the system
	 * brightness again.
	 */
	void setScreenBacklight(float value)
	{
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.screenBrightness = value;
		this.getWindow().setAttributes(params);
	}

	/**
	 * Proximity sensors report distance in centimetres, so a reading under 5 counts as near.
	 */
	static final float PROXIMITY_THRESHOLD = 5.0f;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// ignore the first report after start
		if (first)
		{
			first = false;
			return;
		}
		// Near means a reading of at least 0, below the threshold and below the sensor's maximum
		// range. For example, a binary sensor with range 5 reporting 0 is near and dims to 0.1,
		// while a reading of 5 restores system brightness.
		float distance = event.values[0];
		boolean active = (distance >= 0.0 && distance < PROXIMITY_THRESHOLD && distance < event.sensor.getMaximumRange());
		setScreenBacklight(active ? 0.1F : -1.0F);
	}

	public static InCallScreen getDialer()
	{
		return theDialer;
	}

	/**
	 * First sets the add-call button to merge when more than one call exists and to add otherwise,
	 * then shows the state on the card. The rest of the method branches on the state.
	 */
	public void callState(LinphoneCore lc, final LinphoneCall call,
			LinphoneCall.State state, final String message)
	{

		if (lLinphoneCore.getCalls().length > 1)
		{
			addCallButton.setText(R.string.menu_mergeCall);
			if (!Constants.release)
			{
				Log.d("OneComm", "come to merge call");
			}
		}
		else
		{
			addCallButton.setText(R.string.menu_addCall);
		}
		if (!Constants.release)
		{
			Log.d("OneComm", "JAM:incall screen receive callState STATE="
					+ state + " message=" + message);
		}

		if (state != LinphoneCall.State.CallReleased)
		{
			mCallCard.displayMainCallStatus(state);
		}

		// In conference mode, losing the last call leaves call mode and finishes after 2000 ms;
		// the call list is not refreshed on this path.
		if (LinphoneService.getLc().getCallsNb() == 0
				&& Constants.debugConferenceCall)
		{
			exitCallMode();
			DialPadActivity.isIncallMode = false;
			mHandler.sendEmptyMessageDelayed(MSG_QUIT, 2000);
			mIncomingCallReplyPanel.setVisibility(View.GONE);
			return;
		}
		else
		{
			// An outgoing call starts on the earpiece, with the card and buttons set up
			// immediately.
			if (state == LinphoneCall.State.OutgoingInit)
			{
				enterIncalMode(lc);
				routeAudioToReceiver();
				setupCallCard(call);
				inCallButtons.setVisibility(View.VISIBLE);

			}
			else if (state == LinphoneCall.State.IncomingReceived)
			{
				setupCallCard(call);
			}
			else if (state == LinphoneCall.State.Connected)
			{
				DialPadActivity.isIncallMode = true;
				enterIncalMode(lc);

			}
			else if (state == LinphoneCall.State.Error)
			{
				if (!Constants.release)
				{
					Log.d("OneComm", "ErrorMessage InCallScreen = " + message);
				}
				// A "busy" substring in the message shows the busy toast; any other error shows
				// the generic one. In both cases the screen leaves call mode and finishes.
				if (message.contains("busy"))
				{
					Toast.makeText(this, R.string.call_busy, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, R.string.call_error, Toast.LENGTH_LONG).show();
				}
				if (Constants.debugConferenceCall)
				{
					hangUp();
				}

				exitCallMode();
				DialPadActivity.isIncallMode = false;
				finish();
			}

			else if (state == LinphoneCall.State.CallEnd)
			{
				// Outside conference mode the call end closes the screen after 2000 ms. In
				// conference mode a remaining call is resumed instead: the current call if there
				// is one, otherwise the first listed call.
				if (!Constants.debugConferenceCall)
				{
					exitCallMode();
					DialPadActivity.isIncallMode = false;
					lLinphoneCore.terminateCall(lLinphoneCore.getCurrentCall());
					mHandler.sendEmptyMessageDelayed(MSG_QUIT, 2000);
					mIncomingCallReplyPanel.setVisibility(View.GONE);
				}
				// two calls: resume the remaining one
				else
				{
					if (lLinphoneCore.getCalls().length > 0)
					{
						if (lLinphoneCore.getCurrentCall() == null)
						{
							lLinphoneCore.resumeCall(lLinphoneCore.getCalls()[0]);
						}
						else
						{
							lLinphoneCore.resumeCall(lLinphoneCore.getCurrentCall());
						}
					}
					else
					{
						lLinphoneCore.terminateCall(lLinphoneCore.getCurrentCall());
					}

				}
			}
			else if (state == LinphoneCall.State.CallReleased)
			{
				// Finishes only when onDestroy has already cleared theDialer.
				if (InCallScreen.getDialer() == null)
					finish();
			}
			else if (state == LinphoneCall.State.OutgoingEarlyMedia)
			{
				routeAudioToReceiver();
				inCallButtons.setVisibility(View.VISIBLE);
				mDialerDrawer.setVisibility(View.INVISIBLE);
			}

		}

		refreshCallList();

	}

	/**
	 * The zero-delay post runs the launch after the current message. The static launched flag
	 * stops a second video screen while one is already started.
	 */
	private void startVideoView(int data)
	{
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				// prevent launching the video screen twice
				if (VideoCallFragment.launched)
					return;
				Intent intent = new Intent().setClass(InCallScreen.this,
						VideoCallFragment.class);
				startActivityForResult(intent, VIDEO_VIEW_ACTIVITY);
				VideoCallFragment.launched = true;

			}
		}, 0);

	}

	/**
	 * Fills the card from the call's number. The card shows just the number with null name, label
	 * and photo when no contact matches. A cancellation of the service's unregister countdown
	 * timer is queued to run one second later.
	 */
	private void setupCallCard(LinphoneCall callItem)
	{

		String name = MobileSipService.getInstance().getPhoneNumber(callItem);
		Handler anotherHandler = new Handler();
		anotherHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				MobileSipService.cancelUnregSipCountDownTimer();
			}
		}, 1000);
		if (!Constants.release && !Constants.release)
		{
			Log.d("OneComm", "JAM:incall screen setupCallCard name=" + name);
		}
		Contact c = ContactsUtils.getInstance().queryByPhoneNumber(this, name);
		mCallCard.isupdateFromOutside = true;

		mCallCard.mPhoneNumber.setText(name);

		if (c == null)
			c = ContactsUtils.getInstance().queryByPhoneNumber(InCallScreen.this, name);

		mCallCard.updateCallCardInfo(name, c == null ? null : c.displayName, c == null
				? null
				: c.label, c == null ? null : c.photo);
	}

	/**
	 * Audio follows the speaker toggle, the volume keys are tied to the voice-call stream, and the
	 * proximity sensor starts. exitCallMode undoes each of these steps.
	 */
	private void enterIncalMode(LinphoneCore lc)
	{
		if (speakerButton.isChecked())
		{
			routeAudioToSpeaker();
		}
		else
		{
			routeAudioToReceiver();
		}
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		startProxymitySensor();
	}

	private void exitCallMode()
	{
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

		// The speaker toggle is unchecked so the next call starts on the earpiece.
		speakerButton.setChecked(false);
		routeAudioToReceiver();
		stopProxymitySensor();
	}

	/**
	 * Mute comes from the core. Speaker state comes from AudioManager: routing queries on SDK 4
	 * and below, isSpeakerphoneOn above that.
	 */
	private void configureMuteAndSpeakerButtons()
	{
		muteButton.setChecked(LinphoneService.instance().getLinphoneCore().isMicMuted());

		if ((Integer.parseInt(Build.VERSION.SDK) <= 4 && mAudioManager.getRouting(AudioManager.MODE_NORMAL) == AudioManager.ROUTE_SPEAKER)
				|| (Integer.parseInt(Build.VERSION.SDK) > 4 && mAudioManager.isSpeakerphoneOn()))
		{
			speakerButton.setChecked(true);
		}
		else
		{
			speakerButton.setChecked(false);
		}

	}

	/**
	 * true sets window flag bit 1024, dims to 0.1 and hides the frame and buttons; false clears
	 * the bit, restores system brightness and shows them. The dial drawer is hidden in both cases.
	 */
	void hiddenScreen(boolean out)
	{
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		if (out)
		{
			attributes.flags |= 1024;
			attributes.screenBrightness = 0.1f;
			mMainFrame.setVisibility(View.INVISIBLE);
		}
		else
		{
			attributes.flags &= ~1024;
			attributes.screenBrightness = -1;
			mMainFrame.setVisibility(View.VISIBLE);
		}
		this.getWindow().setAttributes(attributes);
		mMainFrame.setVisibility(out ? View.INVISIBLE : View.VISIBLE);
		inCallButtons.setVisibility(out ? View.INVISIBLE : View.VISIBLE);
		mDialerDrawer.setVisibility(View.INVISIBLE);
	}

	// Proximity Sensor
	Sensor proximitySensor;

	private ToggleButton speakerButton;

	private RelativeLayout inCallButtons;
	private Button clearCallButton;
	private Button dialButton;
	private Button addCallButton;
	private Button callTransferButton;
	private ToggleButton startVideoButton;
	private ToggleButton muteButton;
	private Button diaPadDrawerButton;
	private ToggleButton conferenceButton;
	PowerManager pm;

	/**
	 * Synchronized, with the static listener as guard, so repeated calls register at most one
	 * listener. The listener drops events with timestamp 0 and otherwise blanks or restores the
	 * screen using the same near rule as onSensorChanged. It is registered at UI rate on the first
	 * proximity sensor listed, and only when the device has one.
	 */
	protected synchronized void startProxymitySensor()
	{
		if (!Constants.release)
		{
			Log.d("OneComm", "startProxymitySensor");
		}
		if (null != mSensorEventListener)
		{
			if (!Constants.release)
			{
				Log.i("OneComm", "proximity sensor already active");
			}
			return;
		}
		List<android.hardware.Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
		mSensorEventListener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{

			}

			public void onSensorChanged(SensorEvent event)
			{
				if (event.timestamp == 0)
				{
					return;
				}
				if (!Constants.release)
				{
					Log.d("OneComm", "Proximity sensor report ["
							+ event.values[0] + "] , for max range ["
							+ event.sensor.getMaximumRange() + "]");
				}
				boolean active = (event.values[0] >= 0.0 && event.values[0] < PROXIMITY_THRESHOLD && event.values[0] < event.sensor.getMaximumRange());
				if (active)
					hideScreen(true);
				else
					hideScreen(false);

			}
		};
		if (sensorList.size() > 0)
		{
			sensorManager.registerListener(mSensorEventListener, sensorList.get(0), SensorManager.SENSOR_DELAY_UI);

			if (!Constants.release)
			{
				Log.i("OneComm", "Proximity sensor detected, registering");
			}
		}
	}

	/**
	 * hideScreen(false) runs even when no sensor was registered, so stopping always leaves the
	 * screen visible.
	 */
	protected synchronized void stopProxymitySensor()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(mSensorEventListener);
			mSensorEventListener = null;
		}
		// in case proximity sensor is the one which turned to black screen
		hideScreen(false);
	}

	/**
	 * Goes through theDialer, so it has an effect only between onCreate and onDestroy.
	 */
	protected void hideScreen(boolean out)
	{
		if (getDialer() != null)
			getDialer().hiddenScreen(out);
	}

	/**
	 * Acts on the first listed call, posted to the handler. Turning video off updates the call
	 * with video disabled only when isInitiator is true. Turning it on only logs when the remote
	 * side has low bandwidth enabled.
	 */
	private void switchVideo(final boolean showVideo, final boolean isInitiator)
	{
		final LinphoneCall call = LinphoneService.getLc().getCalls()[0];
		if (call == null)
			return;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!showVideo)
				{
					if (isInitiator)
					{
						LinphoneCallParams params = call.getCurrentParamsCopy();
						params.setVideoEnabled(false);
						LinphoneService.getLc().updateCall(call, params);
					}
				}
				else
				{
					if (call.getRemoteParams().isLowBandwidthEnabled())
					{
						if (!Constants.release)
						{
							Log.d("OneComm", "Too Low Bandwidth, Cannot support");
						}
					}
				}
			}
		});
	}

	@Override
	public void onCallStateChanged(LinphoneCall mCall, LinphoneCall.State newState,
			String message)
	{

		LinphoneCall call = mCall;
		// The screen closes as soon as the core holds no calls, before any state is examined.
		if (LinphoneService.getLc().getCallsNb() == 0)
		{
			finish();
			return;
		}

		if (newState == LinphoneCall.State.IncomingReceived)
		{
			setupCallCard(call);
			return;
		}
		// Once media streams run, video is switched off without a call update, since isInitiator
		// is false, and the core's speaker is disabled.
		if (newState == LinphoneCall.State.StreamsRunning)
		{
			call.getCurrentParamsCopy().getVideoEnabled();
			switchVideo(false, false);
			LinphoneService.getLc().enableSpeaker(false);
			LinphoneService.getLc().isMicMuted();
			enableAndRefreshInCallActions();

		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!Constants.release)
				{
					Log.d("OneComm",
							"===================InCallScreen====allow to transfer");
				}
			}
		});

	}

	/**
	 * Same card filling as setupCallCard, but from the pushed number, because no core call exists
	 * yet; no timer is scheduled.
	 */
	private void setupFakeCallCard(String name)
	{
		if (!Constants.release && !Constants.release)
		{
			Log.d("OneComm", "setupFakeCallCard name=" + name);
		}
		Contact c = ContactsUtils.getInstance().queryByPhoneNumber(this, name);
		mCallCard.isupdateFromOutside = true;

		mCallCard.mPhoneNumber.setText(name);

		if (c == null)
			c = ContactsUtils.getInstance().queryByPhoneNumber(InCallScreen.this, name);

		mCallCard.updateCallCardInfo(name, c == null ? null : c.displayName, c == null
				? null
				: c.label, c == null ? null : c.photo);
	}

	private void endFakeIncomingView()
	{
		// Clearing the flag makes later onResume, answer and reject calls take the core-based
		// path.
		PushMessageUtilities.isNewIncoming = false;
		LinphoneService.instance().closeIncomingCallPage();
	}

	/**
	 * True for Connected, CallUpdating, CallUpdatedByRemote, StreamsRunning and Resuming; false
	 * for null and every other state. For example, a Paused call returns false, which sends
	 * pauseOrResumeCall to its resume branch.
	 */
	public static boolean isCallRunning(LinphoneCall call)
	{
		if (call == null)
		{
			if (!Constants.release)
			{
				Log.d("OneComm", "incallscreen call is null");
			}

			return false;
		}
		else
		{
			LinphoneCall.State state = call.getState();
			if (!Constants.release)
			{
				Log.d("OneComm", "incallscreen call state:" + state);
			}
			return (state == LinphoneCall.State.Connected
					|| state == LinphoneCall.State.CallUpdating
					|| state == LinphoneCall.State.CallUpdatedByRemote
					|| state == LinphoneCall.State.StreamsRunning || state == LinphoneCall.State.Resuming);
		}
	}

	/**
	 * Rebuilds the rows of the call list from the current calls.
	 */
	public void refreshCallList()
	{
		// Does nothing unless conference mode is on and initInCallScreen has found the table,
		// because callsList is only set under that flag.
		if (!Constants.debugConferenceCall)
		{
			return;
		}

		if (callsList == null)
		{
			return;
		}

		callsList.removeAllViews();

		if (LinphoneService.isready() && LinphoneService.getLc().getCallsNb() == 0)
			return;

		// Row numbering starts at 1 while a conference with more than one member runs, leaving
		// index 0 unused. With three calls the rows are 1, 2 and 3, and displayCall gives them
		// view ids 2, 3 and 4.
		int row = 0;

		if (LinphoneService.isready())
			isConferenceRunning = LinphoneService.getLc().getConferenceSize() > 1;

		if (isConferenceRunning)
		{
			row++;
		}

		if (LinphoneService.isready())
			for (LinphoneCall call : LinphoneService.getLc().getCalls())
			{
				if (!Constants.release)
				{
					Log.d("OneComm", "LinphoneCall: " + row);
				}
				displayCall(call, row);
				row++;
			}
		callsList.invalidate();
	}

	private void displayCall(LinphoneCall call, int rowId)
	{
		// Inflating against mInCallPanel gives the row its layout parameters without attaching it;
		// callsList.addView attaches it afterwards.
		LinearLayout callControls = (LinearLayout) inflater.inflate(R.layout.call_control_row,
				mInCallPanel,
				false);

		callControls.setId(rowId + 1);

		setContactName(callControls, call);

		displayCallStatusIconAndReturnCallPaused(callControls, call);

		registerCallDurationTimer(callControls, call);

		callsList.addView(callControls);
	}

	/**
	 * Sets the name of the contact associated with the call. Looks up the
	 * contacts for the call's number and uses the contact's name, or a
	 * generic label if no contact is found.
	 *
	 * @param view
	 *            The call row to operate on.
	 * @param call
	 *            The call.
	 */
	private void setContactName(View view, LinphoneCall call)
	{
		// The "unknown" string is kept when the number matches no contact.
		String name = getString(R.string.unknown);

		String number = MobileSipService.getInstance().getPhoneNumber(call);
		Contact c = ContactsUtils.getInstance().queryByPhoneNumber(this, number);
		name = c == null ? name : c.displayName;

		TextView contactNameView = (TextView) view.findViewById(R.id.contactNameOrNumber);
		contactNameView.setText(name);
	}

	/**
	 * Set the call status icon and return if the call is paused or in the
	 * conference
	 *
	 * @param callControls
	 *            The call row to operate on.
	 * @param call
	 *            The current call.
	 *
	 * @return True if the call is paused or in the running conference
	 */
	private boolean displayCallStatusIconAndReturnCallPaused(LinearLayout callControls,
			LinphoneCall call)
	{
		// The tag and click listener let onClick's callStatus case pause or resume exactly this
		// row's call.
		ImageView callStatusIcon = (ImageView) callControls.findViewById(R.id.callStatus);

		callStatusIcon.setTag(call);
		callStatusIcon.setOnClickListener(this);

		boolean isConference = false;
		boolean isCallOnHold = false;

		// Paused, paused-by-remote and pausing calls show the pause icon. Outgoing setup states
		// show ringing. Conference members show the delete icon, and every other state shows play.
		if (call.getState() == LinphoneCall.State.Paused
				|| call.getState() == LinphoneCall.State.PausedByRemote
				|| call.getState() == LinphoneCall.State.Pausing)
		{

			callStatusIcon.setImageResource(R.drawable.pause);
			isCallOnHold = true;

		}
		else if (call.getState() == LinphoneCall.State.OutgoingInit
				|| call.getState() == LinphoneCall.State.OutgoingProgress
				|| call.getState() == LinphoneCall.State.OutgoingRinging)
		{

			callStatusIcon.setImageResource(R.drawable.call_state_ringing_default);

		}
		else
		{

			if (isConferenceRunning && call.isInConference())
			{
				isConference = true;

				callStatusIcon.setImageResource(R.drawable.call_state_delete_default);

			}
			else
			{
				callStatusIcon.setImageResource(R.drawable.play_default);

			}
		}
		return isCallOnHold || isConference;
	}

	private void registerCallDurationTimer(View callControls, LinphoneCall call)
	{
		// getDuration is in seconds, so the base is set that many milliseconds in the past.
		// Example: a duration of 65 makes the chronometer start at 01:05. A zero-duration call is
		// timed only once its streams run.
		int duration = call.getDuration();
		if (!Constants.release)
		{
			Log.d("OneComm", "call.getState(): " + call.getState());
		}
		if (duration != 0 || call.getState() == LinphoneCall.State.StreamsRunning)
		{
			Chronometer timer = (Chronometer) callControls.findViewById(R.id.callTimer);
			if (timer == null)
			{
				throw new IllegalArgumentException("no callee_duration view found");
			}
			timer.setVisibility(View.VISIBLE);

			timer.setBase(SystemClock.elapsedRealtime() - (duration * 1000));

			timer.start();
		}
	}

	/**
	 * A running call that belongs to a conference is removed from it, and the conference is left
	 * when at most one member remains. A running call outside a conference is paused, and a Paused
	 * call is resumed. Null and every other state do nothing.
	 */
	public void pauseOrResumeCall(LinphoneCall call)
	{

		LinphoneCore linphoneCore = LinphoneService.getLc();
		if (call != null && isCallRunning(call))
		{
			if (call.isInConference())
			{
				linphoneCore.removeFromConference(call);
				// Leave the conference if there are less than 2 calls in it.
				if (linphoneCore.getConferenceSize() <= 1)
				{

					linphoneCore.leaveConference();
				}
			}
			else
			{
				linphoneCore.pauseCall(call);
			}
		}
		else if (call != null && call.getState() == LinphoneCall.State.Paused)
		{
			linphoneCore.resumeCall(call);
		}
	}

	private void hangUp()
	{
		// The current call is ended if there is one; otherwise an active conference is ended, and
		// otherwise every call is terminated.
		LinphoneCall activeCall = lLinphoneCore.getCurrentCall();
		if (activeCall != null)
		{
			lLinphoneCore.terminateCall(activeCall);
		}
		else if (lLinphoneCore.isInConference())
		{
			lLinphoneCore.terminateConference();
		}
		else
		{
			lLinphoneCore.terminateAllCalls();

		}
	}

	// receives the transfer number picked on the dial pad
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		if (!Constants.release)
		{
			Log.i("OneComm", "Entered onActivityResult()");
		}
		if (!Constants.release)
		{
			Log.d("OneComm", "current resultCode" + resultCode);
		}
		if (!Constants.release)
		{
			Log.d("OneComm", "RESULT_OK resultCode-1");
		}
		// -1 is Activity.RESULT_OK; the request code is not checked. The number from the
		// "transferNumber" extra is kept, and the OK button transfers the current call to it and
		// clears the transfer flags.
		if (resultCode == -1)
		{
			// Show dialog to perform blind transfer
			String msg = "Your call will be transfer.";
			Log.d("OneComm", "RESULT=OK and DO transfer");
			transferNumber = intent.getStringExtra("transferNumber");
			AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this).setMessage(msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
								public void onClick(
										DialogInterface dialogInterface,
										int i)
								{
									IFMCInternetCallTabActivity.showAddCallDial = false;
									transferOn = false;
									lLinphoneCore.transferCall(lLinphoneCore.getCurrentCall(),
											transferNumber);
									IFMCInternetCallTabActivity.showAddCallDial = false;
									transferOn = false;

									dialogInterface.dismiss();
								}
							});
			notifyDialog.show();
		}
	}

	private void enableAndRefreshInCallActions()
	{
	}

	public void displayStatus(LinphoneCore lc, String message)
	{
	}

	public void globalState(LinphoneCore linphoneCore, LinphoneCore.GlobalState state,
			String message)
	{

	}

	public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig cfg,
			LinphoneCore.RegistrationState smState, String smessage)
	{

	}

}
