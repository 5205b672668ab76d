/*
 * Shows the stored phone numbers in a list, lets the user add new ones while fewer than ten are
 * listed, and sends each row to the edit screen or to a delete confirmation. onResume reloads
 * listData from PhoneNoDbHelper and installs a fresh inner adapter, so coming back from the add or
 * edit screen, or a successful delete, shows the rows as queried at that moment. The adapter keeps
 * no rows of its own: it reads the activity's listData, and it writes numOfPhone, which the add
 * button's click handler checks. Back either closes the screen or switches the hosting tab.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PhoneNoListActivity extends CustomActivity {

    private ListView listView;
    private Button addButton;
    /**
     * Number of rows the adapter last reported from getCount. It stays 0 until the list view first
     * asks for the count, and the add button compares it with the cap of ten.
     */
    private int numOfPhone = 0;
    /**
     * Rows behind the adapter, replaced on every onResume. After onResume it is never null,
     * because a null query result is turned into an empty list.
     */
    List<PhoneNo> listData;
    protected Context ctx = null;
    SharedPreferences sp = null;
    String currentMode = null;
    String from = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this.getApplicationContext();

        com.obmemex.mobile.hktsmartline.util.AppUtil.hideTitle(PhoneNoListActivity.this);

        setContentView(R.layout.phone_no_list);

        // Initialize variables
        listView = (ListView) findViewById(R.id.phone_no_list_listview);
        addButton = (Button) findViewById(R.id.phone_no_list_add);
        // The FROM extra decides what Back does in onKeyDown; it is null when the launching intent
        // carries no such extra.
        from = getIntent().getStringExtra("FROM");

        if (!Constants.release) {
            Log.d("OneComm", "from = " + from);
        }

        // Set onClickListener
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adding is allowed while fewer than ten numbers are listed. With numOfPhone at
                // 10, a tap shows the maximum message instead of opening the add screen.
                if(numOfPhone < 10) {
                    Intent i = new Intent(PhoneNoListActivity.this, PhoneNoAddActivity.class);
                    startActivity(i);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            PhoneNoListActivity.this);
                    builder.setMessage(getResources().getString(R.string.phone_number_list_maximum));
                    builder.setPositiveButton("OK", null);
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }


        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is queried again on each resume rather than once in onCreate, which is how
        // changes made in PhoneNoAddActivity or PhoneNoEditActivity appear when the user returns.
        listData = PhoneNoDbHelper.queryAll(PhoneNoListActivity.this);
        if(listData == null) {
            listData = new ArrayList<PhoneNo>();
        }
        // A new adapter is built each time instead of notifying the old one; since the adapter
        // reads listData directly, it always reflects the list just loaded.
        PhoneNoListAdapter adapter = new PhoneNoListAdapter(PhoneNoListActivity.this);
        listView.setAdapter(adapter);
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public final class ViewHolder{
        public TextView phoneNumber;
        public TextView description;
        public Button editBtn;
    }

    public class PhoneNoListAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public PhoneNoListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Side effect: keeps numOfPhone in step with the list, so the add button's limit check
            // sees the current count.
            numOfPhone = listData.size();
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;

            // A final copy of the position so the listeners below can read it. The listeners are
            // replaced every time a row is rebound, so the index matches the data shown in that
            // row.
            final int selectedPosition = position;

            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.phone_no_list_item, null);
                holder.phoneNumber = (TextView) convertView
                        .findViewById(R.id.phone_no_list_item_phone_number);
                holder.description = (TextView) convertView
                        .findViewById(R.id.phone_no_list_item_description);
                holder.editBtn = (Button) convertView
                        .findViewById(R.id.phone_no_list_item_phone_edit_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tapping anywhere on the row opens the edit screen with the same four extras as the
            // edit button and the long-press Edit item: action type, number, description and
            // database id.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PhoneNoListActivity.this, PhoneNoEditActivity.class);
                    i.putExtra("action_type","numberlist_edit_phone_number");
                    i.putExtra("phone_number", listData.get(selectedPosition).getPhoneNumber());
                    i.putExtra("description", listData.get(selectedPosition).getDescription());
                    i.putExtra("id", listData.get(selectedPosition).getId());
                    startActivity(i);

                }


            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNoListActivity.this);

                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the items array set below: 0 is Edit and 1
                            // is Delete, so reordering that array changes what each choice does.
                            if (which == 0) {
                                Intent i = new Intent(PhoneNoListActivity.this, PhoneNoEditActivity.class);
                                i.putExtra("action_type","numberlist_edit_phone_number");
                                i.putExtra("phone_number", listData.get(selectedPosition).getPhoneNumber());
                                i.putExtra("description", listData.get(selectedPosition).getDescription());
                                i.putExtra("id", listData.get(selectedPosition).getId());
                                startActivity(i);
                            } else if (which == 1) {
                                new AlertDialog.Builder(PhoneNoListActivity.this)
                                        .setMessage(
                                                R.string.common_delete_prompt)
                                        .setPositiveButton(
                                                R.string.common_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // After a successful delete, onResume is called
                                                        // directly to re-query the database and rebuild the
                                                        // adapter. A failed delete leaves the list as it
                                                        // was.
                                                        if (PhoneNoDbHelper.delete(PhoneNoListActivity.this, listData.get(selectedPosition).getId())) {
                                                            onResume();
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.common_no,null).
                                        create().show();
                            }
                        }
                    };

                    builder.setItems(new String[] {
                            ctx.getString(R.string.phone_number_list_edit),
											ctx.getString(R.string.phone_number_list_delete) },
                            clickListener);

                    AlertDialog alert = builder.create();
                    alert.show();

                    // Returning true consumes the long press, so the row's ordinary click listener
                    // does not also fire.
                    return true;
                }
            });

            holder.phoneNumber.setText(listData.get(position).getPhoneNumber());
            // A null or empty description is shown as three dashes, so that part of the row is
            // never blank.
            if(AppUtil.isNullOrEmpty(listData.get(position).getDescription())) {
                holder.description.setText("---");
            } else {
                holder.description.setText(listData.get(position).getDescription());
            }
            holder.editBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PhoneNoListActivity.this, PhoneNoEditActivity.class);
                    i.putExtra("action_type","numberlist_edit_phone_number");
                    i.putExtra("phone_number", listData.get(selectedPosition).getPhoneNumber());
                    i.putExtra("description", listData.get(selectedPosition).getDescription());
                    i.putExtra("id", listData.get(selectedPosition).getId());
                    startActivity(i);

                }
            });




            return convertView;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only a FROM value of MORE, in any letter case, closes this screen. Any other
                // value, including none, switches the parent's tab host to the tab tagged keypad;
                // this relies on the activity running inside a TabActivity.
                if (from != null && from.equalsIgnoreCase("MORE"))
                    finish();
                else {
                    TabActivity parentActivity = (TabActivity) getParent();
                    parentActivity.getTabHost().setCurrentTabByTag("keypad");
                }
                break;
            // Keys other than Back go to the default handling.
            default:
                return super.onKeyDown(keyCode, event);
        }

        // Back is reported as handled, so the default handling does not also finish the activity.
        return true;
    }
}
