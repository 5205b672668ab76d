/*
 * Shows and toggles one stored option, whether voicemail may be downloaded over 3G, kept in
 * DataManipulate as the string "TRUE" or "FALSE". onCreate creates the data object, binds the
 * views, installs the checkbox listener and then paints the checkbox from the stored value. Each
 * tap flips the stored value and the checkbox image together.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

public class VoicemailSettingActivity extends CustomActivity implements
		View.OnClickListener {

	private TextView textAllow3GDownloadVm=null;
	private ImageView btnAllow3GDownloadVm=null;
	DataManipulate dm =null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voicemail_setting);


		//data access object
		dm = new DataManipulate(this);
		
		//link textview and button
		textAllow3GDownloadVm = (TextView) this.findViewById(R.id.voicemail_setting_download_voicemail_mobile_title);
		// dm and the checkbox view must be assigned before the two calls below, because both
		// dereference them.
		btnAllow3GDownloadVm = (ImageView) this.findViewById(R.id.voicemail_setting_download_voicemail_mobile_checkbox_image);

		//set button click listener
		setOnClickListener();
		
		//display the option status
		displayStatus();
	}

	
	/**
	 * Toggle the "allow 3G download voicemail" option when the checkbox is tapped.
	 */
	private void setOnClickListener(){
		btnAllow3GDownloadVm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The stored value is re-read on every tap, not cached, so the image always
				// follows storage. Any value other than "TRUE", compared without case, counts as
				// off and is switched to "TRUE".
				if(dm.getAllow3GDownloadVoicemail().equalsIgnoreCase("TRUE")){
					dm.setAllow3GDownloadVoicemail("FALSE");
					btnAllow3GDownloadVm.setImageResource(R.drawable.white_checkbox);

				}else{
					dm.setAllow3GDownloadVoicemail("TRUE");
					btnAllow3GDownloadVm.setImageResource(R.drawable.white_checkbox_select);
				}
			}
		});		
	}

	
	public void onClick(View arg0) {
		switch(arg0.getId()){
	    case R.id.voicemail_setting_download_voicemail_mobile_title:
		case R.id.voicemail_setting_download_voicemail_mobile_checkbox_image:
			
			break;
		}
	}
	
	/**
	 * display the option status
	 */
	private void displayStatus(){
		//Allow download 3g voicemail
		if(dm.getAllow3GDownloadVoicemail().equalsIgnoreCase("TRUE")){
			btnAllow3GDownloadVm.setImageResource(R.drawable.white_checkbox_select);
		}else{
			btnAllow3GDownloadVm.setImageResource(R.drawable.white_checkbox);
		}
	}
}
