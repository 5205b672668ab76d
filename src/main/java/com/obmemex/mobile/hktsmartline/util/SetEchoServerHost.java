/*
 * Derives two echo server host names from the stored echo server setting and saves them as host 1
 * and host 2 through DataManipulate. A value of "NA" (in any case) or an empty value counts as
 * unset, so the primary setting falls back to the test setting. If both are unset, both hosts are
 * stored as "NA". A semicolon-separated value supplies two hosts in random order, while a single
 * value fills both.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetEchoServerHost {
	
	public static void setEchoServerHost(Context ctx){
		String[] echoHostlist;
		String echoHost = "";
		String echoHost1 = "";
		String echoHost2 = "";
		DataManipulate dataStorage = new DataManipulate (ctx);
		echoHost = dataStorage.getEchoServer();
		if (!Constants.release) Log.d("OneComm", "--Echo--dataStorage.getEchoServer(): "+ echoHost);
		
		if (echoHost.equalsIgnoreCase("NA") || echoHost.equals("")){ 
			if (!Constants.release) Log.d("OneComm", "--Echo--stat_echo_server is emptied, use echoServerTest");
			// Switch to backup if stat_echo_server is empty
			echoHost = dataStorage.getEchoServerTest();
			if (!Constants.release) Log.d("OneComm", "--Echo--dataStorage.getEchoServerTest(): "+ echoHost);
			if (echoHost.equalsIgnoreCase("NA") || echoHost.equals("")){
				if (!Constants.release) Log.d("OneComm", "--Echo--Both field are emptied, return");
				dataStorage.setEchoServerHost1("NA");
				dataStorage.setEchoServerHost2("NA");
				return;
			}
		}
		
		if (!Constants.release) Log.d("OneComm", "--Echo--Using echoHost " + echoHost);
		
		if (echoHost.contains(";"))
		{
			
			// Only the first two entries are used, and String.split drops trailing empty strings.
			// So "a;b;c" yields a and b in shuffled order, while "a;" yields one entry and both
			// hosts become "a".
			echoHostlist = echoHost.split(";");
			List<String> list = new ArrayList<String>();
				list.add(echoHostlist[0].trim());
				list.add(echoHostlist[echoHostlist.length > 1 ? 1 : 0].trim());
				// Shuffling the two-element list makes either order equally likely, so which host
				// is stored as host 1 varies from call to call.
				Collections.shuffle(list);
				echoHost1= list.get(0);
				echoHost2= list.get(1);
			
				if (!Constants.release) Log.d("OneComm", "--Echo--Host 1 = " + echoHost1);
			if (!Constants.release) Log.d("OneComm", "--Echo--Host 2 = " + echoHost2);
		}
		else 
		{ 
			echoHost1= echoHost2= echoHost;
			if (!Constants.release) Log.d("OneComm", "--Echo--Host 1 = " + echoHost1);
			if (!Constants.release) Log.d("OneComm", "--Echo--Host 2 = " + echoHost2);
		}
		
		dataStorage.setEchoServerHost1(echoHost1);
		dataStorage.setEchoServerHost2(echoHost2);
		if (!Constants.release) Log.d("OneComm", "--Echo--Host 1 from dataStorage = " + dataStorage.getEchoServerHost1());
		if (!Constants.release) Log.d("OneComm", "--Echo--Host 2 from dataStorage = " + dataStorage.getEchoServerHost2());
	}

}
