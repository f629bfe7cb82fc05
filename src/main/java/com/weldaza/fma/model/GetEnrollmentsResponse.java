/*
 * Response carrying a list of class schedules for enrollments, plus inherited status and paging
 * values. The static factory supplies a comparator that orders schedules by start date and then by
 * start time, so callers can sort the list chronologically with it.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class GetEnrollmentsResponse extends BaseMindBodyResponse {
	private List<ClassSchedule> enrollments;

	public List<ClassSchedule> getEnrollments() {
		return enrollments;
	}

	public void setEnrollments(List<ClassSchedule> enrollments) {
		this.enrollments = enrollments;
	}

	/**
	 * Each call returns a new stateless comparator; sorting with it puts schedules without a start
	 * date after all dated ones.
	 */
	public static Comparator<ClassSchedule> getClassScheduleByDate() {
		return new Comparator<ClassSchedule>(){

			@Override
			public int compare(ClassSchedule lhs, ClassSchedule rhs) {
				Date startDateLeft = lhs.getStartDate();
				Date startDateRight = rhs.getStartDate();
				Date startTimeLeft = lhs.getStartTime();
				Date startTimeRight = rhs.getStartTime();
				
				if (startDateLeft == null && startDateRight == null)
					return 0;
				else if (startDateLeft == null && startDateRight != null)
					return 1;
				else if (startDateLeft != null && startDateRight == null)
					return -1;
				else
				{
					// When the dates differ, their order decides and start time is never
					// consulted; only on a tie, e.g. two schedules on the same date at 18:00 and
					// 07:00, does the time break it, giving 07:00 first.
					int compareResult = startDateLeft.compareTo(startDateRight);
					
					if (compareResult == 0)
					{
						// A missing start time sorts after a present one, following the same rule
						// as missing dates.
						if (startTimeLeft == null)
							return startTimeRight == null ? 0 : 1;
						else if (startTimeRight == null)
							return -1;
						else
							return startTimeLeft.compareTo(startTimeRight);
					}
					else
						return compareResult;
				}
			}};
	}

	@Override
	public String toString() {
		return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments
				+ ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail()
				+ ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex()
				+ ", getTotalPageCount()=" + getTotalPageCount()
				+ ", isSuccess()=" + isSuccess() + "]";
	}
}
