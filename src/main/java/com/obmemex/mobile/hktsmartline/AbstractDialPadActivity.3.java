package com.obmemex.mobile.hktsmartline;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkManager;

/**
 * This is shared dial pad behavior: the keypad, routing of the call buttons, contact permission
 * prompts, and SIP unregistration when the screen is paused.
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener,
        View.OnLongClickListener,  View.OnKeyListener {
    public static String transferNumber = "";

    protected EditText numberPadEdittext = null;
    protected DataManipulate dataStorage = null;
    private static DialPadActivity instance;
    private static boolean isActivityShowing = false;

    private boolean isCallThruMakeCall = false;
    public Timer networkIndiTimer;
    private boolean isConnectionReceiverRegistered;
    public boolean leaveToMakeCall;
    private String curPMMode;
    private int AUTO_SIP_UNREG_COUNT_DOWN_TIME;
    private boolean contactPermissionRequest;

    @Override
    public void onPause() {
        super.onPause();

        if(isConnectionReceiverRegistered) {
            if (!Constants.release) Log.d("OneComm", "onPause isConnectionReceiverRegistered run unregisterReceiver");
            unregisterConnectionReceiver();
        }
        // A cancelled java.util.Timer cannot schedule new tasks, so the field is nulled to force a
        // fresh timer next time.
        if(networkIndiTimer != null) {
            if (!Constants.release) Log.d("OneComm", "refreshNetworkIndi cancel");
            networkIndiTimer.purge();
            networkIndiTimer.cancel();
            networkIndiTimer = null;
        }

        if(!Constants.release) Log.d("OneComm","curPMMode: " + curPMMode);

        if(!Constants.release) Log.d("OneComm","MobileSipService.getInstance().isConnected: " + MobileSipService.getInstance().isConnected());
        if(!Constants.release) Log.d("OneComm","MobileSipService.getInstance() CHANGE_TO_CONNECTING: " + (NetworkManager.CHANGE_TO_CONNECTING));
        // curPMMode must be non-null here. Auto unregistration applies only outside MODE_FOREIGN,
        // and only while SIP is connected or a connection change is pending.
        if (!curPMMode.equalsIgnoreCase("MODE_FOREIGN")
                && (MobileSipService.getInstance().isConnected() || (NetworkManager.CHANGE_TO_CONNECTING))) {
            if (!Constants.release) Log.d("OneComm", "Dialpad auto sip unreg start");
            if (!Constants.release)
                Log.d("OneComm", "Dialpad auto sip unreg start instance==null: " + (instance == null));

            // Leaving to make a call, or a simultaneous ring status of 1, keeps the registration.
            // The countdown is in seconds and ticks every 1000 ms, so 30 gives 30000 ms and 30
            // ticks.
            if (!leaveToMakeCall && !(dataStorage.getSimultaneousRingStatus() == 1)) {
                MobileSipService.startUnregSipCountDownTimer(this, AUTO_SIP_UNREG_COUNT_DOWN_TIME * 1000, 1000L);

                if (!Constants.release) Log.d("OneComm", "unregBroadcastReceiver");
                CallMgntPresenceMgntActivity.alreadySipReg = false;
                // API 21 and later use the network callback, and older versions the broadcast
                // receiver. Only the one matching the running version is released, and it is
                // nulled so a later pause does not release it again.
                if (Build.VERSION.SDK_INT >= 21) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null && (AbstractIFMCInternetCallTabActivity.mNetworkCallBack != null)) {
                        connectivityManager.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
                        AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
                    }
                } else if (AbstractIFMCInternetCallTabActivity.mBroadcastreceiver != null) {
                    unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
                    AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null;
                }
            }
        }
        super.onPause();

        // The showing flag is cleared only after the unregistration steps.
        isActivityShowing = false;
    }

    /**
     * Tri-state result. TRUE means the call goes over VoIP, FALSE means call-through, and null
     * covers both flags "FALSE" or any flag that is neither "TRUE" nor "FALSE". The flag
     * comparisons are case-sensitive, while the mode comparison ignores case.
     */
    private Boolean isUsingVOIP() {
        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP curPMMode: "+ curPMMode);
        // MODE_FOREIGN wins over any stored call-through or softphone setting, and a null mode
        // falls through to the flag checks.
        if (curPMMode != null && curPMMode.equalsIgnoreCase("MODE_FOREIGN")) {
            return true;
        }

        String allowCallThru = dataStorage.getAllowCallThrough();
        String haveSoftphone = dataStorage.getSoftphone();

        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP allowCallThru: "+allowCallThru);
        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP haveSoftphone: "+haveSoftphone);

        // With both flags "TRUE", only "CALL_METHOD_BASIC" selects VoIP; any other or null call
        // method means call-through.
        if ("TRUE".equals(allowCallThru) && "TRUE".equals(haveSoftphone)){
            String callMethod = dataStorage.getCallMethodSelected();
            if (callMethod != null && callMethod.equals("CALL_METHOD_BASIC")) {
                return true;
            } else {
                return false;
            }
        } else if ("FALSE".equals(allowCallThru) && "TRUE".equals(haveSoftphone)) {
            return true;
        } else if ("TRUE".equals(allowCallThru) && "FALSE".equals(haveSoftphone)) {
            return false;
        } else if ("FALSE".equals(allowCallThru) && "FALSE".equals(haveSoftphone)) {
            return null;
        }
        return null;
    }

    public void setupKeypad() {
        findViewById(R.id.ifmc_one).setOnClickListener(this);
        findViewById(R.id.ifmc_two).setOnClickListener(this);
        findViewById(R.id.ifmc_three).setOnClickListener(this);
        findViewById(R.id.ifmc_four).setOnClickListener(this);
        findViewById(R.id.ifmc_five).setOnClickListener(this);
        findViewById(R.id.ifmc_six).setOnClickListener(this);
        findViewById(R.id.ifmc_seven).setOnClickListener(this);
        findViewById(R.id.ifmc_eight).setOnClickListener(this);
        findViewById(R.id.ifmc_nine).setOnClickListener(this);
        findViewById(R.id.ifmc_zero).setOnClickListener(this);
        // Zero and delete also get long-click handlers, for "+" and clear-all.
        findViewById(R.id.ifmc_zero).setOnLongClickListener(this);
        findViewById(R.id.ifmc_star).setOnClickListener(this);
        findViewById(R.id.ifmc_pound).setOnClickListener(this);
        findViewById(R.id.ifmc_delete2).setOnLongClickListener(this);
        findViewById(R.id.ifmc_delete2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ifmc_delete2:
                if(!Constants.release) Log.d("OneComm","delete pressed");
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.ifmc_one:
                if(!Constants.release) Log.d("OneComm","one pressed");
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.ifmc_two:
                if(!Constants.release) Log.d("OneComm","two pressed");
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.ifmc_three:
                if(!Constants.release) Log.d("OneComm","three pressed");
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.ifmc_four:
                if(!Constants.release) Log.d("OneComm","four pressed");
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.ifmc_five:
                if(!Constants.release) Log.d("OneComm","five pressed");
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.ifmc_six:
                if(!Constants.release) Log.d("OneComm","six pressed");
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.ifmc_seven:
                if(!Constants.release) Log.d("OneComm","seven pressed");
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.ifmc_eight:
                if(!Constants.release) Log.d("OneComm","eight pressed");
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.ifmc_nine:
                if(!Constants.release) Log.d("OneComm","nine pressed");
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.ifmc_zero:
                if(!Constants.release) Log.d("OneComm","zero pressed");
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.ifmc_star:
                if(!Constants.release) Log.d("OneComm","star pressed");
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.ifmc_pound:
                if(!Constants.release) Log.d("OneComm","pound pressed");
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            case R.id.dial_internet_call_back_btn:
                // showAddCallDial is cleared on both paths. An active or pending call returns to
                // the in-call screen, and otherwise the internet call tab opens. isready() is
                // checked first so instance() is not used before the service is ready.
                IFMCInternetCallTabActivity.showAddCallDial = false;
                if(LinphoneService.isready() && (LinphoneService.instance().getLinphoneCore().isIncall() || LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)){
                    MobileSipService.getInstance().openIncallScreen(this);
                } else {

                    Intent intent = new Intent(this, IFMCInternetCallTabActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.dial_btn_call:
                if(!Constants.release) Log.d("OneComm","call pressed");
                // The dial button needs READ_CONTACTS on every API level. When
                // contactPermissionRequest is set, a plain notice is shown once and the flag
                // cleared. Otherwise the dialog opens this app's details settings page.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
                    if (contactPermissionRequest){
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable the call , permission to access your contacts is required.").setNeutralButton("OK",null).show();
                        contactPermissionRequest = false;
                    }else{
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable the call , permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts  and update the setting.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The package: URI selects this app's own settings screen.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
                    }
                    return;
                }
                // In transfer mode no call is placed. With lowVersion the number goes back through
                // the static InCallScreen.transferNumber; otherwise it goes back as the
                // "transferNumber" extra on the result. transferOn is cleared first so the next
                // dial is a normal call.
                if (InCallScreen.transferOn && InCallScreen.lowVersion) {
                    InCallScreen.transferOn = false;
                    InCallScreen.transferNumber = numberPadEdittext.getText().toString().trim();
                    finish();
                } else if (InCallScreen.transferOn && !InCallScreen.lowVersion) {
                    InCallScreen.transferOn = false;
                    Intent data = getIntent();
                    data.putExtra("transferNumber", numberPadEdittext.getText().toString().trim());
                    if (!Constants.release) Log.d("OneComm", "numberPadEdittext value:     " + numberPadEdittext.getText().toString().trim());
                    setResult(RESULT_OK, data);
                    if (!Constants.release) Log.d("OneComm", "DialPad RESULT_OK VALUE=" + RESULT_OK);
                    finish();
                } else {
                    String targetNumber = numberPadEdittext.getText().toString().trim();
                    // An empty or whitespace-only entry shows the last call instead of dialing.
                    if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
                        if(!Constants.release) Log.d("OneComm", "Native Call - target number is empty");
                        showLastCall();
                        break;
                    }

                    // Emergency numbers are caught before any prefix handling and go only to the
                    // prompt.
                    String eNumber = isEmergencyNumber(targetNumber);
                    if(eNumber != null && !eNumber.equals("")) {
                        if(!Constants.release) Log.d("OneComm", "EMERGENCY NUMBER - "+ eNumber);
                        showEmergencyCallPrompt(eNumber);
                        break;
                    }

                    // After remove852, numbers starting with 001800 or +800 are dialed. For
                    // example, "+80012345678" dials, "0012125550100" shows dialog 2060, and
                    // "23456789" dials.
                    String remove852 = CallNumberProcess.remove852(targetNumber);
                    if(remove852.startsWith("001800")||remove852.startsWith("+800")){
                        handleCall(remove852);
                    }else if(!remove852.startsWith("+")&&!remove852.startsWith("001")){
                        handleCall(remove852);
                    }else{
                        showDialog(2060);
                    }
                }
                break;


            case R.id.dial_btn_standard_office_call:
                if(!Constants.release) Log.d("OneComm","standard office call pressed");

                // The runtime check runs only on API 23 and later. Request code 1000 is handled in
                // onRequestPermissionsResult.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    List<String> deniedList = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
                        String message =  getResources().getString(R.string.no_read_contacts_permission);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(AbstractDialPadActivity.this, 1000, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }

                // These are the same empty and emergency checks as the dial button, but here no
                // prefix is rejected after remove852.
                String targetNumber = numberPadEdittext.getText().toString().trim();
                if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
                    if(!Constants.release) Log.d("OneComm", "Native Call - target number is empty");
                    showLastCall();
                    break;
                }

                String eNumber = isEmergencyNumber(targetNumber);
                if(eNumber != null && !eNumber.equals("")) {
                    if(!Constants.release) Log.d("OneComm", "EMERGENCY NUMBER - "+ eNumber);
                    showEmergencyCallPrompt(eNumber);
                    break;
                }

                String remove852 = CallNumberProcess.remove852(targetNumber);
                standardOfficeCall(remove852);

                break;

            case R.id.dial_btn_favorites:
                IDDContactActivity.IDDContactMode = "favorites";
                buttonFavorites();
                break;

            case R.id.dial_btn_contact_list:
                IDDContactActivity.IDDContactMode = "contactlist";
                if(!Constants.release) Log.d("OneComm", "contacts pressed");
                // getIsOneCommUser() must be non-null here. OneComm users and the "metaswitch"
                // platform get the phonebook chooser, and others go straight to contacts.
                int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                if (permissionResult == PackageManager.PERMISSION_GRANTED){
                    if(dataStorage.getIsOneCommUser().equals("TRUE") || "metaswitch".equals(dataStorage.getPlatform())) {
                        buttonPhonebook();
                    } else {
                        Intent intent = new Intent(this, ContactActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                }
                // This uses the same one-time notice, then the settings link, as the dial button.
                if (permissionResult == PackageManager.PERMISSION_DENIED){
                    if (contactPermissionRequest){
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.").setNeutralButton("OK",null).show();
                        contactPermissionRequest = false;
                    }else{
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts and update the setting.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
                break;
            case R.id.internet_call_guidance:
                Intent guidance = new Intent(this, GuidancePage.class);
                guidance.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(guidance);
                break;

            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result decides. An empty result array, as on a cancelled request,
        // does nothing.
        if(requestCode == 1000){
            if(grantResults.length > 0){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(this,IDDContactActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void handleCall(String targetNumber){
        // A null result is routed the same as FALSE, to the call-through status task, with
        // isCallThruMakeCall set before the task starts.
        if( isUsingVOIP() != null && isUsingVOIP()){
            handleInternetCall(false);
        } else {
            isCallThruMakeCall = true;
            new checkStatusTask().execute();
        }
    }
    protected void standardOfficeCall(String targetNumber){
        if(!Constants.release) Log.d("OneComm", "standard office pressed");

    }
    /**
     * A synthetic key-down lets the EditText apply the key at its cursor. afterTextChanged then
     * runs on the updated text.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numberPadEdittext.onKeyDown(keyCode, event);
        afterTextChanged(numberPadEdittext.getText());
    }

    protected void buttonPhonebook() {
        if(!Constants.release)  Log.d("OneComm", "Phonebook pressed");
        final String[] PhoneBookType = new String[]{getString(R.string.personal_phonebook),getString(R.string.corporate_phonebook),getString(R.string.group_common_phonebook), getString(R.string.personal_phonebook2)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.phonebook_dialog_title));

        builder.setItems(PhoneBookType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Targets are matched by label, not by position, so reordering the array keeps
                // each label on its screen. Every choice uses request code 1001, shared with
                // favorites and contacts.
                if (getString(R.string.personal_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, ContactActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.corporate_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, IDDContactActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.group_common_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, GroupCommonPhoneBookActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.personal_phonebook2).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, PersonalPhoneBookActivity.class);
                    startActivityForResult(intent, 1001);
                }
            }
        });
        builder.show();
    }

    protected void buttonFavorites() {
        if(!Constants.release)  Log.d("OneComm", "favorites pressed");
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivityForResult(intent, 1001);
    }




    /**
     * Returning true consumes the long press, so the short-click handler does not also add a 0 or
     * delete one character.
     */
    @Override
    public boolean onLongClick(View v) {
        switch(v.getId()) {
            // A long press on delete clears the whole number, not just one character.
            case R.id.ifmc_delete2:
                if(!Constants.release) Log.d("OneComm","delete long pressed");
                numberPadEdittext.getText().clear();
                afterTextChanged(numberPadEdittext.getText());
                break;
            // A long press on zero enters "+".
            case R.id.ifmc_zero:
                if(!Constants.release) Log.d("OneComm","plus pressed");
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            default:
                break;
        }
        return true;
    }

}
