/*
 * Fills an EfaxProfile from a profile reply that may hold a nested emailbox element. A flag picks
 * which setter family the shared tag names reach. It is set when an element whose qualified name
 * is emailbox opens and cleared when it closes. Outside it, commonName, surname, mail, manager and
 * userid go to the profile setters, and inside it they go to the emailbox setters. Text is
 * buffered per element, and each chunk re-sets the field from the trimmed buffer.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.EfaxProfile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EfaxProfileXMLContentHandler extends  XMLContentHandler {
	private String tagName = "";
	private final StringBuilder text = new StringBuilder();
	/**
	 * True only between the emailbox start and end tags, and it decides whether the shared tag
	 * names update the profile or its emailbox fields.
	 */
	private boolean gettingEmailBoxXML = false;
	
	EfaxProfile efaxProfile;
	
	public EfaxProfileXMLContentHandler(CommonXmlResult result) {
		super(result);
		efaxProfile = (EfaxProfile)commonXmlResult;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes atts) throws SAXException {
		tagName = localName;
		text.setLength(0);
		
		// This tests the qualified name rather than localName, so a prefixed tag such as
		// x:emailbox does not switch the flag.
		if (fullName.equalsIgnoreCase("emailbox")) {
			gettingEmailBoxXML = true;
		}
	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {
		// Text may arrive in several callbacks; the field is set from all of it so far.
		text.append(ac, i, j);
		// The parameters are rebound to the whole buffer: chunks "ab" then "c " under surname set
		// "ab" and then "abc".
		ac = text.toString().toCharArray();
		i = 0;
		j = ac.length;
		// Outside an emailbox, the permission flags, limits, fax settings and status below are
		// recognised, while password, server and serviceDn are not.
		if (!gettingEmailBoxXML) {
			if (tagName.equalsIgnoreCase("commonName"))
				efaxProfile.setCommonName((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("surname"))
				efaxProfile.setSurname((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("mail"))
				efaxProfile.setMail((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("manager"))
				efaxProfile.setManager((new String(ac, i, j)).trim());
			else if (tagName.equals("userid"))
				efaxProfile.setUserid((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToAcceptIncomingCallWithPhoneNumberNotAvailable"))
				efaxProfile.setAllowToAcceptIncomingCallWithPhoneNumberNotAvailable((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToAcceptLongDistanceCall"))
				efaxProfile.setAllowToAcceptLongDistanceCall((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToAddBlackWhite"))
				efaxProfile.setAllowToAddBlackWhite((new String(ac, i, j)).trim());	
			else if (tagName.equalsIgnoreCase("allowToBeCentralized"))
				efaxProfile.setAllowToBeCentralized((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToSendFax"))
				efaxProfile.setAllowToSendFax((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToSetAutoDelete"))
				efaxProfile.setAllowToSetAutoDelete((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("allowToSetAutoForward"))
				efaxProfile.setAllowToSetAutoForward((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("autoDelete"))
				efaxProfile.setAutoDelete((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("autoForwardEmailList"))
				efaxProfile.setAutoForwardEmailList((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("cloudForwardEmailList"))
				efaxProfile.setCloudForwardEmailList((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("companyDn"))
				efaxProfile.setCompanyDn((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("faxNumber"))
				efaxProfile.setFaxNumber((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("faxPlan"))
				efaxProfile.setFaxPlan((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("featureCodes"))
				efaxProfile.setFeatureCodes((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("hardCopyRequire"))
				efaxProfile.setHardCopyRequire((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("havePhysicalFaxMachine"))
				efaxProfile.setHavePhysicalFaxMachine((new String(ac, i, j)).trim());	
			else if (tagName.equalsIgnoreCase("numOfDecentralizedDestinationLimit"))
				efaxProfile.setNumOfDecentralizedDestinationLimit((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("numOfForwardingEmailLimit"))
				efaxProfile.setNumOfForwardingEmailLimit((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("preferredLanguage"))
				efaxProfile.setPreferredLanguage((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("status"))
				efaxProfile.setStatus((new String(ac, i, j)).trim());	
			
		} else {
			// Inside an emailbox only these eight tags are recognised, and profile-only tags such
			// as faxNumber are dropped there. For example, commonName text " Sales " inside
			// emailbox calls setEmailboxCommonName("Sales") and leaves setCommonName untouched.
			if (tagName.equalsIgnoreCase("commonName"))
				efaxProfile.setEmailboxCommonName((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("surname"))
				efaxProfile.setEmailboxSurname((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("mail"))
				efaxProfile.setEmailboxMail((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("manager"))
				efaxProfile.setEmailboxManager((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("userid"))
				efaxProfile.setEmailboxUserid((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("password"))
				efaxProfile.setEmailboxPassword((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("server"))
				efaxProfile.setEmailboxServer((new String(ac, i, j)).trim());
			else if (tagName.equalsIgnoreCase("serviceDn"))
				efaxProfile.setEmailboxServiceDn((new String(ac, i, j)).trim());
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		
		// The name is blanked first, so whitespace after this closing tag reaches no setter on
		// either side of the flag.
		tagName = "";
		// Clearing the flag here means fields after the emailbox, such as a later status, go back
		// to the profile setters.
		if (fullName.equalsIgnoreCase("emailbox")) {
			gettingEmailBoxXML = false;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		
	}

}
