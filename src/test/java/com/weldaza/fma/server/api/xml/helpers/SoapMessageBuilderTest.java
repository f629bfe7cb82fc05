/*
 * Builds SOAP request XML with SoapMessageBuilder's static builders and checks single values in it
 * by XPath through at(). Every builder gets the same GymCredentials, with site -99 and location 3,
 * so the tests can tell where those values end up. Each test reads one element path per assertion,
 * and an absent or empty element reads as "".
 */
package com.weldaza.fma.server.api.xml.helpers;

import static org.junit.Assert.assertEquals;

import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class SoapMessageBuilderTest {

    /**
     * Only the site and location ids are overridden; the builders under test take those two values
     * from here.
     */
    private static final GymCredentials GYM = new GymCredentials() {
        @Override
        public String getSiteid() {
            return "-99";
        }

        @Override
        public String getLocationid() {
            return "3";
        }
    };

    /**
     * The default DocumentBuilderFactory is not namespace aware, so plain element names in the
     * path match even under a default xmlns.
     */
    private static String at(String envelope, String path) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
        // The path is made relative with "//". Evaluating as a string returns the text of the
        // first match, or "" when nothing matches.
        return XPathFactory.newInstance().newXPath().evaluate("//" + path, document);
    }

    @Test
    public void getClassesCarriesSiteLocationFiltersAndDates() throws Exception {
        // Month 0 is January in GregorianCalendar, so the start is 2024-01-31 06:05:00 local time.
        // The program ids are given as the comma list "4,7".
        String xml = SoapMessageBuilder.buildGetClassesSoapMessage(GYM, new SoapMessageBuilder.GetClassesParam(
                null, null, true, new GregorianCalendar(2024, 0, 31, 6, 5, 0).getTime(), null, "4,7", true));

        assertEquals("-99", at(xml, "GetClasses/Request/SourceCredentials/SiteIDs/int"));
        assertEquals("3", at(xml, "GetClasses/Request/LocationIDs/int"));
        // The comma list is split into separate int elements, and the second one holds 7.
        assertEquals("7", at(xml, "GetClasses/Request/ProgramIDs/int[2]"));
        // The start is written as local time with seconds and no zone.
        assertEquals("2024-01-31T06:05:00", at(xml, "GetClasses/Request/StartDateTime"));
        assertEquals("true", at(xml, "GetClasses/Request/HideCanceledClasses"));
        // The null class ids and end date read as "", whether the element is left out or written
        // empty.
        assertEquals("", at(xml, "GetClasses/Request/ClassIDs"));
        assertEquals("", at(xml, "GetClasses/Request/EndDateTime"));
    }

    @Test
    public void functionQueryCarriesItsNameAndParameters() throws Exception {
        // The ampersand in the promo code must be escaped in the XML; the parse succeeding and
        // reading it back intact shows that it was.
        String xml = SoapMessageBuilder.buildGetClientPromoWithPromoCode(GYM,
                new SoapMessageBuilder.GetClientPromoWithPromoCodeParam("100015", "SUMMER&CO"));

        assertEquals("GetClientPromoWithPromoCode", at(xml, "FunctionDataXml/Request/FunctionName"));
        // Each FunctionParam is picked out by its ParamName, so the order of the parameters does
        // not matter.
        assertEquals("100015", at(xml, "FunctionDataXml/Request/FunctionParams/FunctionParam[ParamName='ClientID']/ParamValue"));
        assertEquals("SUMMER&CO", at(xml, "FunctionDataXml/Request/FunctionParams/FunctionParam[ParamName='PromoCode']/ParamValue"));
    }

    @Test
    public void checkoutPaysWhatTheBalanceCoversAndTheRestWithTheStoredCard() throws Exception {
        Service service = new Service();
        service.setServiceID("1364");
        service.setQuantity(2);
        String xml = SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(GYM,
                new SoapMessageBuilder.CheckoutShoppingCartParam(15.0, null, null, null, null, null,
                        Arrays.asList(service), "40.00", true, "4242", false, true));

        String request = "CheckoutShoppingCart/Request/";
        assertEquals("1364", at(xml, request + "CartItems/CartItem/ServiceID"));
        assertEquals("2", at(xml, request + "CartItems/CartItem/Quantity"));
        // The 15.0 account balance is debited as 15.00.
        assertEquals("15.00", at(xml, request + "Payments/DebitAccountInfo/Amount"));
        assertEquals("4242", at(xml, request + "Payments/StoredCardInfo/LastFour"));
        // The rest of the 40.00 total, 40.00 - 15.00 = 25.00, is charged to the stored card ending
        // 4242. Both amounts are written with two decimals.
        assertEquals("25.00", at(xml, request + "Payments/StoredCardInfo/Amount"));
        // LocationID is empty even though the credentials carry location 3.
        assertEquals("", at(xml, request + "LocationID"));
    }

    @Test
    public void addOrUpdateClientWritesTheGivenFieldsAndTheCard() throws Exception {
        Client client = new Client();
        client.setId("100015");
        ClientCreditCard card = new ClientCreditCard();
        // The full card number is set through setLastFour and comes out as CardNumber.
        card.setLastFour("4111111111111111");
        client.setClientCreditCard(card);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("FirstName", "Ana");
        // ClientCreditCard is listed with an empty value, and the card element is filled from the
        // client's own card.
        fields.put("ClientCreditCard", "");

        String xml = SoapMessageBuilder.buildAddOrUpdateClientSoapMessage(GYM,
                new SoapMessageBuilder.AddOrUpdateClientParam(client, fields));

        String path = "AddOrUpdateClients/Request/Clients/Client/";
        // The client ID is written although it is not among the given fields.
        assertEquals("100015", at(xml, path + "ID"));
        assertEquals("Ana", at(xml, path + "FirstName"));
        assertEquals("4111111111111111", at(xml, path + "ClientCreditCard/CardNumber"));
    }
}
