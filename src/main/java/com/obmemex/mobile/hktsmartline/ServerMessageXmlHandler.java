/*
 * Parses server response XML through SAX callbacks into the map supplied by the caller. Entries
 * are keyed by the response element's function attribute, then its resultcode attribute, then a
 * language index (0 for message_en, 1 for message_ch), and each holds the trimmed element text.
 * startElement records the two keys and clears the text buffer, characters gathers text, and
 * endElement files it. The map is filled in place, so the caller reads the results from its own
 * reference after parsing.
 */
package com.obmemex.mobile.hktsmartline;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerMessageXmlHandler extends DefaultHandler {
	private HashMap<String, HashMap<String, HashMap<Integer, String>>> messageList = null;
	private StringBuilder textBuilder;
	/**
	 * These keys come from the latest response element and are never cleared, so a later response
	 * missing an attribute keeps the earlier value.
	 */
	private String currentType = null;
	private String currentCode = null;
	
	public ServerMessageXmlHandler(HashMap<String, HashMap<String, HashMap<Integer, String>>> messageList) {
		super();
		this.messageList = messageList;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("response")) {
			if (attributes != null) {
				int attrLength = attributes.getLength();
				for (int loop = 0; loop < attrLength; loop++) {
					String name = attributes.getLocalName(loop);
					String value = attributes.getValue(loop);
					if (name.equals("function")) {
						currentType = value;
					}else if (name.equals("resultcode")) {
						currentCode = value;
					}
				}
			}
		}
		// Clearing the buffer on every start tag means only text since the latest opening tag is
		// collected.
		this.textBuilder = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (textBuilder == null) {
			this.textBuilder = new StringBuilder(20);
		}
		this.textBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (textBuilder == null) {
			return;
		}
		if (currentType == null || currentCode == null) {
			return;
		}
		
		int lang = 0;
		if (localName.equals("message_ch")) {
			lang = 1;
		}else if (localName.equals("message_en")) {
			lang = 0;
		}else {
			return;
		}
		
		if (!messageList.containsKey(currentType)) {
			messageList.put(currentType, new HashMap<String, HashMap<Integer, String>>());
		}
		HashMap<String, HashMap<Integer, String>> messageListType = messageList.get(currentType);
		
		if (!messageListType.containsKey(currentCode)) {
			messageListType.put(currentCode, new HashMap<Integer, String>());
		}
		HashMap<Integer, String> messageListCode = messageListType.get(currentCode);
		
		// Only the first text for each language is stored, so a repeated message element under the
		// same function and code is ignored.
		if (!messageListCode.containsKey(lang)) {
			messageListCode.put(lang, textBuilder.toString().trim());
		}
		this.textBuilder = null;		
	}

}
