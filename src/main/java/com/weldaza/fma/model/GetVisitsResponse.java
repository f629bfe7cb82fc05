/*
 * Response holding visits plus inherited status and paging values; the static factory yields a
 * comparator for ordering visits by their start date and time.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("serial")
public class GetVisitsResponse extends BaseMindBodyResponse 
{
	/**
	 * Null until setVisits is called; getVisits returns the same list the setter received.
	 */
	private List<Visit> visits;

	public List<Visit> getVisits() {
		return visits;
	}

	public void setVisits(List<Visit> visits) {
		this.visits = visits;
	}
	
    /**
     * Orders in ascending start date-time, with visits that lack one sorted last; e.g. visits at
     * 10:00, none and 08:00 become 08:00, 10:00, then the undated visit.
     */
    public static Comparator<Visit> getVisitComparatorByDate() {
    	return new Comparator<Visit>(){

			@Override
			public int compare(Visit lhs, Visit rhs) {
				if (lhs.getStartDateTime() == null && rhs.getStartDateTime() == null)
					return 0;
				else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null)
					return 1;
				else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null)
					return -1;
				else
					return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
			}};
    }

	@Override
	public String toString() {
		return "GetVisitsResponse [visits=" + visits + ", getStatus()="
				+ getStatus() + ", getMessage()=" + getMessage()
				+ ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
				+ getResultCount() + ", getCurrentPageIndex()="
				+ getCurrentPageIndex() + ", getTotalPageCount()="
				+ getTotalPageCount() + "]";
	}
}
