/*
 * Response object that carries one ClientFacebook value next to the status, message and paging
 * fields it inherits from its base response class.
 */
package com.weldaza.fma.model;

public class ClientFacebookIDResponse extends BaseMindBodyResponse {
    private ClientFacebook clientFacebook;

    public ClientFacebook getClientFacebook() 
    {
        return clientFacebook;
    }

    public void setClientFacebook(ClientFacebook ClientFacebook) 
    {
        this.clientFacebook = ClientFacebook;
    }


	@Override
	public String toString() {
		// The inherited values are read through their getters, so the output reflects the base
		// class state at call time.
		return "ClientFacebookIDResponse [clientFacebook=" + clientFacebook
				+ ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail()
				+ ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex()
				+ ", getTotalPageCount()=" + getTotalPageCount() + "]";
	}
}
