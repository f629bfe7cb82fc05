/*
 * Maps a staff-appointments reply. The "Staff" key holds an array of staff members,
 * "StaffAppointmentTypes" maps string keys to StaffReference arrays, and "StaffProfiles" maps
 * string keys to profiles. The constructor and setters keep the references they are given, and the
 * getters hand back those same arrays and maps. A caller that changes a returned array or map
 * therefore changes this response too. Any of the three may be null, either when passed in or when
 * the JSON key is absent.
 */
package com.galrelor.domain.apiModels;

import com.google.gson.annotations.SerializedName;
import com.galrelor.domain.AppointmentStaffMember;
import com.galrelor.domain.AppointmentStaffProfile;
import com.galrelor.domain.StaffReference;

import java.util.Map;

public class StaffMemberAppointmentsResponse {

    @SerializedName("Staff")
    private AppointmentStaffMember[] appointmentStaffMember;

    @SerializedName("StaffAppointmentTypes")
    private Map<String, StaffReference[]> staffAppointmentTypesMap;

    @SerializedName("StaffProfiles")
    private Map<String, AppointmentStaffProfile> staffProfileMap;

    /**
     * Stores the three arguments as given and makes no copies.
     */
    public StaffMemberAppointmentsResponse(AppointmentStaffMember[] staff, Map<String, StaffReference[]> staffAppointmentTypesMap, Map<String, AppointmentStaffProfile> staffProfileMap) {
        this.appointmentStaffMember = staff;
        this.staffAppointmentTypesMap = staffAppointmentTypesMap;
        this.staffProfileMap = staffProfileMap;
    }

    public AppointmentStaffMember[] getAppointmentStaffMember() {
        return appointmentStaffMember;
    }

    public void setAppointmentStaffMember(AppointmentStaffMember[] appointmentStaffMember) {
        this.appointmentStaffMember = appointmentStaffMember;
    }

    public Map<String, StaffReference[]> getStaffAppointmentTypesMap() {
        return staffAppointmentTypesMap;
    }

    public void setStaffAppointmentTypesMap(Map<String, StaffReference[]> staffAppointmentTypesMap) {
        this.staffAppointmentTypesMap = staffAppointmentTypesMap;
    }

    public Map<String, AppointmentStaffProfile> getStaffProfileMap() {
        return staffProfileMap;
    }

    public void setStaffProfileMap(Map<String, AppointmentStaffProfile> staffProfileMap) {
        this.staffProfileMap = staffProfileMap;
    }
}
