/*
 * Downloads the company logo from the stored URL on a worker thread and keeps it only when its
 * size matches the server's Content-Length. The kept file is renamed to companyLogo plus its
 * original extension. onCreate starts the worker and a Timer that stops the service after five
 * minutes; the worker calls stopSelf when it finishes, and onDestroy cancels the timer and
 * interrupts the worker. The size check and the Last-Modified lookup each open their own
 * connection to the same URL. The saved file name, source URL and Last-Modified date are written
 * to DataManipulate.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpDownloader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadLogoService extends Service {

    DataManipulate dataStorage = null;

    Timer timer = null;
    Thread downloadWork = null;

    /**
     * Download target name: the file gets the companyLogo name only after the size check passes,
     * so a partial download never takes that name.
     */
    String tempLogoName = "tempCompanyLogo";


    @Override
    public void onCreate() {
        super.onCreate();
        if(!Constants.release)
            Log.d("OneComm", "DLS - DownloadLogoService OnCreate");

        dataStorage = new DataManipulate(this);
        downloadWork = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!Constants.release)
                    Log.d("OneComm", "DLS - Thread Running");
                downloadLogoThread();
            }
        });

        downloadWork.start();


        if(timer==null) {
            timer = new Timer();

            // First run after 300000 ms, then every 1000 ms until onDestroy cancels the timer, so
            // stopSelf keeps being requested while the service stays alive.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 300000, 1000);//5 minutes later it will stop itself
        }


    }



    public void downloadLogoThread(){

        if(!Constants.release)
            Log.d("OneComm", "DLS - Compang Logo URL: " + dataStorage.getCompanyLogoUrl());

        if(!Constants.release)
            Log.d("OneComm", "DLS - Constants LogoName: " + "companyLogo");

        // A null result from the downloader is treated below as a failed download.
        String saveName = "";
        try {
            saveName = HttpDownloader.downloadFileAndSaveInternal(dataStorage.getCompanyLogoUrl(), this.tempLogoName, this);
        } catch (Exception e) {
            e.printStackTrace();

            if(!Constants.release)
                Log.d("OneComm", "DLS - HTTPDownloader Failed");

            stopSelf();
            return;
        }

        //If Successfully Downloaded
        if(saveName != null) {

            if(!Constants.release)
                Log.d( "OneComm", "DLS - Successfully download and named: " + saveName);

            // Resolves the saved name inside the app's internal files directory, which is the file
            // completeSuccessDownload measures.
            File accessFile = getBaseContext().getFileStreamPath(saveName);


            if(completeSuccessDownload(accessFile) == false){//if size does not match, the download is not complete
                if(!Constants.release)
                    Log.d("OneComm", "DLS - Download but compare size failed");

                stopSelf();//stop running this thread and service
                return;
            }

            // Keeps the extension from the last dot onward, so a saved name ending in .png yields
            // companyLogo.png.
            int indexOfDot = saveName.lastIndexOf(".");

            String extensionStr = saveName.substring(indexOfDot,saveName.length());

            String newName = "companyLogo" + extensionStr;


            if(!Constants.release)
                Log.d("OneComm", "DLS - Rename to: " + newName);

            File temporaryFile = accessFile;
            File newFile = new File(getBaseContext().getFilesDir() , newName);

            boolean isleftname = temporaryFile.renameTo(newFile);

            if(!Constants.release)
                Log.d("OneComm", "DLS - Changed Name: " + isleftname);

            if(!Constants.release)
                Log.d("OneComm", "DLS - Temp Name become: " + temporaryFile.getName());


            // Stores the new file name and the URL it was downloaded from.
            dataStorage.setCompanyLogoFileName(newName);
            dataStorage.setSavedCompanyLogoUrl(dataStorage.getCompanyLogoUrl());


            //update last modified

            boolean isLastModifiedUpdated = false;
            // Up to 10 attempts, each a new request, stopping at the first one that stores a
            // usable date.
            for(int counter = 0; isLastModifiedUpdated == false && counter < 10 ; counter++) {
                isLastModifiedUpdated = updateSavedLastModified();

                if(!Constants.release)
                    Log.d("OneComm", "DLS - " + (counter + 1) + "Attempting to get Last Modified: " + isLastModifiedUpdated);
            }

            stopSelf();


        }
        else{//If not successfully downloads

            if(!Constants.release)
                Log.d("OneComm", "DLS - Failed download");

            stopSelf();



        }



    }




    public boolean updateSavedLastModified(){
        try {
            URL httpUrl = new URL(dataStorage.getCompanyLogoUrl());//open url

            URLConnection c = httpUrl.openConnection();
            // getHeaderField opens the connection itself; the connection is closed right after the
            // value is read.
            String date = c.getHeaderField("Last-Modified");
            if(c instanceof HttpURLConnection)
                ((HttpURLConnection) c).disconnect();


            if(!Constants.release)
                Log.d("OneComm", "DLS - HTTP Last-Modified Header : " + date);


            // Empty, NA and 0 count as no date. A missing header leaves date null, and the
            // exception this raises is caught below and returned as false.
            if(!date.equals(null) && !date.equalsIgnoreCase("") && !date.equalsIgnoreCase("NA") && !date.equalsIgnoreCase("0")) {
                dataStorage.setSavedCompanyLogoDate(date);
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares the saved file length with a fresh Content-Length value. Example: a header of 20480
     * and a 20480-byte file returns true; a 0-byte file, a different length, or a missing or
     * non-numeric header returns false.
     */
    public boolean completeSuccessDownload(File file){
        try {
            URL httpUrl = new URL(dataStorage.getCompanyLogoUrl());
            URLConnection c = httpUrl.openConnection();
            String contentLengthStr = c.getHeaderField("Content-Length");
            if(c instanceof HttpURLConnection)
                ((HttpURLConnection) c).disconnect();


            if(!Constants.release)
                Log.d("OneComm", "DLS - HTTP Content Length Str: " +  contentLengthStr);

            long contentLengthL = Long.parseLong(contentLengthStr);

            if(!Constants.release)
                Log.d("OneComm", "DLS - HTTP Content Length long: " + contentLengthL);


            long contentLengthLong = file.length();

            if(!Constants.release)
                Log.d("OneComm", "DLS - Saved Image Content Length long: " + contentLengthLong);



            if(contentLengthLong==0 || contentLengthL!=contentLengthLong){
                if(!Constants.release)
                    Log.d("OneComm", "DLS - Saved File content length not match, cancel download");
                return false;
            }
            if(!Constants.release)
                Log.d("OneComm", "DLS - Saved File content length match, successful download");


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(!Constants.release)
            Log.d("OneComm", "DLS - DownloadLogoService OnDestroy");

        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Interrupts the worker; when the worker itself called stopSelf, this interrupts a thread
        // that is already finishing.
        downloadWork.interrupt();
        downloadWork = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }
}
