/*
 * Shows the Recents tab: a list of call history entries read from the app's own database through
 * CallHistoryUtil, filtered by the checked radio button and drawn row by row by an inner
 * ArrayAdapter. onResume and every radio change call updateList, which rebuilds historyList and
 * the adapter; click, long-click and delete handlers all index historyList by list position, so
 * the list and adapter must stay in step. Tapping a row, or choosing view details on long press,
 * opens RecentsPersonalActivity with request code 1001. Its result is turned into a Bundle for
 * DialPadActivity, and the parent tab host is switched to the keypad tab. Deletes go through a
 * confirmation dialog, and the back and menu keys are handled here.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Tab content inside a TabActivity: onActivityResult and onKeyDown cast getParent to TabActivity,
 * so this activity must be hosted as a tab.
 */
public class RecentsActivity extends CustomActivity implements View.OnClickListener {

    ListView                    callHistoryList       = null;
    /**
     * Backs the adapter and is the list every row handler indexes by position; updateList replaces
     * it, and deletions shrink it in place.
     */
    ArrayList<CallHistory>      historyList           = null;
    /**
     * Obtained in onCreate and used by the adapter to inflate rows, so getView must not run before
     * onCreate.
     */
    LayoutInflater              inflater;
    /**
     * Created on the first updateList and emptied on each later call rather than reallocated.
     */
    List<HashMap<String, String>> fillMaps            = null;
    RadioGroup                  connectionTypeRadio   = null;
    CallHistoryAdapter          adapter               = null;
    /**
     * Parallel to the to array: each key at index i pairs with the view id at the same index.
     */
    String[]                    from                  = { "connection_mode", "name", "number",
            "data_mode", "duration", "time"};
    int[]                       to                    = { R.id.recents_row_connection_mode, R.id.recents_row_name,
            R.id.recents_row_number, R.id.recents_row_data_mode, R.id.recents_row_duration, R.id.recents_row_time
                                                      };
    /**
     * Set from System.nanoTime in onResume; the timing logs in updateList and getView report
     * nanoseconds since then, divided by 1000 twice to give milliseconds.
     */
    long                        start_time            = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.ifmc_recents); // To add Recents Tab UI
        if (!Constants.release) Log.d("OneComm", "RecentsActivity onCreate");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        callHistoryList = (ListView) findViewById(R.id.recents_call_history_list);
        // The radio group chooses which connection type updateList fetches; the checked id is read
        // there each time, not cached here.
        connectionTypeRadio = (RadioGroup) findViewById(R.id.recents_connection_type);

        // add listener to the radio button group
        connectionTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Any change of the checked button rebuilds the list with the new filter.
                updateList();
            }
        });
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // Restarted on each resume so the later elapsed-time logs measure from when the tab came
        // back.
        start_time = System.nanoTime();

        // Reloads on every resume so entries added or deleted while away are shown.
        updateList();
    }

    /**
     * Reads the device call log, newest first, into CallHistory objects. The do-while adds a row
     * before checking numOfCall < limit, so with limit 3 and ten calls it adds exactly 3, and with
     * limit 0 it still adds the first call. Any exception, including one from a null cursor
     * returned by the query, ends reading and returns the rows already added.
     */
    public ArrayList<CallHistory> getNativeHistory( int limit ) {
        ArrayList<CallHistory> nativeHistory = new ArrayList<CallHistory>();

        // Call log provider URI; reading it needs permission to read the call log.
        Uri recentsUri = Uri.parse("content://call_log/calls");
        String[] cols = { android.provider.CallLog.Calls._ID, // 0
                android.provider.CallLog.Calls.CACHED_NAME, // 1
                android.provider.CallLog.Calls.DATE, // 2
                android.provider.CallLog.Calls.DURATION, // 3
                android.provider.CallLog.Calls.NUMBER, // 4
                android.provider.CallLog.Calls.TYPE // 5
        };

        Cursor rec = null;
        try {
        	rec = this.getContentResolver().query(recentsUri, cols, // Which columns to return
                    null, // Which rows to return (all rows)
                    null, // Selection arguments (none)
                    // Put the results in descending order by date
                    android.provider.CallLog.Calls.DATE + " DESC");
            // Positions on the first row; on an empty cursor the count check below skips the loop.
            rec.moveToFirst();
            if (rec.getCount() > 0) {
                int numOfCall = 0;
                do {
                    numOfCall++;

                    int ROWID = rec.getInt(
                                       rec.getColumnIndex(android.provider.CallLog.Calls._ID)); // ROWID
                    Date date = new Date(rec.getLong(
                                            rec.getColumnIndex(android.provider.CallLog.Calls.DATE))); // START TIME
                    // TYPE value 1 is the call log's incoming type; every other type, outgoing or
                    // missed, is stored as not incoming.
                    boolean incoming = (Integer
                                    .parseInt(rec.getString(rec.getColumnIndex(android.provider.CallLog.Calls.TYPE))) == 1);

                    String phoneNumber = rec.getString(
                                            rec.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    String name = rec.getString(
                                      rec.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                    if (!Constants.release) Log.d("OneComm", "Cached name: " + name);

                    // DURATION is in seconds; parseInt throws on a null or non-numeric value,
                    // which the catch below turns into an early return.
                    int time = Integer.parseInt(rec.getString(
                                                    rec.getColumnIndex(android.provider.CallLog.Calls.DURATION))); // Time (Duration)
                    // The number fills both string arguments; the cached name is only logged and
                    // not stored.
                    nativeHistory.add(new CallHistory(ROWID, 0, time, date, incoming, phoneNumber,
                                                      phoneNumber, 0));
                } while (rec.moveToNext() && numOfCall < limit);
            }
        } catch (Exception e) {
            // return whatever has been read so far
        } finally {
            // Closed on every path, including after an exception.
            if (rec != null) rec.close();
        }

        return nativeHistory;
    }

    /**
     * Rebuilds the list from the database for the checked connection type, installs a new adapter
     * and rebinds the click handlers. Each branch passes 50 as its last argument; if no case
     * matches the checked id, historyList keeps its previous value.
     */
    public void updateList() {
        if (fillMaps == null)
            fillMaps = new ArrayList<HashMap<String, String>>();
        else
            fillMaps.clear();

        // Retrieve the call history from OneComm database
        CallHistoryUtil db = new CallHistoryUtil(this);
        // The database is opened only for the fetch and closed right after, before the adapter is
        // built.
        db.open();
        switch (connectionTypeRadio.getCheckedRadioButtonId()) {
        case R.id.recents_all_type:
            if (!Constants.release) Log.d("OneComm", "ConnectionType: All");
            historyList = db.getHistory(50);
            break;
        case R.id.recents_idd_connection:
            if (!Constants.release) Log.d("OneComm", "ConnectionType: IDD");
            // 1003 is the code the adapter labels as IDD; this branch calls getHistory while the
            // callback branch calls getHistoryByDirection.
            historyList = db.getHistory(1003, 50);
            break;
        case R.id.recents_callback_connection:
            if (!Constants.release) Log.d("OneComm", "ConnectionType: CallBack");
            historyList = db.getHistoryByDirection(1004, 50);
            break;
        case R.id.recents_internet_connection:
            if (!Constants.release) Log.d("OneComm", "ConnectionType: Internet");
            historyList = db.getHistory(1007, 50);
            break;
        }
        db.close();

        // A fresh adapter on each refresh; the resource id passed is a view id, and rows are
        // inflated by getView itself from ifmc_recents_row, not from this id.
        adapter = new CallHistoryAdapter(this, R.id.recents_row_layout, historyList);
        callHistoryList.setAdapter(adapter);

        // Listeners are reset on each refresh; they read historyList at click time, so they see
        // the list as changed by later deletions.
        callHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Receiver ID is preferred; for a null or empty receiver the caller ID is used,
                // e.g. an entry with an empty receiver and caller X opens the detail screen for X.
                String number = historyList.get(arg2).getReceiverID();

                if (number == null || number.equals("")) {
                    number = historyList.get(arg2).getCallerID();
                }

                final Intent intentRecentsPersonal = new Intent(RecentsActivity.this,
                        RecentsPersonalActivity.class);

                // Check if receiver has contact saved in local contact
                TextView contactName = (TextView) arg1.findViewById(R.id.recents_row_name);
                // Visibility of the name view only drives logging here; both branches send the
                // same number.
                if (contactName.getVisibility() == View.GONE) {
                    if (!Constants.release) Log.d("OneComm", "No Local Contact Name");
                } else {
                    if (!Constants.release)
                        Log.d("OneComm", "Local Contact Name = " + contactName.getText());
                }

                // pass the selected number
                intentRecentsPersonal.putExtra("number", number);

                // Request code 1001 is the one onActivityResult acts on.
                startActivityForResult(intentRecentsPersonal, 1001);
            }
        });

        // Long press offers two choices; the index of the chosen item selects the branch below.
        callHistoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int arg2,
                                           long arg3) {
                new AlertDialog.Builder(RecentsActivity.this)
                        .setTitle(getString(R.string.tab_title_recents))
                        .setItems(new String[]{
		                        getResources().getString(R.string.common_view_details),
		                        getResources().getString(R.string.recents_call_logs_delete_entry)
		                      }, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int item) {
                                  switch (item) {
                                  case 0:
                                	 // Same number choice and launch as the tap handler above.
                                	 String number = historyList.get(arg2).getReceiverID();
                                	 if(number== null ||number.equals(""))
                                	 {
                                		 number = historyList.get(arg2).getCallerID();
                                	 }

                                	 final Intent intentRecentsPersonal = new Intent(RecentsActivity.this,RecentsPersonalActivity.class);

                                	 // Check if receiver has contact saved in local contact
                                	 TextView contactName = (TextView) arg1.findViewById(R.id.recents_row_name);
                                	 if (contactName.getVisibility() == View.GONE) {
                                	 if (!Constants.release) Log.d("OneComm", "No Local Contact Name");
                                	 } else {
                                	 if (!Constants.release) Log.d("OneComm", "Local Contact Name = " + contactName.getText());
                                	 }

                                	 // pass the selected number
                                	 intentRecentsPersonal.putExtra("number", number);

                                	 startActivityForResult(intentRecentsPersonal, 1001);

                                	 break;
                                  case 1:
                                      // The stored row id is passed with the list position so
                                      // confirmToDelete can remove the database row and the
                                      // matching list entry together.
                                      long rowId = historyList.get(arg2).getCallHistoryID();
                                      if(!Constants.release) Log.d("OneComm", "Delete ROWID = " + historyList.get(arg2).getCallHistoryID());
                                      confirmToDelete(rowId, arg2);
                                      break;
                                  }
                              }
                        }).create().show();
                // Returning true consumes the long press so a normal item click is not also
                // delivered.
                return true;
            }
        });

        // Time from the last onResume, not from the start of this call, since start_time is only
        // set there.
        long end_time = System.nanoTime();
        if (!Constants.release) Log.d("OneComm", "elapsed time(refresh) = "
                + (end_time - start_time) / 1000 / 1000 + "ms");
    }

    /**
     * Binds CallHistory items to rows, reusing convertView when the list offers one. Each row
     * shows a direction icon, a label from the connection code, the contact name with phone type
     * or the raw number, a duration and a date.
     */
    private class CallHistoryAdapter extends ArrayAdapter<CallHistory> {

        public CallHistoryAdapter(Context context, int resource, List<CallHistory> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflated without a parent, so the inflater does not apply layout params from the
				// row root.
				v = inflater.inflate(R.layout.ifmc_recents_row, null);
			}

			CallHistory item = getItem(position);
			// A null item leaves the recycled view showing its old contents.
			if (item != null) {

					TextView connectionMode = (TextView) v.findViewById(R.id.recents_row_connection_mode);
					TextView dataMode = (TextView) v.findViewById(R.id.recents_row_data_mode);
					TextView duration = (TextView) v.findViewById(R.id.recents_row_duration);
					ImageView inout = (ImageView) v.findViewById(R.id.recents_row_inout);
					TextView name = (TextView) v.findViewById(R.id.recents_row_name);
					TextView number = (TextView) v.findViewById(R.id.recents_row_number);
					TextView time = (TextView) v.findViewById(R.id.recents_row_time);

					// Set Connection Mode
					if (item.getConnection() == 1003) {
						// Connection code mapping: 1003 gives the IDD label, 1007 the internet
						// label, 1006 or 1008 the callback label, and any other code falls back to
						// the internet label.
						connectionMode.setText(getResources().getString(R.string.recents_idd_connection));
					} else if (item.getConnection() == 1007) {
						connectionMode.setText(getResources().getString(R.string.recents_internet_connection));
					} else if (item.getConnection() == 1006 || item.getConnection() == 1008) {
						connectionMode.setText(getResources().getString(R.string.recents_callback_connection));
					} else {
						connectionMode.setText(getResources().getString(R.string.recents_internet_connection));
					}

					// Set Call Mode (Incoming/Outgoing)
					String num = "";
					String displayName = "";
					String phoneLabel = "";
					// Incoming rows look up and show the caller ID, outgoing rows the receiver ID;
					// the name and phone label both come from ContactUtilBridge for that same
					// number.
					if (item.isIncoming()) {
						inout.setImageResource(R.drawable.sym_call_incoming);
						displayName = ContactUtilBridge.getInstance().getLocalDisplayName(RecentsActivity.this, item.getCallerID());
						phoneLabel = ContactUtilBridge.getInstance().getPhoneLabel(RecentsActivity.this, item.getCallerID());
						if (!Constants.release) Log.d("OneComm", "Phone Type Integer = " + phoneLabel);
						if (!Constants.release) Log.d("OneComm", "ROWID = " + item.getCallHistoryID());
						num = item.getCallerID();
						number.setText(num);
					} else {
						inout.setImageResource(R.drawable.sym_call_outgoing);
						displayName = ContactUtilBridge.getInstance().getLocalDisplayName(RecentsActivity.this, item.getReceiverID());
						if (!Constants.release) Log.d("OneComm", "Local Name = " + displayName);
						phoneLabel = ContactUtilBridge.getInstance().getPhoneLabel(RecentsActivity.this, item.getReceiverID());
						if (!Constants.release) Log.d("OneComm", "Phone Type Integer = " + phoneLabel);
						if (!Constants.release) Log.d("OneComm", "ROWID = " + item.getCallHistoryID());
						num = item.getReceiverID();
						number.setText(num);
					}

					// Check whether Display Name is null
					if (displayName != null) {
						// A non-null name shows the name line and replaces the number text with
						// the phone type label; a null name hides the name view, which the click
						// handlers log as no local contact.
						name.setVisibility(View.VISIBLE);
						name.setText(displayName);

						// sets the phone type description from the Phone Type Id
						int resourceId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(phoneLabel));
						// phoneLabel must be a decimal phone type code here, since parseInt throws
						// otherwise; getTypeLabelResource maps the code to a string resource such
						// as the one for mobile.
						String numItemType = RecentsActivity.this.getString(resourceId);
						number.setText(numItemType);
					} else {
						name.setVisibility(View.GONE);
					}

					// Data mode text: cleared for 1003, otherwise 2001 gives 3G and 2002 gives
					// WIFI, and 1008 then overrides with SMS.
					if (item.getConnection() == 1003) {
						dataMode.setText("");
					} else {
						if (item.getDataMode() == 2001) {
							dataMode.setText("3G");
					    } else if (item.getDataMode() == 2002) {
						dataMode.setText("WIFI");
					}

					}
					if (item.getConnection() == 1008) {
					dataMode.setText("SMS");
					}

					dataMode.setVisibility(View.INVISIBLE);

					// Set Call Duration
                    if (item.getConnection() == 1006 || item.getConnection() == 1008) {
                        // Codes 1006 and 1008 show no duration; all others format their seconds
                        // through getDurationString.
                        duration.setText("");
                    } else {
                        duration.setText(getDurationString(item.getDuration()));
                    }

                    // Set Date
                    time.setText(getDateString(item.getStartTime()));
                }

			    // Logged once per row bound, measuring from the last onResume.
			    long end_time = System.nanoTime();
                if (!Constants.release) Log.d("OneComm", "elapsed time(getView) = "
                        + (end_time - start_time) / 1000 / 1000 + "ms");

                return v;
		}
	}

    /**
     * Formats seconds as minutes and seconds, each padded to two digits: 125 gives 2 minutes and 5
     * seconds, so 02:05. Minutes are the full quotient, so 3700 gives 61:40; negatives give an
     * empty string and zero gives 00:00.
     */
    public String getDurationString(int seconds) {
        if (seconds < 0) return "";
        if (seconds == 0) return "00:00";
        int remain_seconds = seconds % 60;
        int remain_min = (seconds / 60);
        int remain_hr = (seconds / 3600);
        return String.format(
                   "%s%s:%s",
                   "",
                   (remain_min < 10 ? "0" + remain_min : remain_min),
                   (remain_seconds < 10 ? "0"
                    + remain_seconds : remain_seconds));
    }

    /**
     * Shows the time of day for calls on the current calendar day and the day and month otherwise,
     * e.g. 14:30 for today or 05 Mar for an earlier date. Year, month and day of month are
     * compared with the Date getters in the default time zone.
     */
    public String getDateString(Date d) {
        Date today = Calendar.getInstance().getTime();

        if (today.getYear() == d.getYear() && today.getMonth() == d.getMonth()
                && today.getDate() == d.getDate()) {
            // Return HH:mm if it is updated today
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            return formatter.format(d);
        } else {
            // Locale.US fixes English month abbreviations whatever the device language.
            DateFormat formatter = new SimpleDateFormat("dd MMM", Locale.US);

            return formatter.format(d);
        }
    }

    @Override
    public void onClick(View arg) {
        // No view id has a case, so clicks passed here do nothing.
        switch (arg.getId()) {
        }
    }

    /**
     * Menu key dialog with a single choice; any selection asks to delete all history.
     */
    private void popupMenu() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.tab_title_recents)).setItems(
            new String[]{ getResources().getString(R.string.recents_call_logs_delete_all) },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Negative rowId and position select the delete-all branch of confirmToDelete.
                    confirmToDelete(-1, -1);
                }
            }).create().show();
    }

    /**
     * Deletes only after the OK button. A rowId of 0 or more deletes that row and removes index
     * position from historyList, so position must still point at the same entry; a negative rowId
     * deletes every row and clears the list. The adapter is notified in both cases to redraw.
     */
    private void confirmToDelete(final long rowId, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tab_title_recents));
        builder.setMessage(getString(R.string.common_delete_prompt));
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (rowId >= 0) {
                    CallHistoryUtil db = new CallHistoryUtil(RecentsActivity.this);
                    db.open();
                    db.deleteCallHistory(rowId);
                    db.close();

                    historyList.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    CallHistoryUtil db = new CallHistoryUtil(RecentsActivity.this);
                    db.open();
                    db.deleteAllCallHistory();
                    db.close();
                    historyList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // A null listener means No just closes the dialog.
        builder.setNegativeButton(R.string.common_no, null);
        builder.create().show();

    }

    /**
     * Handles results from RecentsPersonalActivity started with 1001. With RESULT_OK, the intent
     * action picks what is stored in the static DialPadActivity.resumeBundle before the parent tab
     * host switches to the keypad tab; an unknown action is treated as a dial with the number from
     * the CONTACT_RESULT_NUMBER extra. RESULT_OK with no data finishes this activity; other codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if ("internet_call".equals(data.getAction())) {
                        DialPadActivity.resumeBundle = new Bundle();
                        DialPadActivity.resumeBundle.putString("action", "internet_call");
                        DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));
                        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
                    } else if ("idd_call".equals(data.getAction())) {
                        DialPadActivity.resumeBundle = new Bundle();
                        DialPadActivity.resumeBundle.putString("action", "idd_call");
                        DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));
                        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
                    } else if ("callback_call".equals(data.getAction())) {
                        DialPadActivity.resumeBundle = new Bundle();
                        DialPadActivity.resumeBundle.putString("action", "callback_call");
                        DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));
                        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
                    }  else {
                        DialPadActivity.resumeBundle = new Bundle();
						// Only the dial case records which screen the request came from.
						DialPadActivity.resumeBundle.putString("from", RecentsActivity.class.getSimpleName());
                        DialPadActivity.resumeBundle.putString("action", "dial");
                        DialPadActivity.resumeBundle.putString("number", data.getStringExtra("CONTACT_RESULT_NUMBER"));
                        if (!Constants.release) Log.d("OneComm", "data returned is "
                                + data.getStringExtra("CONTACT_RESULT_NUMBER"));
                        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Back finishes when already on the home tab stored by DataManipulate and otherwise switches
     * to it; menu opens the delete-all dialog. Both keys are consumed, and other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!Constants.release) Log.d("OneComm", "KEYCODE_BACK Pressed");
            DataManipulate dm = new DataManipulate(this);
            TabActivity tab_activity = (TabActivity) getParent();
            String currentTab = tab_activity.getTabHost().getCurrentTabTag();
            String home = dm.getHomeTabPage();
            if (currentTab.equals(home))
                finish();
            else
                tab_activity.getTabHost().setCurrentTabByTag(home);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!Constants.release) Log.d("OneComm", "KEYCODE_MENU Pressed");
            popupMenu();
            return true;
        }
        // Any other key is passed on to the superclass for default handling.
        return super.onKeyDown(keyCode, event);
    }

}
