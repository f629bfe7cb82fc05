/*
 * Response holding purchased sale items plus inherited status and paging values; the static
 * factory yields a comparator for sorting those items by the date of the sale each belongs to.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("serial")
public class GetPurchasesResponse extends BaseMindBodyResponse 
{
	List<SaleItem> saleItems;

	public List<SaleItem> getSaleItems() {
		return saleItems;
	}

	public void setSaleItems(List<SaleItem> saleItems) {
		this.saleItems = saleItems;
	}
	
    /**
     * Sorts in ascending sale date with undated items last; every item passed in must have a
     * non-null sale, because getSale() is dereferenced without a check.
     */
    public static Comparator<SaleItem> getSaleItemComparatorByDate() 
    {
        return new Comparator<SaleItem>(){

            @Override
            public int compare(SaleItem lhs, SaleItem rhs) 
            {                        
                // Two null dates count as equal, so a stable sort such as Collections.sort keeps
                // their existing relative order.
                if (lhs.getSale().getSaleDate() == null && rhs.getSale().getSaleDate() == null)
                    return 0;
                else if (lhs.getSale().getSaleDate() == null && rhs.getSale().getSaleDate() != null)
                    return 1;
                else if (lhs.getSale().getSaleDate() != null && rhs.getSale().getSaleDate() == null)
                    return -1;
                else
                    return lhs.getSale().getSaleDate().compareTo(rhs.getSale().getSaleDate());

            }};
    }
	
	@Override
	public String toString() 
    {
        return "GetPurchasesResponse [saleItems=" + saleItems + 
                ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() +
                ", getXmlDetail()=" + getXmlDetail() + 
                ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() +
                ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
