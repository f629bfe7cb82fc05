/*
 * Holds the tab definitions from a response, with a comparator that orders tabs by sort order and
 * a check that rejects schedule-type tabs configured without program IDs.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientModeTabResponse extends BaseMindBodyResponse {
    private List<MBOTab> mboTabs;

    public List<MBOTab> getMboTabs() {
        return mboTabs;
    }


    public void setMboTabs(List<MBOTab> mboTabs) {
        this.mboTabs = mboTabs;
    }
    
    /**
     * Orders tabs by ascending getSortOrder(), returning 0, 1 or -1.
     */
    public static Comparator<MBOTab> getComparatorByTabOrder() {
    	return new Comparator<MBOTab>() {

			@Override
			public int compare(MBOTab lhs, MBOTab rhs) {
				return lhs.getSortOrder() == rhs.getSortOrder() ? 0 : (lhs.getSortOrder() > rhs.getSortOrder() ? 1 : -1);
			}
		};
    }

    /**
     * A tab passes unless it is an appointment, enrollment or reservation tab with a null or empty
     * program ID list. Example: a reservation tab with an empty list returns false, while a tab
     * with none of the three flags set always returns true.
     */
    public static boolean hasValidData(MBOTab mboTab) {
            boolean hasSchedule =
            mboTab.getIsAppointment()
            || mboTab.getIsEnrollment()
            || mboTab.getIsReservation();

        boolean hasProgramIds = mboTab.getProgramIDs() != null && !mboTab.getProgramIDs().isEmpty();

        return !hasSchedule || hasProgramIds;
    }

	@Override
	public String toString() {
		return "GetClientModeTabResponse [mboTabs=" + mboTabs + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
    
    
}
