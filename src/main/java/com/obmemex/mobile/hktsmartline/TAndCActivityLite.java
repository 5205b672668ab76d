/*
 * Shows a terms screen with accept and decline buttons. Accepting stores false under
 * firstTimeStartCS in shared preferences and then opens LoginActivity. Declining closes the
 * screen.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.LoginActivity;

public class TAndCActivityLite extends CustomActivity implements View.OnClickListener{

	private TextView tcView;
	private Button acceptButton, declineButton;
	public static int T_AND_C_NEW_VERSION_AVAILABLE = 1;
	public static int T_AND_C_NEW_VERSION_NOT_AVAILABLE = 0;
	public static int T_AND_C_NEW_VERSION_ERROR = -1;
	
	SharedPreferences sp = null;
    boolean firstTimeStartCS = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.t_and_c);
        
        tcView = (TextView) findViewById(R.id.t_and_c_content);
        acceptButton = (Button) findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(this);
        declineButton = (Button) findViewById(R.id.decline_button);
        declineButton.setOnClickListener(this);
        
        // Mode 0 is private mode. This same file is updated in onClick, so sp must be set here
        // before any click arrives.
        sp = getSharedPreferences("com.obmemex.mobile.onecomm", 0);
        // This is true until accept has first written the key.
        firstTimeStartCS = sp.getBoolean("firstTimeStartCS", true);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.accept_button:
			SharedPreferences.Editor edit = sp.edit();
	        edit.putBoolean("firstTimeStartCS", false);
	        // commit writes synchronously, so the flag is stored before the login screen starts.
	        edit.commit();
	        // The activity is not finished here, so it stays on the back stack behind the login
	        // screen.
	        startActivity(new Intent(this, LoginActivity.class));
			break;

		case R.id.decline_button:
			finish();
			break;
		}

	}
	
}
