package org.linphone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.linphone.core.LinphoneCall;

/**
 * The caller card of the in-call layout (R.id.callCard): photo, name, number, label, call status
 * and the elapsed-time counter. The layout names only the card; its child views are made here.
 */
public class CallCard extends LinearLayout {

	/** Set by InCallScreen when it has filled in the caller itself; reset() clears it. */
	public boolean isupdateFromOutside = false;

	public ImageView mPhoto;
	public TextView mName;
	public TextView mPhoneNumber;
	public TextView mLabel;
	public TextView mCallStatus;
	public Chronometer mElapsedTime;

	private boolean elapsedTimeRunning = false;

	public CallCard(Context context) {
		this(context, null);
	}

	public CallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mPhoto = new ImageView(context);
		mName = new TextView(context);
		mName.setTextSize(24);
		mPhoneNumber = new TextView(context);
		mPhoneNumber.setTextSize(18);
		mLabel = new TextView(context);
		mCallStatus = new TextView(context);
		mElapsedTime = new Chronometer(context);

		addView(mPhoto);
		addView(mName);
		addView(mPhoneNumber);
		addView(mLabel);
		addView(mCallStatus);
		addView(mElapsedTime);
		reset();
	}

	/**
	 * Clears the card for a new call.
	 */
	public void reset() {
		isupdateFromOutside = false;
		mPhoto.setImageDrawable(null);
		mPhoto.setVisibility(View.GONE);
		mName.setText("");
		mPhoneNumber.setText("");
		mLabel.setText("");
		mLabel.setVisibility(View.GONE);
		mCallStatus.setText("");
		mElapsedTime.stop();
		mElapsedTime.setBase(SystemClock.elapsedRealtime());
		mElapsedTime.setVisibility(View.GONE);
		elapsedTimeRunning = false;
	}

	/**
	 * Shows the caller. name, label and photo are null when the number is not in the contacts;
	 * the number then stands in for the name.
	 */
	public void updateCallCardInfo(String number, String name, String label, Drawable photo) {
		mName.setText(name != null ? name : number);
		mPhoneNumber.setText(number);
		if (label != null) {
			mLabel.setText(label);
			mLabel.setVisibility(View.VISIBLE);
		} else {
			mLabel.setVisibility(View.GONE);
		}
		if (photo != null) {
			mPhoto.setImageDrawable(photo);
			mPhoto.setVisibility(View.VISIBLE);
		} else {
			mPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the state of the main call. The elapsed time starts when the call is answered and
	 * stops when it ends.
	 */
	public void displayMainCallStatus(LinphoneCall.State state) {
		String status;
		if (state == LinphoneCall.State.IncomingReceived) {
			status = "Incoming call";
		} else if (state == LinphoneCall.State.OutgoingInit
				|| state == LinphoneCall.State.OutgoingProgress) {
			status = "Dialing";
		} else if (state == LinphoneCall.State.OutgoingRinging
				|| state == LinphoneCall.State.OutgoingEarlyMedia) {
			status = "Ringing";
		} else if (state == LinphoneCall.State.Connected
				|| state == LinphoneCall.State.StreamsRunning
				|| state == LinphoneCall.State.Resuming
				|| state == LinphoneCall.State.CallUpdating
				|| state == LinphoneCall.State.CallUpdatedByRemote) {
			status = "";
			if (!elapsedTimeRunning) {
				mElapsedTime.setBase(SystemClock.elapsedRealtime());
				mElapsedTime.setVisibility(View.VISIBLE);
				mElapsedTime.start();
				elapsedTimeRunning = true;
			}
		} else if (state == LinphoneCall.State.Pausing
				|| state == LinphoneCall.State.Paused
				|| state == LinphoneCall.State.PausedByRemote) {
			status = "On hold";
		} else if (state == LinphoneCall.State.Error) {
			status = "Call failed";
			stopElapsedTime();
		} else if (state == LinphoneCall.State.CallEnd
				|| state == LinphoneCall.State.CallReleased) {
			status = "Call ended";
			stopElapsedTime();
		} else {
			status = "";
		}
		mCallStatus.setText(status);
	}

	private void stopElapsedTime() {
		if (elapsedTimeRunning) {
			mElapsedTime.stop();
			elapsedTimeRunning = false;
		}
	}
}
