/*
 * Shows a searchable list of country dialing prefixes and hands the chosen prefix back to the
 * calling activity. onCreate takes the country list from the shared CountryCodeHandler, builds one
 * row map per entry holding the trimmed "prefix" and "name", and binds the rows with a
 * SimpleAdapter; each edit of the search box runs the adapter's filter. A tap reads the prefix
 * from the tapped row. If the handler holds area codes for it, AreaCodeActivity is opened with
 * request code 1003 and its result is passed on; otherwise the prefix is returned at once with
 * RESULT_OK.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryCodeActivity extends ListActivity {

	private ListView listview;
	private EditText searchField = null;

	private CountryCodeHandler handle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.country_code);

		handle = CountryCodeHandler.getInstance(this);

		listview = getListView();

		searchField = (EditText) findViewById(R.id.country_code_search_box);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!Constants.release) Log.d("OneComm", "afterTextChanged , text = " + s.toString());
				((SimpleAdapter) listview.getAdapter()).getFilter().filter(s.toString());
			}
		});

		// getCountryCodes returns the handler's own static list, so this loop reads the same
		// entries the handler keeps and should not change them.
		ArrayList<CountryCode> countryCodeNameList = CountryCodeHandler.getInstance(this).getCountryCodes();

		ArrayList<String> countryNameList = new ArrayList<String>();
		ArrayList<String> countryCodeList = new ArrayList<String>();

		for (CountryCode item : countryCodeNameList) {
			countryNameList.add(item.getCountryName());
			countryCodeList.add(item.getCode());

			if (!Constants.release) Log.d("OneComm", item.getCountryName());
		}

		String[] countryNameArray = countryNameList.toArray(new String[countryNameList.size()]);
		String[] countryCodeArray = countryCodeList.toArray(new String[countryCodeList.size()]);

		String[] from = new String[] { "prefix", "name" };
		int[] to = new int[] { R.id.country_code_item_prefix, R.id.country_code_item_name };
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		// Both arrays come from the same loop, so index i pairs the country name with its code,
		// for example name at 0 with code at 0.
		for (int i = 0; i < countryNameArray.length; i++) {
			map = new HashMap<String, String>();
			map.put("prefix", countryCodeArray[i].trim());
			map.put("name", countryNameArray[i].trim());
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.country_code_item, from, to);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (!Constants.release) Log.d("OneComm", "position = " + position + ",id=" + id);

		// The prefix is read from the tapped row's view, not looked up by position, so it stays
		// right while the filter shows only some of the rows.
		String pressed = ((TextView) (v.findViewById(R.id.country_code_item_prefix))).getText().toString();

		if (!Constants.release) Log.d("OneComm", "pressed = " + pressed);

		Intent intent = new Intent();

		// getAreaCodes returns the map entry for this prefix, which is null when no area codes are
		// stored for it.
		if (handle.getAreaCodes(pressed) != null) {
			Intent areaIntent = new Intent(this, AreaCodeActivity.class);
			areaIntent.putExtra("prefix", pressed);
			startActivityForResult(areaIntent, 1003);
		} else {
			intent.putExtra("prefix", pressed);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (!Constants.release) Log.d("OneComm", "resultCode = " + resultCode);

		// Only a RESULT_OK result is passed on. If the area code screen is cancelled, this picker
		// stays open so another country can be chosen.
		if (resultCode ==  RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("prefix", data.getExtras().getString("prefix"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
