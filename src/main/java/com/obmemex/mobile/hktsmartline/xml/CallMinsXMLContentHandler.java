/*
 * Fills a CallMinsInfo with call-minute counters and limits from a SAX reply. It follows the same
 * cycle as its sibling handlers. Opening an element stores its name and clears the buffer, and
 * every text chunk re-sets the matching field from the whole trimmed buffer. Closing an element
 * blanks the name.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CallMinsXMLContentHandler extends XMLContentHandler {
	
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	/**
	 * This is the same object as the inherited commonXmlResult. The constructor's cast throws
	 * ClassCastException if the result passed in is not a CallMinsInfo.
	 */
	CallMinsInfo callMinsInfo;

	public CallMinsXMLContentHandler(CommonXmlResult result) {
		super(result);
		callMinsInfo = (CallMinsInfo)commonXmlResult;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		tagName = localName;
		text.setLength(0);
		
	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		// Text may arrive in several callbacks; the field is set from all of it so far.
		text.append(ac, i, j);
		// The parameters are rebound to the whole buffer so each branch below builds from all text
		// seen so far: chunks " 4" then "2 " under dayLimit set "4" and then "42".
		ac = text.toString().toCharArray();
		i = 0;
		j = ac.length;

		// Tag names and setters do not always match here: monthResetLimit feeds setMonthLimit,
		// monthExtraLimit feeds setMonthExtra, and unknown tags are dropped.
		if (tagName.equalsIgnoreCase("resultcode"))
			callMinsInfo.setResultCode((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("message"))
			callMinsInfo.setMessage((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("callDirection"))
			callMinsInfo.setCallDirection((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("callType"))
			callMinsInfo.setCallType((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("dayCounter"))
			callMinsInfo.setDayCounter((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("dayLimit"))
			callMinsInfo.setDayLimit((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("monthCounter"))
			callMinsInfo.setMonthCounter((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("monthResetLimit"))
			callMinsInfo.setMonthLimit((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("monthExtraLimit"))
			callMinsInfo.setMonthExtra((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("monthResetDay"))
			callMinsInfo.setMonthResetDay((new String(ac, i, j)).trim());
		else if (tagName.equalsIgnoreCase("userPhoneNum"))
			callMinsInfo.setUserPhoneNum((new String(ac, i, j)).trim());
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		// Blanking the name stops whitespace between elements, which still reaches characters,
		// from overwriting the last matched field.
		tagName = "";

	}

	@Override
	public void endDocument() throws SAXException {

	}

}
