/*
 * Collects a line-feature result into the shared CommonXmlResult. resultcode text sets the result
 * code. Message text that starts with one of the listed feature prefixes is appended to a
 * semicolon-ended list, and "DN not found" replaces the message outright. startElement and
 * endElement set and clear the inherited tagName, which picks the branch in characters.
 */
package com.obmemex.mobile.hktsmartline.xml;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LineFeatureXMLContentHandler extends XMLContentHandler {

	public LineFeatureXMLContentHandler(CommonXmlResult commonXmlResult) {
		super(commonXmlResult);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equalsIgnoreCase("resultcode")) {
			commonXmlResult.setResultCode(new String(ch, start, length).trim());
		} else if (tagName.equalsIgnoreCase("message")) {
			String messageResult = new String(ch, start, length).trim();
			// Starting from the stored message lets each matching message element add to what
			// earlier ones built. Null is treated as empty so the list doesn't begin with "null".
			String tempMsg = commonXmlResult.getMessage();

			if (tempMsg == null) {
				tempMsg = "";
			}

			// Each message line is logged only when Constants.release is false.
			if (!Constants.release) {
				Log.d("OneComm", "Message: " + messageResult);
			}

			// Each characters call is trimmed and tested on its own. With messages "CFU: on" and
			// then "CFBL: 123", the stored message becomes "CFU: on;" and then "CFU: on;CFBL:
			// 123;". Text that matches no prefix leaves the message unchanged. "CFUACTDN:" is
			// matched without a trailing space.
			if (messageResult.startsWith("SUBCLS: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CFU: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CCFU: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CFUACTDN:")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CFBL: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CCFBL: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("BLACTDN: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CFNR: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("CCFNR: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("NRACTDN: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("VCFU: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("VCFBL: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.startsWith("VCFNR: ")) {
				tempMsg += messageResult + ";";
				commonXmlResult.setMessage(tempMsg);
			} else if (messageResult.equalsIgnoreCase("DN not found")) {
				commonXmlResult.setMessage(messageResult);
			}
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

	}
}
