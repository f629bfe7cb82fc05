package com.galrelor.connect.utils;

import com.weldaza.fma.model.ClassData;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Location;
import com.galrelor.domain.Staff;
import com.galrelor.domain.Visit;

/**
 * Converts objects of the studio (SOAP) system into their Connect (REST) counterparts.
 */
public class DomainObjectUtils {

    /**
     * @return the class with what a calendar entry needs: name, description, times and location
     */
    public static ClassTypeObject convertClassDataToClassTypeObject(ClassData classData) {
        com.weldaza.fma.model.Location location = classData.getLocation();
        return new ClassTypeObject(classData.getId(), classData.getClassDescription().getName(),
                classData.getClassDescription().getDescription(), classData.getStartDateTime(),
                classData.getEndDateTime(), new Location(location.getName(), location.getAddress(), location.getAddress2()));
    }

    public static Staff convertSOAPStaffToReST(com.weldaza.fma.model.Staff staff) {
        return new Staff(staff.getId().intValue(), staff.getName(), staff.getFirstName(), staff.getLastName(),
                staff.getImageUrl());
    }

    public static Visit convertSOAPVisit(com.weldaza.fma.model.Visit soapVisit) {
        Visit visit = new Visit();
        visit.setSiteVisitId(soapVisit.getId());
        visit.setSignedIn(Boolean.TRUE.equals(soapVisit.getSignedIn()));
        visit.setClassName(soapVisit.getName());
        return visit;
    }
}
