/*
 * Fills an ActiveOrDeactiveResult from SAX events for a reply that carries a result code, a
 * message and a CFUSessionID. startElement records the element name and empties the text buffer.
 * characters appends each chunk and copies the trimmed buffer into the setter that matches the
 * name. endElement blanks the name, so text outside a matched element is ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActiveOrDeactiveXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private StringBuilder text = new StringBuilder();
	/**
	 * This is the inherited commonXmlResult seen through its narrower type, and the cast in the
	 * constructor throws ClassCastException for any other result type.
	 */
	ActiveOrDeactiveResult activeOrDeactiveResult;
	
	public ActiveOrDeactiveXMLContentHandler(CommonXmlResult result) {
		super(result);
		activeOrDeactiveResult = (ActiveOrDeactiveResult)commonXmlResult;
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
		text.append(ac, i, j);
		// The field is set again on every chunk, so chunks "O" then "K" under resultcode set "O"
		// and then "OK".
		if (tagName.equalsIgnoreCase("resultcode"))
			activeOrDeactiveResult.setResultCode(text.toString().trim());
		else if (tagName.equalsIgnoreCase("message"))
			activeOrDeactiveResult.setMessage(text.toString().trim());
		else if (tagName.equalsIgnoreCase("CFUSessionID"))
			activeOrDeactiveResult.setCfuSessionID(text.toString().trim());

	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		tagName = "";
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

}
