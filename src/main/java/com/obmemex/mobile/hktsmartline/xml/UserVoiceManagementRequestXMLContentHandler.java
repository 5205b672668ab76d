/*
 * Fills a UserVoiceManagementRequest from a SAX stream. startElement records the element's local
 * name and empties the buffer. characters appends each chunk and stores the trimmed total for the
 * five known tags. endElement blanks the name so text between elements is ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserVoiceManagementRequestXMLContentHandler extends XMLContentHandler {
	 private String tagName = "";
	 private final StringBuilder text = new StringBuilder();

     UserVoiceManagementRequest userRequest;
	    public UserVoiceManagementRequestXMLContentHandler(CommonXmlResult commonXmlResult) {
	        super(commonXmlResult);
	        // The argument must be a UserVoiceManagementRequest, or this cast throws
	        // ClassCastException; no copy is made, so setters change that same object.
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
	        this.text.setLength(0);
	    }
	 
	    @Override
	    public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	        // The buffer is kept here and only emptied by the next startElement, but with the name
	        // blank nothing reads it in between.
	        this.tagName = "";
	    }
	 
	    @Override
	    public void characters(char ch[], int start, int length)
	            throws SAXException {
	        // Five tags are matched case-insensitively and all others are ignored. Each call
	        // stores the trimmed text read so far for the current element.
	        this.text.append(ch, start, length);
	        if (this.tagName.equalsIgnoreCase("resultcode")) {
	        	userRequest.setResultCode(this.text.toString().trim());
	        } else if (this.tagName.equalsIgnoreCase("message")) {
	        	userRequest.setMessage(this.text.toString().trim());
	        } else if (this.tagName.equalsIgnoreCase("alwaysRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqAlwaysVoicemail(this.text.toString().trim());
	        } else if (this.tagName.equalsIgnoreCase("busyRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqBusyVoicemail(this.text.toString().trim());
	        }  else if (this.tagName.equalsIgnoreCase("noAnswerRedirectToVoiceMail")) {
	        	userRequest.setUserVoiceMgntReqNoAnswerVoicemail(this.text.toString().trim());
	        }
	    }
	 
	
}
