/*
 * Fills a UserInfo from a SAX stream of user data. startElement records the element's local name
 * and empties the text buffer. characters appends each chunk and writes the trimmed total into the
 * UserInfo field for the matching tag, and endElement clears both the name and the buffer. The
 * name and buffer are the only state the callbacks share, so they depend on the parser delivering
 * events in document order; attributes are not read.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserXMLContentHandler extends XMLContentHandler {
	 /**
	  * Local name of the open element, or empty between elements so that stray text matches no
	  * tag.
	  */
	 private String tagName = "";
	 private final StringBuilder text = new StringBuilder();

	 UserInfo userInfo;
	    public UserXMLContentHandler(CommonXmlResult commonXmlResult) {
	        super(commonXmlResult);
	        // The argument must really be a UserInfo, or this cast throws ClassCastException; the
	        // reference is shared, not copied, so each setter updates the caller's object.
	        userInfo = (UserInfo)this.commonXmlResult;
	    }
	    @Override
	    public void startDocument() throws SAXException {
	    }
	 
	    @Override
	    public void endDocument() throws SAXException {
	    }
	 
	    @Override
	    public void startElement(String uri, String localName, String qName,
	            Attributes attributes) throws SAXException {
	 
	        this.tagName = localName;
	        text.setLength(0);
	    }
	 
	    @Override
	    public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	        this.tagName = "";
	        // Unlike the profile handler, this one also empties the buffer on close, so text after
	        // a close tag starts from empty; it is ignored anyway because the name is now blank.
	        text.setLength(0);
	    }
	 
	    @Override
	    public void characters(char ch[], int start, int length)
	            throws SAXException {
	        // Tags match case-insensitively, so "BW_password" also catches "BW_Password"; unknown
	        // tags are ignored. Text split across calls is collected, and each call sets the field
	        // to everything read so far for the current element, trimmed.
	        text.append(ch, start, length);
	        // Rebinding the parameters to the whole buffer makes every branch read the element's
	        // full text from offset 0; the parser's own array is not touched. With chunks "ab"
	        // then "cd", the first call stores "ab" and the second "abcd".
	        ch = text.toString().toCharArray();
	        start = 0;
	        length = ch.length;
	        if (this.tagName.equalsIgnoreCase("resultcode")) {
	        	// Trimming means a whitespace-only element stores an empty string, and a known tag
	        	// that wraps child elements gets the trimmed whitespace before its first child.
	        	userInfo.setResultCode(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("message")) {
	        	userInfo.setMessage(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("UID")) {
	        	// equalsIgnoreCase compares whole strings, and no two tags in this chain are equal
	        	// ignoring case, so at most one setter runs per call.
	        	userInfo.setUid(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("CN")) {
	        	userInfo.setCn(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("SN")) {
	        	userInfo.setSn(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("UserPassword")) {
	        	userInfo.setUserpassword(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("BW_Username")) {
	        	userInfo.setBw_username(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("BW_password")) {
	        	userInfo.setBw_password(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("SIP_PhoneNumber")) {
	        	userInfo.setSip_phonenumber(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("SIP_AuthUserName")) {
	        	userInfo.setSip_authusername(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("FixedNumber")) {
	        	userInfo.setFixednumber(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("SecRecConf")) {
	        	userInfo.setSecrecconf(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("ActProfile")) {
	        	userInfo.setActprofile(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("PCCW_MobileRemoCFPw")) {
	        	userInfo.setPccw_mobileremocfpw(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("CND_0060")) {
	        	userInfo.setCnd_0060(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("CompanyDN")) {
	        	userInfo.setCompanydn(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("CompanyLogoUrl")) {
	        	userInfo.setCompanylogourl(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("AllowBypass")) {
	        	userInfo.setAllowbypass(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("MustChange")) {
	        	userInfo.setMustchange(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("Status")) {
	        	userInfo.setStatus(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("NetEmailUsername")) {
	        	userInfo.setNetemailusername(new String(ch, start, length).trim());
	        }  else if (this.tagName.equalsIgnoreCase("NetEmailPw")) {
	       	userInfo.setNetemailpw(new String(ch, start, length).trim());
		}  else if (this.tagName.equalsIgnoreCase("FeatureGroup")) {
	       	userInfo.setFeaturegroup(new String(ch, start, length).trim());
		}  

	    }
	 
	
}
