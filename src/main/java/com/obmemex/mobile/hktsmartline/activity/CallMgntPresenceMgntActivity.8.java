package com.obmemex.mobile.hktsmartline.activity;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

public class CallMgntPresenceMgntActivity extends CustomActivity{
    DataManipulate dm;
    /**
     * Static, so shared by every instance of this activity. It is assigned only on failure, with
     * the step number (1 to 9) whose call returned 2006. Nothing here clears it, so it keeps the
     * last failing step until another failure overwrites it.
     */
    public static int callForwardAsyncFailAtAPIIndex;
    
    /**
     * args[0] is the mode name. args[1] is the target number for the Reach Me Everywhere, In A
     * Meeting and Private Life modes. The result is an int status code, not a boolean.
     */
    private class CallForwardAsyncTask extends AsyncTask <Object, Void, Integer>{
        @Override
        protected Integer doInBackground(Object... args) {
            String presMgntMode = (String)args[0];
            // Checked first so an offline device makes no profile or XSP calls.
            boolean hasNetworkConnection = AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this);
            if (!hasNetworkConnection) {
                return 2002;
            }
         // Check if the account is status = "suspended" or "terminated" or "tos"
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status");}
            // The account status check runs before any server setting is touched, so a blocked
            // account returns without changing anything. A null profile or any other result code
            // falls through and the flow continues with the cached values in dm.
            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),dm.getDevicePin());
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ResultCode:" + (userProfile != null ? userProfile.getResultCode() + userProfile.getMessage() : null));}
            if ((userProfile!=null) && ("0".equals(userProfile.getResultCode()))) {
                if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - Retrieve profile Succeed");}
                dm.setStatus(userProfile.getStatus());
                dm.setIddStatus(userProfile.getIddStatus());
                String status = dm.getStatus();
                dm.getIddStatus();
                // equalsIgnoreCase matches whole strings, so "suspended-tos" returns 5011
                // (suspended), not 5012 (tos).
                if(status.equalsIgnoreCase("terminated")){
                    return 5013;
                }else if(status.equalsIgnoreCase("tos")){
                    return 5012;
                }
                else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")){
                    return 5011;
                }
            }else if((userProfile!=null) && ("1008".equals(userProfile.getResultCode())) && userProfile.getMessage().contains("Matched")){
                return 5017;
            }else if(userProfile!=null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")){
                return 5016;
            }
            
            String lineType = dm.getLineFeature();
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - LineType = " + lineType);}
            
            if(presMgntMode.equals("SELECT_REACH_ME_EVERYWHERE")){
                String target;
                // Recording must equal "TRUE" exactly, while the Anywhere flag matches in any
                // case. On this path the target comes from the server, and args[1] is ignored.
                if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                    target = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);
                    if(target == null){
                        return 2004;
                    }else if(target.equalsIgnoreCase("E401")){
                        return 2017;
                    }
                }else{
                    target = (String)args[1];
                }
                
                // The number check runs on the raw target, before the 852 prefix is stripped.
                // After stripping, a target that is not an HK mobile returns 2005.
                if(target != null && !target.equals("") && checkDestinationIsNumber(target)){
                    target = CallNumberProcess.remove852(target.trim());//Strip the 852 country code
                    if(checkDestinationIsHKMobileNumber(target)){
                        String urn = "";
                        String requestBody = "";
                        int simRingResult;
                        
                        //1. Switch ON SIM RING [SimultaneousRingPersonal] - ON + New SimRingNumber
                        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                          if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");}
                            XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, true, target);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 1;
                                return 2006;
                            }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                                return 2017;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.SIM Ring ON");}
                                urn = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                                String auth = dm.getEncodedAuthXSP();
                                requestBody = setupHttpSimRingXML(true, target, dm.getAnswerConfirmationRequired(), dm);
                                HttpXSPUtil xsputil = new HttpXSPUtil("https://xsp.example", urn, auth, requestBody);
                                simRingResult = xsputil.runPut(getApplicationContext());
                                // Only 1104 and 1105 abort the flow. Any other result from runPut
                                // counts as success.
                                if(simRingResult == 1104){//XSP API call fail
                                    callForwardAsyncFailAtAPIIndex = 1;
                                    return 2006;
                                }else if(simRingResult == 1105){//Token invalid
                                    return 2017;
                                }
                        }
                            
                        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");}
                            // The list is deleted before it is modified. Modifying with false and
                            // a null list sets the criteria to Any, so every caller rings the
                            // target. After the modify, only FALSE aborts; E401 is not checked
                            // there.
                            XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, target);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                                return 2017;
                            }
                            //2.Set Criteria to Any
                            broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, target, false, null);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");}
                            // Passing false here plays the same role as criteria Any on the
                            // Anywhere path.
                            if(!callAPISimRingPersonalModifyCriteria(false, dm)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }   
                        }
                            
                        //3.Deactivate call forwarding
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-1.callFwd CFA disactive");}
                        // CFA is always deactivated. CFB and CFNA are deactivated only when
                        // isOneCommUser is non-null and is not "true" in any case.
                        if(!callAPICallFwd("CFA", "", "disactive", dm)){
                            callForwardAsyncFailAtAPIIndex = 3;
                            return 2006;
                        }
                        
                        if(dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase ("true")){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-2.callFwd CFB disactive");}
                            if(!callAPICallFwd("CFB", "", "disactive", dm)){
                                callForwardAsyncFailAtAPIIndex = 3;
                                return 2006;
                            }
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-3.callFwd CFNA disactive");}
                            if(!callAPICallFwd("CFNA", "", "disactive", dm)){
                                callForwardAsyncFailAtAPIIndex = 3;
                                return 2006;
                            }
                         }
                        
                            //4.User Voice Messaging Setting CFBCFNA
                        if(dm.getIsOneCommUser() != null && dm.getIsOneCommUser().equals("FALSE")){
                            // ON only when (IDAP user or line VACANT) and IDAP call forward is
                            // enabled. For example, "FALSE", "VACANT", "TRUE" gives ON; "TRUE",
                            // any line, "FALSE" gives OFF.
                            String CFBNACFNAIDDwithCF = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE") ? "ON" : "OFF";
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + CFBNACFNAIDDwithCF);}
                            if(!callAPIUserModifyVoiceManagement("CFBCFNA", CFBNACFNAIDDwithCF, dm)){
                                callForwardAsyncFailAtAPIIndex = 4;
                                return 2006;
                            }
                        }
                            
                            //5.User Voice Messaging Setting VM=="OFF"
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");}
                            // Runs for every user, whatever the OneComm flag.
                            if(!callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
                                callForwardAsyncFailAtAPIIndex = 5;
                                return 2006;
                            }
                            
                        // SCA is switched off only when softphone is "TRUE".
                        if(dm.getSoftphone().equals("TRUE")){
                            //6.SCA OFF (ONLY for Comm.Save User) 
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");}
                            if(!callAPIShallCallAppearance(false, dm)){
                                callForwardAsyncFailAtAPIIndex = 6;
                                return 2006;
                            }
                        }
                           
                        //7.setCSBizCat to 3
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");}
                        if(!callAPISetCSBizCategory("3", dm)){
                                callForwardAsyncFailAtAPIIndex = 7;
                                return 2006;
                        }
                        
                        //8.Set Feature Group to 1

                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");}
                        // Feature group 1 pairs with push type "1" and with
                        // dm.setFeatureGroup("1") below. Private Life uses 4 in all three places.
                        if(!callAPISetFeatureGroup("1", dm)){
                            callForwardAsyncFailAtAPIIndex = 8;
                            return 2006;
                        }
                            
                        // Push registration runs only when this flag is set. An empty token skips
                        // registration, and the mode still succeeds.
                        if(Constants.debugMultiDevicesLabel){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");}
                            String regId = MyInstanceIDListenerService.getToken(); //Token
                            if(regId.equals("")){
                                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9. regId is empty");}
                            }else{
                                String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");
                                if(!Constants.release){Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);}
                                // A failed mobile number lookup returns 2006 without setting the
                                // failure index.
                                if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){
                                    XSPStatusEnum regBroadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "1");/*Register*/
                                    // Unlike steps 1 and 2, an E401 here is reported as 2006, not
                                    // 2017.
                                    if(regBroadsoftNotificationResult.equals(XSPStatusEnum.FALSE)){
                                        callForwardAsyncFailAtAPIIndex = 9;
                                        return 2006;
                                    }else if(regBroadsoftNotificationResult.equals(XSPStatusEnum.E401)){
                                        callForwardAsyncFailAtAPIIndex = 9;
                                        return 2006;
                                    }
                                }else{
                                    if(!Constants.release){Log.d("OneComm", "Get mobile number failed.");}
                                    return 2006;
                                }
                            }

                        }
                        
                            // Local state is written only after every server step succeeds. If a
                            // later step fails, the earlier server changes stay applied while dm
                            // keeps the previous mode.
                            dm.setLastUseSimRingNumber(target);
                            if(!Constants.release){Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");}
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                            dm.setFeatureGroup("1");
                            return 2007;
                    }//End HK Mobile Number Checking
                    return 2005;
                }else{
                    return 2004;
                }
        } else if (presMgntMode.equals("SELECT_IN_A_MEETING")) {
            String number = (String) args[1];
            if(!Constants.release){Log.d("OneComm", "target: " + number);}
            // The number is passed through unchanged, with no digit or 852 handling here.
            return inAMeettingMode(number);
        } else if (presMgntMode.equals("SELECT_OUT_OF_TOWN")) {
            // A null result returns 5016, the same code as the device PIN mismatch. "true" in any
            // case returns 7001. Any other value proceeds with the current push token.
            String allUnitedState = CloudBucket.isUnlimitedPlan(CallMgntPresenceMgntActivity.this);
            if (allUnitedState == null) {
                return 5016;
            } else if ("true".equalsIgnoreCase (allUnitedState)) {
                return 7001;
            } else {
                String regId = MyInstanceIDListenerService.getToken(); //Token
                return outOfTownMode(dm, regId, CallMgntPresenceMgntActivity.this);
            }
        } else if (presMgntMode.equals("SELECT_PRIVATE_LIFE")) {
            //1. Switch ON SIM RING [SimultaneousRingPersonal] - ON + New SimRingNumber
            String target = ((String)args[1]).trim();
            // Unlike Everywhere, the target is not stripped of 852 and not digit-checked. A
            // rejected target returns 2004, not 2005.
            if (target != null && checkDestinationIsHKMobileNumber(target)) {
                String urn = "";
                String requestBody = "";
                int simRingResult;
                
                if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 1.Enable Broadworks Anywhere");}
                    // Sim ring is enabled only if the VIP white list is valid. The same flag
                    // drives the criteria in the non-Anywhere branch.
                    XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, isVIPWhiteListValid(dm), target);
                    if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                        callForwardAsyncFailAtAPIIndex = 1;
                        return 2006;
                    }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                        return 2017;
                    }else{
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 2.Modify VIP List with Criteria is \"Specified Only\"");}
                    
                        // The delete result is checked only for FALSE, so an E401 here continues
                        // to the modify.
                        broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, target);
                        if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                            callForwardAsyncFailAtAPIIndex = 2;
                            return 2006;
                        }else{
                            // true with the VIP list limits ringing to the listed callers.
                            broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, target, true, getVIPListArrayListForBroadworksAnywhere(dm));
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }
                        }
                    }
                }else{
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 1.SIM Ring ON");}
                    urn = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                    String auth = dm.getEncodedAuthXSP();
                    String answerConfirm = dm.getAnswerConfirmationRequired();

                    // The request and the criteria call below both use isVIPWhiteListValid. They
                    // must agree, or the sim ring state and its criteria would disagree.
                    requestBody = setupHttpSimRingXML(isVIPWhiteListValid(dm), target, answerConfirm, dm);
                    HttpXSPUtil xsputil = new HttpXSPUtil("https://xsp.example", urn, auth, requestBody);
                    simRingResult = xsputil.runPut(getApplicationContext());
                    if(simRingResult == 1104){//XSP API call fail
                        callForwardAsyncFailAtAPIIndex = 1;
                        return 2006;
                    }else if(simRingResult == 1105){//Token invalid
                        return 2017;
                    }

                    //2.Set SIM ring criteria according to the VIP white list
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 2.Switch ON SIM RING WhiteList - WhiteListValid?" + isVIPWhiteListValid(dm));}
                    if(!callAPISimRingPersonalModifyCriteria(isVIPWhiteListValid(dm), dm)){
                        callForwardAsyncFailAtAPIIndex = 2;
                        return 2006;
                    }
                }
                
                //3.Deactivate call forwarding

                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-1.callFwd CFA disactive");}
                if(!callAPICallFwd("CFA", "", "disactive", dm)){
                    callForwardAsyncFailAtAPIIndex = 3;
                    return 2006;
                }
                   
                if(dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase ("true")){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-2.callFwd CFB disactive");}
                    if(!callAPICallFwd("CFB", "", "disactive", dm)){
                        callForwardAsyncFailAtAPIIndex = 3;
                        return 2006;
                    }
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-3.callFwd CFNA disactive");}
                    if(!callAPICallFwd("CFNA", "", "disactive", dm)){
                        callForwardAsyncFailAtAPIIndex = 3;
                        return 2006;
                    }
                }
                
                if (dm.getIsOneCommUser() != null && dm.getIsOneCommUser().equals("FALSE")) {
                    String CFBCFNACFNAIDDwithCF = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE") ? "ON" : "OFF";
                    
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 4.User Voice Messaging Setting CFBCFNA " + CFBCFNACFNAIDDwithCF);}
                    if(!callAPIUserModifyVoiceManagement("CFBCFNA", CFBCFNACFNAIDDwithCF, dm)){
                        callForwardAsyncFailAtAPIIndex = 4;
                        return 2006;
                    }
                }
                
                //5.User Voice Messaging Setting VM=="OFF"
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 5.User Voice Messaging Setting VM OFF");}
                if(!callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
                    callForwardAsyncFailAtAPIIndex = 5;
                    return 2006;
                }
                
                if(dm.getSoftphone().equals("TRUE")){
                    //6.SCA OFF (ONLY for Comm.Save User) 
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 6.SCA OFF (ONLY for Comm.Save User)");}
                    if(!callAPIShallCallAppearance(false, dm)){
                        callForwardAsyncFailAtAPIIndex = 6;
                        return 2006;
                    }
                }

                //7.setCSBizCat to 3
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 7.setCSBizCat to 3");}
                if(!callAPISetCSBizCategory("3", dm)){
                    callForwardAsyncFailAtAPIIndex = 7;
                    return 2006;
                }
                    
                //8.Set Feature Group to 4
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 8.Set Feature Group to 4");}
                if(!callAPISetFeatureGroup("4", dm)){
                    callForwardAsyncFailAtAPIIndex = 8;
                    return 2006;
                }
                
                if(Constants.debugMultiDevicesLabel){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 9.Register/DeRegister Broadsoft Push Notification");}
                    String regId = MyInstanceIDListenerService.getToken(); //Token
                    if(regId.equals("")){
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 9. regId is empty");}
                    }else{
                        String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");
                        if(!Constants.release){Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);}
                        if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){
                            // Type "4" matches feature group 4 set in step 8.
                            XSPStatusEnum regBroadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "4");
                            if(regBroadsoftNotificationResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 9;
                                return 2006;
                            }else if(regBroadsoftNotificationResult.equals(XSPStatusEnum.E401)){
                                callForwardAsyncFailAtAPIIndex = 9;
                                return 2006;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "Get mobile number failed.");}
                            return 2006;
                        }
                    }
                }
                dm.setLastUseSimRingNumber(target);
                if(!Constants.release){Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_PRIVATE ");}
                dm.setSelectedPresMgntMode("MODE_PRIVATE");
                dm.setFeatureGroup("4");
                return 2010;
            }
            return 2004;
        }
         // Any unrecognised mode ends here, with the failure index left unchanged.
         return 2006;
        }
    }
}
