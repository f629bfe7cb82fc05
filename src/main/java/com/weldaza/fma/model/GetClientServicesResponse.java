/*
 * Holds the client services from a response and supplies a comparator that lists the most recently
 * paid services first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {
    List<ClientService> clientServices;
    
    public List<ClientService> getClientServices() {
        return clientServices;
    }
    
    public void setClientServices(List<ClientService> clientServices) {
        this.clientServices = clientServices;
    }
    
    /**
     * Sorts by payment date, newest first, because rhs is compared to lhs. Services with no
     * payment date go last, and two undated services count as equal.
     */
    public static Comparator<ClientService> getSaleItemComparatorByDate() {
        return new Comparator<ClientService>() {
            
            @Override
            public int compare(ClientService lhs, ClientService rhs) {
                int compareResult;
                
                if (lhs.getPaymentDate() == null && rhs.getPaymentDate() == null) {
                    compareResult = 0;
                }
                else if (lhs.getPaymentDate() == null && rhs.getPaymentDate() != null) {
                    compareResult = 1;
                }
                else if (lhs.getPaymentDate() != null && rhs.getPaymentDate() == null) {
                    compareResult = -1;
                }
                else {
                    compareResult = rhs.getPaymentDate().compareTo(lhs.getPaymentDate());
                    // Equal payment dates fall back to ascending name order, but only when both
                    // names are non-null; otherwise the result stays 0. Example: two services paid
                    // on the same day named "Yoga" and "Barre" put "Barre" first.
                    if (compareResult == 0 && lhs.getName() != null && rhs.getName() != null) {
                        compareResult = lhs.getName().compareTo(rhs.getName());
                    }
                }
                
                return compareResult;
            }
        };
    }
    
    @Override
    public String toString() {
        return "GetClientServicesResponse [clientServices=" + clientServices + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }
    
    
}
