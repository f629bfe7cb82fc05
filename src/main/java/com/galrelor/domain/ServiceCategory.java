package com.galrelor.domain;

/**
 * An active service category (rest/servicecategory/fetchactive); the app reads none of its fields.
 */
public class ServiceCategory {
}
