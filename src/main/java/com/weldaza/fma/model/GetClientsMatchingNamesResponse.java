/*
 * Response holding the list of clients whose names matched a search, along with the status,
 * message and paging values inherited from the base response type; toString prints the list
 * together with those inherited values.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;

public class GetClientsMatchingNamesResponse extends BaseMindBodyResponse
{
    /**
     * Null until setClients is called; getClients returns the same list instance the setter
     * received.
     */
    private ArrayList<Client> mClients;
    
    /**
     * @return the clients
     */
    public ArrayList<Client> getClients()
    {
        return mClients;
    }

    /**
     * @param pClients the clients to set
     */
    public void setClients(ArrayList<Client> pClients)
    {
        this.mClients = pClients;
    }

    @Override
    public String toString()
    {
        return "GetClientsMatchingNamesResponse [clients=" + mClients + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + 
                ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + 
                ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
