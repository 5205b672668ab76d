/*
 * Base SAX handler that holds the result object parsed data is written into. Every callback here
 * is empty, so on its own it parses without recording anything. Subclasses override the callbacks
 * and read commonXmlResult in their field initializers, which run after this constructor has
 * stored it.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {

    String tagName = "";

    CommonXmlResult commonXmlResult;

    public XMLContentHandler(CommonXmlResult commonXmlResult) {

        this.commonXmlResult = commonXmlResult;

    }

    public CommonXmlResult getCommonXmlResult() {
        return commonXmlResult;
    }

    /**
     * Subclass fields cast from the result at construction keep the earlier object.
     */
    public void setCommonXmlResult(CommonXmlResult commonXmlResult) {
        this.commonXmlResult = commonXmlResult;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

}
