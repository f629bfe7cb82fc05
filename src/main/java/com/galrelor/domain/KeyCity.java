package com.galrelor.domain;

/**
 * A city the user picked for the location search; the app reads none of its fields.
 */
public class KeyCity {
}
