/*
 * Lets the user store an office Wi-Fi network name and turn a stored office-connect status on or
 * off, both kept through DataManipulate. Confirm saves the typed SSID with status true, then
 * records whether the device is on that Wi-Fi right now. Edit sets the status false to unlock the
 * field. displayStatus reflects the stored status in which controls are enabled, and it runs on
 * each resume and after each button.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class OfficeConnectActivity extends CustomActivity {
	
	EditText ssid_editText;
	Button edit_btn;
	Button confirm_btn;
	DataManipulate dm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_connect);
		
		dm = new DataManipulate(this);
		
		ssid_editText = (EditText)findViewById(R.id.ssid_editText);
		edit_btn = (Button)findViewById(R.id.edit_btn);
		confirm_btn = (Button)findViewById(R.id.confirm_btn);
		
		// Starting state only; onResume calls displayStatus, which sets the real enabled states
		// from storage.
		edit_btn.setEnabled(false);
		edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dm.setOfficeConnectStatus(false);
				displayStatus();
			}
		});
		
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dm.setOfficeConnectStatus(true);
				dm.setOfficeConnectSSID(ssid_editText.getText().toString());

                if (!Constants.release) Log.d("OneComm", "Checking in office for next time use.");
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean haveConnectedWifi = false;
                // The device counts as in the office only with an active Wi-Fi connection whose
                // SSID, without quotes, equals the saved SSID exactly (case-sensitive); every
                // other case stores false.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    haveConnectedWifi = true;
                }
                if (haveConnectedWifi) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (removeQuotes(wifiInfo.getSSID()).equals(dm.getOfficeConnectSSID())) {
                            dm.setOfficeConnectLasttimeInOffice(true);
                        }else{
							dm.setOfficeConnectLasttimeInOffice(false);
						}
                    }else{
						dm.setOfficeConnectLasttimeInOffice(false);
					}
                }else{
					dm.setOfficeConnectLasttimeInOffice(false);
				}

				if (!Constants.release) Log.d("OneComm", "Currently in office: "+dm.getOfficeConnectLasttimeInOffice());

				displayStatus();
			}
		});
	}
    /**
     * Android reports a readable SSID wrapped in double quotes, so matching needs them stripped.
     * The whole string has to start and end with a quote: the value "Office" with its quote
     * characters becomes Office, while Office or a lone quote come back unchanged.
     */
    public static String removeQuotes(String SSIDName) {
        Boolean HasQuotes;
        HasQuotes = SSIDName.matches("\".{0,}\"");
        if (HasQuotes) {
            SSIDName = SSIDName.substring(1, SSIDName.length() - 1);
            return SSIDName;
        } else {
            return SSIDName;
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
		
		displayStatus();
	}
	
	/**
	 * Both states show the stored SSID. The confirmed state locks the field and allows only Edit,
	 * and the unconfirmed state unlocks it and allows only Confirm.
	 */
	private void displayStatus() {
		if (dm.getOfficeConnectStatus()) {
			
			ssid_editText.setText(dm.getOfficeConnectSSID());
			ssid_editText.setEnabled(false);
			edit_btn.setEnabled(true);
			confirm_btn.setEnabled(false);
			
		} else {
			
			ssid_editText.setText(dm.getOfficeConnectSSID());
			ssid_editText.setEnabled(true);
			edit_btn.setEnabled(false);
			confirm_btn.setEnabled(true);
			
		}
		
	}
}
