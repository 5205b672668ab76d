/*
 * Screen for checking whether a fax number is on the user's eFax blacklist, and for removing it.
 * Each button click checks the typed number, then starts an AsyncTask that sends an HTTP GET
 * (search) or DELETE (remove) to Constants.URL_EFAX_BLACKLIST plus "/" plus the number. The login
 * ID and password from DataManipulate go in request headers. HTTPS runs through
 * MySSLSocketFactory, which checks the server chain with the platform's default trust manager. The
 * task turns the HTTP status into one of the int codes. The same codes serve as dialog ids, so
 * onPostExecute passes the result straight to showDialog and onCreateDialog builds the matching
 * message.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class EfaxBlacklistActivity extends CustomActivity{

	/**
	 * Bound in onCreate; both click listeners read the number from phone_number_editText.
	 */
	Button efax_blacklist_search_btn, efax_blacklist_delete_btn;
	EditText phone_number_editText;
	/**
	 * Supplies the login ID and password that both background tasks put in their request headers.
	 */
	DataManipulate dm = null;
	/**
	 * These ints are both AsyncTask results and showDialog ids, so each value must stay unique and
	 * must match a case in onCreateDialog.
	 */
	private final int SEARCHBLACKLIST_OK = 1001;
	private final int SEARCHBLACKLIST_NOT_IN_LIST = 1005;
	private final int SEARCHBLACKLIST_FAIL = 1002;
	private final int DELETEBLACKLIST_OK = 1003;
	private final int DELETEBLACKLIST_NOT_IN_LIST = 1006;
	private final int DELETEBLACKLIST_FAIL = 1004;
	private final int INPUT_INVALID = 1007;
	/**
	 * Each field holds the progress dialog of the running task of that kind; onPostExecute
	 * dismisses it and sets the field back to null.
	 */
	private ProgressDialog mSearchDialog;
	private ProgressDialog mDeleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.efax_blacklist);
		
		// Created before any click can start a task, because doInBackground reads credentials from
		// dm.
		dm = new DataManipulate(this);
		
		phone_number_editText = (EditText) findViewById(R.id.phone_number_editText);
		efax_blacklist_search_btn = (Button) findViewById(R.id.efax_blacklist_search_btn);
		efax_blacklist_delete_btn = (Button) findViewById(R.id.efax_blacklist_delete_btn);
		
		efax_blacklist_search_btn.setOnClickListener(searchOnClickListener);
		efax_blacklist_delete_btn.setOnClickListener(deleteOnClickListener);
	}
	
	private View.OnClickListener searchOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// String.matches must match the whole text: an optional leading '+' and then at least
			// one digit. For example "+85212345678" passes, while "852-1234", "+" and "" fail.
			String dest_number = phone_number_editText.getText().toString();
			// verify the input number format
			if(dest_number.matches("[+]{0,1}[0-9]{1,}")){
				// call search blacklist API
				new EfaxSearchBlackListAsyncTask().execute(dest_number);
			}else{
				// Invalid input sends no request and only shows the input-invalid message.
				showDialog(INPUT_INVALID);
			}
		}
		
	};
	
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Same whole-string check as the search button.
			String dest_number = phone_number_editText.getText().toString();
			// verify the input number format
			if(dest_number.matches("[+]{0,1}[0-9]{1,}")){
				// call delete blacklist API
				new EfaxDeleteBlackListAsyncTask().execute(dest_number);
			}else{
				showDialog(INPUT_INVALID);
			}
		}
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// A null button listener means OK only closes the dialog.
		case SEARCHBLACKLIST_OK:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_search_black_list_success)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case SEARCHBLACKLIST_NOT_IN_LIST:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_search_black_list_not_in_list)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case SEARCHBLACKLIST_FAIL:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_search_black_list_failed)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case DELETEBLACKLIST_OK:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_delete_black_list_success)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case DELETEBLACKLIST_NOT_IN_LIST:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_delete_black_list_not_in_list)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case DELETEBLACKLIST_FAIL:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_delete_black_list_failed)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case INPUT_INVALID:
			dialog = new AlertDialog.Builder(EfaxBlacklistActivity.this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.efax_blacklist_input_invalid)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Builds an HttpClient that uses plain sockets for http on port 80 and MySSLSocketFactory for
	 * https on port 443, with HTTP/1.1 and UTF-8 set on the given params. The pooled connection
	 * manager belongs to the caller, who must shut it down.
	 */
	public HttpClient getByPassCertificateHttpClient(HttpParams params) {
		HttpClient ret = null;
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) gives an empty keystore, which the SSLSocketFactory superclass
			// constructor needs. Certificates are checked by the trust manager built in
			// MySSLSocketFactory, not by this store.
			trusted.load(null, null);
			SSLSocketFactory sf = new MySSLSocketFactory(trusted);
			// createSocket below calls this verifier after wrapping each socket.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If any step above throws, the fallback is a default client built without newParams
			// or the custom socket factory.
			ret = new DefaultHttpClient();
		}
		return ret;
	}
	
	// Socket factory whose trust manager checks the auth type and validates the server certificate chain with the platform's default trust manager
	public class MySSLSocketFactory extends SSLSocketFactory{

		/**
		 * Created when the object is built and initialised at the end of the constructor. Both
		 * createSocket overrides take their sockets from this context, not from the superclass.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");
		
		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			
			// Looked up before the anonymous trust manager is built, because that manager hands
			// each check to it.
			final X509TrustManager defaultTrustManager = findDefaultTrustManager();
			
			TrustManager tm = new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					// Client checks go straight to the default trust manager.
					defaultTrustManager.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					
					// An empty chain or empty authType throws IllegalArgumentException, not
					// CertificateException.
					if( chain == null || chain.length == 0)
						throw new IllegalArgumentException("Certificate is null or empty");
					
					if( authType == null || authType.length() == 0)
						throw new IllegalArgumentException("AuthType is null or empty");
					
					if( !Constants.release ) Log.d("OneComm", "AuthType: " + authType);
					
					// Only these four key-exchange types reach the default chain check. Any other,
					// such as "DHE_RSA", is rejected with CertificateException before the chain is
					// checked.
					if( authType.equalsIgnoreCase("ECDHE_RSA") || 
						authType.equalsIgnoreCase("ECDHE_ECDSA") || 
						authType.equalsIgnoreCase("RSA") || 
						authType.equalsIgnoreCase("ECDSA") ){
						defaultTrustManager.checkServerTrusted(chain, authType);
					}
					else
						throw new CertificateException("Cert is not trusted, authType not correct: " + authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}	
			};
			
			// Null key managers mean no client certificate is offered; null SecureRandom selects
			// the default source.
			sslContext.init(null, new TrustManager[] {tm}, null);
		}

		/**
		 * Initialising with a null KeyStore makes the factory use the platform's system CA store.
		 * The first X509TrustManager found is returned, and if there is none, KeyStoreException
		 * stops construction.
		 */
		private X509TrustManager findDefaultTrustManager()
				throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager manager : tmf.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
			throw new KeyStoreException("No X509TrustManager available");
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an already-connected socket. The hostname check runs before the
			// socket is returned, so a name mismatch surfaces as an IOException from verify.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the same TLS context.
			return sslContext.getSocketFactory().createSocket();
		}
		
	}
	
	/**
	 * Sends a GET for the number and maps the result: 200 is in the list, 204 is not in the list,
	 * and any other status or any exception is a failure.
	 */
	private class EfaxSearchBlackListAsyncTask extends AsyncTask<Object, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new progress dialog is made only when none is showing. When tasks overlap, the
			// first to finish dismisses the shared dialog and clears the field.
			if( mSearchDialog == null || !mSearchDialog.isShowing() ){
				mSearchDialog = new ProgressDialog(EfaxBlacklistActivity.this, R.style.SmartlineProgressDialogStyle);
				mSearchDialog.setMessage(getString(R.string.common_processing_msg));
				mSearchDialog.setCancelable(false);
				mSearchDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be a String; the click listener passes the number after the regex
			// check.
			String dest_number = (String) params[0];
			String request_URL = Constants.URL_EFAX_BLACKLIST + "/" + dest_number;
			// Example: login "abc" and password "p:1" give "userLoginId:abc;password:p:1;". After
			// split(";") the trailing empty piece is dropped, leaving two headers.
			String header = "userLoginId:"+dm.getLoginID()+";password:"+dm.getPwd()+";";
			if(!Constants.release) Log.d("OneComm", "header: userLoginId:" + dm.getLoginID() + ";password:***;");
			if(!Constants.release) Log.d("OneComm", "Searching number in EFax blacklist. Number: " + dest_number);
			
			HttpParams newParams = HttpEfaxAPIUtil.setupHttpParams();
			// Each run builds its own client and shuts it down in finally, so no connections are
			// shared between tasks.
			HttpClient thisClient = getByPassCertificateHttpClient(newParams);
			try{
				HttpGet httpGet = new HttpGet(request_URL);
				// header string is a list of "name:value" pairs separated by ';'
				String[] preHeaderAry = header.split(";");
				for(int i = 0; i < preHeaderAry.length; i++){
					// Only the first colon splits, so a password may contain colons.
					String[] postHeaderAry = preHeaderAry[i].split(":", 2);
					String header_name = postHeaderAry[0];
					String header_value = postHeaderAry[1];
					// The password value is masked with "***" in debug logs.
					if(!Constants.release) Log.d("OneComm", header_name + ":" + (header_name.equals("password") ? "***" : header_value));
					httpGet.addHeader(header_name,header_value);
				}
				HttpResponse response = thisClient.execute(httpGet);
				
				// Only 200 and 204 count as answers; every other status, for example 401 or 500,
				// maps to SEARCHBLACKLIST_FAIL.
				if(response.getStatusLine().getStatusCode() == 200){
					if(!Constants.release) Log.d("OneComm","Call OK, with 200 responseCode, "
							+ response.getStatusLine().getReasonPhrase());
					return SEARCHBLACKLIST_OK;
				}else if(response.getStatusLine().getStatusCode() == 204){
					if(!Constants.release) Log.d("OneComm","Call OK, with 204 responseCode, "
							+ response.getStatusLine().getReasonPhrase());
					return SEARCHBLACKLIST_NOT_IN_LIST;
				}else{
					if(!Constants.release) Log.d("OneComm","Call Fail, with "
					+ response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
					return SEARCHBLACKLIST_FAIL;
				}
			}catch(Exception e){
				// Network, TLS or hostname errors all land here and become a failure result.
				if(!Constants.release) Log.d("OneComm","Call Fail, with exception: " + e.getMessage());
				return SEARCHBLACKLIST_FAIL;
			}finally{
				// Runs after either return path and after exceptions, releasing the pooled
				// connections.
				thisClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Integer status_code) {
			super.onPostExecute(status_code);
			
			// The dialog is closed before the result message is shown, so the two never stack.
			if(mSearchDialog != null && mSearchDialog.isShowing()){
				mSearchDialog.dismiss();
				mSearchDialog = null;
			}
			
			
			// doInBackground returns only these three codes, so status_code is never null and
			// exactly one branch shows a dialog.
			if(status_code.equals(SEARCHBLACKLIST_OK)){
				showDialog(SEARCHBLACKLIST_OK);
			}else if(status_code.equals(SEARCHBLACKLIST_NOT_IN_LIST)){
				showDialog(SEARCHBLACKLIST_NOT_IN_LIST);
			}else if(status_code.equals(SEARCHBLACKLIST_FAIL)){
				showDialog(SEARCHBLACKLIST_FAIL);
			}
		}
		
	}
	
	/**
	 * Works like the search task but sends DELETE. 200 means the number was removed, 204 means it
	 * was not in the list, and anything else is a failure.
	 */
	private class EfaxDeleteBlackListAsyncTask extends AsyncTask<Object, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same guard as in the search task: an already showing delete dialog is kept, not
			// duplicated.
			if( mDeleteDialog == null || ( mDeleteDialog != null && !mDeleteDialog.isShowing() ) ){
				mDeleteDialog = new ProgressDialog(EfaxBlacklistActivity.this, R.style.SmartlineProgressDialogStyle);
				mDeleteDialog.setMessage(getString(R.string.common_processing_msg));
				mDeleteDialog.setCancelable(false);
				mDeleteDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			String dest_number = (String) params[0];
			// Search and delete use the same resource URL; only the HTTP method differs.
			String request_URL = Constants.URL_EFAX_BLACKLIST + "/" + dest_number;
			String header = "userLoginId:"+dm.getLoginID()+";password:"+dm.getPwd()+";";
			if(!Constants.release) Log.d("OneComm", "header: userLoginId:" + dm.getLoginID() + ";password:***;");
			if(!Constants.release) Log.d("OneComm", "Deleting number in EFax blacklist. Number: " + dest_number);
			
			HttpParams newParams = HttpEfaxAPIUtil.setupHttpParams();
			HttpClient thisClient = getByPassCertificateHttpClient(newParams);
			try{
				HttpDelete httpDelete = new HttpDelete(request_URL);
				
				// header string is a list of "name:value" pairs separated by ';'
				String[] preHeaderAry = header.split(";");
				for(int i = 0; i < preHeaderAry.length; i++){
					// A limit of 2 splits only at the first colon, so a value containing colons
					// stays whole.
					String[] postHeaderAry = preHeaderAry[i].split(":", 2);
					String header_name = postHeaderAry[0];
					String header_value = postHeaderAry[1];
					if(!Constants.release) Log.d("OneComm", header_name + ":" + (header_name.equals("password") ? "***" : header_value));
					httpDelete.addHeader(header_name,header_value);
				}
				
				HttpResponse response = thisClient.execute(httpDelete);
				
				// The status mapping matches the search task, but returns the DELETEBLACKLIST
				// codes.
				if(response.getStatusLine().getStatusCode() == 200){
					if(!Constants.release) Log.d("OneComm","Call OK, with 200 responseCode, "
							+ response.getStatusLine().getReasonPhrase());
					return DELETEBLACKLIST_OK;
				}else if(response.getStatusLine().getStatusCode() == 204){
					if(!Constants.release) Log.d("OneComm","Call OK, with 204 responseCode, "
							+ response.getStatusLine().getReasonPhrase());
					return DELETEBLACKLIST_NOT_IN_LIST;
				}else{
					if(!Constants.release) Log.d("OneComm","Call Fail, with "
					+ response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
					return DELETEBLACKLIST_FAIL;
				}
			}catch(Exception e){
				if(!Constants.release) Log.d("OneComm","Call Fail, with exception: " + e.getMessage());
				return DELETEBLACKLIST_FAIL;
			}finally{
				// Shuts down this run's connection manager whether the call succeeded, failed or
				// threw.
				thisClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Integer status_code) {
			super.onPostExecute(status_code);
			
			if(mDeleteDialog != null && mDeleteDialog.isShowing()){
				mDeleteDialog.dismiss();
				mDeleteDialog = null;
			}
			
			// Each of the three possible codes picks its own message dialog.
			if(status_code.equals(DELETEBLACKLIST_OK)){
				showDialog(DELETEBLACKLIST_OK);
			}else if(status_code.equals(DELETEBLACKLIST_NOT_IN_LIST)){
				showDialog(DELETEBLACKLIST_NOT_IN_LIST);
			}else if(status_code.equals(DELETEBLACKLIST_FAIL)){
				showDialog(DELETEBLACKLIST_FAIL);
			}
		}

	}

}
