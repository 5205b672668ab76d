/*
 * Fills a QueryMobileService from SAX events with the result code, message and serviceSubscribed
 * value. startElement records the element name and empties the text buffer. characters appends to
 * it and rewrites the matching field from the whole buffer. endElement clears the name.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.QueryMobileService;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QueryMobileServiceXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	QueryMobileService mobileService = (QueryMobileService) commonXmlResult;

	public QueryMobileServiceXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several callbacks; the field is set from all of it so far.
		text.append(ch, start, length);
		// Pointing the parameters at the buffer makes the branches below read all of the element's
		// text so far. Chunks "tr" and "ue" set the value to "tr" and then to "true".
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;
		if (tagName.equalsIgnoreCase("resultcode")) {
			mobileService.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			mobileService.setMessage(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("serviceSubscribed")) {
			mobileService.setServiceSubscribed(new String(ch, start, length)
					.trim());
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
		text.setLength(0);

	}

}
