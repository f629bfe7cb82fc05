package com.galrelor.domain;

/**
 * Heart ratings of a location (rest/location/{id}/reviewratings); the app reads none of its fields.
 */
public class AggregateHeartRatings {
}
