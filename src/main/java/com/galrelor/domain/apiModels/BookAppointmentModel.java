package com.galrelor.domain.apiModels;

/**
 * Body of an appointment booking; the app builds none.
 */
public class BookAppointmentModel {
}
