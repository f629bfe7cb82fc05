package com.galrelor.domain;

/**
 * A class visit of the user (rest/user/{id}/classVisits).
 */
public class ClassTypeVisit extends BaseVisit {
    public String ClassName;
}
