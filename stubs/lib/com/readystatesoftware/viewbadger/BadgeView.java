/*
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger, not served by any
 * registry). Written from the callers (AbstractIFMCInternetCallTabActivity, IFMCMainTabActivity,
 * MessagingOptionActivity): a small TextView badge (white text on a red rounded background).
 * Built with (Context, target, tabIndex) it is laid over the tab view at tabIndex of a TabWidget
 * (or over target itself when it is not a TabWidget), starts hidden, and show()/hide() toggle it at
 * the position and margins set. From a layout ((Context, AttributeSet)) it is a plain badge text
 * whose visibility the caller sets.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

	/** The one position the callers use (IFMCMainTabActivity passes its value, 2). */
	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target, int tabIndex) {
		super(context);
		init();
		if (target instanceof TabWidget) {
			target = ((TabWidget) target).getChildTabViewAt(tabIndex);
		}
		applyTo(target);
	}

	private void init() {
		float r = dipToPixels(8);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackground(background);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
	}

	/** Wraps target in a FrameLayout (in target's place) that holds target and this badge. */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this);
		setVisibility(View.GONE);
		parent.invalidate();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = dipToPixels(horizontal);
		verticalMargin = dipToPixels(vertical);
	}

	public void show() {
		if (getParent() instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (badgePosition == POSITION_TOP_RIGHT) {
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, verticalMargin, horizontalMargin, 0);
			}
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
