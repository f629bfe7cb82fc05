/*
 * Response holding session types plus inherited status and paging values; the static factory
 * yields a comparator that orders session types by program ID.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("serial")
public class GetSessionTypesResponse extends BaseMindBodyResponse 
{
	private List<SessionType> sessionTypes;

	/**
	 * @return the sessionTypes
	 */
	public List<SessionType> getSessionTypes() {
		return sessionTypes;
	}

	/**
	 * @param sessionTypes the sessionTypes to set
	 */
	public void setSessionTypes(List<SessionType> sessionTypes) {
		this.sessionTypes = sessionTypes;
	}

	/**
	 * Returns a fresh comparator ordering by ascending program ID, with session types that have no
	 * program ID placed after all others.
	 */
	public static Comparator<SessionType> getSessionTypeComparatorByProgramID() {
		return new Comparator<SessionType>(){

			@Override
			public int compare(SessionType lhs, SessionType rhs) {
				// The null checks come first so compareTo is only called when both IDs exist; e.g.
				// IDs B, null, A sort to A, B, null.
				if (lhs.getProgramID() == null && rhs.getProgramID() == null)
					return 0;
				else if (lhs.getProgramID() != null && rhs.getProgramID() == null)
					return -1;
				else if (lhs.getProgramID() == null && rhs.getProgramID() != null)
					return 1;
				else
					return lhs.getProgramID().compareTo(rhs.getProgramID());
			}};
	}
	
    @Override
    public String toString() {
        return "GetSessionTypesResponse [sessionTypes=" + sessionTypes
                + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
