/*
 * Builds a PersonalPhoneBookXmlResult from SAX events. Paging counts are set directly as their
 * text arrives. Each entry element is wrapped in startOfPhoneBook and endOfPhoneBook calls. The
 * userId, name and number inside an entry are gathered in fieldText and added with the addPb
 * methods when their element closes. tagName names the element opened last and is cleared on each
 * end tag, so text between elements reaches no branch.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.PersonalPhoneBookXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PersonalPhoneBookXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private StringBuilder fieldText = new StringBuilder();
	PersonalPhoneBookXmlResult personalPhoneBookXmlResult = (PersonalPhoneBookXmlResult) commonXmlResult;

	public PersonalPhoneBookXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		tagName = localName;
		fieldText.setLength(0);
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
			// Text may arrive in several calls, so it is gathered and added when the tag closes.
			fieldText.append(ch, start, length);
		} else if (tagName.equalsIgnoreCase("name")) {
			fieldText.append(ch, start, length);
		} else if (tagName.equalsIgnoreCase("number")) {
			fieldText.append(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// An empty element such as <number/> leaves the buffer empty and adds nothing.
		// Whitespace-only text passes this test and is added as an empty string after trimming.
		if (fieldText.length() > 0) {
			String value = fieldText.toString().trim();
			if (tagName.equalsIgnoreCase("userId")) {
				personalPhoneBookXmlResult.addPbUserId(value);
			} else if (tagName.equalsIgnoreCase("name")) {
				personalPhoneBookXmlResult.addPbUserName(value);
			} else if (tagName.equalsIgnoreCase("number")) {
				personalPhoneBookXmlResult.addPbUserNumber(value);
			}
		}
		fieldText.setLength(0);
		// At </entry> the buffer is empty, because text directly inside entry matches no branch.
		// So only endOfPhoneBook runs here, after the inner fields were added at their own end
		// tags.
		if (localName.equals("entry")) {
			personalPhoneBookXmlResult.endOfPhoneBook();
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
