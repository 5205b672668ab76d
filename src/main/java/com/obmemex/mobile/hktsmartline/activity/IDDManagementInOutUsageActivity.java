/*
 * Shows this month's IDD minute counts already stored in dm, with no network call. The out-usage
 * text gets the office-line month counter and the in-usage text the ICFS2 one, both formatted with
 * the same string resource. The in-usage bar is hidden unless the ICFS2 role flag is exactly
 * "TRUE".
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

public class IDDManagementInOutUsageActivity extends Activity {

    private TextView outUsageDetailsText = null;
    private TextView inUsageDetailsText = null;
    private LinearLayout llInUsageDetails = null;
    private DataManipulate dm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.idd_management_inout_usage);
        
        dm = new DataManipulate(this);
                
        outUsageDetailsText = (TextView) findViewById(R.id.idd_mgnt_out_usage_details_txt);
        inUsageDetailsText = (TextView) findViewById(R.id.idd_mgnt_in_usage_details_txt);
        
        llInUsageDetails = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_in_usage_bar);
        
        this.displayStatus();
       
	}
	
	private void displayStatus(){
	    if(!dm.getHaveIcfs2Role().equals("TRUE")){
		llInUsageDetails.setVisibility(View.GONE);
	    }else{
		llInUsageDetails.setVisibility(View.VISIBLE);
	    }
	    
	    // Both texts are filled even when the in-usage bar is hidden, so toggling its visibility
	    // alone would reveal a value.
	    String outDetails = this.getString(R.string.idd_mgnt_display_mins, dm.getMinCounterMonthCounter());
	    String inDetails = this.getString(R.string.idd_mgnt_display_mins, dm.getIcfs2MinCounterMonthCounter());
	    
	    outUsageDetailsText.setText(outDetails);
	    inUsageDetailsText.setText(inDetails);
	}
}
