package com.obmemex.mobile.hktsmartline.activity;

/**
 * (IDD Service) Activity for viewing Incoming/Outgoing IDD Call Logs.
 */
public class IDDCallLogsActivity extends AbstractIDDCallLogsActivity {
	
}
