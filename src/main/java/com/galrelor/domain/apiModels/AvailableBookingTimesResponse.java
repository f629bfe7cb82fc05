package com.galrelor.domain.apiModels;

/**
 * Bookable time ranges of an appointment type; the app reads none of its fields.
 */
public class AvailableBookingTimesResponse {
}
