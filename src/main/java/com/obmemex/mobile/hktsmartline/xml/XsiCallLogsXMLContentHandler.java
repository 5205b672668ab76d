/*
 * Maps call-log XML, as a SAX parser reports it, onto an XsiCallLogsXmlResult. A placed, received
 * or missed element opens a group, and each callLogsEntry opens an entry; their end tags close
 * them. One buffer gathers text and is cleared at every tag. At each closing tag, its trimmed
 * contents go to an add method chosen by tag name.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * For xsi-call-logs
 * 
 */
public class XsiCallLogsXMLContentHandler extends XMLContentHandler {

    /**
     * Hides the parent's field. It is reset to "" at each end tag, so closing a parent after its
     * children adds no field.
     */
    private String tagName = "";

    private StringBuilder textBuffer = new StringBuilder();

    /**
     * The cast runs after the superclass constructor stores commonXmlResult. Another result type
     * throws ClassCastException.
     */
    XsiCallLogsXmlResult xsiCallLogsXmlResult = (XsiCallLogsXmlResult) commonXmlResult;

    public XsiCallLogsXMLContentHandler(CommonXmlResult commonXmlResult) {
        super(commonXmlResult);
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

        tagName = localName;
        // Drops text gathered before this tag, such as whitespace after a sibling.
        textBuffer.setLength(0);

        if (tagName.equals("placed")) {

            xsiCallLogsXmlResult.startOfCallLogsPlaced();

        } else if (tagName.equals("received")) {

            xsiCallLogsXmlResult.startOfCallLogsReceived();

        } else if (tagName.equals("missed")) {

            xsiCallLogsXmlResult.startOfCallLogsMissed();

        } else if (tagName.equals("callLogsEntry")) {

            xsiCallLogsXmlResult.startOfCallLogsEntry();

        }



    }

    /**
     * Text may arrive over several calls; it is collected and added once the element ends.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        textBuffer.append(ch, start, length);

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Field tags match in any letter case, so "<time> 10:00 </time>" gives addTime("10:00").
        // An empty field element adds "".
        String text = textBuffer.toString().trim();
        if (tagName.equalsIgnoreCase("countryCode")) {

            xsiCallLogsXmlResult.addCountryCode(text);
        } else if (tagName.equalsIgnoreCase("phoneNumber")) {

            xsiCallLogsXmlResult.addPhoneNumber(text);
            
        } else if (tagName.equalsIgnoreCase("name")) {

            xsiCallLogsXmlResult.addName(text);
        } else if (tagName.equalsIgnoreCase("time")) {

            xsiCallLogsXmlResult.addTime(text);
        } else if (tagName.equalsIgnoreCase("callLogId")) {

            xsiCallLogsXmlResult.addCallLogId(text);
        }

        // The leaf value is added before any group or entry is closed. These names must match
        // exactly.
        if (localName.equals("placed") || localName.equals("received")
                || localName.equals("missed")) {

            xsiCallLogsXmlResult.endOfCallLogsType();
        } else if (localName.equals("callLogsEntry")) {
            
            xsiCallLogsXmlResult.endOfCallLogsEntry();
        }

        tagName = "";
        textBuffer.setLength(0);

    }

    @Override
    public void endDocument() throws SAXException {

    }

}
