package com.obmemex.mobile.hktsmartline.activity;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class CallMgntPresenceMgntActivity extends CustomActivity {
    /**
     * Holds the credentials the enquiry reads and receives every value it retrieves.
     */
    DataManipulate dm;

    /**
     * Queries the presence management status of the account and its related settings.
     */
    private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer>{
        /**
         * Runs the whole enquiry off the UI thread and reports the outcome as a numeric result
         * code rather than throwing. Only 2012 means the profile, the optional XSI lookups and the
         * line type refresh all succeeded.
         */
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - Check Connection");
                }
                // Connectivity is checked before any network call, and 2014 is returned without
                // touching dm.
                if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this)) {
                    return 2014;
                }

                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - Check Account Status");
                }

                UserProfile result = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                        CallMgntPresenceMgntActivity.this,
                        dm.getPID(),
                        dm.getUID(),
                        dm.getPwd(),
                        dm.getDevicePin());

                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - ResultCode:" + result.getResultCode() + result.getMessage());
                }

                // Only result code "0" counts as a retrieved profile. Any other code, or no
                // profile, skips this block and is classified after it.
                if (result != null && "0".equals(result.getResultCode())) {
                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - Retrieve profile Succeed");
                    }

                    // Profile fields are copied into dm before the status checks, so a terminated,
                    // tos or suspended account still leaves dm holding the fresh status, IDD
                    // status, feature group, IDAP flag and business category.
                    dm.setStatus(result.getStatus());
                    dm.setIddStatus(result.getIddStatus());
                    dm.setFeatureGroup(result.getFeatureGroup());
                    dm.setIdapEnableCallForward(result.getIdapStatus());
                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - getBizCategory:" + result.getBizCategory());
                    }
                    dm.setBizCategory(result.getBizCategory());
                    String accountStatus = dm.getStatus();
                    dm.getIddStatus();

                    // Status checks are exact, case-insensitive matches tried in this order, so
                    // "suspended-tos" is not caught by the "tos" test and falls through to 5011.
                    if (accountStatus.equalsIgnoreCase("terminated")) {
                        return 5013;
                    }
                    if (accountStatus.equalsIgnoreCase("tos")) {
                        return 5012;
                    }
                    if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")) {
                        return 5011;
                    }

                    String featureGroup = dm.getFeatureGroup();

                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: "+featureGroup);
                    }

                    // A null or empty feature group returns 2011 without setting a presence mode.
                    // Any other unlisted value still continues, with MODE_NONE.
                    if (featureGroup != null && !featureGroup.equals("")) {
                        if (featureGroup.equals("1")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
                            }
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                        } else if (featureGroup.equals("2")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_IN_A_MEETING");
                            }
                            dm.setSelectedPresMgntMode("MODE_MEETING");
                        } else if (featureGroup.equals("3")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_OUT_OF_TOWN");
                            }
                            dm.setSelectedPresMgntMode("MODE_FOREIGN");
                        } else if (featureGroup.equals("4")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_PRIVATE_LIFE");
                            }
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");
                        } else if (featureGroup.equals("5")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_PRIVATE_LIFE (From Biz Traveler)");
                            }
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");
                        } else {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_NONE "+featureGroup);
                            }
                            dm.setSelectedPresMgntMode("MODE_NONE");
                        }

                        // The offer type decides the extra XSI lookups: 2 or 3 fetch the
                        // simultaneous ring number, and 3 also fetches the call-forwarding-always
                        // state. Both are skipped on the metaswitch platform.
                        int atp = getAccountOffer(CallMgntPresenceMgntActivity.this);

                        HttpResponse response = null;
                        String path;

                        if (!dm.getPlatform().equals("metaswitch") && (atp == 2|| atp == 3)) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - needStep2 - getSimRingNumber");
                            }

                            HttpXSPUtil api;
                            // The sim ring number comes from one of two sources. The XSI GET of
                            // SimultaneousRingPersonal is used only when recording is not exactly
                            // "TRUE" and Broadworks Anywhere is not "TRUE" in any case; otherwise
                            // the number comes from broadworksAnywhereGetDN.
                            if (!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
                                String encodedAuthXSP = dm.getEncodedAuthXSP();
                                path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/SimultaneousRingPersonal";

                                api = new HttpXSPUtil("https://xsi-server.example", path, encodedAuthXSP);
                                response = api.runGetResponse(getApplicationContext());

                                // XSI responses map to result codes. 200 goes on to parsing, 401
                                // returns 2017, any other status returns 2011, and no response at
                                // all also returns 2011.
                                if(response != null)
                                {
                                    int responseCode = response.getStatusLine().getStatusCode();

                                    if (responseCode == 200) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call OK, with " + responseCode + " responseCode, " + response.getStatusLine().getReasonPhrase());
                                        }
                                    } else if (responseCode == 401) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                        }
                                        return 2017;
                                    } else {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                        }
                                        return 2011;
                                    }

                                    InputStream httpGetResultStream = null;

                                    try {
                                        httpGetResultStream = response.getEntity().getContent();

                                        if (!Constants.release) {
                                            Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                        }
                                        String simRingNumber = "";

                                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                        // Entity references in the XSI response are kept as
                                        // reference nodes instead of being expanded into the text
                                        // content.
                                        dbf.setExpandEntityReferences(false);
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        Document doc = db.parse(httpGetResultStream);
                                        doc.getDocumentElement().normalize();

                                        // A body without an active element makes item(0) null, and
                                        // the exception it raises is caught below as 2011. Here
                                        // active is only logged and the address alone decides what
                                        // is stored.
                                        String active = doc.getElementsByTagName("active").item(0).getTextContent();
                                        String address = "";
                                        if (doc.getElementsByTagName("address").item(0) != null) {
                                            address = doc.getElementsByTagName("address").item(0).getTextContent();
                                        }

                                        // An empty or missing address keeps the previously stored
                                        // last-used sim ring number instead of clearing it.
                                        if (address != null && !address.equals("")) {
                                            simRingNumber = address;
                                            dm.setLastUseSimRingNumber(simRingNumber);
                                        }

                                        if (!Constants.release) {
                                            Log.d("OneComm", "XML active: " + active);
                                        }
                                        if (!Constants.release) {
                                            Log.d("OneComm", "XML address: " + address);
                                        }

                                    } catch (Exception e) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
                                        }
                                        e.printStackTrace();
                                        return 2011;
                                    } finally {
                                        //Close the InputStream
                                        try {
                                            if (httpGetResultStream != null) {
                                                httpGetResultStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A failed close returns 2011 from the finally block,
                                            // which replaces the outcome of the try; a sim ring
                                            // lookup that parsed cleanly still fails if the stream
                                            // cannot be closed.
                                            return 2011;
                                        }
                                    }
                                }else{
                                    if (!Constants.release) {
                                        Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                    }
                                    return 2011;
                                }
                            } else {
                                String broadworkAnywhere_DN = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);
                                // The DN lookup reports failure in-band: null maps to 2011, and
                                // "E401" maps to 2017 like an HTTP 401 on the XSI path. An empty
                                // string is not an error but leaves the stored last-used sim ring
                                // number unchanged.
                                if (broadworkAnywhere_DN == null) {
                                    return 2011;
                                }
                                if (broadworkAnywhere_DN.equalsIgnoreCase("E401")) {
                                    return 2017;
                                }
                                if (!broadworkAnywhere_DN.equals("")) {
                                    dm.setLastUseSimRingNumber(broadworkAnywhere_DN);
                                }
                                if (!Constants.release) {
                                    Log.d("OneComm", "simRingNumber: " + broadworkAnywhere_DN);
                                }
                            }
                        }

                        // This runs only after the sim ring step succeeded, because every failure
                        // there has already returned. With atp 3 both lookups must pass before the
                        // line type refresh.
                        if (!dm.getPlatform().equals("metaswitch") && atp == 3) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - needStep2 - getMeetingNumber");
                            }

                            String encodedAuthXSP = dm.getEncodedAuthXSP();
                            path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/callforwardingalways";

                            HttpXSPUtil api = new HttpXSPUtil("https://xsi-server.example", path, encodedAuthXSP);
                            response = api.runGetResponse(getApplicationContext());

                            if(response != null)
                            {
                                int responseCode = response.getStatusLine().getStatusCode();

                                if (responseCode == 200) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call OK, with " + responseCode + " responseCode, " + response.getStatusLine().getReasonPhrase());
                                    }
                                } else if (responseCode == 401) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                    }
                                    return 2017;
                                } else {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                    }
                                    return 2011;
                                }

                            }else{
                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                }
                                return 2011;

                            }
                            InputStream httpGetResultStream = null;

                            try {
                                httpGetResultStream = response.getEntity().getContent();

                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                }
                                String address = null;

                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                dbf.setExpandEntityReferences(false);
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                Document doc = db.parse(httpGetResultStream);
                                doc.getDocumentElement().normalize();

                                String active = doc.getElementsByTagName("active").item(0).getTextContent();
                                if (doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null) {
                                    address = doc.getElementsByTagName("forwardToPhoneNumber").item(0).getTextContent();
                                }

                                if (!Constants.release) { Log.d("OneComm", "XML active: " + active); }
                                if (!Constants.release) { Log.d("OneComm", "XML address: " + address); }

                                // Only the exact text "true" marks the meeting forward as on and
                                // stores its number. Any other value sets the meeting status to
                                // "FALSE" and leaves the last meeting number as it was.
                                if (active.equals("true")) {
                                    dm.setMeetingStatus("TRUE");
                                    dm.setLastUseMeetingNumber(address);
                                }else {
                                    dm.setMeetingStatus("FALSE");
                                }

                            } catch (Exception e) {
                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
                                }
                                e.printStackTrace();
                                return 2011;
                            } finally {
                                //Close the InputStream
                                try {
                                    if (httpGetResultStream != null) {
                                        httpGetResultStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return 2011;
                                }
                            }
                        }

                        // A tidd IDD status in any of the three listed casings returns 5014. This
                        // check runs after the XSI lookups, so dm already holds the sim ring and
                        // meeting data by then.
                        String localSrvRegion = dm.getIddStatus();
                        if (localSrvRegion.contains("tidd") || localSrvRegion.contains("Tidd") || localSrvRegion.contains("TIDD")) {
                            return 5014;
                        } else {
                            // The line type is refreshed only on the non-metaswitch platform. A
                            // null result returns 7013, and reaching 2012 means every step
                            // succeeded.
                            if(!dm.getPlatform().equals("metaswitch")) {
                                if (!Constants.release) {
                                    Log.d("OneComm", "Enquiry PresMgnt - Refresh LineType");
                                }

                                String getLineFeatureResult = SetupActivity.getLineType(false,
                                        dm, dm.getPID(), dm.getUID(), dm.getPwd(),
                                        dm.getBwUsername(),
                                        dm.getDevicePin());

                                if (getLineFeatureResult != null) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Enquiry PresMgnt - Line Feature has been updated - " + getLineFeatureResult);
                                    }
                                    dm.setLineFeature(getLineFeatureResult);
                                } else {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Enquiry PresMgnt - GetLineFeature fail");
                                    }
                                    return 7013;
                                }
                            }

                            return 2012;
                        }
                    }else {
                        return 2011;
                    }
                }

                // A non-zero result code is mapped by code and message text: 1008 with "Matched"
                // gives 5017, and 1016 with "devicePIN" gives 5016. Every other failure, including
                // a null profile, gives 5015.
                if (result != null && "1008".equals(result.getResultCode())
                        && result.getMessage().contains("Matched")) {
                    return 5017;
                }
                if (result != null && "1016".equals(result.getResultCode())
                        && result.getMessage().contains("devicePIN")) {
                    return 5016;
                }
                return 5015;
            } catch (Throwable thrown) {
                // Any throwable that escapes the steps above is passed to rethrow$ and thrown from
                // there rather than mapped to a result code.
                throw rethrow$(thrown);
            }
        }
    }
}
