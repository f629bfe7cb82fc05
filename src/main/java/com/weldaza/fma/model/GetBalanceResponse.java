package com.weldaza.fma.model;

/**
 * Perkville response holding the client's connection (customer) with his points balance.
 */
public class GetBalanceResponse extends PKVGenericResponse {
    private PKVEntity entity;

    public PKVEntity getEntity() {
        return entity;
    }

    public void setEntity(PKVEntity entity) {
        this.entity = entity;
    }
}
