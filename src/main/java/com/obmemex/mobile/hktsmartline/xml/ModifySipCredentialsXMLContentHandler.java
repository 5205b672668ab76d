/*
 * Fills a ModifySipCredentials from SAX events with the result code, message, SIP password, phone
 * number, auth user and SBC domain. startElement records the element name and empties the password
 * buffer. characters writes the matching field, and endElement clears the name so text between
 * elements is ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModifySipCredentialsXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	/**
	 * Collects only SipPwd text and is emptied at every start tag, so it never mixes text from two
	 * elements.
	 */
	private final StringBuilder sipPwdText = new StringBuilder();
	ModifySipCredentials sipCredentials = (ModifySipCredentials) commonXmlResult;

	public ModifySipCredentialsXMLContentHandler(
			CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equalsIgnoreCase("resultcode")) {
			sipCredentials.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			sipCredentials.setMessage(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("SipPwd")) {
			// trim also strips leading and trailing whitespace from the password text. A value
			// split over several characters calls is collected before it reaches the setter.
			sipPwdText.append(ch, start, length);
			// The setter runs on each chunk with everything gathered so far, so the last call
			// holds the whole value. Chunks "ab" and "c1 " give "ab" and then "abc1".
			sipCredentials.setSipPwd(sipPwdText.toString().trim());
		} else if (tagName.equalsIgnoreCase("SIP_PhoneNumber")) {
			sipCredentials
					.setSipPhoneNum(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("SIP_AuthUser")) {
			sipCredentials.setSipAuthUsr(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("SBC_Domain")) {
			sipCredentials.setSbcDomain(new String(ch, start, length).trim());
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		tagName = "";

	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;
		sipPwdText.setLength(0);

	}

}
