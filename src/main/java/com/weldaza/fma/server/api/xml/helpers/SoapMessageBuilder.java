/*
 * Produces request messages of a SOAP booking API as strings. Each public build method names one
 * action and fills the Request element through the nested Xml builder. It starts from request(),
 * which writes the site credentials, and finishes in envelope(), which wraps the result. Methods
 * that run a named server function share function(), which writes FunctionName and the name/value
 * parameter pairs. The Param classes are immutable holders whose private fields the build methods
 * read directly. Null values and lists without a non-null item produce no element, so optional
 * inputs are given as null, and each call starts new Xml instances.
 */
package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.Staff;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the SOAP 1.1 envelopes of the studio booking API 0.5. Every envelope has the same shape:
 *
 * <pre>
 * soap:Envelope / soap:Body / Action (xmlns = API namespace) / Request
 *      SourceCredentials / SiteIDs / int     the site id of the gym
 *      the parameters of the action          one element each, left out when not given;
 *                                            lists as &lt;Names&gt;&lt;int|long|string&gt;value...&lt;/Names&gt;
 * </pre>
 *
 * The custom queries are all the action FunctionDataXml, with {@code <FunctionName>} and
 * {@code <FunctionParams><FunctionParam><ParamName/><ParamValue/></FunctionParam>...</FunctionParams>}.
 * Dates are written as {@code yyyy-MM-dd'T'HH:mm:ss}, like the answers carry them.
 */
public class SoapMessageBuilder {

    /**
     * Set as the default namespace on the action element in envelope, so Request and everything
     * inside it belong to it without prefixes.
     */
    private static final String NAMESPACE = "http://clients.galrelor.com/api/0_5/";
    /**
     * The pattern has no zone or offset, and Xml.add formats with the JVM's default time zone, so
     * the text carries local wall-clock time.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Item tag names used inside lists; for example, LocationIDs holds int items and StaffIDs
     * holds long items.
     */
    private static final String INT = "int";
    private static final String LONG = "long";
    private static final String STRING = "string";
    private static final String FUNCTION_DATA_XML = "FunctionDataXml";
    /**
     * Serves both as the map key that selects card output in buildAddOrUpdateClientSoapMessage and
     * as the element name written for the card.
     */
    private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";

    // ---------------------------------------------------------------------------------------------
    // SiteService
    // ---------------------------------------------------------------------------------------------

    public static String buildGetLocationsSoapMessage(GymCredentials gymCredentials) {
        // Actions with nothing but credentials pass the bare request(); the others chain their
        // elements onto it in the order they appear in the message.
        return envelope("GetLocations", request(gymCredentials));
    }

    public static String buildGetProgramsSoapMessage(GymCredentials gymCredentials, GetProgramsParam param) {
        // onlineOnly is a primitive boolean, so OnlineOnly is always written, as true or false.
        return envelope("GetPrograms", request(gymCredentials).add("OnlineOnly", param.onlineOnly));
    }

    public static String buildGetResourcesSoapMessage(GymCredentials gymCredentials, GetResourcesParam param) {
        // LocationID comes from the credentials, not the param. A null sessionTypeID becomes a
        // list with no items, so SessionTypeIDs is left out.
        return envelope("GetResources", request(gymCredentials)
                .add("LocationID", gymCredentials.getLocationid())
                .list("SessionTypeIDs", INT, param.sessionTypeID)
                .add("StartDateTime", param.startDate)
                .add("EndDateTime", param.endDate));
    }

    public static String buildGetSessionTypesSoapMessage(GymCredentials gymCredentials, GetSessionTypesParam param) {
        // split turns "3,7" into two int items; a null programIDs gives a null array and no
        // ProgramIDs element.
        return envelope("GetSessionTypes", request(gymCredentials)
                .list("ProgramIDs", INT, split(param.programIDs)));
    }

    // ---------------------------------------------------------------------------------------------
    // ClientService (the client is the one of the user token the request sends)
    // ---------------------------------------------------------------------------------------------

    public static String buildValidateLoginSoapMessage(GymCredentials gymCredentials, ValidateLoginParam param) {
        // Both values go through the escaping in Xml.add, so characters such as & or < in a
        // password are sent as entities.
        return envelope("ValidateLogin", request(gymCredentials)
                .add("Username", param.username)
                .add("Password", param.password));
    }

    public static String buildGetClientsSoapMessage(GymCredentials gymCredentials, GetClientsParam param) {
        // Passing null when stored cards are not wanted makes list write nothing, so Fields
        // appears only with its single item Clients.ClientCreditCard.
        return envelope("GetClients", request(gymCredentials)
                .list("Fields", STRING, param.retrieveStoredCC ? "Clients.ClientCreditCard" : null));
    }

    public static String buildAddOrUpdateClientSoapMessage(GymCredentials gymCredentials, AddOrUpdateClientParam param) {
        // ID is written first inside Client and is left out when the client's id is null.
        Xml client = new Xml().open("Clients").open("Client").add("ID", param.client.getId());
        // Elements follow the map's own iteration order: a LinkedHashMap keeps the caller's order,
        // while a HashMap does not.
        for (Map.Entry<String, String> field : param.fields.entrySet()) {
            if (CLIENT_CREDIT_CARD.equals(field.getKey())) {
                // For this key the map's value is ignored and the card comes from the client
                // object. The client must have a card, since its getters are called without a null
                // check; null card fields are simply left out.
                ClientCreditCard card = param.client.getClientCreditCard();
                client.open(CLIENT_CREDIT_CARD)
                        .add("CardNumber", card.getLastFour())
                        .add("CardHolder", card.getCardHolder())
                        .add("ExpMonth", card.getExpMonth())
                        .add("ExpYear", card.getExpYear())
                        .add("Address", card.getAddress())
                        .add("City", card.getCity())
                        .add("PostalCode", card.getPostalCode())
                        .close(CLIENT_CREDIT_CARD);
            } else {
                // Any other key becomes an element name as given, unescaped, with its value as
                // escaped text; a null value writes nothing.
                client.add(field.getKey(), field.getValue());
            }
        }
        // Client and Clients are closed only after the loop, so every field lands inside the one
        // Client element.
        return envelope("AddOrUpdateClients", request(gymCredentials)
                .append(client.close("Client").close("Clients")));
    }

    public static String buildGetClientAccountBalancesSoapMessage(GymCredentials gymCredentials,
                                                                  GetClientAccountBalancesParam param) {
        return envelope("GetClientAccountBalances", request(gymCredentials));
    }

    public static String buildGetClientReferralTypesSoapMessage(GymCredentials gymCredentials) {
        return envelope("GetClientReferralTypes", request(gymCredentials));
    }

    public static String buildGetRequiredClientFieldsSoapMessage(GymCredentials gymCredentials) {
        return envelope("GetRequiredClientFields", request(gymCredentials));
    }

    public static String buildGetClientScheduleSoapMessage(GymCredentials gymCredentials, GetVisitsParam param) {
        // Schedule and visit requests share the body built by visits(); only the action name
        // differs.
        return envelope("GetClientSchedule", visits(gymCredentials, param));
    }

    public static String buildGetClientVisitsSoapMessage(GymCredentials gymCredentials, GetVisitsParam param) {
        return envelope("GetClientVisits", visits(gymCredentials, param));
    }

    private static Xml visits(GymCredentials gymCredentials, GetVisitsParam param) {
        // UnpaidsOnly is a primitive, so it is always present; the two dates are left out when
        // null.
        return request(gymCredentials)
                .add("StartDate", param.startDate)
                .add("EndDate", param.endDate)
                .add("UnpaidsOnly", param.unpaidOnly);
    }

    public static String buildGetClientServicesSoapMessage(GymCredentials gymCredentials, GetClientServicesParam param) {
        // boxed is needed because an int[] passed to list's Object varargs would be one single
        // item, written as the array's default text rather than its ids.
        return envelope("GetClientServices", request(gymCredentials)
                .add("StartDate", param.startDate)
                .add("EndDate", param.endDate)
                .list("ProgramIDs", INT, boxed(param.programIDs))
                .list("SessionTypeIDs", INT, boxed(param.sessionTypeIDs))
                .add("ShowActiveOnly", param.showActiveOnly));
    }

    public static String buildGetPurchasesSoapMessage(GymCredentials gymCredentials, GetPurchasesParam param) {
        // The action name is GetClientPurchases; only the credentials and the date range are sent.
        return envelope("GetClientPurchases", request(gymCredentials)
                .add("StartDate", param.startDate)
                .add("EndDate", param.endDate));
    }

    public static String buildSendNewPasswordSoapMessage(GymCredentials gymCredentials, String emailAddress) {
        return envelope("SendUserNewPassword", request(gymCredentials).add("UserEmail", emailAddress));
    }

    // ---------------------------------------------------------------------------------------------
    // ClassService
    // ---------------------------------------------------------------------------------------------

    public static String buildGetClassesSoapMessage(GymCredentials gymCredentials, GetClassesParam param) {
        // Unlike GetResources, the location goes into a one-item LocationIDs list. classID and
        // classDescriptionID become one-item lists or vanish when null, and the two boolean flags
        // are always written.
        return envelope("GetClasses", request(gymCredentials)
                .list("LocationIDs", INT, gymCredentials.getLocationid())
                .list("ClassIDs", INT, param.classID)
                .list("ClassDescriptionIDs", INT, param.classDescriptionID)
                .list("ProgramIDs", INT, split(param.programIDs))
                .add("StartDateTime", param.startDateTime)
                .add("EndDateTime", param.endDateTime)
                .add("SchedulingWindow", param.schedulingWindow)
                .add("HideCanceledClasses", param.hideCanceledClasses));
    }

    public static String buildGetClassScheduleSoapMessage(GymCredentials gymCredentials, GetClassScheduleParam param) {
        return envelope("GetClassSchedules", request(gymCredentials)
                .list("ClassScheduleIDs", INT, param.classScheduleID)
                .add("StartDate", param.startDate)
                .add("EndDate", param.endDate));
    }

    public static String buildGetEnrollmentsSoapMessage(GymCredentials gymCredentials, GetEnrollmentsParam param) {
        return envelope("GetEnrollments", request(gymCredentials)
                .list("LocationIDs", INT, gymCredentials.getLocationid())
                .list("ProgramIDs", INT, split(param.programIDs))
                .add("StartDate", param.startDate));
    }

    public static String buildGetClassVisitsSoapMessage(GymCredentials gymCredentials, Integer classID) {
        // A null classID leaves ClassID out, which leaves a request with credentials only.
        return envelope("GetClassVisits", request(gymCredentials).add("ClassID", classID));
    }

    public static String buildAddClientsToClassesSoapMessage(GymCredentials gymCredentials, AddClientsToClassesParam param) {
        // The cast makes the Integer array itself the varargs array, so each id is one int item
        // and a null array writes nothing. Waitlist is a Boolean and disappears when null, while
        // SendEmail is always written.
        return envelope("AddClientsToClasses", request(gymCredentials)
                .list("ClassIDs", INT, (Object[]) param.classIDs)
                .add("Waitlist", param.waitlist)
                .add("SendEmail", param.sendEmail));
    }

    public static String buildAddClientsToEnrollmentsSoapMessage(GymCredentials gymCredentials,
                                                                 AddClientsToEnrollmentsParam param) {
        // EnrollDateForward is dropped when null, and so is Waitlist, since it is a Boolean.
        return envelope("AddClientsToEnrollments", request(gymCredentials)
                .list("ClassScheduleIDs", INT, param.classScheduleID)
                .add("EnrollDateForward", param.enrollDateForward)
                .add("Waitlist", param.waitlist)
                .add("SendEmail", param.sendEmail));
    }

    public static String buildRemoveClientFromClassSoapMessage(GymCredentials gymCredentials,
                                                               RemoveClientFromClassParam param) {
        // lateCancel and sendEmail are primitives, so LateCancel and SendEmail are always written;
        // a null classID leaves ClassIDs out.
        return envelope("RemoveClientsFromClasses", request(gymCredentials)
                .list("ClassIDs", INT, param.classID)
                .add("LateCancel", param.lateCancel)
                .add("SendEmail", param.sendEmail));
    }

    public static String buildRemoveWaitlistSoapMessage(GymCredentials gymCredentials, String waitlistEntryID) {
        // The id arrives as a string and is written as an int item with its text unchanged.
        return envelope("RemoveFromWaitlist", request(gymCredentials)
                .list("WaitlistEntryIDs", INT, waitlistEntryID));
    }

    /** Signs the client in to the visit (check-in). */
    public static String buildUpdateClientVisitsSoapMessage(GymCredentials gymCredentials, Long visitID) {
        // SignedIn is always true, and the Visit element is written even when visitID is null,
        // just without an ID.
        return envelope("UpdateClientVisits", request(gymCredentials).append(new Xml()
                .open("Visits").open("Visit")
                .add("ID", visitID)
                .add("SignedIn", true)
                .close("Visit").close("Visits")));
    }

    // ---------------------------------------------------------------------------------------------
    // AppointmentService
    // ---------------------------------------------------------------------------------------------

    public static String buildGetActiveSessionTimesSoapMessage(GymCredentials gymCredentials,
                                                               GetActiveSessionTimesParam param) {
        // The param's dates go out as StartTime and EndTime, not as StartDateTime and EndDateTime
        // as in other actions.
        return envelope("GetActiveSessionTimes", request(gymCredentials)
                .list("SessionTypeIDs", INT, param.sessionTypeID)
                .add("StartTime", param.startDate)
                .add("EndTime", param.endDate));
    }

    public static String buildGetBookableItemsSoapMessage(GymCredentials gymCredentials, GetBookableItemsParam param) {
        // Staff ids are collected in list order. A null list leaves staffIDs null and an empty
        // list gives a zero-length array; both write no StaffIDs element, and a staff member with
        // a null id is skipped as an item.
        Long[] staffIDs = null;
        if (param.staffMembers != null) {
            staffIDs = new Long[param.staffMembers.size()];
            for (int i = 0; i < staffIDs.length; i++) {
                staffIDs[i] = param.staffMembers.get(i).getId();
            }
        }
        return envelope("GetBookableItems", request(gymCredentials)
                .list("SessionTypeIDs", INT, param.sessionTypeID)
                .list("LocationIDs", INT, gymCredentials.getLocationid())
                .list("StaffIDs", LONG, (Object[]) staffIDs)
                .add("StartDate", param.startDate)
                .add("EndDate", param.endDate));
    }

    /** Books an appointment, or cancels the one of the given id. */
    public static String buildAddOrUpdateAppointmentsSoapMessage(GymCredentials gymCredentials,
                                                                 AddOrUpdateAppointmentsParam param) {
        // execute stays null for a booking, so no Execute element appears. With an id it is
        // "latecancel" only when lateCancel is Boolean.TRUE, and "cancel" for both false and null.
        String execute = null;
        if (param.appointmentID != null) {
            execute = Boolean.TRUE.equals(param.lateCancel) ? "latecancel" : "cancel";
        }
        // SendEmail sits after Appointments, directly inside Request, not inside the Appointment
        // element.
        return envelope("AddOrUpdateAppointments", request(gymCredentials).append(new Xml()
                .open("Appointments").open("Appointment")
                .add("ID", param.appointmentID)
                .add("Execute", execute)
                .add("LocationID", param.locationID)
                .add("StaffID", param.staffID)
                .add("ResourceID", param.resourceID)
                .add("SessionTypeID", param.sessionTypeID)
                .add("StartDateTime", param.startDateTime)
                .add("Notes", param.notes)
                .close("Appointment").close("Appointments"))
                .add("SendEmail", param.sendEmail));
    }

    // ---------------------------------------------------------------------------------------------
    // SaleService
    // ---------------------------------------------------------------------------------------------

    public static String buildGetAcceptedCardTypeSoapMessage(GymCredentials gymCredentials) {
        return envelope("GetAcceptedCardType", request(gymCredentials));
    }

    public static String buildGetServicesSoapMessage(GymCredentials gymCredentials, GetServicesParam param) {
        // sessionTypeID and staffID come from the appointment when one is given. Its session type
        // must not be null, while a missing staff just leaves StaffID out.
        Integer sessionTypeID = null;
        Long staffID = null;
        if (param.appointment != null) {
            sessionTypeID = param.appointment.getSessionType().getId();
            staffID = param.appointment.getStaff() != null ? param.appointment.getStaff().getId() : null;
        }
        // classScheduleID is a primitive int, so 0 or a negative value stands for none and is
        // mapped to null to leave the element out. SellOnline is always sent as true.
        return envelope("GetServices", request(gymCredentials)
                .add("LocationID", gymCredentials.getLocationid())
                .add("ClassID", param.classID)
                .add("ClassScheduleID", param.classScheduleID > 0 ? param.classScheduleID : null)
                .list("ProgramIDs", INT, (Object[]) param.programIDs)
                .list("SessionTypeIDs", INT, sessionTypeID)
                .add("StaffID", staffID)
                .add("SellOnline", true));
    }

    /**
     * Pays the services with the account balance (all of it when there is no card, else as much as the
     * balance covers), a new or stored card (the rest), or as a comp when neither is used.
     */
    public static String buildCheckoutShoppingCartSoapMessage(GymCredentials gymCredentials,
                                                              CheckoutShoppingCartParam param) {
        // One CartItem per service, in list order; a null promo code leaves PromotionCode out of
        // that item.
        Xml cart = new Xml().open("CartItems");
        for (Service service : param.services) {
            cart.open("CartItem")
                    .add("ServiceID", service.getServiceID())
                    .add("Quantity", service.getQuantity())
                    .add("PromotionCode", service.getAppliedPromo())
                    .close("CartItem");
        }
        cart.close("CartItems");

        // amount is parsed as decimal text, such as "50.00". A null amount counts as zero, and a
        // non-numeric one makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal total = param.amount != null ? new BigDecimal(param.amount) : BigDecimal.ZERO;
        // The stored card's last four is lastFourStoredCC when that is set. Failing that, when
        // there is no holder name, creditCardNumber is taken as the last four. With a holder name
        // and no lastFourStoredCC the card is a new one, so storedCard stays null.
        String storedCard = param.lastFourStoredCC != null ? param.lastFourStoredCC
                : param.cardHolderName == null ? param.creditCardNumber : null;
        // A card is in use when either a stored card or a holder name exists; with no holder, no
        // stored card and a null creditCardNumber there is no card.
        boolean hasCard = storedCard != null || param.cardHolderName != null;
        boolean useBalance = Boolean.TRUE.equals(param.useAccountBalance);
        BigDecimal debit = BigDecimal.ZERO;
        if (useBalance) {
            // A missing or negative balance counts as 0. With a card, the balance covers at most
            // the total: total 50.00 and balance 20.0 give a debit of 20.0. Without a card, the
            // debit is the whole total whatever the balance. BigDecimal.valueOf goes through
            // Double.toString, so 20.0 stays exactly 20.0.
            double balance = param.accountBalance != null ? Math.max(param.accountBalance, 0d) : 0d;
            debit = hasCard ? total.min(BigDecimal.valueOf(balance)) : total;
        }
        // Both amounts are rounded to cents half-even, so 12.345 becomes 12.34 and 12.355 becomes
        // 12.36. With the numbers above, the debit is 20.00 and the card pays 50.00 minus 20.00,
        // that is 30.00.
        debit = debit.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        BigDecimal cardAmount = total.subtract(debit).setScale(2, BigDecimal.ROUND_HALF_EVEN);

        Xml payments = new Xml().open("Payments");
        // The debit element is written when the balance is used and either there is no card or the
        // debit is above zero. With a card and a zero balance, the card pays everything and no
        // debit element appears.
        if (useBalance && (!hasCard || debit.signum() > 0)) {
            payments.open("DebitAccountInfo").add("Amount", debit).close("DebitAccountInfo");
        }
        // A card element appears only for a positive remainder, so a balance that covers the whole
        // total leaves the card out.
        if (hasCard && cardAmount.signum() > 0) {
            if (storedCard != null) {
                payments.open("StoredCardInfo")
                        .add("LastFour", storedCard)
                        .add("Amount", cardAmount)
                        .close("StoredCardInfo");
            } else {
                // New card details are written only here, and any of them that are null are left
                // out of CreditCardInfo.
                payments.open("CreditCardInfo")
                        .add("CreditCardNumber", param.creditCardNumber)
                        .add("BillingName", param.cardHolderName)
                        .add("BillingPostalCode", param.cardHolderPostalCode)
                        .add("ExpMonth", param.expMonth)
                        .add("ExpYear", param.expYear)
                        .add("Amount", cardAmount)
                        .close("CreditCardInfo");
            }
        }
        // Comp covers the whole total only when neither a card nor the balance is used. With a
        // card, a total of 0 and no balance, none of the three branches writes anything and
        // Payments stays empty.
        if (!hasCard && !useBalance) {
            payments.open("CompInfo").add("Amount", total).close("CompInfo");
        }
        payments.close("Payments");

        // The cart comes before Payments in Request, and LocationID is included only when
        // sendLocationID is true.
        return envelope("CheckoutShoppingCart", request(gymCredentials)
                .append(cart)
                .append(payments)
                .add("LocationID", param.sendLocationID ? gymCredentials.getLocationid() : null)
                .add("SendEmail", param.sendEmail));
    }

    // ---------------------------------------------------------------------------------------------
    // StaffService
    // ---------------------------------------------------------------------------------------------

    public static String buildGetStaffSoapMessage(GymCredentials gymCredentials, GetStaffParam param) {
        // The date is sent as StartDateTime; filters, when given, become string items.
        return envelope("GetStaff", request(gymCredentials)
                .add("LocationID", gymCredentials.getLocationid())
                .add("StartDateTime", param.date)
                .list("Filters", STRING, (Object[]) param.filters));
    }

    // ---------------------------------------------------------------------------------------------
    // DataService: FunctionDataXml
    // ---------------------------------------------------------------------------------------------

    public static String buildGetClientModeTabFunction(GymCredentials gymCredentials) {
        // The location id is passed as a function parameter here, not as a LocationID element.
        return function(gymCredentials, "GetClientModeTab", "LocationID", gymCredentials.getLocationid());
    }

    public static String buildGetLocationMBOSettingsSQLSoapMessage(GymCredentials gymCredentials) {
        return function(gymCredentials, "GetLocationMBOSettings", "LocationID", gymCredentials.getLocationid());
    }

    public static String buildGetStudioBillingInfoRequired(GymCredentials gymCredentials) {
        // Functions with no parameters still get an empty FunctionParams element.
        return function(gymCredentials, "GetStudioBillingInfoRequired");
    }

    public static String buildGetLiabilityInfoSQLSoapMessage(GymCredentials gymCredentials) {
        return function(gymCredentials, "GetLiabilityInfo");
    }

    public static String buildGetSessionTypesSQLSoapMessage(GymCredentials gymCredentials, GetSessionTypesParam param) {
        // Unlike buildGetSessionTypesSoapMessage, the comma separated ids go as one parameter
        // value, unsplit.
        return function(gymCredentials, "GetSessionTypes", "ProgramIDs", param.programIDs);
    }

    public static String buildGetWaitlistEntriesSQL(GymCredentials gymCredentials, String clientID) {
        return function(gymCredentials, "GetWaitlistEntries", "ClientID", clientID);
    }

    public static String buildGetServicesForClientSoapMessage(GymCredentials gymCredentials,
                                                              GetServicesForClientParam param) {
        return function(gymCredentials, "GetServicesForClient", "ClientID", param.clientID);
    }

    public static String buildGetClientPromoWithPromoCode(GymCredentials gymCredentials,
                                                          GetClientPromoWithPromoCodeParam param) {
        return function(gymCredentials, "GetClientPromoWithPromoCode",
                "ClientID", param.clientID, "PromoCode", param.promoCode);
    }

    public static String buildGetClientsMatchingNames(GymCredentials gymCredentials, GetClientsMatchingNamesParam param) {
        return function(gymCredentials, "GetClientsMatchingNames",
                "FirstName", param.firstName, "LastName", param.lastName);
    }

    /**
     * @param namesAndValues the parameters of the function, name then value; those without a value are left out
     */
    private static String function(GymCredentials gymCredentials, String functionName, Object... namesAndValues) {
        // namesAndValues must have an even length, since each pass reads index i + 1; an odd count
        // throws ArrayIndexOutOfBoundsException.
        Xml params = new Xml().open("FunctionParams");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Only the value is checked for null. Given "ClientID", "42", "PromoCode", null, one
            // FunctionParam for ClientID is written and the promo code is dropped.
            if (namesAndValues[i + 1] != null) {
                params.open("FunctionParam")
                        .add("ParamName", namesAndValues[i])
                        .add("ParamValue", namesAndValues[i + 1])
                        .close("FunctionParam");
            }
        }
        // FunctionName is written after the credentials and before FunctionParams inside Request.
        return envelope(FUNCTION_DATA_XML, request(gymCredentials)
                .add("FunctionName", functionName)
                .append(params.close("FunctionParams")));
    }

    // ---------------------------------------------------------------------------------------------
    // Envelope
    // ---------------------------------------------------------------------------------------------

    private static Xml request(GymCredentials gymCredentials) {
        // Every request body starts with this element; the site id is written as a one-item
        // SiteIDs list.
        return new Xml().open("SourceCredentials")
                .list("SiteIDs", INT, gymCredentials.getSiteid())
                .close("SourceCredentials");
    }

    private static String envelope(String action, Xml request) {
        // The declaration names utf-8, but this method only builds a Java String, and the
        // request's text is inserted through its toString.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + " xmlns=\"" + NAMESPACE + "\"><Request>" + request + "</Request></" + action + ">"
                + "</soap:Body></soap:Envelope>";
    }

    private static String[] split(String ids) {
        // No trimming is done: "1, 2" gives "1" and " 2", and the space is sent inside the second
        // item.
        return ids != null ? ids.split(",") : null;
    }

    /**
     * Keeps null as null so list omits the element, and copies each int into a boxed array so that
     * each becomes its own item.
     */
    private static Integer[] boxed(int[] values) {
        if (values == null) {
            return null;
        }
        Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    /** Appends elements; a null value writes nothing. */
    private static class Xml {
        /**
         * Text builds up here; append and list copy another Xml's buffer, so fragments can be
         * built separately and spliced in.
         */
        private final StringBuilder sb = new StringBuilder();

        Xml open(String tag) {
            // Tag names are written as given, with no escaping or check.
            sb.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        Xml add(String tag, Object value) {
            if (value != null) {
                // Dates are formatted with a new SimpleDateFormat each time, since that class
                // holds mutable state, and Locale.US keeps the digits ASCII. Everything else goes
                // through String.valueOf, so true becomes "true" and a BigDecimal 20.00 stays
                // "20.00".
                String text = value instanceof Date
                        ? new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format((Date) value)
                        : String.valueOf(value);
                open(tag);
                // & is replaced first so the & of the entities added next is not escaped again:
                // "a<b&c" becomes "a&lt;b&amp;c".
                sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                close(tag);
            }
            return this;
        }

        /** Writes {@code <tag><itemTag>value</itemTag>...</tag>} for the values that are not null, nothing if none is. */
        Xml list(String tag, String itemTag, Object... values) {
            // Items go into a separate builder first so the wrapper tag is written only when at
            // least one item survives the null filter; list("ClassIDs", INT, (Object) null) writes
            // nothing.
            Xml items = new Xml();
            if (values != null) {
                for (Object value : values) {
                    items.add(itemTag, value);
                }
            }
            if (items.sb.length() > 0) {
                // For example, tag ProgramIDs with item tag int and values "3" and "7" gives
                // <ProgramIDs><int>3</int><int>7</int></ProgramIDs>.
                open(tag).append(items).close(tag);
            }
            return this;
        }

        Xml append(Xml xml) {
            // Copies the other builder's current text; later changes to that builder do not show
            // up here.
            sb.append(xml.sb);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Parameters
    // ---------------------------------------------------------------------------------------------

    /** For the actions without parameters. */
    public static class NullParam {
        /**
         * A single shared instance; the private constructor keeps other instances from being
         * created.
         */
        private static final NullParam INSTANCE = new NullParam();

        private NullParam() {
        }

        public static NullParam instance() {
            return INSTANCE;
        }
    }

    /**
     * Param fields are private and final and have no getters; the enclosing class reads them
     * directly, which Java allows for nested classes.
     */
    public static class ValidateLoginParam {
        private final String username;
        private final String password;

        public ValidateLoginParam(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public static class GetClientsParam {
        private final boolean retrieveStoredCC;

        public GetClientsParam(boolean retrieveStoredCC) {
            this.retrieveStoredCC = retrieveStoredCC;
        }
    }

    public static class AddOrUpdateClientParam {
        private final Client client;
        private final Map<String, String> fields;

        /**
         * @param fields the client fields to write, by element name; the key ClientCreditCard writes the card of the client
         */
        public AddOrUpdateClientParam(Client client, Map<String, String> fields) {
            this.client = client;
            this.fields = fields;
        }
    }

    public static class GetClientAccountBalancesParam {
    }

    public static class GetVisitsParam {
        private final Date startDate;
        private final Date endDate;
        private final boolean unpaidOnly;

        /**
         * The two-argument form sends UnpaidsOnly as false.
         */
        public GetVisitsParam(Date startDate, Date endDate) {
            this(startDate, endDate, false);
        }

        public GetVisitsParam(Date startDate, Date endDate, boolean unpaidOnly) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.unpaidOnly = unpaidOnly;
        }
    }

    public static class GetClientServicesParam {
        private final Date startDate;
        private final Date endDate;
        private final int[] programIDs;
        private final int[] sessionTypeIDs;
        private final boolean showActiveOnly;

        public GetClientServicesParam(Date startDate, Date endDate, int[] programIDs, int[] sessionTypeIDs,
                                      boolean showActiveOnly) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.programIDs = programIDs;
            this.sessionTypeIDs = sessionTypeIDs;
            this.showActiveOnly = showActiveOnly;
        }
    }

    public static class GetPurchasesParam {
        private final Date startDate;
        private final Date endDate;

        public GetPurchasesParam(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    public static class GetProgramsParam {
        private final boolean onlineOnly;

        public GetProgramsParam(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }
    }

    public static class GetResourcesParam {
        private final Date startDate;
        private final Date endDate;
        private final Integer sessionTypeID;

        public GetResourcesParam(Date startDate, Date endDate, Integer sessionTypeID) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.sessionTypeID = sessionTypeID;
        }
    }

    public static class GetSessionTypesParam {
        private final String programIDs;

        /**
         * With no program ids, buildGetSessionTypesSoapMessage omits ProgramIDs and the function
         * variant omits that parameter.
         */
        public GetSessionTypesParam() {
            this(null);
        }

        /**
         * @param programIDs comma separated program ids
         */
        public GetSessionTypesParam(String programIDs) {
            this.programIDs = programIDs;
        }
    }

    public static class GetClassesParam {
        private final Integer classID;
        private final Integer classDescriptionID;
        private final boolean schedulingWindow;
        private final Date startDateTime;
        private final Date endDateTime;
        private final String programIDs;
        private final boolean hideCanceledClasses;

        /**
         * Looks up by class id, with no description id, no program filter and SchedulingWindow
         * false.
         */
        public GetClassesParam(Date startDateTime, Date endDateTime, Integer classID, boolean hideCanceledClasses) {
            this(classID, null, false, startDateTime, endDateTime, null, hideCanceledClasses);
        }

        /**
         * Looks up by class description id instead, with the same other defaults.
         */
        public GetClassesParam(Integer classDescriptionID, Date startDateTime, Date endDateTime,
                               boolean hideCanceledClasses) {
            this(null, classDescriptionID, false, startDateTime, endDateTime, null, hideCanceledClasses);
        }

        /**
         * @param programIDs comma separated program ids
         */
        public GetClassesParam(Integer classID, Integer classDescriptionID, boolean schedulingWindow,
                               Date startDateTime, Date endDateTime, String programIDs, boolean hideCanceledClasses) {
            this.classID = classID;
            this.classDescriptionID = classDescriptionID;
            this.schedulingWindow = schedulingWindow;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.programIDs = programIDs;
            this.hideCanceledClasses = hideCanceledClasses;
        }
    }

    public static class GetClassScheduleParam {
        private final Integer classScheduleID;
        private final Date startDate;
        private final Date endDate;

        public GetClassScheduleParam(Integer classScheduleID, Date startDate, Date endDate) {
            this.classScheduleID = classScheduleID;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    public static class GetEnrollmentsParam {
        private final Date startDate;
        private final String programIDs;

        /**
         * With no program filter, ProgramIDs is left out of the request.
         */
        public GetEnrollmentsParam(Date startDate) {
            this(startDate, null);
        }

        /**
         * @param programIDs comma separated program ids
         */
        public GetEnrollmentsParam(Date startDate, String programIDs) {
            this.startDate = startDate;
            this.programIDs = programIDs;
        }
    }

    public static class AddClientsToClassesParam {
        private final Integer[] classIDs;
        /**
         * A null waitlist leaves Waitlist out, unlike the primitive sendEmail, which is always
         * written.
         */
        private final Boolean waitlist;
        private final boolean sendEmail;

        public AddClientsToClassesParam(Integer[] classIDs, Boolean waitlist, boolean sendEmail) {
            this.classIDs = classIDs;
            this.waitlist = waitlist;
            this.sendEmail = sendEmail;
        }
    }

    public static class AddClientsToEnrollmentsParam {
        private final Integer classScheduleID;
        private final Date enrollDateForward;
        private final Boolean waitlist;
        private final boolean sendEmail;

        public AddClientsToEnrollmentsParam(Integer classScheduleID, Date enrollDateForward, Boolean waitlist,
                                            boolean sendEmail) {
            this.classScheduleID = classScheduleID;
            this.enrollDateForward = enrollDateForward;
            this.waitlist = waitlist;
            this.sendEmail = sendEmail;
        }
    }

    public static class RemoveClientFromClassParam {
        private final Integer classID;
        private final boolean lateCancel;
        private final boolean sendEmail;

        public RemoveClientFromClassParam(Integer classID, boolean lateCancel, boolean sendEmail) {
            this.classID = classID;
            this.lateCancel = lateCancel;
            this.sendEmail = sendEmail;
        }
    }

    public static class GetActiveSessionTimesParam {
        private final Integer sessionTypeID;
        private final Date startDate;
        private final Date endDate;

        public GetActiveSessionTimesParam(Integer sessionTypeID, Date startDate, Date endDate) {
            this.sessionTypeID = sessionTypeID;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    public static class GetBookableItemsParam {
        private final Integer sessionTypeID;
        private final List<Staff> staffMembers;
        private final Date startDate;
        private final Date endDate;

        public GetBookableItemsParam(Integer sessionTypeID, List<Staff> staffMembers, Date startDate, Date endDate) {
            this.sessionTypeID = sessionTypeID;
            this.staffMembers = staffMembers;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    public static class AddOrUpdateAppointmentsParam {
        /**
         * Set only by the cancel constructor; whether it is null decides if an Execute element is
         * written.
         */
        private final Integer appointmentID;
        private final Boolean lateCancel;
        private final Integer locationID;
        private final Long staffID;
        private final Integer resourceID;
        private final Integer sessionTypeID;
        private final Date startDateTime;
        private final String notes;
        private final boolean sendEmail;

        /** Cancels the appointment. */
        public AddOrUpdateAppointmentsParam(Integer appointmentID, Boolean lateCancel, boolean sendEmail) {
            // All booking fields stay null here, so the cancel message carries only the id,
            // Execute and SendEmail.
            this(appointmentID, lateCancel, null, null, null, null, null, null, sendEmail);
        }

        /** Books a new appointment. */
        public AddOrUpdateAppointmentsParam(Integer locationID, Long staffID, Integer resourceID, Integer sessionTypeID,
                                            Date startDateTime, String notes, boolean sendEmail) {
            // No id and no late-cancel flag, so the booking message has no ID and no Execute
            // element.
            this(null, null, locationID, staffID, resourceID, sessionTypeID, startDateTime, notes, sendEmail);
        }

        private AddOrUpdateAppointmentsParam(Integer appointmentID, Boolean lateCancel, Integer locationID, Long staffID,
                                             Integer resourceID, Integer sessionTypeID, Date startDateTime,
                                             String notes, boolean sendEmail) {
            this.appointmentID = appointmentID;
            this.lateCancel = lateCancel;
            this.locationID = locationID;
            this.staffID = staffID;
            this.resourceID = resourceID;
            this.sessionTypeID = sessionTypeID;
            this.startDateTime = startDateTime;
            this.notes = notes;
            this.sendEmail = sendEmail;
        }
    }

    public static class GetServicesParam {
        private final Integer classID;
        private final String[] programIDs;
        private final Appointment appointment;
        /**
         * 0 or less means no class schedule, and the element is then left out.
         */
        private final int classScheduleID;

        public GetServicesParam(Integer classID, String[] programIDs, Appointment appointment, int classScheduleID) {
            this.classID = classID;
            this.programIDs = programIDs;
            this.appointment = appointment;
            this.classScheduleID = classScheduleID;
        }
    }

    public static class CheckoutShoppingCartParam {
        /**
         * Null and negative balances are both treated as zero at checkout.
         */
        private final Double accountBalance;
        private final String creditCardNumber;
        private final String cardHolderName;
        private final String cardHolderPostalCode;
        private final String expMonth;
        private final String expYear;
        private final List<Service> services;
        /**
         * Decimal text parsed by BigDecimal at checkout; null counts as zero.
         */
        private final String amount;
        /**
         * Only Boolean.TRUE uses the balance; null counts as false.
         */
        private final Boolean useAccountBalance;
        private final String lastFourStoredCC;
        private final boolean sendLocationID;
        private final boolean sendEmail;

        /**
         * @param creditCardNumber the number of a new card, or the last four digits of the stored card when
         *                         there is no card holder name
         */
        public CheckoutShoppingCartParam(Double accountBalance, String creditCardNumber, String cardHolderName,
                                         String cardHolderPostalCode, String expMonth, String expYear,
                                         List<Service> services, String amount, Boolean useAccountBalance,
                                         String lastFourStoredCC, boolean sendLocationID, boolean sendEmail) {
            this.accountBalance = accountBalance;
            this.creditCardNumber = creditCardNumber;
            this.cardHolderName = cardHolderName;
            this.cardHolderPostalCode = cardHolderPostalCode;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.services = services;
            this.amount = amount;
            this.useAccountBalance = useAccountBalance;
            this.lastFourStoredCC = lastFourStoredCC;
            this.sendLocationID = sendLocationID;
            this.sendEmail = sendEmail;
        }
    }

    public static class GetStaffParam {
        /**
         * Sent as StartDateTime.
         */
        private final Date date;
        private final String[] filters;

        public GetStaffParam(Date date, String[] filters) {
            this.date = date;
            this.filters = filters;
        }
    }

    public static class GetServicesForClientParam {
        private final String clientID;

        public GetServicesForClientParam(String clientID) {
            this.clientID = clientID;
        }
    }

    public static class GetClientPromoWithPromoCodeParam {
        private final String clientID;
        private final String promoCode;

        public GetClientPromoWithPromoCodeParam(String clientID, String promoCode) {
            this.clientID = clientID;
            this.promoCode = promoCode;
        }
    }

    public static class GetClientsMatchingNamesParam {
        private final String firstName;
        private final String lastName;

        public GetClientsMatchingNamesParam(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }
}
