/*
 * Holds the schedule items from a response and provides comparators for sorting them. One orders
 * items by start date-time and can chain a tie-breaker; another orders them by staff name; a third
 * combines the two.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {
	
	List<ScheduleItem> scheduleItems;

	public List<ScheduleItem> getScheduleItems() {
		return scheduleItems;
	}

	public void setScheduleItems(List<ScheduleItem> scheduleItems) {
		this.scheduleItems = scheduleItems;
	}

    /**
     * Items compare by start date-time first, and by staff name only when the dates are equal or
     * both are null.
     */
    public static Comparator<ScheduleItem> getItemComparatorByDateThenStaffName() {
        return getItemComparatorByDate(getItemComparatorByStaffName());
    }

	/**
	 * Items with no start date-time sort after dated ones. Example: an item at 9:00 against an
	 * undated one gives -1, so the dated item comes first. When both are null, or the dates are
	 * equal, next decides, or the result is 0 if next is null.
	 */
	public static Comparator<ScheduleItem> getItemComparatorByDate(final Comparator<ScheduleItem> next) {
		return new Comparator<ScheduleItem>() {
			
			@Override
			public int compare(ScheduleItem sl, ScheduleItem sr) {
				if (sl.getStartDateTime() == null && sr.getStartDateTime() == null) {
					if (next != null) {
						return next.compare(sl, sr);
					} else {
						return 0;
					}
				}
				else if (sl.getStartDateTime() == null && sr.getStartDateTime() != null) {
					return 1;
				}
				else if (sl.getStartDateTime() != null && sr.getStartDateTime() == null) {
					return -1;
				}
				
				int result = sl.getStartDateTime().compareTo(sr.getStartDateTime());
				
				if (result == 0 && next != null) {
					return next.compare(sl, sr);
				} else {
					return result;
				}
			}
		};
	}

    /**
     * Null items sort after non-null ones. For two non-null items, the comparison is handed to
     * Staff.getComparatorByName on their staff values, so that comparator decides how null staff
     * are ordered.
     */
    public static Comparator<ScheduleItem> getItemComparatorByStaffName() {
        return new Comparator<ScheduleItem>() {

            @Override
            public int compare(ScheduleItem sl, ScheduleItem sr) {
                if (sl == null && sr == null) {
                    return 0;
                } else if (sl == null) {
                    return 1;
                } else if (sr == null) {
                    return -1;
                } else {
                    return Staff.getComparatorByName().compare(sl.getStaff(), sr.getStaff());
                }
            }
        };
    }

	@Override
	public String toString() {
		return "GetPurchasesResponse [ScheduleItems=" + scheduleItems + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
	

}
