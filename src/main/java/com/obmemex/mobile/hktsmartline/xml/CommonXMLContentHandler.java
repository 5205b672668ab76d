/*
 * Fills the base CommonXmlResult with only the result code and message of a reply. Opening an
 * element names the tag and empties the buffer. Each text chunk re-sets the field from the whole
 * trimmed buffer, and closing an element blanks the name.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class  CommonXMLContentHandler extends XMLContentHandler {
	private final StringBuilder text = new StringBuilder();
   
	public CommonXMLContentHandler(CommonXmlResult result) {
		super(result);
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		// tagName is not declared in this class, so this writes the field inherited from
		// XMLContentHandler.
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
			commonXmlResult.setResultCode((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("message"))
			commonXmlResult.setMessage((new String(ac, i, j)).trim());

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
