/*
 * Registers an Android log adapter with the Logger library when the multidex-enabled application
 * process starts.
 */
package com.obmemex.mobile.hktsmartline;

import android.support.multidex.MultiDexApplication;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class Application extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        //Debugging
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
