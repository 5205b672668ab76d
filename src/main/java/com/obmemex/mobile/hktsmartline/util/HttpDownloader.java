/*
 * Downloads a URL into app-private storage as outputFileName plus the URL's extension. It returns
 * that file name, or null on any failure.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpDownloader 
{

	public static String downloadFileAndSaveInternal(String url, String outputFileName, Context context)
	{
		String realFileName = null;
		
		InputStream in = null;
		FileOutputStream out = null;
		
		try
		{
			// The extension runs from the last dot, so ".../logo.png" gives ".png"; with no dot,
			// substring(-1) throws and null is returned.
			String extension = url.substring(url.lastIndexOf("."));

			HttpAndHttpsUtils httpsUtil = new HttpAndHttpsUtils();
			in = httpsUtil.getInputStream(null, url, null, null);
			
			// A null stream is turned into an exception before any file is opened.
			if(in == null)
				throw new Exception();
			else
				out = context.openFileOutput(outputFileName + extension, Context.MODE_PRIVATE);
			
	    	byte[] buffer = new byte[8000];
	    	int bytesRead;
	    	
	    	while ((bytesRead = in.read(buffer)) != -1)
	    		out.write(buffer, 0, bytesRead);
	    	
	    	out.flush();
	    	
	    	realFileName = outputFileName + extension;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
	    	// Each stream is closed in its own try, so a failed close of one still closes the
	    	// other.
	    	if(in != null)
	    	{
	    		try 
	    		{
					in.close();
				}
	    		catch (IOException e)
				{
					e.printStackTrace();
				}
	    	}
	    	
	    	if(out != null)
	    	{
	    		try 
	    		{
					out.close();
				}
	    		catch (IOException e)
				{
					e.printStackTrace();
				}
	    	}
		}
		
		return realFileName;
	}
}
