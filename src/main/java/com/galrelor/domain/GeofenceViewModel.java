/*
 * A plain holder for a visit's start time, class name, site id and visit id.
 */
package com.galrelor.domain;

import java.util.Date;

public class GeofenceViewModel {
    public Date startTime;
    public String className;
    public int siteId;
    public int visitId;
}
