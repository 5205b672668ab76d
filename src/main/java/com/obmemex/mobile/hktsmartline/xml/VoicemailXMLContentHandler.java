/*
 * Turns voicemail XML, as a SAX parser reports it, into calls on a VoicemailXmlResult. The
 * document start and each VoicemailEntry open a record, and each entry's end tag closes it. Each
 * start tag opens a fresh text buffer. On the closing tag, the collected text is replayed through
 * characters() with the buffer cleared, which routes it by tag name to an add method.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.VoicemailXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * For Voicemail
 * 
 */
public class VoicemailXMLContentHandler extends XMLContentHandler {

    /**
     * Hides the parent's field of this name. It is reset to "" at each end tag, so text after a
     * closing tag matches no field.
     */
    private String tagName = "";

    /**
     * Text of the element being read, collected across characters() calls; null when none.
     */
    private StringBuilder text = null;

    /**
     * This initializer runs after the superclass constructor has stored commonXmlResult. A result
     * of any other type throws ClassCastException here.
     */
    VoicemailXmlResult voicemailXmlResult = (VoicemailXmlResult) commonXmlResult;

    public VoicemailXMLContentHandler(CommonXmlResult commonXmlResult) {
        super(commonXmlResult);
    }

    @Override
    public void startDocument() throws SAXException {

        voicemailXmlResult.startOfVoicemailXML();

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

        // SAX leaves localName empty unless the parser is namespace-aware, and then no tag here
        // matches.
        tagName = localName;
        text = new StringBuilder();

        if (tagName.equals("VoicemailEntry")) {

            voicemailXmlResult.startOfVoicemailEntry();

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // SAX may split one element's text over several calls; chunks are collected and the
        // whole text is passed on, trimmed, when the element ends.
        if (text != null) {
            text.append(ch, start, length);
            return;
        }
        // Field tags match in any letter case, while VoicemailEntry must match exactly.
        if (tagName.equalsIgnoreCase("vmSender")) {

            voicemailXmlResult.addSender(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmFrom")) {

            voicemailXmlResult.addFrom(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmAddress")) {

            voicemailXmlResult.addAddress(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmSize")) {

            voicemailXmlResult.addSize(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmDate")) {

            voicemailXmlResult.addDate(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmTime")) {

            voicemailXmlResult.addTime(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmUnseen")) {

            voicemailXmlResult.addUnseen(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmFilename")) {

            voicemailXmlResult.addFilename(new java.lang.String(ch, start, length).trim());

        } else if (tagName.equalsIgnoreCase("vmUid")) {

            voicemailXmlResult.addUid(new java.lang.String(ch, start, length).trim());

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Clearing the buffer first sends the replay down the dispatch branch, so " 1" then "2"
        // under vmSize becomes addSize("12"). Empty text is not replayed.
        if (text != null) {
            String value = text.toString();
            text = null;
            if (value.length() > 0) {
                characters(value.toCharArray(), 0, value.length());
            }
        }

        if (localName.equals("VoicemailEntry")) {

            voicemailXmlResult.endOfVoicemailEntry();
        }
        tagName = "";

    }

    @Override
    public void endDocument() throws SAXException {

    }

}
