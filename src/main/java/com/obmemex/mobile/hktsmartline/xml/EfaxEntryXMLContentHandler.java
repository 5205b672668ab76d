/*
 * Collects fax entries into an EfaxEntryXmlResult. startDocument calls startOfEfaxXML before any
 * element is seen, and each EfaxEntry element is bracketed by startOfEfaxEntry and endOfEfaxEntry.
 * Text inside the known child tags goes to the matching add method. No text buffer is kept: each
 * characters call passes only its own chunk, trimmed.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.EfaxEntryXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EfaxEntryXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	EfaxEntryXmlResult efaxEntryXmlResult;

	
	public EfaxEntryXMLContentHandler(CommonXmlResult result) {
		super(result);
		efaxEntryXmlResult = (EfaxEntryXmlResult)commonXmlResult;
	}

	
	@Override
	public void startDocument() throws SAXException {
		// SAX calls this once per parse before the first startElement, so it always precedes any
		// startOfEfaxEntry.
		efaxEntryXmlResult.startOfEfaxXML();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		tagName = localName;
		// This match is case-sensitive, so a differently cased EfaxEntry tag opens no entry, while
		// its children, matched ignoring case, are still added.
		if (localName.equals("EfaxEntry")) {
			efaxEntryXmlResult.startOfEfaxEntry();
		}
	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		// For example, efaxSize text " 12 " delivered as one chunk calls addSize("12"). Tags that
		// are not listed are dropped.
		if (tagName.equalsIgnoreCase("efaxType"))
			efaxEntryXmlResult.addType((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxSender"))
			efaxEntryXmlResult.addSender((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxFrom"))
			efaxEntryXmlResult.addFrom((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxAddress"))
			efaxEntryXmlResult.addAddress((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxSize"))
			efaxEntryXmlResult.addSize((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxDate"))
			efaxEntryXmlResult.addDate((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxTime"))
			efaxEntryXmlResult.addTime((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxUnseen"))
			efaxEntryXmlResult.addUnseen((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxFilename"))
			efaxEntryXmlResult.addFilename((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxUid"))
			efaxEntryXmlResult.addUid((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("efaxMessageId"))
			efaxEntryXmlResult.addMessageId((new String(ac, i, j)).trim());
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		if (localName.equals("EfaxEntry")) {
			efaxEntryXmlResult.endOfEfaxEntry();
		}
		// The name is reset after endOfEfaxEntry so that whitespace between entries matches no
		// tag.
		tagName = "";
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

}
