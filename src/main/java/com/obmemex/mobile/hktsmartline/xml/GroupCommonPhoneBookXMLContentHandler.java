package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GroupCommonPhoneBookXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupCommonPhoneBookXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	/**
	 * This runs after super(...) returns, so it casts the result the superclass stored. The
	 * argument must be a GroupCommonPhoneBookXmlResult.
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
		} else if (tagName.equalsIgnoreCase("userId")) {
			// Each characters call adds a value. Text split over several calls would add more than
			// one item for a single entry.
			groupCommonPhoneBookXmlResult.addPbUserId(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("name")) {
			groupCommonPhoneBookXmlResult.addPbUserName(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("number")) {
			groupCommonPhoneBookXmlResult.addPbUserNumber(new String(ch, start,
					length).trim());
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// This checks localName rather than tagName, because the end of the entry's last child
		// element has already cleared tagName.
		if (localName.equals("commonPhoneEntry")) {
			groupCommonPhoneBookXmlResult.endOfPhoneBook();
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
