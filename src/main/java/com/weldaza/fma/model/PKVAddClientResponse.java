package com.weldaza.fma.model;

/**
 * Perkville response to adding the client as a customer of the business.
 */
public class PKVAddClientResponse extends PKVGenericResponse {
}
