package com.galrelor.domain;

/**
 * Appointment types of catalog products (rest/appointmenttype/products); the app reads none of its fields.
 */
public class ProductIdToApptTypeIdsResponse {
}
