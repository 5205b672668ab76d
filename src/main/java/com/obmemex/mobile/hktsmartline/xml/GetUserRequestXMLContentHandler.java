/*
 * Fills a GetUserRequest from SAX events with the text of the resultcode, message and language
 * elements. startElement records the element's local name and empties the text buffer. characters
 * appends to that buffer and rewrites the matching field. endElement clears the name so that text
 * between elements matches no branch.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetUserRequestXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	GetUserRequest getUserRequest = (GetUserRequest) commonXmlResult;

	public GetUserRequestXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several callbacks; the field is set from all of it so far.
		text.append(ch, start, length);
		// The parameters are pointed at the buffer so the branches below read every chunk of the
		// element, not just this call's. With chunks "en" and "-GB ", the language is first set to
		// "en" and then to "en-GB".
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;
		if (tagName.equalsIgnoreCase("resultcode")) {
			getUserRequest.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			getUserRequest.setMessage(new String(ch, start, length).trim());

		} else if (tagName.equalsIgnoreCase("language")) {
			getUserRequest.setUserRequestLanguage(new String(ch, start, length)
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
