/*
 * SOAP result carrying the liability information, stored through setLiabilityInfo.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class GetLiabilityInfoResponse extends BaseMindBodyResponse {

    private LiabilityInfo liabilityInfo;

    public void setLiabilityInfo(LiabilityInfo liabilityInfo) {
        this.liabilityInfo = liabilityInfo;
    }
}
