/*
 * Holds the staff members listed in one SOAP answer; the inherited fields report whether the call
 * succeeded.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetStaffResponse extends BaseMindBodyResponse {

    private List<Staff> staffMembers;

    public List<Staff> getStaffMembers() {
        return staffMembers;
    }

    public void setStaffMembers(List<Staff> staffMembers) {
        this.staffMembers = staffMembers;
    }
}
