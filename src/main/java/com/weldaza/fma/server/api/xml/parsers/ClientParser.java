/*
 * Builds a Client model from one XML element by walking its direct children with an XmlPull parser
 * and routing each known child tag to a setter. A child goes in as plain text, through a
 * conversion helper, or by handing the parser to a nested parser for the credit card and home
 * location sub-elements. One shared instance is exposed through getParser, and getListParser wraps
 * that same instance for repeated elements. The root tag comes from getRootTag, so a subclass can
 * reuse the whole child mapping under a different element name.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;

import org.xmlpull.v1.XmlPullParser;

public class ClientParser extends BaseXmlDataParser<Client> {
	/**
	 * Child tags are compared with String.equals, so matching is case-sensitive and must equal the
	 * XML names exactly.
	 */
	private static final String CLIENT = "Client",
			ID = "ID",
			FIRST_NAME = "FirstName",
			LAST_NAME = "LastName",
			ACTION = "Action",
			IS_PROSPECT = "IsProspect",
			MESSAGES = "Messages",
			STRING = "string",
			MIDDLE_NAME = "MiddleName",
			ADDRESS_LINE2 = "AddressLine2",
			ADDRESS_LINE1 = "AddressLine1",
			CITY = "City",
			STATE = "State",
			COUNTRY = "Country",
			POSTAL_CODE = "PostalCode",
			EMAIL = "Email",
			GENDER = "Gender",
			MOBILE_PHONE = "MobilePhone",
			HOME_PHONE = "HomePhone",
			WORK_PHONE = "WorkPhone",
			EMAIL_OPTIN = "EmailOptIn",
			PHOTO_URL = "PhotoURL",
			USERNAME = "Username",
			PASSWORD = "Password",
			REFERRED_BY = "ReferredBy",
			BIRTH_DATE = "BirthDate",
			EMERGENCY_CONTACT_INFO_NAME = "EmergencyContactInfoName",
			EMERGENCY_CONTACT_INFO_PHONE = "EmergencyContactInfoPhone",
			EMERGENCY_CONTACT_INFO_RELATIONSHIP = "EmergencyContactInfoRelationship",
			ACCOUNT_BALANCE = "AccountBalance",
			CLIENT_CREDIT_CARD = "ClientCreditCard",
			INACTIVE = "Inactive",
			HOME_LOCATION = "HomeLocation",
			LIABILITY_RELEASE = "LiabilityRelease";
	/**
	 * Shared by every caller; parse keeps all per-call data in locals, so nothing carries over
	 * between calls.
	 */
	private static ClientParser instance = new ClientParser();
	public static ClientParser getParser() {
		return instance;
	}
	/**
	 * A new wrapper is made on each call, but every wrapper delegates to the one shared instance.
	 */
	public static ListXmlDataParser<Client> getListParser() {
		return new ListXmlDataParser<Client>(instance);
	}
	
	/**
	 * Overridable, so parse checks the start and end tags against a subclass's root name instead
	 * of this constant.
	 */
	protected String getRootTag() {
		return CLIENT;
	}

	@Override
	public Client parse(XmlPullParser parser) throws Exception {
		// make sure we are parsing the correct object
		parser.require(XmlPullParser.START_TAG, null, getRootTag());
		
		// initialize data holders
		Client client = new Client();

		//iterate through xml document
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// nextTag stops only on START_TAG or END_TAG, so the loop ends at the first end tag it
			// meets. Each branch must therefore leave the parser on the child's own end tag, or
			// the loop would stop early on it and the final require would fail.
			String tag = parser.getName();
			
			// A repeated child overwrites the earlier value, since each match simply calls the
			// setter again.
			if (tag.equals(ID)) {
				client.setId(safeNextText(parser));
			} else if (tag.equals(FIRST_NAME)) {
				client.setFirstName(safeNextText(parser));
			} else if (tag.equals(LAST_NAME)) {
				client.setLastName(safeNextText(parser));
			} else if (tag.equals(ACTION)) {
				client.setAction(safeNextText(parser));
			} else if (tag.equals(IS_PROSPECT)) {
				client.setIsProspect(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(MESSAGES)) {
				// Messages holds string child elements and is collected as a list, not read as one
				// text value.
				client.setMessages(parseStringList(parser, STRING));
			} else if (tag.equals(MIDDLE_NAME)) {
				client.setMiddleName(safeNextText(parser));
			} else if (tag.equals(ADDRESS_LINE1)) {
				client.setAddressLine1(safeNextText(parser));
			} else if (tag.equals(ADDRESS_LINE2)) {
				client.setAddressLine2(safeNextText(parser));
			} else if (tag.equals(CITY)) {
				client.setCity(safeNextText(parser));
			} else if (tag.equals(STATE)) {
				client.setState(safeNextText(parser));
			} else if (tag.equals(COUNTRY)) {
				client.setCountry(safeNextText(parser));
			} else if (tag.equals(POSTAL_CODE)) {
				client.setPostalCode(safeNextText(parser));
			} else if (tag.equals(EMAIL)) {
				client.setEmail(safeNextText(parser));
			} else if (tag.equals(GENDER)) {
				client.setGender(safeNextText(parser));
			} else if (tag.equals(MOBILE_PHONE)) {
				client.setMobilePhone(safeNextText(parser));
			} else if (tag.equals(HOME_PHONE)) {
				client.setHomePhone(safeNextText(parser));
			} else if (tag.equals(WORK_PHONE)) {
				client.setWorkPhone(safeNextText(parser));
			} else if (tag.equals(EMAIL_OPTIN)) {
				client.setEmailOptIn(safeNextText(parser));
			} else if (tag.equals(PHOTO_URL)) {
				client.setPhotoURL(safeNextText(parser));
			} else if (tag.equals(USERNAME)) {
				client.setUsername(safeNextText(parser));
			} else if (tag.equals(PASSWORD)) {
				client.setPassword(safeNextText(parser));
			} else if (tag.equals(REFERRED_BY)) {
				client.setReferredBy(safeNextText(parser));
			} else if (tag.equals(BIRTH_DATE)) {
				client.setBirthDate(parseDate(safeNextText(parser)));
			} else if (tag.equals(EMERGENCY_CONTACT_INFO_NAME)) {
				client.setEmergencyContactInfoName(safeNextText(parser));
			} else if (tag.equals(EMERGENCY_CONTACT_INFO_PHONE)) {
				client.setEmergencyContactInfoPhone(safeNextText(parser));
			} else if (tag.equals(EMERGENCY_CONTACT_INFO_RELATIONSHIP)) {
				client.setEmergencyContactInfoRelationship(safeNextText(parser));
			} else if (tag.equals(ACCOUNT_BALANCE)) {
				client.setAccountBalance(parseDouble(safeNextText(parser)));
			} else if (tag.equals(CLIENT_CREDIT_CARD)) {
				// The nested parser takes over with the cursor on the ClientCreditCard start tag
				// and must hand it back on that element's end tag.
				client.setClientCreditCard(ClientCreditCardParser.getParser().parse(parser));
			} else if (tag.equals(INACTIVE)) {
				client.setInactive(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(HOME_LOCATION)) {
				client.setHomeLocation(HomeLocationParser.getParser().parse(parser));
			} else if (tag.equals(LIABILITY_RELEASE)) {
				client.setLiabilityRelease(parseBoolean(safeNextText(parser)));
			} else {
				// Unknown children, for example an unexpected <Foo/> under <Client>, are skipped
				// whole so the loop can go on to the next sibling.
				skipElement(parser);
			}
		}
			

		// Confirms the loop stopped on the root's own closing tag; if any other end tag stopped
		// the loop, require throws.
		parser.require(XmlPullParser.END_TAG, null, getRootTag());
		
		return client;
	}
	
}
