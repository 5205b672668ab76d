/*
 * Fills a UserProfile from a SAX stream of the profile response by writing each recognised
 * element's trimmed text into it through setters. startElement records the element's local name
 * and empties the text buffer. It also reads attributes for two elements: SysInfo sets the
 * platform, and an SBCIP_opus element marked Android arms a flag. characters matches the recorded
 * name against a long chain of tags and stores the text, and endElement blanks the name so text
 * between elements reaches no setter. The tag name, buffer and flag are shared between these
 * callbacks, so they rely on the parser calling them in document order.
 */
package com.obmemex.mobile.hktsmartline.xml;

import android.support.annotation.NonNull;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for the user profile response XML
 */
public class UserProfileXMLContentHandler extends XMLContentHandler {

    /**
     * Local name of the element whose text is being read; it is empty between elements, which
     * makes characters match no branch.
     */
    private String tagName = "";
    /**
     * Collects one element's text across several characters callbacks. It is emptied at each start
     * tag but not at each end tag, so text after a close tag keeps building until the next start
     * tag, unread because the tag name is blank by then.
     */
    private final StringBuilder text = new StringBuilder();

    // just a copy of commonXmlResult with more type casting
    UserProfile userProfile;

    /**
     * Set in startElement when an SBCIP_opus element carries an attribute valued "Android", and
     * cleared only in characters after that element's text is stored. If such an element has no
     * text, the flag stays set, and the next SBCIP_opus element's text is stored even without the
     * mark.
     */
    private boolean attribute = false;
    public UserProfileXMLContentHandler(CommonXmlResult commonXmlResult) {
        super(commonXmlResult);
        // The argument must really be a UserProfile, or this cast throws ClassCastException. A
        // cast makes no copy, so every setter below writes into the same result object the caller
        // passed in.
        userProfile = (UserProfile)this.commonXmlResult;
    }
    /**
     * Nothing is prepared or finished per document; the tag name and buffer are reset element by
     * element instead.
     */
    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Only SBCIP_opus and SysInfo have their attributes read; every other element just resets the
     * name and the buffer.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // characters matches on this local name, whereas the two attribute checks below compare
        // qName, which includes any namespace prefix.
        this.tagName = localName;
        // Starts each element with an empty buffer so text from the previous element does not run
        // into this one.
        this.text.setLength(0);
        int length = attributes.getLength();
        // This match is exact and case-sensitive, unlike the equalsIgnoreCase test on the same tag
        // in characters. Any attribute whose value is "Android" arms the flag, whatever the
        // attribute's name; nothing here sets it back to false.
        if("SBCIP_opus".equals(qName)) {
	 		for (int i = 0; i < length; i++) {
			    attributes.getQName(i);
			 
			    if("Android".equals(attributes.getValue(i))) {
					attribute = true;
			        
			    }	
	 		}
        }

        // Each attribute overwrites the platform, so the last one decides and attribute names are
        // ignored. Values "metaswitch" then "x" leave "broadsoft", while "x" then "metaswitch"
        // leave "metaswitch". A SysInfo element with no attributes leaves the platform unchanged.
        if("SysInfo".equals(qName)) {
            for (int i = 0; i < length; i++) {
                attributes.getQName(i);
                if("metaswitch".equals(attributes.getValue(i))) {
                    userProfile.setPlatform("metaswitch");
                } else {
                    userProfile.setPlatform("broadsoft");
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Blanking the name stops text that follows a close tag, such as whitespace before the
        // next sibling, from being written into the element just closed.
        this.tagName = "";
    }

    /**
     * Maps the text of each known element onto the profile. Tag names match case-insensitively and
     * the first matching branch wins; unknown tags are ignored. Text split across several calls
     * is collected, and each call sets the field to all of the element's text so far, trimmed.
     */
    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // Text may arrive in several callbacks; the field is set from all of it so far.
        text.append(ch, start, length);
        // Rebinding the parameters to the whole buffer makes every branch read the element's full
        // text from offset 0 rather than just this chunk; the parser's own array is not touched.
        // With chunks "ab" then "cd", the first call stores "ab" and the second "abcd".
        ch = text.toString().toCharArray();
        start = 0;
        length = ch.length;
        /* resultcode  && message */
        if (this.tagName.equalsIgnoreCase("resultcode")) {
            // Each setter gets trimmed text, so a whitespace-only element stores an empty string.
            // A known tag that wraps child elements gets the trimmed whitespace before its first
            // child.
            userProfile.setResultCode(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("message")) {
            userProfile.setMessage(new String(ch, start, length).trim());
            
        /* SBCIP */
        } else if (this.tagName.equalsIgnoreCase("SBCIP_lbc_tcp")) {
            // equalsIgnoreCase compares whole strings, so this test does not catch SBCIP_lbc, and
            // the order of these two branches does not matter. No two tags in this chain are equal
            // ignoring case, so at most one branch matches per call.
            userProfile.setSbcIpLbcTcp(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("SBCIP_lbc")) {
            userProfile.setSbcIpLbc(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("SBCIP_g711_tcp")) {
            userProfile.setSbcIpG711Tcp(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("SBCIP_g711")) {
            userProfile.setSbcIpG711(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("echo_server")) {
            userProfile.setEchoServer(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("SMSCmdDest")) {
            userProfile.setSmsComdDest(new String(ch, start, length).trim());

        } else if (this.tagName.equalsIgnoreCase("AppVer_Andriod")) {
            userProfile.setAppVerAndroid(new String(ch, start, length).trim());

        } else if (this.tagName.equalsIgnoreCase("SL_AppVer_Andriod")) {
            userProfile.setSLAppVerAndroid(new String(ch, start, length).trim());

        } else if (this.tagName.equalsIgnoreCase("AppVer_Iphone")) {
            userProfile.setAppVerIphone(new String(ch, start, length).trim());
            
        } else if (this.tagName.equalsIgnoreCase("TunnelServerIP_1")) {
            userProfile.setTunalServerIP1(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("TunnelServerIP_2")) {
            userProfile.setTunalServerIP2(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("BW_Username")) {
            userProfile.setBwUsername(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("BW_Password")) {
            userProfile.setBwPassword(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("SIP_PhoneNumber")) {
            // SIP_PhoneNumber and sipnumber both feed setSipNumber, so when both appear the text
            // read last wins.
            userProfile.setSipNumber(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("SIP_AuthUser")) {
            userProfile.setSipAuthUser(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("FixedNumber")) {
            userProfile.setFixedNumber(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("ActivePhone")) {
            userProfile.setActivePhone(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IDD_0060")) {
            userProfile.setIdd0060(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("CND_0060")) {
            userProfile.setCnd0060(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("CompanyDN")) {
            userProfile.setCompanyDN(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("companylogourl")) {
            userProfile.setCompanyLogoUrl(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("allowbypass")) {
            userProfile.setAllowBypass(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("MustChange")) {
            userProfile.setMustChange(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("Status")) {
            userProfile.setStatus(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IDDStatus")) {
            userProfile.setIddStatus(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("NetServerAddress")) {
            // NetServerAddress and netserveraddr are separate names for the same setter; the
            // element read last sets the value.
            userProfile.setNetServerAddr(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("netserveraddr")) {
            userProfile.setNetServerAddr(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("NetEmailUsername")) {
            // NetEmailUsername and netemail share setNetEmail, and NetEmailPassword and
            // netemailpwd share setNetEmailPwd; as with the address, the last text read wins.
            userProfile.setNetEmail(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("netemail")) {
            userProfile.setNetEmail(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("NetEmailPassword")) {
            userProfile.setNetEmailPwd(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("netemailpwd")) {
            userProfile.setNetEmailPwd(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("sbc_domain")) {
            userProfile.setSbcDomain(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("sipport")) {
            userProfile.setSipPort(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("sipnumber")) {
            userProfile.setSipNumber(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("SipPwd")) {
            userProfile.setSipPwd(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("name")) {
            userProfile.setName(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("conference")) {
            userProfile.setConference(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("inbound_outbound")) {
            userProfile.setInboundOutbound(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("softphone")) {
            userProfile.setSoftphone(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("recording")) {
            userProfile.setRecording(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("Voicemail")) {
           userProfile.setVoicemail(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("havevm")) {
           userProfile.setHaveVM(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("clicktocall")) {
           userProfile.setClickToCall(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("allow3g")) {
           userProfile.setAllow3G(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("Allow3GVOIP")) {
           userProfile.setAllow3GVoip(new String(ch, start, length).trim());
       
        } else if (this.tagName.equalsIgnoreCase("AllowSMSCallBack")) {
            userProfile.setAllowSMSCallBack(new String(ch, start, length).trim());
        
        } else if (this.tagName.equalsIgnoreCase("EfaxNum")) {
            userProfile.setEfaxNum(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxToEmail")) {
            userProfile.setEfaxToEmail(new String(ch, start, length).trim());
        
        } else if (this.tagName.equalsIgnoreCase("EfaxClass")) {
            userProfile.setEfaxClass(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("UDID")) {
            userProfile.setUDID(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("PersonalContactList")) {
            userProfile.setPersonalContactList(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("CompanyContactListUid")) {
            userProfile.setCompanyContactListUid(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IDD_Prefix")) {
            userProfile.setIddPrefix(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("Blocking_Prefix")) {
            userProfile.setBlockingPrefix(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("SMSGateway_Dest")) {
            userProfile.setSmsGatewayDest(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IDDWhiteList")) {
            userProfile.setIDDWhiteList(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("FeatureGroup")) {
            userProfile.setFeatureGroup(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IntlProfile")) {
            userProfile.setIntlProfile(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("LocalProfile")) {
            userProfile.setLocalProfile(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxEmail")) {
            userProfile.setEfaxEmail(new String(ch, start, length).trim());
		} else if (this.tagName.equalsIgnoreCase("EfaxEmailPw")) {
            userProfile.setEfaxEmailPw(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxServerAddress")) {
            userProfile.setEfaxServerAddress(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxStatus")) {
            userProfile.setEfaxStatus(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxNumber")) {
            userProfile.setEfaxNumber(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxPlan")) {
            userProfile.setEfaxPlan(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxFwEmailLimit")) {
            userProfile.setEfaxFwEmailLimit(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxDcDestLimit")) {
            userProfile.setEfaxDcDestLimit(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxSendOpt")) {
            userProfile.setEfaxSendOpt(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxFaxMachineOpt")) {
            userProfile.setEfaxFaxMachineOpt(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxBwlistOpt")) {
            userProfile.setEfaxBwlistOpt(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("EfaxAutoForwardOpt")) {
            userProfile.setEfaxAutoForwardOpt(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("VMStatus")) {
            userProfile.setVmStatus(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("VMIntegrationBox")) {
            userProfile.setVmIntegrationBox(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("AllowSIMRing")) {
            userProfile.setAllowSIMRing(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("AllowCallThrough")) {
            userProfile.setAllowCallThrough(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("AllowPresenceMgt")) {
            userProfile.setAllowPresenceMgt(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("AllowFeatureMgt")) {
            userProfile.setAllowFeatureMgt(new String(ch, start, length).trim());

        } else if (this.tagName.equalsIgnoreCase("AlternativeNumber")) {
            userProfile.setAlternativeNumber(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("Role")) {
            userProfile.setAccountRole(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("IDAPStatus")) {
            userProfile.setIdapStatus(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("userFName")) {
            userProfile.setUserFName(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("userLName")) {
            userProfile.setUserLName(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("BizCategory")) {
            userProfile.setBizCategory(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("BWAnywhere")) {
            userProfile.setBwAnywhere(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("DoctorDisaMode")) {
            userProfile.setDoctorDisaMode(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("DoctorPabxMode")) {
            userProfile.setDoctorPabxMode(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("DoctorPabxPrimeNum")) {
            userProfile.setDoctorPabxPrimeNum(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("DoctorPhoneBookUrl")) {
            userProfile.setDoctorPhoneBookUrl(new String(ch, start, length).trim());
		} else if (this.tagName.equalsIgnoreCase("ForceDefineMobileNumber")) {
            userProfile.setForceDefineMobileNumber(new String(ch, start, length).trim());
		} else if (this.tagName.equalsIgnoreCase("PredefinedMobileNumber")) {
            userProfile.setPredefinedMobileNumber(new String(ch, start, length).trim());

        }else if (this.tagName.equalsIgnoreCase("profileId")) {
            // profileId and PID both reach setProfileId, and serviceId and UID both reach
            // setServiceId, so the later element in the document overrides the earlier one.
            userProfile.setProfileId(new String(ch, start, length).trim());
        }else if (this.tagName.equalsIgnoreCase("serviceId")) {
            userProfile.setServiceId(new String(ch, start, length).trim());
        }
		else if (this.tagName.equalsIgnoreCase("SBCIP_opus")) {
			// only taken when the element was marked for Android
			if(attribute){
				// The flag is cleared after the first callback, so text split over several
				// characters calls is stored only as far as the first call read it. Chunks "ab"
				// then "cd" store "ab".
				userProfile.setSbcIpOpus(
                		new String(ch, start, length).trim());
				attribute = false;
			}
        } else if (this.tagName.equalsIgnoreCase("MS_Username")) {
            userProfile.setMsUserName(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("MS_Password")) {
            userProfile.setMsUserPwd(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("PID")) {
            // Second spelling of the profile id; see profileId above.
            userProfile.setProfileId(new String(ch, start, length).trim());
        } else if (this.tagName.equalsIgnoreCase("UID")) {
            userProfile.setServiceId(new String(ch, start, length).trim());
        }

    }
    /**
     * Adds nothing of its own; the text comes from the base class's toString.
     */
    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
    
}
