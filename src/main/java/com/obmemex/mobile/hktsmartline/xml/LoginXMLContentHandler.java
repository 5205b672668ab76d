/*
 * Fills a LoginInfo from SAX events on a login response: result code, message, e-mail, role and
 * two identifiers. Each identifier may come under either of two tag names: profileId and PID both
 * set the pid, and serviceId and UID both set the uid. Whichever appears later in the document
 * wins. startElement records the element name, characters copies text into the matching field, and
 * endElement trims the finished message and clears the name.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	LoginInfo loginInfo = (LoginInfo) commonXmlResult;

	public LoginXMLContentHandler(CommonXmlResult commenXmlResult) {
		super(commenXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equalsIgnoreCase("resultcode")) {
			loginInfo.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			// A message split over several characters calls is joined piece by piece. The pieces
			// are joined untrimmed and the whole message is trimmed when the element ends.
			if (loginInfo.getMessage() == null)
				loginInfo.setMessage(new String(ch, start, length));
			else
				loginInfo.setMessage(loginInfo.getMessage()
						+ new String(ch, start, length));

		} else if (tagName.equalsIgnoreCase("profileId")) {
			loginInfo.setPid(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("serviceId")) {
			loginInfo.setUid(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("email")) {
			loginInfo.setEmail(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("Role")) {
			loginInfo.setRole(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("PID")) {
			loginInfo.setPid(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("UID")) {
			loginInfo.setUid(new String(ch, start, length).trim());
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The test must run before tagName is cleared, because that is how the closing element is
		// known to be message. With chunks " Login " and "ok ", the stored " Login ok " becomes
		// "Login ok".
		if (tagName.equalsIgnoreCase("message") && loginInfo.getMessage() != null)
			loginInfo.setMessage(loginInfo.getMessage().trim());
		tagName = "";

	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;

	}

}
