/*
 * Shows a draggable overlay strip at the top of the screen while an office call rings, and removes
 * it when the call goes idle or off hook. receiveCallsForAndroid12 is the entry point. It checks
 * the login flag and PUSH_NOTIFICATION mode, marks the phone as ringing, and hands the number and
 * ring time to needToShowPopupContact. That method polls once a second, inside a
 * COUNTER_FOR_POPUP-second window, until a push message has stored the caller, then calls
 * popupContactView. The Metaswitch chain fetches a session id and the caller number first. The
 * popup view and both flags are static, and the window position is saved through DataManipulate.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractPhoneStateReceiver extends BroadcastReceiver {







	//for comparing start time and message coming time
	private static final String dateFormat = "yyyyMMddHHmmss";

	/**
	 * Assigned only in receiveCallsForAndroid12, but needToShowPopupContact, popupContactView and
	 * getPushMessageTime read it, so that method must have run on this instance first.
	 */
	private DataManipulate dataStorage = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Constants.release)
			Log.d("OneComm", "PhoneStateReceiver onReceive ");
	}

	//for Android 12 and above
	public void receiveCallsForAndroid12(String extraState, String incomingNumber, Context context) {
		dataStorage = new DataManipulate(context);

		//check login
		String isLogin = dataStorage.getIsLogin();
		if (!isLogin.equals("YES")) {
			return;
		}

		// Cleared on every state change, so a pending retry in needToShowPopupContact stops at its
		// next run unless this broadcast is RINGING in push notification mode.
		stateRinging = false;

		// if call end, close popup windows
		if(contactWindowPopped && (extraState.equals(TelephonyManager.EXTRA_STATE_IDLE) || extraState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))){

			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

			// The position is read before removeView while the view is still attached, so the next
			// popup reopens where the user last dragged it.
			saveWindowPosition(dataStorage);


			windowManager.removeView(contactWindow);
			contactWindow = null;
			contactWindowPopped = false;

		}

		//if receive a call
		if(extraState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

			String officeCallIndicator = dataStorage.getOfficeCallIndicator();

			// Only PUSH_NOTIFICATION mode sets stateRinging; in any other mode the flag stays
			// false and no popup is scheduled.
			if(officeCallIndicator.equals("PUSH_NOTIFICATION")){
				stateRinging = true;

				if (!Constants.release)
					Log.d("OneComm", "incomingNumber: " + incomingNumber);
				// Ring time in epoch milliseconds; needToShowPopupContact compares it with the
				// push message time to decide whether the push belongs to this call.
				long incomingTime = Calendar.getInstance().getTime().getTime();

				// if it is not metaswitch, popup contact
				if(!"metaswitch".equals(dataStorage.getPlatform())) {
					needToShowPopupContact(context, incomingNumber, incomingTime);
				}
			}


		}
	}





	//popup contact when receiving call (wait window screen)
	public void popupContactView(Context context, final String CallNumber){


		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		// From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older releases use the
		// system error type to draw above the call screen.
		int windowType = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the strip reach the app
		// below, and SHOW_WHEN_LOCKED keeps the strip over the lock screen. The height, width and
		// format set just below replace the constructor values, giving a full-width strip as tall
		// as its content.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.WRAP_CONTENT);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP;
		// Restores the last position saved by saveWindowPosition; params is final because the
		// touch listener keeps changing it.
		params.x = dataStorage.getContactWindowParamsX();
		params.y = dataStorage.getContactWindowParamsY();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactWindow = inflater.inflate(R.layout.incoming_popup, null);
		TextView contactText = (TextView)contactWindow.findViewById(R.id.contactText);


		// if call number is null or "" or android version >= 28, show "New Incoming Call"
		if(CallNumber == null) {
			contactText.setText(context.getString(R.string.new_call_push_message_text2));
		}else{
			if(CallNumber.equals("")){
				contactText.setText(context.getString(R.string.new_call_push_message_text2));
			}else{

				// From Android P on, only the generic text is shown, even when a number is passed.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
					contactText.setText(context.getString(R.string.new_call_push_message_text, CallNumber));
				}else{
					contactText.setText(context.getString(R.string.new_call_push_message_text2));
				}

			}
		}




		// contactWindowPopped is set only after addView, and the close paths rely on it to know
		// that a view is attached.
		windowManager.addView(contactWindow, params);
		contactWindowPopped = true;

		//Reset  "SimRingCallFrom"
		dataStorage.setSimRingCallFrom("");
		//Reset "PushMessageComingTime"
		dataStorage.setPushMessageComingTime("");



		// Dragging: ACTION_DOWN records the window origin and the raw touch point, and each MOVE
		// adds the raw finger offset. Example: origin (0, 228), down at (100, 400), move to (130,
		// 460) gives params (30, 288).
		contactWindow.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override public boolean onTouch(View v, MotionEvent event) {

				// Once the popup has been closed, the listener stops consuming events.
				if( contactWindowPopped == false) return false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();

						return true;
					case MotionEvent.ACTION_UP:
						return true;
					case MotionEvent.ACTION_MOVE:
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(contactWindow, params);
						return true;
				}
				return false;
			}
		});


	}


	//close popup windows for Metaswitch
	public void metaswitchClosePopupContactView(Context mContext, DataManipulate dataStorageManager) {
		// Expects contactWindow to be attached; removeView is called without checking
		// contactWindowPopped.
		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		saveWindowPosition(dataStorageManager);
		windowManager.removeView(contactWindow);
		contactWindow = null;
		contactWindowPopped = false;
	}

	//popup contact for Metaswtich
	public void metaswitchPopupContactView(Context context, final String CallNumber) {

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Uses its own DataManipulate rather than the dataStorage field, so it does not depend on
		// receiveCallsForAndroid12 having run on this instance.
		DataManipulate manipulate = new DataManipulate(context);
		int windowType = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}


		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.WRAP_CONTENT);



		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP;
		params.x = manipulate.getContactWindowParamsX();
		params.y = manipulate.getContactWindowParamsY();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactWindow = inflater.inflate(R.layout.incoming_popup, null);
		TextView contactText = (TextView)contactWindow.findViewById(R.id.contactText);

		// Unlike popupContactView, this always formats the number into the text, whatever the
		// Android version and even when the number is empty.
		contactText.setText(context.getString(R.string.new_call_push_message_text, CallNumber));
		windowManager.addView(contactWindow, params);


		contactWindowPopped = true;

		//Reset  "SimRingCallFrom"
		manipulate.setSimRingCallFrom("");
		//Reset  "PushMessageComingTime"
		manipulate.setPushMessageComingTime("");



		contactWindow.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override public boolean onTouch(View v, MotionEvent event) {

				if( contactWindowPopped == false) return false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();

						return true;
					case MotionEvent.ACTION_UP:
						return true;
					case MotionEvent.ACTION_MOVE:
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(contactWindow, params);
						return true;
				}
				return false;
			}
		});

	}





	//check if the call is valid (meta switch version)
	public void metaswitchNeedToShowPopupContact(Context mContext,  final String CallNumber, final long incomingTime) {

		// The Metaswitch check has no time window: the times are only logged, and the popup opens
		// whenever stateRinging is still set.
		long startingTime = Calendar.getInstance().getTime().getTime();

		//only popup while the phone is ringing
		if(!stateRinging) {

			return;
		}

		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, startingTime: " + startingTime);
		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, incomingTime: " + incomingTime);
		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, startingTime - incomingTime: " + Math.abs(startingTime - incomingTime));


		metaswitchPopupContactView(mContext, CallNumber);




	}


	//check if the call is valid (Hksl version)
	public void needToShowPopupContact(Context mContext,  final String CallNumber, final long incomingTime) {

		// Final copies let the delayed Runnable call this method again with the same arguments.
		final Context ctx = mContext;
		final String incomingNumber = CallNumber;
		final long iTime = incomingTime;

		long startingTime = Calendar.getInstance().getTime().getTime();

		// Prefers the stored push message time over the current time. With none stored,
		// startingTime moves forward on each retry, so the window closes about COUNTER_FOR_POPUP
		// seconds after the ring.
		Date saveTime = getPushMessageTime();
		if(saveTime != null) {
			startingTime = saveTime.getTime();
		}

		//only popup while the phone is ringing
		if(!stateRinging) {

			return;
		}

		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, startingTime: " + startingTime);
		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, incomingTime: " + incomingTime);
		if (!Constants.release)
			Log.d("OneComm", "needToShowPopupContact, startingTime - incomingTime: " + Math.abs(startingTime - incomingTime));


		// Before Android P, the stored caller must match the ringing number or be anonymous. From
		// P on, any non-empty stored caller inside the window opens the popup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {


			// no push message yet: check again in a second while still inside the time window
			if(dataStorage.getSimRingCallFrom().equals("") && Math.abs(startingTime - incomingTime) <= COUNTER_FOR_POPUP * 1000L) {

				// The no-argument Handler posts to the calling thread's Looper, so this must run
				// on a thread that has one, such as the main thread. Example: ring at 0 ms with no
				// push yet gives retries at about 1 s, 2 s and so on, until near 15 s the 15000 ms
				// limit fails and polling ends.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						needToShowPopupContact(ctx, incomingNumber, iTime);
					}
				}, 1000);


			}else if( dataStorage.getSimRingCallFrom().equals(CallNumber) && Math.abs(startingTime - incomingTime) <= COUNTER_FOR_POPUP * 1000L) {
				
				popupContactView(mContext, CallNumber);

			}else if( dataStorage.getSimRingCallFrom().equals("anonymous") && Math.abs(startingTime - incomingTime) <= COUNTER_FOR_POPUP * 1000L) {

				// Anonymous callers get an empty number, which makes popupContactView show the
				// generic text.
				popupContactView(mContext,"");

			}




		} else {



			if (dataStorage.getSimRingCallFrom().equals("") && Math.abs(startingTime - incomingTime) <= COUNTER_FOR_POPUP * 1000L) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						needToShowPopupContact(ctx, incomingNumber, iTime);
					}
				}, 1000);
			}else if (Math.abs(startingTime - incomingTime) <= COUNTER_FOR_POPUP * 1000L) {
				// CallNumber here is the number from the phone or from Metaswitch, not the stored
				// caller.
				popupContactView(mContext, CallNumber);

			}
		}
	}
	//get the time when server sending push message
	private Date getPushMessageTime() {
		String timeStr = dataStorage.getPushMessageComingTime();

		SimpleDateFormat sdfNow = new SimpleDateFormat(dateFormat);

		//if time equal "", return null
		if (timeStr == "")
			return null ;
		Date pushMessageTime = null;
		try {
			// A value that fails to parse against dateFormat leaves the result null, so
			// needToShowPopupContact falls back to the current time.
			pushMessageTime = sdfNow.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return pushMessageTime;
	}



	//get session id for meta switch
	public void callMetaSwitchOfficeCallIndicator(final Context mContext, final long incomingTime) {
		// Starts the Metaswitch chain: session id first, then the caller lookup, which ends in
		// needToShowPopupContact.
		callApiGetMsSessionId(mContext, incomingTime);
	}


	//get session id for meta switch
	public void callApiGetMsSessionId(final Context mContext, final long incomingTime) {
		final Context ctx = mContext;
		final DataManipulate mDataStorage = new DataManipulate(mContext);
		final String fixedNumber = mDataStorage.getFixedNumber();
		final String metaSwitchUserPw = mDataStorage.getMetaSwitchUserPw();
		//call Api to get session id
		PlatformAPI.metaSwitchGetSessionId(mContext, fixedNumber, metaSwitchUserPw,  new ApiResultCallback() {
			@Override
			public void onSuccessResult(int statusCode, String response) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId success");


				//call Api to get office call indicator
				getMetaSwitchOfficeCallIndicator(ctx, incomingTime);


			}

			@Override
			public void onFailResult(int statusCode, String response) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId fail, " + "status Code: " + statusCode + "message: " + response);
			}
		});


	}


	//get office call indicator
	public void getMetaSwitchOfficeCallIndicator(final Context mContext, final long incomingTime) {

		PlatformAPI.getMetaSwitchOfficeCallIndicator(mContext, new ApiResultCallback() {
			@Override
			public void onSuccessResult(int statusCode, String response) {
				if (!Constants.release) Log.d("OneComm", "getMetaSwitchOfficeCallIndicator success: " + response);


				String callerNumberStr = "";
				try {
					// Reads events[0].data.calls[0].callerNumber. An empty array or a missing key
					// throws JSONException, which is printed and leaves the call without a popup.
					JSONObject ringObj  = new JSONObject(response);

					JSONArray  eventsObj = ringObj.getJSONArray("events");
					JSONObject dataObj = eventsObj.getJSONObject(0).getJSONObject("data");

					JSONArray  callObj = dataObj .getJSONArray("calls");
					JSONObject callObj2 = callObj.getJSONObject(0);
					callerNumberStr = callObj2.getString("callerNumber");



					if (!Constants.release) Log.d("OneComm", "CallNumber: " + callerNumberStr);

					//check if the call is valid
					needToShowPopupContact(mContext, callerNumberStr, incomingTime);

				} catch (JSONException e) {
					e.printStackTrace();
				}



			}

			@Override
			public void onFailResult(int statusCode, String response) {
				if (!Constants.release) Log.d("OneComm", "getMetaSwitchOfficeCallIndicator fail");
			}
		});
	}






	//get contact by phone number
	public String getContactDisplayNameByNumber(String number, Context mContext) {
		// Returns the display name of the first row the contacts PhoneLookup matches, or an empty
		// string when the cursor is null or has no rows.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String name = "";
		Cursor contactLookup = mContext.getContentResolver().query(uri, new String[] {BaseColumns._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		try {
			if (contactLookup != null && contactLookup.getCount() > 0) {
				contactLookup.moveToNext();
				name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}
		} finally {
			// The cursor is closed in finally, even if reading the column throws.
			if (contactLookup != null) {
				contactLookup.close();
			}
		}
		return name;
	}



	/**
	 * Static so that a popup opened while ringing can be found and removed by a later broadcast,
	 * which may reach a different receiver instance.
	 */
	public static View contactWindow;
	public static boolean contactWindowPopped = false;
	public static boolean stateRinging = false;
	/**
	 * Window length in seconds; callers multiply it by 1000L, so 15 gives 15000 ms.
	 */
	public static final int COUNTER_FOR_POPUP = 15;
	public int counter = 0;


	/**
	 * Example: a view at screen y 300 with a 72 px status bar stores y 228, which popupContactView
	 * later puts back into params.y.
	 */
	private void saveWindowPosition(DataManipulate dataStorage){
		int[] locations = new int[2];
		int statusBarHeight = getStatusBarHeight();
		contactWindow.getLocationOnScreen(locations);
		int positionX = locations[0];
		int positionY = locations[1];
		positionY = positionY - statusBarHeight;

		dataStorage.setContactWindowParamsX(positionX);
		dataStorage.setContactWindowParamsY(positionY);

	}

	//get height of status bar
	public static int getStatusBarHeight() {
		// Looks up the framework dimen status_bar_height by name and returns its size in pixels.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		return Resources.getSystem().getDimensionPixelSize(resourceId);
	}

}
