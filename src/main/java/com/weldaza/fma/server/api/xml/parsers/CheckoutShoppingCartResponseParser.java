/*
 * Turns the result element of a shopping-cart checkout reply into a CheckoutShoppingCartResponse.
 * The base response parser gets the element name from getBaseTag and the empty response from
 * createResponseObject, and it hands each child tag name to parseDataTag. That method sends four
 * child elements to their own parsers. It stores a cart, a list of classes, a list of appointments
 * or a list of enrollments on the response, and it reports false for any other name.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.ShoppingCart;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CheckoutShoppingCartResponseParser extends
        BaseMindBodyResponseParser<CheckoutShoppingCartResponse> {

    public static final String BASE_TAG = "CheckoutShoppingCartResult";

    private static final String SHOPPING_CART = "ShoppingCart";
    private static final String CLASSES = "Classes";
    private static final String APPOINTMENTS = "Appointments";
    private static final String ENROLLMENTS = "Enrollments";

    /**
     * Eagerly built shared instance that getParser hands out.
     */
    private static CheckoutShoppingCartResponseParser instance = new
            CheckoutShoppingCartResponseParser();

    public static CheckoutShoppingCartResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected CheckoutShoppingCartResponse createResponseObject() {
        return new CheckoutShoppingCartResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName,
                                   CheckoutShoppingCartResponse mindBodyResponse,
                                   XmlPullParser parser) throws Exception {
        // Stays false unless one of the four branches consumed the element, which tells the caller
        // that this tag was not handled here.
        boolean processed = false;
        if (tagName.equals(SHOPPING_CART)) {
            // Unlike the list parsers below, a new ShoppingCartParser is built on every call.
            ShoppingCart shoppingCart = new ShoppingCartParser().parse(parser);
            mindBodyResponse.setShoppingCart(shoppingCart);
            processed = true;
        }
        else if (tagName.equals(CLASSES)) {
            List<ClassData> classes = ClassDataParser.getListParser().parse(parser);
            mindBodyResponse.setClasses(classes);
            processed = true;
        }
        else if (tagName.equals(APPOINTMENTS)) {
            List<Appointment> appointments = AppointmentParser.getListParser().parse(parser);
            mindBodyResponse.setAppointments(appointments);
            processed = true;
        }
        else if (tagName.equals(ENROLLMENTS)) {
            // Enrollments are read as ClassSchedule items, not as ClassData like the Classes
            // element.
            List<ClassSchedule> enrollments = ClassScheduleParser.getListParser().parse(parser);
            mindBodyResponse.setEnrollments(enrollments);
            processed = true;
        }
        return processed;
    }

}
