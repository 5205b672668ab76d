/*
 * Builds a CompanyPhoneBookXmlResult from a directory reply. Unlike its sibling handlers,
 * characters only buffers text here. Each value is stored once, in endElement, from the full
 * trimmed text of the element just closed. Opening and closing a directoryDetails element bracket
 * the records with startOfPhoneBook and endOfPhoneBook. The paging totals go through set methods,
 * and each record field goes through an add method.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompanyPhoneBookXMLContentHandler extends XMLContentHandler {
	
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	CompanyPhoneBookXmlResult companyPhoneBookXmlResult;

	public CompanyPhoneBookXMLContentHandler(CommonXmlResult result) {
		super(result);
		companyPhoneBookXmlResult = (CompanyPhoneBookXmlResult)commonXmlResult;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		tagName = localName;
		text.setLength(0);
		
		// This match is case-sensitive, unlike the field tags in setField, and the buffer has
		// already been cleared above.
		if (tagName.equals("directoryDetails")) {
			companyPhoneBookXmlResult.startOfPhoneBook();
		}

	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		text.append(ac, i, j);
	}

	/**
	 * Routes a value by the name of the element opened last. startIndex, numberOfRecords and
	 * totalAvailableRecords are set, each other known tag is added, and unknown tags are dropped.
	 */
	private void setField(char[] ac, int i, int j) throws SAXException {
		if (tagName.equalsIgnoreCase("startIndex"))
			companyPhoneBookXmlResult.setstartIndex((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("numberOfRecords"))
			companyPhoneBookXmlResult.setnumberOfRecords((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("totalAvailableRecords"))
			companyPhoneBookXmlResult.settotalAvailableRecords((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("userId"))
			companyPhoneBookXmlResult.addPbUserId((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("firstName"))
			companyPhoneBookXmlResult.addPbUserFName((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("lastName"))
			companyPhoneBookXmlResult.addPbUserLName((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("hiranganaLastName"))
			companyPhoneBookXmlResult.addPbUserHLName((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("hiranganaFirstName"))
			companyPhoneBookXmlResult.addPbUserHFName((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("groupId"))
			companyPhoneBookXmlResult.addPbUserGroupId((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("number"))
			companyPhoneBookXmlResult.addPbUserNumber((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("extension"))
			companyPhoneBookXmlResult.addPbUserExtension((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("firstNameUnicode"))
			companyPhoneBookXmlResult.addPbUserFNU((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("lastNameUnicode"))
			companyPhoneBookXmlResult.addPbUserLNU((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("yahooId"))
			companyPhoneBookXmlResult.addPbUserYahooId((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("emailAddress"))
			companyPhoneBookXmlResult.addPbUserEmail((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("zip"))
			companyPhoneBookXmlResult.addPbUserZip((new String(ac, i, j)).trim());
		
		else if (tagName.equalsIgnoreCase("country"))
			companyPhoneBookXmlResult.addPbUserCountry((new String(ac, i, j)).trim());
		

	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		// endOfPhoneBook runs before any buffered text is routed. Text directly inside
		// directoryDetails never matches a field here, because the name is either blank from the
		// last child's close or is directoryDetails itself.
		if (localName.equals("directoryDetails")) {
			companyPhoneBookXmlResult.endOfPhoneBook();
		}
		// An empty element such as an empty userId leaves the buffer empty and adds nothing, while
		// whitespace-only text still adds an empty string after trimming. For example, number text
		// " 123 " gives addPbUserNumber("123").
		if (text.length() > 0) {
			char[] ac = text.toString().toCharArray();
			setField(ac, 0, ac.length);
		}
		// Blanking the name means a parent's closing tag finds no matching field, so only leaf
		// elements yield values.
		text.setLength(0);
		tagName = "";
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

}
