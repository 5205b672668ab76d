package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.PersonalPhoneBookXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PersonalPhoneBookXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	/**
	 * This is assigned after super(...) returns, so it casts the result the superclass holds. It
	 * must be a PersonalPhoneBookXmlResult.
	 */
	PersonalPhoneBookXmlResult personalPhoneBookXmlResult = (PersonalPhoneBookXmlResult) commonXmlResult;

	public PersonalPhoneBookXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		tagName = localName;
		// The entry tag is compared case-sensitively, while the field tags in characters ignore
		// case.
		if (tagName.equals("entry")) {
			personalPhoneBookXmlResult.startOfPhoneBook();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equalsIgnoreCase("startIndex")) {
			personalPhoneBookXmlResult.setstartIndex(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("numberOfRecords")) {
			personalPhoneBookXmlResult.setnumberOfRecords(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("totalAvailableRecords")) {
			personalPhoneBookXmlResult
					.settotalAvailableRecords(new String(ch, start, length)
							.trim());
		} else if (tagName.equalsIgnoreCase("userId")) {
			// Each call adds a value, so split text yields several items.
			personalPhoneBookXmlResult.addPbUserId(new String(ch, start, length)
					.trim());
		} else if (tagName.equalsIgnoreCase("name")) {
			personalPhoneBookXmlResult.addPbUserName(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("number")) {
			personalPhoneBookXmlResult.addPbUserNumber(new String(ch, start,
					length).trim());
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// This uses localName because tagName was already cleared when the entry's last child
		// closed. Each startOfPhoneBook is paired with this endOfPhoneBook.
		if (localName.equals("entry")) {
			personalPhoneBookXmlResult.endOfPhoneBook();
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
