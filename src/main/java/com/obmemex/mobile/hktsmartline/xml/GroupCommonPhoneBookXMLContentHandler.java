/*
 * Builds a GroupCommonPhoneBookXmlResult from SAX events. The paging counts startIndex,
 * numberOfRecords and totalAvailableRecords are set as their text arrives. Each commonPhoneEntry
 * is wrapped in startOfPhoneBook and endOfPhoneBook calls, and the userId, name and number values
 * inside it go through the addPb methods. tagName holds the local name of the element opened last
 * and is cleared on every end tag, so whitespace between elements reaches no branch.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GroupCommonPhoneBookXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupCommonPhoneBookXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private StringBuilder pbText = null;
	/**
	 * Instance initializers run after super(...) returns, so this cast reads the inherited
	 * commonXmlResult once the superclass constructor has run. A result of any other type fails
	 * here with a ClassCastException.
	 */
	GroupCommonPhoneBookXmlResult groupCommonPhoneBookXmlResult = (GroupCommonPhoneBookXmlResult) commonXmlResult;

	public GroupCommonPhoneBookXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		tagName = localName;
		if (tagName.equals("commonPhoneEntry")) {
			groupCommonPhoneBookXmlResult.startOfPhoneBook();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equalsIgnoreCase("startIndex")) {
			groupCommonPhoneBookXmlResult.setstartIndex(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("numberOfRecords")) {
			groupCommonPhoneBookXmlResult.setnumberOfRecords(new String(ch,
					start, length).trim());
		} else if (tagName.equalsIgnoreCase("totalAvailableRecords")) {
			groupCommonPhoneBookXmlResult
					.settotalAvailableRecords(new String(ch, start, length)
							.trim());
		} else if (tagName.equalsIgnoreCase("userId")
				|| tagName.equalsIgnoreCase("name")
				|| tagName.equalsIgnoreCase("number")) {
			// Text may arrive over several characters calls, so it is collected here and added
			// once when the element ends.
			if (pbText == null) {
				pbText = new StringBuilder();
			}
			pbText.append(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("commonPhoneEntry")) {
			groupCommonPhoneBookXmlResult.endOfPhoneBook();
		}
		// pbText is non-null only after some userId, name or number text has been seen. An empty
		// element such as <name/> therefore adds no value, while whitespace-only text is added as
		// an empty string. Setting it back to null makes the next field start fresh.
		if (pbText != null) {
			String value = pbText.toString().trim();
			if (tagName.equalsIgnoreCase("userId")) {
				groupCommonPhoneBookXmlResult.addPbUserId(value);
			} else if (tagName.equalsIgnoreCase("name")) {
				groupCommonPhoneBookXmlResult.addPbUserName(value);
			} else if (tagName.equalsIgnoreCase("number")) {
				groupCommonPhoneBookXmlResult.addPbUserNumber(value);
			}
			pbText = null;
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
