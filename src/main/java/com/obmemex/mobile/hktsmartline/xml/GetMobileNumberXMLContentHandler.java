/*
 * Fills a GetMobileNumberRequest with the result code, message and mobile number from a SAX reply.
 * Opening an element stores its name and clears the buffer. Each text chunk re-sets the matching
 * field from all trimmed text so far, and closing an element blanks the name so text between
 * elements is ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetMobileNumberRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMobileNumberXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	/**
	 * This is the inherited commonXmlResult, cast in the constructor, which throws
	 * ClassCastException for any other result type.
	 */
	GetMobileNumberRequest GetMobileNumRequest;

	public GetMobileNumberXMLContentHandler(CommonXmlResult result) {
		super(result);
		GetMobileNumRequest = (GetMobileNumberRequest)commonXmlResult;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		tagName = localName;
		text.setLength(0);

	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		// Text may arrive in several callbacks; the field is set from all of it so far.
		text.append(ac, i, j);
		ac = text.toString().toCharArray();
		i = 0;
		j = ac.length;
		// Tags are matched ignoring case, so "Mobile" and "mobile" both reach setMobile, and
		// unknown tags are dropped.
		if (tagName.equalsIgnoreCase("resultcode"))
			GetMobileNumRequest.setResultCode((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("message"))
			GetMobileNumRequest.setMessage((new String(ac, i, j)).trim());
		 
		 else if (tagName.equalsIgnoreCase("mobile"))
			 GetMobileNumRequest.setMobile((new String(ac, i, j)).trim());
	
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		// Once the name is blank, no text reaches a setter until the next element opens.
		tagName = "";

	}

	@Override
	public void endDocument() throws SAXException {
		
		
	}

}
