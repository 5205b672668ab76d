package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * Target of the monthly quota bar: shows this month's office-line minutes against the monthly
 * limit, from what the last fetch stored in dm. It makes no network call.
 */
public class IDDManagementMinuteCounterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idd_management_minute_counter);

		DataManipulate dm = new DataManipulate(this);
		TextView minuteCounterText = (TextView) findViewById(R.id.idd_mgnt_minute_counter_txt);
		minuteCounterText.setText(this.getString(R.string.idd_mgnt_display_mins_of_limit,
				dm.getMinCounterMonthCounter(), dm.getMinCounterMonthLimit()));
	}
}
