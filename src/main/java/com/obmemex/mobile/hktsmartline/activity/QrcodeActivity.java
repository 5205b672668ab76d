/*
 * Scans a QR code with the camera and sends its text as a flexibleseatingguest login to the XSI
 * actions path, then reports the outcome in a dialog whose OK button closes the screen. The
 * scanner's result handler starts a QrcodeLoginAsyncTask, which checks connectivity and calls
 * APIQrcodeLogin off the main thread. The task maps the HTTP status to one of three dialog ids,
 * and qrcodeLoginStatusCode carries the code text over to onCreateDialog. The camera runs only
 * between onResume and onPause. The static logout and status helpers use the same path and stored
 * credentials and need only a Context.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import retrofit2.Retrofit;

public class QrcodeActivity extends Activity {

    /**
     * These three ids serve both as AsyncTask results and as showDialog ids, so each must stay
     * distinct and each needs a case in onCreateDialog.
     */
    protected final int NO_INTERNET_CONNECTION = 2002;
    private final int ONECOMM_QRCODE_LOGIN_SUCESS = 5001;
    private final int ONECOMM_QRCODE_LOGIN_FAIL = 5002;
    public static final String BASE_URL = "https://xsp.telco.example";
    public static Retrofit retrofit = null;

    private static final int REQUEST_CAMERA = 1;

    private ZXingScannerView scannerView;

    private ProgressDialog pd;

    private boolean mFlash;

    /**
     * Text shown in parentheses in the failure dialog: the numeric HTTP status, or T when the
     * server answered 1107. It is written on the background thread and read on the main thread in
     * onCreateDialog, after onPostExecute runs.
     */
    String qrcodeLoginStatusCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);

        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);
        scannerView.setResultHandler(mResultHandler);

        //Check permission
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission()){
                Toast.makeText(getApplicationContext(), "Permission already granted!", Toast.LENGTH_LONG).show();
            }
            else {
                requestPermission();
            }
        }

    }

    private boolean checkPermission(){
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume before the camera starts. onPause stops the
        // camera, so it is not held while the screen is in the background.
        scannerView.setResultHandler(mResultHandler);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA:
                // An empty grantResults means the request was interrupted, and nothing is shown
                // then.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted){
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= 23) {
                            // When the system says a rationale should be shown, a dialog offers to
                            // ask again. Its OK requests the permission again with the same
                            // request code, so the answer comes back to this method.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QrcodeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Each decoded code starts a new login task, with the scanned text as the qrid.
     */
    private ZXingScannerView.ResultHandler mResultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {

            // Log in with the scanned QR code id
            String qrid = rawResult.getText();
            new QrcodeLoginAsyncTask().execute(qrid);

        }
    };

    private class QrcodeLoginAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Flag kept per task and read in onPostExecute. It takes priority over the returned code
         * when the dialog is chosen.
         */
        boolean QrcodeLoginFail = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String qrid = params[0];

            if(!Constants.release){
                Log.d("OneComm","QrcodeLoginAsyncTask - Check Connection");
            }
            // When hasDataConnection returns false, the task returns NO_INTERNET_CONNECTION
            // without touching the network.
            boolean noConnection = AppUtil.hasDataConnection(QrcodeActivity.this);

            if (!noConnection) {
                return NO_INTERNET_CONNECTION;
            } else {
                int i = APIQrcodeLogin(qrid, QrcodeActivity.this);

                // The status is compared as text. 1107 gives the fail dialog with T as the shown
                // code, and 200 gives success. Any other value, e.g. 403, gives the fail dialog
                // showing (403).
                qrcodeLoginStatusCode = String.valueOf(i);

                if(qrcodeLoginStatusCode.equals("1107")){
                    QrcodeLoginFail = true;
                    qrcodeLoginStatusCode = "T";
                    return ONECOMM_QRCODE_LOGIN_FAIL;
                } else if (qrcodeLoginStatusCode.equals("200")){
                    return ONECOMM_QRCODE_LOGIN_SUCESS;
                } else {
                    QrcodeLoginFail = true;
                    return ONECOMM_QRCODE_LOGIN_FAIL;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDialog();

            // result is an Integer, so equals compares it by value with the autoboxed id.
            if(result.equals(NO_INTERNET_CONNECTION)){
                // showDialog builds each dialog through onCreateDialog once per id and reuses it
                // on later calls with that id.
                showDialog(NO_INTERNET_CONNECTION);
            } else {
                if(QrcodeLoginFail){
                    showDialog(ONECOMM_QRCODE_LOGIN_FAIL);
                } else if(result.equals(ONECOMM_QRCODE_LOGIN_SUCESS)){
                    showDialog(ONECOMM_QRCODE_LOGIN_SUCESS);
                }
            }
        }
    }

    /**
     * Sends a PUT to BASE_URL plus the user's flexibleseatingguest path, with an XML body built
     * from qrid and the stored XSP authorization. It returns the HTTP status unchanged whether or
     * not it is 200, leaving the meaning of each code to the caller.
     */
    public static int APIQrcodeLogin(String qrid, Context context) {

        DataManipulate dataManapulate = new DataManipulate(context);
        String xsiUserName = dataManapulate.getXSIUserName();


        String xsp_uri = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/flexibleseatingguest";
        String authorization = dataManapulate.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("OneComm", "APIQrcodeLogin - qrid: " + qrid);
        }

        String xmlText = HttpXSPUtil.setupHttpQrcodeloginXML(qrid);
        HttpXSPUtil xsp = new HttpXSPUtil(BASE_URL, xsp_uri, authorization,xmlText);
        Log.d("OneComm", "APIQrcodeLogin url = " + BASE_URL + xsp_uri);
        int statusCode = xsp.newRunPut(context);
        if (statusCode == 200) {
            if (!Constants.release) {
                Log.d("OneComm", "APIQrcodeLogin - OK");
            }
            return statusCode;
        }
        else {
            if (!Constants.release) {
                Log.d("OneComm", "APIQrcodeLogin - Fail" + statusCode);
            }
            return statusCode;
        }

    }

    /**
     * Uses the same path and credentials as login but with the logout XML body, and returns true
     * only for status 200.
     */
    public static boolean APIQrcodeLogout( Context c) {

        DataManipulate dataManapulate = new DataManipulate(c);
        String xsiUserName = dataManapulate.getXSIUserName();

        String xsp_uri = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/flexibleseatingguest";
        String authorization = dataManapulate.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("OneComm", "--APIQrcodeLogout--");
        }

        String xmlText = HttpXSPUtil.setupHttpQrcodelogoutXML();
        HttpXSPUtil xsp = new HttpXSPUtil(BASE_URL, xsp_uri, authorization,xmlText);
        Log.d("OneComm", "APIQrcodeLogout url = " + BASE_URL + xsp_uri);
        int statusCode = xsp.newRunPut(c);
        if (statusCode == 200) {
            if (!Constants.release) {
                Log.d("OneComm", "APIQrcodeLogout - OK");
            }
            return true;
        }
        else {
            if (!Constants.release) {
                Log.d("OneComm", "APIQrcodeLogout - Fail with"+statusCode);
            }
            return false;
        }
    }

    /**
     * GETs the same path and fills xmlResults by SAX parsing. It returns false only when no
     * response stream arrives, after setting the connect-failed flag. A parse error is printed and
     * the method still returns true, so the return value reports only whether a response arrived.
     */
    public static boolean HttpGetQrcodeStatus(XMLContentHandler xmlResults, Context c){

        DataManipulate dataManapulate = new DataManipulate(c);
        String xsiUserName = dataManapulate.getXSIUserName();

        String xsp_uri = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/flexibleseatingguest";
        String authorization = dataManapulate.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("OneComm", "--APIGetQrcodeStatus--");
        }

        String xmlText = HttpXSPUtil.setupHttpQrcodelogoutXML();
        HttpXSPUtil xsp = new HttpXSPUtil(BASE_URL, xsp_uri, authorization,xmlText);
        Log.d("OneComm", "APIGetQrcodeStatus url = " + BASE_URL + xsp_uri);

        InputStream inputStream = xsp.runGet(c);
        if (inputStream == null) {
            if (!Constants.release) {
                Log.d("OneComm", "APIGetQrcodeStatus inputStream is null");
            }
            xmlResults.getCommonXmlResult().setConnectServerFailedFlag(true);
            return false;
        }

        xmlResults.getCommonXmlResult().setConnectServerFailedFlag(false);
        // Parse the XML response.
        XMLReader xr;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            // Do not resolve external entities; ignored where the parser lacks these features
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception featureException) {
                featureException.printStackTrace();
            }
            // The caller's handler receives the SAX callbacks, so the parsed results land in the
            // object passed in rather than in a return value.
            XMLContentHandler handler = xmlResults;
            xr.setContentHandler(handler);
            xr.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream))));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released whether parsing succeeds or
            // throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    protected void showProgressDialog() {
        // A new dialog is made only when none is showing, so a second call while one is visible
        // does nothing.
        if (pd == null
                || (pd != null && !pd.isShowing())) {
            pd = new ProgressDialog(QrcodeActivity.this,
                    R.style.SmartlineProgressDialogStyle);
            pd.setMessage(getString(R.string.qrcode_loading));
            pd.setCancelable(false);
            pd.show();
        }
    }

    protected void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            // Clearing pd lets the next showProgressDialog build a fresh dialog.
            pd = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String message = null;

        switch (id){
            case NO_INTERNET_CONNECTION:
                message = getString(
                        R.string.onecomm_presence_mgnt_menu_no_connection);
                break;
            case ONECOMM_QRCODE_LOGIN_FAIL:
                // The failure message ends with the status code text in parentheses, as set by the
                // login task.
                message = getString(R.string.onecomm_qrcode_login_fail) + "(" + qrcodeLoginStatusCode + ")";
                break;
            case ONECOMM_QRCODE_LOGIN_SUCESS:
                message = getString(R.string.onecomm_qrcode_login_success);
                break;
        }

        return new AlertDialog.Builder(QrcodeActivity.this,
                R.style.SmartlineAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One builder serves every id, so whatever the outcome, OK closes the
                            // activity.
                            QrcodeActivity.this.finish();
                        }
                    }).create();
    }

    /**
     * Shows the progress dialog, passes the id to PlatformAPI.qrcodeLogin, and dismisses the
     * dialog as soon as that call returns.
     */
    public void newQrcodeLogin(String qrid){
        showProgressDialog();
        PlatformAPI.qrcodeLogin(QrcodeActivity.this, qrid);
        dismissProgressDialog();
    }
}
