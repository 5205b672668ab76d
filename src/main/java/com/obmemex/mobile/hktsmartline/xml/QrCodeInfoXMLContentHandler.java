/*
 * Fills a QrcodeInfo from SAX events on a QR code response: result code, message, activation and
 * association-limit settings, device details and host details. startElement records the element
 * name and empties the text buffer. characters appends every chunk to that buffer and then sets
 * the matching field. endElement clears the name so whitespace between elements is ignored.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QrCodeInfoXMLContentHandler extends XMLContentHandler {
	private String tagName = "";
	private StringBuilder text = new StringBuilder();
	/**
	 * Typed view of the result passed to the constructor. The cast fails at construction if that
	 * result is not a QrcodeInfo.
	 */
	QrcodeInfo qrcodeInfo = (QrcodeInfo) commonXmlResult;

	public QrCodeInfoXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Every chunk is appended whatever the element, but only deviceName, hostUserId,
		// hostLastName and hostFirstName read the buffer. The other fields take just this call's
		// chunk, so if their text is split, the last chunk is what remains. For deviceName chunks
		// "Hall " and "Phone", the name is set to "Hall" and then to "Hall Phone".
		text.append(ch, start, length);
		if (tagName.equalsIgnoreCase("resultcode")) {
			qrcodeInfo.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			qrcodeInfo.setMessage(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("active")) {
			qrcodeInfo.setActive(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("enableAssociationLimit")) {
			qrcodeInfo.setEnableAssociationLimit(new String(ch, start, length)
					.trim());
		} else if (tagName.equalsIgnoreCase("associationLimitHours")) {
			qrcodeInfo.setAssociationLimitHours(new String(ch, start, length)
					.trim());
		} else if (tagName.equalsIgnoreCase("deviceName")) {
			qrcodeInfo.setDeviceName(text.toString().trim());
		} else if (tagName.equalsIgnoreCase("deviceLevel")) {
			qrcodeInfo.setDeviceLevel(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("deviceLinePort")) {
			qrcodeInfo.setDeviceLinePort(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("hostUserId")) {
			qrcodeInfo.setHostUserId(text.toString().trim());
		} else if (tagName.equalsIgnoreCase("hostLastName")) {
			qrcodeInfo.setHostLastName(text.toString().trim());
		} else if (tagName.equalsIgnoreCase("hostFirstName")) {
			qrcodeInfo.setHostFirstName(text.toString().trim());
		} else if (tagName.equalsIgnoreCase("hostAssociationDateTime")) {
			qrcodeInfo.setHostAssociationDateTime(new String(ch, start, length)
					.trim());
		} else if (tagName.equalsIgnoreCase("hostEnforcesAssociationLimit")) {
			qrcodeInfo.setHostEnforcesAssociationLimit(new String(ch, start,
					length).trim());
		} else if (tagName.equalsIgnoreCase("hostAssociationLimitHours")) {
			qrcodeInfo.setHostAssociationLimitHours(new String(ch, start,
					length).trim());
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
