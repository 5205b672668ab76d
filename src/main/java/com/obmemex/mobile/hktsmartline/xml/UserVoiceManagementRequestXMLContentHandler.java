package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills a UserVoiceManagementRequest from the response. The result passed in must be of that type,
 * or the constructor's cast throws ClassCastException.
 */
public class UserVoiceManagementRequestXMLContentHandler extends XMLContentHandler {
	 private String tagName = "";

     UserVoiceManagementRequest userRequest;
	    public UserVoiceManagementRequestXMLContentHandler(CommonXmlResult commonXmlResult) {
	        super(commonXmlResult);
	        userRequest = (UserVoiceManagementRequest)this.commonXmlResult;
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
	    }
	 
	    @Override
	    public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	        // Cleared so that whitespace after a closing tag is not stored over the value just
	        // read.
	        this.tagName = "";
	    }
	 
	    @Override
	    public void characters(char ch[], int start, int length)
	            throws SAXException {
	        // Five tags are matched case-insensitively and all others are ignored. Each call
	        // overwrites the field with its own trimmed chunk.
	        if (this.tagName.equalsIgnoreCase("resultcode")) {
	        	userRequest.setResultCode(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("message")) {
	        	userRequest.setMessage(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("alwaysRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqAlwaysVoicemail(new String(ch, start, length).trim());
	        } else if (this.tagName.equalsIgnoreCase("busyRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqBusyVoicemail(new String(ch, start, length).trim());
	        }  else if (this.tagName.equalsIgnoreCase("noAnswerRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqNoAnswerVoicemail(new String(ch, start, length).trim());
	        }
	    }
	 
	
}
