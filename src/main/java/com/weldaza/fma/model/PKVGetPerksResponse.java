package com.weldaza.fma.model;

import java.util.List;

/**
 * Perkville response listing the perks of the business.
 */
public class PKVGetPerksResponse extends PKVGenericResponse {
    /**
     * Perks of the business; null until set, returned without copying.
     */
    private List<Perk> perks;

    public List<Perk> getPerks() {
        return perks;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }
}
