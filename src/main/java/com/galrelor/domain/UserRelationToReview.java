package com.galrelor.domain;

/**
 * The user's relation to a review (rest/reviews/{id}/status); the app reads none of its fields.
 */
public class UserRelationToReview {
}
