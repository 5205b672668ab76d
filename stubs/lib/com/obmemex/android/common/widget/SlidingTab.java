/*
 * Stand-in for com.obmemex.android.common.widget.SlidingTab (the slide-to-answer widget of the
 * in-call screen; its source is not in the tree and no registry serves it). Written from the caller:
 * InCallScreen only looks it up in incall_msip (R.id.incomingCallWidget) and calls nothing on it (it
 * answers and rejects with its own buttons), so this is a plain view with the layout constructor.
 */
package com.obmemex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SlidingTab extends View {

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
