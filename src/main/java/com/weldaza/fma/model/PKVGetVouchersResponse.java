package com.weldaza.fma.model;

import java.util.List;

/**
 * Perkville response listing the vouchers of the client.
 */
public class PKVGetVouchersResponse extends PKVGenericResponse {
    private List<PKVVoucher> expanded;

    public List<PKVVoucher> getExpanded() {
        return expanded;
    }

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }
}
