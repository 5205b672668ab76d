/*
 * Compares the server-published Android app version with the installed version name, using only
 * the first two dot-separated numbers, and returns one of three status constants.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;

public class VersionUtil {

	public static final int VERSION_UP_TO_DATE = 1;
	public static final int VERSION_AVAILABLE = 2;
	public static final int VERSION_EXPIRED = 3;

	/**
	* get Application Version
	*
	* @param ctx used to get the App's PackageManager
	*/
	public static final int getAppVersionStatus(Context ctx) {

		DataManipulate data = new DataManipulate(ctx);
		// get android server application version
		String serverAppVersion = data.getSLAppVerAndroid();

		// compare with android client application version from packageName
		String clientAppVersion = "1.0.0";
		// If the package lookup fails, the client version stays at the "1.0.0" it was initialised
		// with.
		try {
			// A ComponentName built from the context's own class gives the context's package name,
			// which is then used for the package lookup.
			ComponentName comp = new ComponentName(ctx, ctx.getClass());
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(),0);
			clientAppVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (!Constants.release) Log.d("OneComm", "serverAppVersion = " + serverAppVersion);
		if (!Constants.release) Log.d("OneComm", "clientAppVersion = " + clientAppVersion);
		
		// compare major and minor version numbers
		try {
			// split takes a regular expression, hence the escaped dot. Any parts after the second
			// are ignored, so server "1.2.9" against client "1.2.0" counts as up to date.
			String[] tmp_PPCompToken = serverAppVersion.split("\\.");
			String[] tmp_InstallPCompToken = clientAppVersion.split("\\.");
			int intPPCompToken0 = Integer.parseInt(tmp_PPCompToken[0]);
			int intPPCompToken1 = Integer.parseInt(tmp_PPCompToken[1]);
			int intInstallPCompToken0 = Integer.parseInt(tmp_InstallPCompToken[0]);
			int intInstallPCompToken1 = Integer.parseInt(tmp_InstallPCompToken[1]);
			
			// The major number decides first: server "2.0" against client "1.9" is expired. With
			// equal majors, a higher server minor, such as "1.3" against "1.2", means an update is
			// available. A client ahead of the server falls through to up to date.
			if (intPPCompToken0 > intInstallPCompToken0) 
			{
				if (!Constants.release) Log.d("OneComm", "VERSION_EXPIRED");
				return VERSION_EXPIRED;
			}
	        if (intPPCompToken0 == intInstallPCompToken0)
	        {
		        if (intPPCompToken1 > intInstallPCompToken1) 
		        {
		        	if (!Constants.release) Log.d("OneComm", "VERSION_AVAILABLE");
		        	return VERSION_AVAILABLE;
		        }
		        
		     }
	  } catch (Exception e) {
		  	// A missing part (as in "1"), a non-numeric part or a null version string lands here.
		  	// The status is then reported as up to date rather than the method failing.
		  	e.printStackTrace();
		  	if (!Constants.release) Log.d("OneComm", "VERSION_UP_TO_DATE");
			return VERSION_UP_TO_DATE;
	  }
	  
	  if (!Constants.release) Log.d("OneComm", "VERSION_UP_TO_DATE");
	  return VERSION_UP_TO_DATE;
	}

}
