/*
 * Fills a ConferenceInfo with the result code, message and callid from a SAX reply. Opening an
 * element stores its name and clears the buffer. Each text chunk re-sets the matching field from
 * all trimmed text so far, and closing an element blanks the name so text between elements is
 * ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConferenceXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	/**
	 * This is the inherited commonXmlResult, cast in the constructor, and any other result type
	 * throws ClassCastException there.
	 */
	ConferenceInfo conferenceInfo;

	public ConferenceXMLContentHandler(CommonXmlResult result) {
		super(result);
		conferenceInfo = (ConferenceInfo)commonXmlResult;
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
		if (tagName.equalsIgnoreCase("resultcode"))
			conferenceInfo.setResultCode((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("message"))
			conferenceInfo.setMessage((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("callid"))
			conferenceInfo.setCallid((new String(ac, i, j)).trim());

	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		// With the name blank, whitespace after this closing tag matches no branch in characters.
		tagName = "";

	}

	@Override
	public void endDocument() throws SAXException {

	}

}
