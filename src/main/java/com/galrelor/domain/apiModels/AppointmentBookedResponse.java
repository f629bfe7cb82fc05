package com.galrelor.domain.apiModels;

/**
 * Answer to booking appointments; the app reads none of its fields.
 */
public class AppointmentBookedResponse {
}
