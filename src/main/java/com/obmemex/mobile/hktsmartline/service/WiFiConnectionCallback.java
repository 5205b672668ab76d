/*
 * Listens for network availability and, when the device joins the Wi-Fi network whose SSID the
 * user selected, refreshes a phone book in a background task. The task downloads a tab-separated
 * text file from a URL held in DataManipulate. It skips the work when the server's last-modified
 * header matches the stored one; otherwise it saves the file to app storage (API 33 and up) or
 * shared external storage, then clears and refills the phonebook SQLite table with
 * extension-number rows. onAvailable must run before the task or readPhonebookTextFile, since it
 * creates the DataManipulate and database helper they use. Registration is process-wide through
 * the static regWiFiConnectionCallback and unregWiFiConnectionCallback pair.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WiFiConnectionCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Result codes passed from doInBackground to onPostExecute; only their distinctness matters.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    private final int UPDATE_PHONEBOOK_FAILED = 2001;
    private final int NO_NEED_UPDATE_PHONEBOOK = 2003;
    private final int UPDATE_PHONEBOOK_SUCCESS = 2000;

    /**
     * True while a callback is registered; it keeps register and unregister calls paired so a
     * second registration is skipped.
     */
    public static boolean regwificallback;
    /**
     * Matches a string made only of digits and asterisks, including the empty string because the
     * quantifier allows zero characters; e.g. 12*3 matches, 12-3 does not.
     */
    private static final String EXTENSION_NO_REGEX = "^[0-9\\*]*+$";

    private MySQLiteOpenHelper mySQLiteOpenHelper;
    public static WiFiConnectionCallback mWiFiConnectionCallback;
    private DataManipulate dm;
    private Context context;
    /**
     * Written by doInBackground from the response header and read by onPostExecute, which stores
     * it only on success so the next run can compare against it.
     */
    private String lastModifiedDate = "";

    public WiFiConnectionCallback(Context context){
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        // The helper and dm are rebuilt on each availability event and are the instances the
        // update task and readPhonebookTextFile later use.
        mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        if (!Constants.release) Log.d("OneComm", "WiFiConnectionCallback onAvailable");

        dm = new DataManipulate(context);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();
        if (!Constants.release) Log.d("OneComm", "Connected WiFi SSID: "+ removeQuotationsSSID(ssid));
        if (!Constants.release) Log.d("OneComm", "Connected WiFi BSSID: "+ bssid );
        if (!Constants.release) Log.d("OneComm", "Selected WiFi : "+ dm.getSelectedWifiSsid());

        // The empty check stops an unset selection from matching, and the comparison ignores case,
        // so a selected OfficeNet matches a reported officenet once the quotes are removed.
        // Registration asks for no particular transport, so this check is what limits updates to
        // the chosen Wi-Fi.
        if(!dm.getSelectedWifiSsid().equals("") &&
                dm.getSelectedWifiSsid().equalsIgnoreCase(removeQuotationsSSID(ssid))){
            //Start Update
            new UpdatePhonebookAsyncTask().execute(context);
        }

    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        if (!Constants.release) Log.d("OneComm", "WiFiConnectionCallback onLost");
    }

    /**
     * Strips one pair of surrounding double quotes, which Android adds around UTF-8 SSIDs; e.g.
     * Lab in quotes gives Lab, and an unquoted SSID comes back unchanged.
     */
    public String removeQuotationsSSID(String ssid){
        if(ssid.startsWith("\"") && ssid.endsWith("\"")){
            ssid = ssid.substring(1, ssid.length()-1);
        }
        return ssid;
    }


    // Download Phone Book Textfile
    public class UpdatePhonebookAsyncTask extends AsyncTask<Context , Void, Integer> {
        /**
         * Set from the first execute argument; it supplies the connectivity check and the private
         * files directory.
         */
        Context appContext = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Context... params) {
            // Check Network Connectivity
            appContext = params[0];
            if(!Constants.release) Log.d("OneComm","UpdatePhonebook - Start Auto Update Phonebook via WiFi");
            if(!Constants.release) Log.d("OneComm","UpdatePhonebook - Check Connection");

            // Without a data connection the task stops before any request, and the result is only
            // logged.
            if (!AppUtil.hasDataConnection(appContext)) {
                return NO_INTERNET_CONNECTION;
            } else {
                String url = "";

                url = dm.getDoctorPhoneBookUrl();


                // A null or empty URL ends the task as a failure with no request made.
                if (url != null && !url.equals("")) {
                    HttpGet httppost = new HttpGet(url);
                    Log.d("OneComm", "Http get path: " + url);

                    // The same 15000 ms applies to connecting and to the wait between reads, so a
                    // stalled server fails the task instead of holding the background thread.
                    int timeout = 15000;
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
                    HttpConnectionParams.setSoTimeout(httpParams, timeout);

                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

                    OutputStream output = null;
                    try {
                        // Send the HTTP request
                        HttpResponse response = httpClient.execute(httppost);

                        int responseCode = response.getStatusLine().getStatusCode();

                        if (responseCode == 200) {

                            if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());

                            // Get Phonebook LastModified
                            Header[] headers = response.getHeaders("last-modified");
                            // The first last-modified header is kept; if the server sends none,
                            // the indexing throws and the catch below turns it into
                            // UPDATE_PHONEBOOK_FAILED.
                            lastModifiedDate = headers[0].getValue();

                            if (!Constants.release)
                                Log.d("OneComm","PhoneBook LastModified : " + lastModifiedDate);

                            // An unchanged date, ignoring case, means the local table is already
                            // current, so neither the file nor the database is touched.
                            if (lastModifiedDate.equalsIgnoreCase(dm.getPhonebookModifiedDate())) {
                                //No Need to do doctor phone book comparison
                                return NO_NEED_UPDATE_PHONEBOOK;
                            } else {

                                //PhoneBook have been updated
                                InputStream is = response.getEntity().getContent();

                                String phonebook_path = "";
                                // API 33 and above use the app's private files directory, older
                                // versions shared external storage; readPhonebookTextFile builds
                                // the same path, so both must change together.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    phonebook_path = appContext.getFilesDir().getAbsolutePath() + "/smartline/doctor_phone/PhoneBook.txt";
                                } else {
                                    phonebook_path = Environment.getExternalStorageDirectory() + "/smartline/doctor_phone/PhoneBook.txt";
                                }

                                //Check phonebook file exist or not. Create if not exist
                                File phonebookFile = new File(phonebook_path);
                                if (!phonebookFile.exists()) {
                                    if (!Constants.release) Log.d("OneComm", "Phonebook file not exists. Creating file.");
                                    // Missing parent folders are created first, because
                                    // createNewFile fails when the directory does not exist.
                                    File parentDir = phonebookFile.getParentFile();
                                    if (!parentDir.exists()) {
                                        if (!Constants.release) Log.d("OneComm", "Creating parent directories.");
                                        parentDir.mkdirs();
                                    }

                                    phonebookFile.createNewFile();
                                }

                                // FileOutputStream truncates on open, so the download fully
                                // replaces any earlier file, copied in 4096-byte chunks.
                                output = new FileOutputStream(phonebookFile);

                                byte[] buffer = new byte[4096]; // Adjust buffer size as needed
                                int bytesRead;
                                while ((bytesRead = is.read(buffer)) != -1) {
                                    output.write(buffer, 0, bytesRead);
                                }

                                if (!Constants.release) Log.d("OneComm", "Phonebook downloaded");

                            }

                        } else {
                            //Call Fail
                            if (!Constants.release) Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());

                            // The body of a failed response is read only for the debug log.
                            HttpEntity entity = response.getEntity();
                            String body = EntityUtils.toString(entity);
                            if (!Constants.release) {
                                Log.d("OneComm", "Body: \n" + body);
                            }

                            return UPDATE_PHONEBOOK_FAILED;
                        }
                    } catch (Exception e) {
                        Log.d("OneComm", "Call Fail");
                        e.printStackTrace();

                        return UPDATE_PHONEBOOK_FAILED;
                    } finally {
                        // Runs on every exit path; a failure to close the file returns
                        // UPDATE_PHONEBOOK_FAILED and replaces whatever result the try block had
                        // returned.
                        httpClient.getConnectionManager().shutdown();
                        if (output != null) {
                            try{
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return UPDATE_PHONEBOOK_FAILED;
                            }
                        }

                    }

                } else {
                    return UPDATE_PHONEBOOK_FAILED;
                }

            }


            // Reached only after a fresh download; the file is parsed into the table, and a
            // missing file or an empty table counts as failure.
            if(!readPhonebookTextFile()){
                return UPDATE_PHONEBOOK_FAILED;
            }

            return UPDATE_PHONEBOOK_SUCCESS;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result.equals(NO_INTERNET_CONNECTION)) {
                if (!Constants.release) Log.d("OneComm", "UpdatePhonebook Fail, No Internet Connection ");
            } else if(result.equals(NO_NEED_UPDATE_PHONEBOOK)){
                if (!Constants.release) Log.d("OneComm","UpdatePhonebook Fail, Nothing Change on PhoneBook, No need for update");
            } else if (result .equals(UPDATE_PHONEBOOK_FAILED)) {
                if (!Constants.release) Log.d("OneComm", "UpdatePhonebook - Fail");
            } else if (result .equals(UPDATE_PHONEBOOK_SUCCESS)) {
                if (!Constants.release) Log.d("OneComm", "UpdatePhonebook - Success");

                // On success the local update time and the server's last-modified value are saved
                // together; failures keep the old modified date, so the next run tries again.
                String lastUpdateDatetime = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format( new java.util.Date() );
                dm.setPhonebookLastUpdatedDate(lastUpdateDatetime);
                dm.setPhonebookModifiedDate(lastModifiedDate);
            }

        }

    }

    /**
     * Replaces the whole phonebook table with the file's contents and returns true only if at
     * least one row ends up in it. The table is cleared before reading, so a read error part-way
     * leaves a partly filled table and returns false.
     */
    public boolean readPhonebookTextFile() {

        //Check Phonebook TextFile exists or not
        String phonebook_path = "";
        if (Build.VERSION.SDK_INT >= 33) {
            phonebook_path = context.getFilesDir().getAbsolutePath() + "/smartline/doctor_phone/PhoneBook.txt";
        } else {
            phonebook_path = Environment.getExternalStorageDirectory() + "/smartline/doctor_phone/PhoneBook.txt";
        }

        if (!Constants.release) Log.d("OneComm",
                "readPhonebookTextFile()  phonebook_path: " + phonebook_path);

        File f = new File(phonebook_path);
        if (!f.exists()) {
            //phonebook file not exist
            if (!Constants.release) Log.d("OneComm", "phonebook file not exists. do nothing.");
            return false;
        }

        //Read Phonebook
        clearPhoneBook();
        try (BufferedReader in = new BufferedReader(new FileReader(f))) {
            String line;
            // Each line is handled on its own; a line that does not fit the expected layout is
            // dropped without stopping the read.
            while ((line = in.readLine()) != null) {
                readLineToDatabase(line);
            }
            in.close();
            if (isPhoneBookEmpty()) {
                if (!Constants.release) Log.d("OneComm", "No phonebook record in database.");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Delete Phone book in database
    private void clearPhoneBook() {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        db.execSQL("delete from phonebook");
        db.close();
    }

    //Insert Phone Book data to database
    private void insertPhoneBook(String name, String number) {
        // Opens and closes the database for each row, so a file of n valid lines costs n open and
        // close cycles.
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("number", number);
            db.insert("phonebook", null, values);
        } finally{
            db.close();
        }
    }
    //Check if phone book table empty or not
    private boolean isPhoneBookEmpty() {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // COUNT(*) returns exactly one row, so column 0 after moveToFirst is the row count.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM phonebook", null);
        int count = 0;
        try{
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                if (count > 0) {
                    return false;
                }
            }

        }finally{
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return true;
    }

    //Process Phone Book line into database
    private void readLineToDatabase(String line) {
        // Needs at least six tab-separated fields: field 2 is the number, fields 4 and 5 form the
        // name. E.g. x, x, 12*3, x, First, Last inserts name "First Last" with number 12*3; a line
        // with 12-3 or only five fields is skipped. An empty number field still matches the
        // pattern and is inserted.
        String[] data = line.split("\t");
        if (data.length >= 6) {
            // Check for phone number is extension format or not
            Pattern r = Pattern.compile(EXTENSION_NO_REGEX);
            Matcher m = r.matcher(data[2]);
            if (!m.matches()) {
                // Not ext no. [^0-9*], not match regex
                return;
            } else {
                if (!Constants.release) Log.d("OneComm", "Name: " + data[4] + ", No: " + data[2]);
                insertPhoneBook(data[4] + " " + data[5], data[2]);
            }
        }
    }

    /**
     * Acts only on API 26 and up, and only once until unregistered. The instance is kept in a
     * static field so unregWiFiConnectionCallback can hand the same object back to
     * ConnectivityManager.
     */
    public static void regWiFiConnectionCallback(Context context){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !regwificallback){
            regwificallback = true;
            if (!Constants.release) Log.d("OneComm", "register WiFiConnectionCallback");
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                mWiFiConnectionCallback = new WiFiConnectionCallback(context);
                cm.registerNetworkCallback(new NetworkRequest.Builder().build(), mWiFiConnectionCallback);
            }
        }
    }

    /**
     * Clears the flag and releases the stored instance; below API 26 this does nothing, matching
     * registration, which also does nothing there.
     */
    public static void unregWiFiConnectionCallback(Context context){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && regwificallback){
            regwificallback = false;
            if (!Constants.release) Log.d("OneComm", "unregister WiFiConnectionCallback");
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null && mWiFiConnectionCallback != null) {
                cm.unregisterNetworkCallback(mWiFiConnectionCallback);
                mWiFiConnectionCallback = null;
            }
        }
    }

    /**
     * Resolves a host name by DNS; a lookup that throws, such as with no network or an unknown
     * host, gives false, and a successful one gives true. It blocks while resolving, so it belongs
     * off the main thread.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }



}
