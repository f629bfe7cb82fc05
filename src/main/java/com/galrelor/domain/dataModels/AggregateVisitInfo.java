/*
 * Summarizes the visits to one class or appointment for a list display. It holds the name, image,
 * location, last visit date, visit counts and the weekdays visited. setInfoFromBaseVisit refreshes
 * only the descriptive fields from a visit. visitCount, visitsInLastMonth and daysVisited are left
 * for callers to fill. The Comparison enum supplies three orderings that can be used to sort such
 * summaries.
 */
package com.galrelor.domain.dataModels;

import com.galrelor.connect.utils.TimeUtils;
import com.galrelor.connect.utils.Utils;
import com.galrelor.connect.utils.time.FastDateFormat;
import com.galrelor.domain.AppointmentTypeVisit;
import com.galrelor.domain.BaseVisit;
import com.galrelor.domain.ClassTypeVisit;
import com.galrelor.domain.Location;

import java.util.Calendar;
import java.util.Comparator;

public class AggregateVisitInfo {

    public String name, imageUrl, locationName;

    public Location location;

    public BaseVisit baseVisit;

    public int visitCount, visitsInLastMonth;
    public Calendar lastVisitDate;

    /**
     * Sized to the largest DAY_OF_WEEK value plus one, which is 8 on a Gregorian calendar. That
     * lets it be indexed directly by Calendar day constants such as Calendar.MONDAY = 2.
     */
    public boolean[] daysVisited = new boolean[Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_WEEK) + 1];

    /**
     * At this point location is still null, so the first refresh always leaves imageUrl null.
     */
    public AggregateVisitInfo(BaseVisit visit) {

        setInfoFromBaseVisit(visit);
    }

    //refreshes the displayed info from the given visit
    public void setInfoFromBaseVisit(BaseVisit visit) {
        // If a visit is neither an appointment type nor a class type, name keeps its previous
        // value, which is null on the first call.
        if (visit.isAppointmentType()) {
            AppointmentTypeVisit appointment = (AppointmentTypeVisit) visit;
            name = appointment.Name;
        } else if (visit.isClassType()) {
            ClassTypeVisit classVisit = (ClassTypeVisit) visit;
            name = classVisit.ClassName;
        }

        // Reads the public location field, so the image appears only when the field is set before
        // a later refresh.
        imageUrl = location == null ? null : location.getStudioImageUrl();
        locationName = visit.getCombinedSiteLocationName();
        lastVisitDate = visit.getStartCal();
        baseVisit = visit;
    }

    public String getDaysVisitedString() {
        FastDateFormat fmt = TimeUtils.SHORT_DAY_FORMAT;
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        final int MAX_DAYS_OF_WEEK = cal.getActualMaximum(Calendar.DAY_OF_WEEK);
        // Example: with daysVisited[2] and daysVisited[4] set, cal is moved to Monday and then to
        // Wednesday. Each day is formatted with SHORT_DAY_FORMAT and appended after a space, and
        // trim removes the leading space.
        for (int i = 0; i <= MAX_DAYS_OF_WEEK; i++) {
            if (daysVisited[i]) {
                cal.set(Calendar.DAY_OF_WEEK, i);
                sb.append(" ").append(fmt.format(cal));
            }
        }
        return sb.toString().trim();
    }

    public enum Comparison implements Comparator<AggregateVisitInfo> {
        MOST_RECENTLY_VISITED {
            @Override
            public int compare(AggregateVisitInfo lhs, AggregateVisitInfo rhs) {
                // A nonzero result from Utils.compareNonNull decides the order outright. Only a
                // zero result goes on to compare the dates.
                int result = Utils.compareNonNull(lhs, rhs);
                if (result == 0) {
                    result = Utils.compareNonNull(lhs.lastVisitDate, rhs.lastVisitDate);
                    if (result == 0) {
                        // Compares rhs with lhs so that later visit dates sort first.
                        result = rhs.lastVisitDate.compareTo(lhs.lastVisitDate);
                    }
                }
                return result;
            }
        },
        MOST_TIMES_VISITED {
            @Override
            public int compare(AggregateVisitInfo lhs, AggregateVisitInfo rhs) {
                int result = Utils.compareNonNull(lhs, rhs);
                if (result == 0) {
                    // Sorts by count, highest first. For example, lhs 3 and rhs 5 gives 2, which
                    // puts rhs ahead.
                    result = rhs.visitCount - lhs.visitCount;
                }
                return result;
            }
        },
        MOST_TIMES_LAST_MONTH {
            @Override
            public int compare(AggregateVisitInfo lhs, AggregateVisitInfo rhs) {
                int result = Utils.compareNonNull(lhs, rhs);
                if (result == 0) {
                    // Items with any visits last month come before items with none. Equal nonzero
                    // counts, and the case where both have none, fall back to sorting by most
                    // recent visit. For example, lhs 0 and rhs 2 gives 1, which puts rhs first.
                    if (lhs.visitsInLastMonth > 0 && rhs.visitsInLastMonth > 0) {
                        if (rhs.visitsInLastMonth == lhs.visitsInLastMonth) {
                            result = MOST_RECENTLY_VISITED.compare(lhs, rhs);
                        } else {
                            result = rhs.visitsInLastMonth - lhs.visitsInLastMonth;
                        }
                    } else if (lhs.visitsInLastMonth > 0) {
                        result = -1;
                    } else if (rhs.visitsInLastMonth > 0) {
                        result = 1;
                    } else {
                        result = MOST_RECENTLY_VISITED.compare(lhs, rhs);
                    }
                }
                return result;
            }
        }
    }
}
