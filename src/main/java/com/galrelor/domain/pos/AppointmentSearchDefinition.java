/*
 * Plain field holder for appointment search criteria: location, session type, staff, and start and
 * end strings.
 */
package com.galrelor.domain.pos;

public class AppointmentSearchDefinition {

    public Integer LocationId;
    public Integer SessionTypeId;
    public Integer StaffId;
    public String Start;
    public String End;
}
