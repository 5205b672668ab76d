/*
 * Android screen that places up to four separate calls and then merges, holds, resumes or ends
 * them as a conference through PlatformAPI. onClick maps each button to a participant slot or a
 * conference action and starts one AsyncTask per press. Each task shows its own progress dialog in
 * onPreExecute and sends the request with credentials from DataManipulate in doInBackground. In
 * onPostExecute it closes that dialog and shows a success or failure alert through showDialog and
 * onCreateDialog. The state the tasks share is parti_callid, whose four slots are filled by
 * successful dials and read by every per-call and conference request. A participant must therefore
 * be dialed before its hold, talk, drop or conference buttons send a real call id.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for every button found in onCreate. The inner AsyncTask
 * classes are non-static, so they read dataStorage and parti_callid and call this activity's
 * dialog helpers directly.
 */
public class ConferenceActivity extends CustomActivity implements View.OnClickListener {
	
	/**
	 * Each operation type has its own progress dialog reference, so a dialing spinner and a
	 * holding spinner are tracked independently. Its show helper sets the reference, its dismiss
	 * helper sets it back to null, and onDestroy closes all of them through dismissAllDialog.
	 */
	private ProgressDialog mDialingDialog;
	private ProgressDialog mHoldingDialog;
	private ProgressDialog mTalkingDialog;
	private ProgressDialog mDropingDialog;
	private ProgressDialog mStartingConfDialog;
	private ProgressDialog mHoldingConfDialog;
	private ProgressDialog mTalkingConfDialog;
	private ProgressDialog mDropingConfDialog;
	private ProgressDialog mDropingConfPartDialog;
	private ProgressDialog mAddingConfPartDialog;
	
	/**
	 * Ids passed to showDialog, in a success/fail pair per operation. onCreateDialog picks the
	 * alert message by this id alone, so the values must stay distinct.
	 */
	private final int DIAL_SUCCESSFUL = 0;
	private final int DIAL_FAIL = 1;
	private final int HOLD_SUCCESSFUL = 2;
	private final int HOLD_FAIL = 3;
	private final int TALK_SUCCESSFUL = 4;
	private final int TALK_FAIL = 5;
	private final int DROP_SUCCESSFUL = 6;
	private final int DROP_FAIL = 7;
	private final int CONF_START_SUCCESSFUL = 8;
	private final int CONF_START_FAIL = 9;
	private final int CONF_HOLD_SUCCESSFUL = 10;
	private final int CONF_HOLD_FAIL = 11;
	private final int CONF_TALK_SUCCESSFUL = 12;
	private final int CONF_TALK_FAIL = 13;
	private final int CONF_DROP_SUCCESSFUL = 14;
	private final int CONF_DROP_FAIL = 15;
	private final int CONF_DROP_PART_SUCCESSFUL = 16;
	private final int CONF_DROP_PART_FAIL = 17;
	private final int CONF_ADD_PART_SUCCESSFUL = 18;
	private final int CONF_ADD_PART_FAIL = 19;
	
	//parti widgets (4 participants)
	EditText parti1_num = null;
	/**
	 * Participant n's widgets always work on parti_callid index n-1. For example, parti2_hold
	 * reads slot 1 and parti2_call stores into slot 1.
	 */
	Button parti1_call = null;
	Button parti1_hold = null;
	Button parti1_talk = null;
	Button parti1_drop = null;
	
	EditText parti2_num = null;
	Button parti2_call = null;
	Button parti2_hold = null;
	Button parti2_talk = null;
	Button parti2_drop = null;
	
	EditText parti3_num = null;
	Button parti3_call = null;
	Button parti3_hold = null;
	Button parti3_talk = null;
	Button parti3_drop = null;
	
	EditText parti4_num = null;
	Button parti4_call = null;
	Button parti4_hold = null;
	Button parti4_talk = null;
	Button parti4_drop = null;
	
	/**
	 * Conference-wide buttons. Start joins every non-empty slot. Add and drop participant always
	 * send slot 0. Hold, talk and drop conference send no call id at all.
	 */
	Button start_conf = null;
	Button hold_conf = null;
	Button talk_conf = null;
	Button drop_conf = null;
	Button drop_conf_part = null;
	Button add_conf_part = null;
	
	/**
	 * Call ids for participants 1 to 4 at indexes 0 to 3, where "" means the slot has no
	 * successful dial yet. A successful dial overwrites its slot. A successful drop leaves the
	 * slot unchanged, so it keeps the old id until the next successful dial.
	 */
	private ArrayList<String> parti_callid = null;
	
	/**
	 * Source of the PID, UID, password, Bw credentials and device pin passed to every PlatformAPI
	 * call. It is created in onCreate, so no task can run before onCreate finishes.
	 */
	private DataManipulate dataStorage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below. findViewById returns null for a
		// missing id, and the setOnClickListener call after it would then throw.
		setContentView(R.layout.conference_main);
		
		parti1_num = (EditText)findViewById(R.id.parti1_num);
		parti1_call = (Button)findViewById(R.id.parti1_call);
		parti1_call.setOnClickListener(this);
		parti1_hold = (Button)findViewById(R.id.parti1_hold);
		parti1_hold.setOnClickListener(this);
		parti1_talk = (Button)findViewById(R.id.parti1_talk);
		parti1_talk.setOnClickListener(this);
		parti1_drop = (Button)findViewById(R.id.parti1_drop);
		parti1_drop.setOnClickListener(this);
		
		parti2_num = (EditText)findViewById(R.id.parti2_num);
		parti2_call = (Button)findViewById(R.id.parti2_call);
		parti2_call.setOnClickListener(this);
		parti2_hold = (Button)findViewById(R.id.parti2_hold);
		parti2_hold.setOnClickListener(this);
		parti2_talk = (Button)findViewById(R.id.parti2_talk);
		parti2_talk.setOnClickListener(this);
		parti2_drop = (Button)findViewById(R.id.parti2_drop);
		parti2_drop.setOnClickListener(this);
		
		parti3_num = (EditText)findViewById(R.id.parti3_num);;
		parti3_call = (Button)findViewById(R.id.parti3_call);
		parti3_call.setOnClickListener(this);
		parti3_hold = (Button)findViewById(R.id.parti3_hold);
		parti3_hold.setOnClickListener(this);
		parti3_talk = (Button)findViewById(R.id.parti3_talk);
		parti3_talk.setOnClickListener(this);
		parti3_drop = (Button)findViewById(R.id.parti3_drop);
		parti3_drop.setOnClickListener(this);
		
		parti4_num = (EditText)findViewById(R.id.parti4_num);
		parti4_call = (Button)findViewById(R.id.parti4_call);
		parti4_call.setOnClickListener(this);
		parti4_hold = (Button)findViewById(R.id.parti4_hold);
		parti4_hold.setOnClickListener(this);
		parti4_talk = (Button)findViewById(R.id.parti4_talk);
		parti4_talk.setOnClickListener(this);
		parti4_drop = (Button)findViewById(R.id.parti4_drop);
		parti4_drop.setOnClickListener(this);
		
		start_conf = (Button)findViewById(R.id.btn_start_conf);
		start_conf.setOnClickListener(this);
		hold_conf = (Button)findViewById(R.id.btn_hold_conf);
		hold_conf.setOnClickListener(this);
		talk_conf = (Button)findViewById(R.id.btn_talk_conf);
		talk_conf.setOnClickListener(this);
		drop_conf = (Button)findViewById(R.id.btn_drop_conf);
		drop_conf.setOnClickListener(this);
		add_conf_part = (Button)findViewById(R.id.btn_add_conf_part);
		add_conf_part.setOnClickListener(this);
		drop_conf_part = (Button)findViewById(R.id.btn_drop_conf_part);
		drop_conf_part.setOnClickListener(this);
		
		// The activity is passed as the Context for the stored credentials.
		dataStorage = new DataManipulate(this);
		//init parti_callid
		parti_callid = new ArrayList<String>();
		// Pre-filling four empty strings gives the list size 4, so set(index - 1, ...) in
		// dialAsyncTask and get(0..3) in onClick are in range. ArrayList.set on an empty list
		// would throw IndexOutOfBoundsException.
		for(int i = 0; i<4; i++){
			parti_callid.add("");
		}
	}
	
	@Override
	public void onClick(View v) {
		// All participant cases follow one pattern and differ only in the slot index and the
		// number field they use.
		switch(v.getId()){
		case R.id.parti1_call:{
			if(!Constants.release)
				Log.d("OneComm","Parti 1 call clicked");
			// The number is sent exactly as typed, without trimming or checks, so an empty field
			// still produces a callDial request.
			String to1 = parti1_num.getText().toString();
			if(!Constants.release)
				Log.d("OneComm","Parti 1 calling " + to1);
			// The AsyncTask takes Object varargs, so the number and the 1-based participant number
			// travel in one array. The int is autoboxed to Integer and cast back in
			// doInBackground.
			new dialAsyncTask().execute(new Object[]{to1, 1});
			break;
		}
		case R.id.parti1_hold:{
			if(!Constants.release) Log.d("OneComm","Parti 1 hold clicked");
			// Reads participant 1's stored call id. If participant 1 has no successful dial, this
			// is "" and the empty id is what the hold request carries.
			String callid = parti_callid.get(0);
			if(!Constants.release) Log.d("OneComm","Parti 1 holding " + callid);
			new holdAsyncTask().execute(callid);
			break;
		}
		case R.id.parti1_talk:{
			if(!Constants.release) Log.d("OneComm","Parti 1 talk clicked");
			String callid = parti_callid.get(0);
			if(!Constants.release) Log.d("OneComm","Parti 1 talking " + callid);
			new talkAsyncTask().execute(callid);
			break;
		}
		case R.id.parti1_drop:{
			if(!Constants.release) Log.d("OneComm","Parti 1 drop clicked");
			// Dropping sends the stored id but leaves slot 0 untouched whatever the outcome.
			String callid = parti_callid.get(0);
			if(!Constants.release) Log.d("OneComm","Parti 1 droping " + callid);
			new dropAsyncTask().execute(callid);
			break;
		}
		case R.id.parti2_call:{
			if(!Constants.release)
				Log.d("OneComm","Parti 2 call clicked");
			String to1 = parti2_num.getText().toString();
			if(!Constants.release)
				Log.d("OneComm","Parti 2 calling " + to1);
			// The participant number is 2, which dialAsyncTask turns into slot 1.
			new dialAsyncTask().execute(new Object[]{to1, 2});
			break;
		}
		case R.id.parti2_hold:{
			if(!Constants.release) Log.d("OneComm","Parti 2 hold clicked");
			String callid = parti_callid.get(1);
			if(!Constants.release) Log.d("OneComm","Parti 2 holding " + callid);
			new holdAsyncTask().execute(callid);
			break;
		}
		case R.id.parti2_talk:{
			if(!Constants.release) Log.d("OneComm","Parti 2 talk clicked");
			String callid = parti_callid.get(1);
			if(!Constants.release) Log.d("OneComm","Parti 2 talking " + callid);
			new talkAsyncTask().execute(callid);
			break;
		}
		case R.id.parti2_drop:{
			if(!Constants.release) Log.d("OneComm","Parti 2 drop clicked");
			String callid = parti_callid.get(1);
			if(!Constants.release) Log.d("OneComm","Parti 2 droping " + callid);
			new dropAsyncTask().execute(callid);
			break;
		}
		case R.id.parti3_call:{
			if(!Constants.release)
				Log.d("OneComm","Parti 3 call clicked");
			String to1 = parti3_num.getText().toString();
			if(!Constants.release)
				Log.d("OneComm","Parti 3 calling " + to1);
			new dialAsyncTask().execute(new Object[]{to1, 3});
			break;
		}
		case R.id.parti3_hold:{
			if(!Constants.release) Log.d("OneComm","Parti 3 hold clicked");
			String callid = parti_callid.get(2);
			if(!Constants.release) Log.d("OneComm","Parti 3 holding " + callid);
			new holdAsyncTask().execute(callid);
			break;
		}
		case R.id.parti3_talk:{
			if(!Constants.release) Log.d("OneComm","Parti 3 talk clicked");
			String callid = parti_callid.get(2);
			if(!Constants.release) Log.d("OneComm","Parti 3 talking " + callid);
			new talkAsyncTask().execute(callid);
			break;
		}
		case R.id.parti3_drop:{
			if(!Constants.release) Log.d("OneComm","Parti 3 drop clicked");
			String callid = parti_callid.get(2);
			if(!Constants.release) Log.d("OneComm","Parti 3 droping " + callid);
			new dropAsyncTask().execute(callid);
			break;
		}
		case R.id.parti4_call:{
			if(!Constants.release)
				Log.d("OneComm","Parti 4 call clicked");
			String to1 = parti4_num.getText().toString();
			if(!Constants.release)
				Log.d("OneComm","Parti 4 calling " + to1);
			new dialAsyncTask().execute(new Object[]{to1, 4});
			break;
		}
		case R.id.parti4_hold:{
			if(!Constants.release) Log.d("OneComm","Parti 4 hold clicked");
			String callid = parti_callid.get(3);
			if(!Constants.release) Log.d("OneComm","Parti 4 holding " + callid);
			new holdAsyncTask().execute(callid);
			break;
		}
		case R.id.parti4_talk:{
			if(!Constants.release) Log.d("OneComm","Parti 4 talk clicked");
			String callid = parti_callid.get(3);
			if(!Constants.release) Log.d("OneComm","Parti 4 talking " + callid);
			new talkAsyncTask().execute(callid);
			break;
		}
		case R.id.parti4_drop:{
			if(!Constants.release) Log.d("OneComm","Parti 4 drop clicked");
			String callid = parti_callid.get(3);
			if(!Constants.release) Log.d("OneComm","Parti 4 droping " + callid);
			new dropAsyncTask().execute(callid);
			break;
		}
		case R.id.btn_start_conf:{
			if(!Constants.release) Log.d("OneComm","Start Conference");
			// join the call ids of all dialed participants with ';'
			String s = "";
			// Collects each slot that is neither null nor empty, each followed by ';'. For
			// example, slots ["a", "", "b", ""] build "a;b;".
			for(int i=0; i<parti_callid.size(); i++){
				if(parti_callid.get(i) != null && !"".equals(parti_callid.get(i)))
					s += parti_callid.get(i) + ";";
			}
			if(!Constants.release){
				Log.d("OneComm","callidStr: " + s);
			}
			// If no participant has been dialed, s stays empty and no request or dialog happens at
			// all. Otherwise the trailing ';' is cut, so "a;b;" becomes "a;b".
			if(s.length()!=0){
				String callid = s.substring(0, s.length()-1);
				if(!Constants.release) Log.d("OneComm","Starting Conf: " + callid);
				new startConfAsyncTask().execute(callid);
			}
			break;
		}
		case R.id.btn_hold_conf:{
			if(!Constants.release) Log.d("OneComm","Hold Conference");
			// confHold takes only credentials and the device pin; no call id from parti_callid is
			// involved.
			new holdConfAsyncTask().execute();
			break;
		}
		case R.id.btn_talk_conf:{
			if(!Constants.release) Log.d("OneComm","Talk Conference");
			new talkConfAsyncTask().execute();
			break;
		}
		case R.id.btn_drop_conf:{
			if(!Constants.release) Log.d("OneComm","Drop Conference");
			new dropConfAsyncTask().execute();
			break;
		}
		case R.id.btn_add_conf_part:{
			if(!Constants.release) Log.d("OneComm","Add Conference Participant");
			// Adding a participant always uses slot 0, participant 1's call id, no matter which
			// other slots are filled.
			String callid = parti_callid.get(0);
			new addConfPartAsyncTask().execute(callid);
			break;
		}
		case R.id.btn_drop_conf_part:{
			if(!Constants.release) Log.d("OneComm","Drop Conference Participant");
			// Dropping a conference participant also always targets slot 0.
			String callid = parti_callid.get(0);
			new dropConfPartAsyncTask().execute(callid);
			break;
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id){
		case DIAL_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_dial_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case DIAL_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_dial_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case HOLD_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_hold_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case HOLD_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_hold_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case TALK_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_talk_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case TALK_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_talk_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case DROP_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case DROP_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_START_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_start_conf_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_START_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_start_conf_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_HOLD_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_hold_conf_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_HOLD_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_hold_conf_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_TALK_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_talk_conf_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_TALK_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_talk_conf_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_DROP_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_conf_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_DROP_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_conf_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_DROP_PART_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_conf_part_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_DROP_PART_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_drop_conf_part_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_ADD_PART_SUCCESSFUL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_add_conf_part_successful)
				.setPositiveButton("OK",null)
				.create();
			break;
		case CONF_ADD_PART_FAIL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.conference_add_conf_part_fail)
				.setPositiveButton("OK",null)
				.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Dials one number for one participant slot. Params are [String number, Integer 1-based
	 * participant]. The result is 0 for success or 1 for failure, which onPostExecute maps to
	 * DIAL_SUCCESSFUL or DIAL_FAIL.
	 */
	public class dialAsyncTask extends AsyncTask<Object, Void, Integer>{
		
		/**
		 * Holds the last ConferenceInfo returned by callDial. Only doInBackground reads it;
		 * onPostExecute receives just the Integer code.
		 */
		ConferenceInfo result = null;
		
		@Override
		protected void onPreExecute(){
			// The spinner appears on the UI thread before doInBackground starts, and
			// dismissDialingDialog in onPostExecute closes it.
			showDialingDialog();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The casts assume the order that onClick builds. Any other types in params would
			// throw ClassCastException on the background thread.
			String to = (String) params[0];
			int index = (Integer) params[1];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "caller(UID) = " + dataStorage.getUID());
			}
			result = PlatformAPI.callDial(dataStorage.getPID(),
										dataStorage.getUID(), 
										dataStorage.getPwd(), 
										dataStorage.getBwUsername(), 
										dataStorage.getBwPassword(), 
										to, 
										dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result Message = " + result.getMessage());
			}
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result callid = " + result.getCallid());
			}
			// Success needs a non-null result with result code "0". A null result, meaning no
			// ConferenceInfo came back, takes the failure branch.
			if (result != null && result.getResultCode().equals("0")) {
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Result is successful");
				}
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Callid = " + result.getCallid());
				}
				// Stores the returned call id in slot index-1; for example, participant 3 fills
				// slot 2. This runs on the background thread and finishes before onPostExecute
				// shows the success alert.
				parti_callid.set(index - 1, result.getCallid());
				return 0;
			} else {
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Result is failed");
				}
				return 1;
			}
		}
		
		@Override
		protected void onPostExecute(Integer resultCode){
			super.onPostExecute(resultCode);
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "Result = " + resultCode);
			}
			dismissDialingDialog();
			// Compares the boxed Integer with an autoboxed 0. Only the 0 returned on success
			// reaches DIAL_SUCCESSFUL; every other value shows DIAL_FAIL.
			if(resultCode.equals(0)){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Result is successful");
				}
				showDialog(DIAL_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Result is failed");
				}
				showDialog(DIAL_FAIL);
			}
		}
	}
	
	/**
	 * Holds one call by id. It returns the raw CommonXmlResult, possibly null, and onPostExecute
	 * decides success from it.
	 */
	public class holdAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showHoldingDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			// The id comes from a parti_callid slot and may be "" when that participant has no
			// successful dial.
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.callHold(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissHoldingDialog();
			// Writing "0".equals(...) first also copes with a null result code. A null result or
			// any code other than "0" shows HOLD_FAIL.
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Holding result is successful");
				}
				showDialog(HOLD_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Holding result is failed");
				}
				showDialog(HOLD_FAIL);
			}
		}
	}
	
	/**
	 * Sends callTalk for one call id; its progress text reads "Resuming...", matching the use of
	 * talk to take a held call back.
	 */
	public class talkAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showTalkingDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.callTalk(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissTalkingDialog();
			// The same rule as hold applies: only a non-null result with code "0" counts as
			// success.
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Talking result is successful");
				}
				showDialog(TALK_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Talking result is failed");
				}
				showDialog(TALK_FAIL);
			}
		}
	}
	
	/**
	 * Ends one call by id through callDrop. A successful drop does not clear the participant's
	 * slot in parti_callid.
	 */
	public class dropAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showDropingDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.callDrop(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissDropingDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Droping result is successful");
				}
				showDialog(DROP_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Droping result is failed");
				}
				showDialog(DROP_FAIL);
			}
		}
	}
	
	/**
	 * Receives the ';'-joined id string built in onClick, for example "a;b", and passes it
	 * unchanged to confStart.
	 */
	public class startConfAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showStartingConfDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.confStart(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissStartingConfDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Start conf result is successful");
				}
				showDialog(CONF_START_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Start conf result is failed");
				}
				showDialog(CONF_START_FAIL);
			}
		}
	}
	
	/**
	 * Takes no parameters, which is why onClick calls execute() with no arguments. confHold acts
	 * on credentials and device pin only.
	 */
	public class holdConfAsyncTask extends AsyncTask<Void, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showHoldingConfDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confHold(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissHoldingConfDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Hold conf result is successful");
				}
				showDialog(CONF_HOLD_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Hold conf result is failed");
				}
				showDialog(CONF_HOLD_FAIL);
			}
		}
	}
	
	/**
	 * Resumes the conference through confTalk, again without any call id.
	 */
	public class talkConfAsyncTask extends AsyncTask<Void, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showTalkingConfDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confTalk(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissTalkingConfDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Talk conf result is successful");
				}
				showDialog(CONF_TALK_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Talk conf result is failed");
				}
				showDialog(CONF_TALK_FAIL);
			}
		}
	}
	
	/**
	 * Ends the conference through confDrop. The individual slots in parti_callid keep their ids
	 * afterwards.
	 */
	public class dropConfAsyncTask extends AsyncTask<Void, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showDropingConfDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confDrop(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissDropingConfDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Drop conf result is successful");
				}
				showDialog(CONF_DROP_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Drop conf result is failed");
				}
				showDialog(CONF_DROP_FAIL);
			}
		}
	}
	
	/**
	 * Receives slot 0's id from onClick and sends it to confAddPart; a "" slot is sent as is.
	 */
	public class addConfPartAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showAddingConfPartDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.confAddPart(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissAddingConfPartDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Add conf part result is successful");
				}
				showDialog(CONF_ADD_PART_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Add conf part result is failed");
				}
				showDialog(CONF_ADD_PART_FAIL);
			}
		}
	}
	
	/**
	 * Removes the participant whose id is passed, always slot 0 as onClick calls it, through
	 * confDropPart.
	 */
	public class dropConfPartAsyncTask extends AsyncTask<String, Void, CommonXmlResult>{
		
		CommonXmlResult result = null;
		
		@Override
		protected void onPreExecute(){
			showDropingConfPartDialog();
			super.onPreExecute();
		}

		@Override
		protected CommonXmlResult doInBackground(String... params) {
			String callid = params[0];
			if(!Constants.release){
				Log.d("OneComm", "Conf===" + "callid = " + callid);
			}
			result = PlatformAPI.confDropPart(dataStorage.getPID(),
					dataStorage.getUID(), 
					dataStorage.getPwd(), 
					dataStorage.getBwUsername(), 
					dataStorage.getBwPassword(), 
					callid, 
					dataStorage.getDevicePin());
			if(!Constants.release && result != null){
				Log.d("OneComm", "Conf===" + "result code = " + result.getResultCode());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonXmlResult result){
			super.onPostExecute(result);
			dismissDropingConfPartDialog();
			if(result != null && "0".equals(result.getResultCode())){
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Drop conf part result is successful");
				}
				showDialog(CONF_DROP_PART_SUCCESSFUL);
			}else{
				if(!Constants.release){
					Log.d("OneComm", "Conf===" + "Drop conf part result is failed");
				}
				showDialog(CONF_DROP_PART_FAIL);
			}
		}
	}
	
	/**
	 * Creates a new spinner only when none is tracked or the tracked one is not showing. A second
	 * dial started while the first spinner is up reuses it instead of stacking another. The other
	 * show helpers follow the same rule with their own field and text.
	 */
	private void showDialingDialog() {
		if (mDialingDialog == null
				|| (mDialingDialog != null && !mDialingDialog.isShowing())) {
			mDialingDialog = ProgressDialog.show(this, null, "Dialing...");
		}
	}
	
	/**
	 * Clears the reference only when the dialog is actually showing. A tracked but hidden dialog
	 * keeps its reference until the next show helper call replaces it.
	 */
	private void dismissDialingDialog() {
		if (mDialingDialog != null && mDialingDialog.isShowing()) {
			mDialingDialog.dismiss();
			mDialingDialog = null;
		}
	}
	
	private void showHoldingDialog() {
		if (mHoldingDialog == null
				|| (mHoldingDialog != null && !mHoldingDialog.isShowing())) {
			mHoldingDialog = ProgressDialog.show(this, null, "Holding...");
		}
	}
	
	private void dismissHoldingDialog() {
		if (mHoldingDialog != null && mHoldingDialog.isShowing()) {
			mHoldingDialog.dismiss();
			mHoldingDialog = null;
		}
	}
	
	private void showTalkingDialog() {
		if (mTalkingDialog == null
				|| (mTalkingDialog != null && !mTalkingDialog.isShowing())) {
			// The talk operation uses "Resuming..." as its progress text.
			mTalkingDialog = ProgressDialog.show(this, null, "Resuming...");
		}
	}
	
	private void dismissTalkingDialog() {
		if (mTalkingDialog != null && mTalkingDialog.isShowing()) {
			mTalkingDialog.dismiss();
			mTalkingDialog = null;
		}
	}
	
	private void showDropingDialog() {
		if (mDropingDialog == null
				|| (mDropingDialog != null && !mDropingDialog.isShowing())) {
			mDropingDialog = ProgressDialog.show(this, null, "Droping...");
		}
	}
	
	private void dismissDropingDialog() {
		if (mDropingDialog != null && mDropingDialog.isShowing()) {
			mDropingDialog.dismiss();
			mDropingDialog = null;
		}
	}
	
	private void showStartingConfDialog() {
		if (mStartingConfDialog == null
				|| (mStartingConfDialog != null && !mStartingConfDialog.isShowing())) {
			mStartingConfDialog = ProgressDialog.show(this, null, "Starting Conference...");
		}
	}
	
	private void dismissStartingConfDialog() {
		if (mStartingConfDialog != null && mStartingConfDialog.isShowing()) {
			mStartingConfDialog.dismiss();
			mStartingConfDialog = null;
		}
	}
	
	private void showHoldingConfDialog() {
		if (mHoldingConfDialog == null
				|| (mHoldingConfDialog != null && !mHoldingConfDialog.isShowing())) {
			mHoldingConfDialog = ProgressDialog.show(this, null, "Holding Conference...");
		}
	}
	
	private void dismissHoldingConfDialog() {
		if (mHoldingConfDialog != null && mHoldingConfDialog.isShowing()) {
			mHoldingConfDialog.dismiss();
			mHoldingConfDialog = null;
		}
	}
	
	private void showTalkingConfDialog() {
		if (mTalkingConfDialog == null
				|| (mTalkingConfDialog != null && !mTalkingConfDialog.isShowing())) {
			mTalkingConfDialog = ProgressDialog.show(this, null, "Resuming Conference...");
		}
	}
	
	private void dismissTalkingConfDialog() {
		if (mTalkingConfDialog != null && mTalkingConfDialog.isShowing()) {
			mTalkingConfDialog.dismiss();
			mTalkingConfDialog = null;
		}
	}
	
	private void showDropingConfDialog() {
		if (mDropingConfDialog == null
				|| (mDropingConfDialog != null && !mDropingConfDialog.isShowing())) {
			mDropingConfDialog = ProgressDialog.show(this, null, "Droping Conference...");
		}
	}
	
	private void dismissDropingConfDialog() {
		if (mDropingConfDialog != null && mDropingConfDialog.isShowing()) {
			mDropingConfDialog.dismiss();
			mDropingConfDialog = null;
		}
	}
	
	private void showDropingConfPartDialog() {
		if (mDropingConfPartDialog == null
				|| (mDropingConfPartDialog != null && !mDropingConfPartDialog.isShowing())) {
			// Dropping a conference participant is labelled "Droping Callee...".
			mDropingConfPartDialog = ProgressDialog.show(this, null, "Droping Callee...");
		}
	}
	
	private void dismissDropingConfPartDialog() {
		if (mDropingConfPartDialog != null && mDropingConfPartDialog.isShowing()) {
			mDropingConfPartDialog.dismiss();
			mDropingConfPartDialog = null;
		}
	}
	
	private void showAddingConfPartDialog() {
		if (mAddingConfPartDialog == null
				|| (mAddingConfPartDialog != null && !mAddingConfPartDialog.isShowing())) {
			// Adding a conference participant is labelled "Adding Callee...".
			mAddingConfPartDialog = ProgressDialog.show(this, null, "Adding Callee...");
		}
	}
	
	private void dismissAddingConfPartDialog() {
		if (mAddingConfPartDialog != null && mAddingConfPartDialog.isShowing()) {
			mAddingConfPartDialog.dismiss();
			mAddingConfPartDialog = null;
		}
	}
	
	/**
	 * Each dismiss call is a no-op when its dialog is null or hidden, so calling all ten is
	 * harmless whichever operations are in progress.
	 */
	private void dismissAllDialog(){
		dismissDialingDialog();
		dismissHoldingDialog();
		dismissTalkingDialog();
		dismissDropingDialog();
		dismissStartingConfDialog();
		dismissHoldingConfDialog();
		dismissTalkingConfDialog();
		dismissDropingConfDialog();
		dismissDropingConfPartDialog();
		dismissAddingConfPartDialog();
	}
	
	@Override
	protected void onDestroy(){
		// Closes any progress dialog still open before the activity window goes away. Without
		// this, a spinner from an unfinished task would outlive its activity.
		dismissAllDialog();
		super.onDestroy();
	}
}
