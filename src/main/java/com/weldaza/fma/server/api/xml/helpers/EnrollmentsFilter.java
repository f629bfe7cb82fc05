package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Program;

/**
 * A filter utility for hidding class in schedule regarding some customizations.
 */
public class EnrollmentsFilter {
    /**
     * This is the filter method, which utilizes application level customization and return true if a
     * class schedule should be removed from view or false otherwise.
     * 
     * @param classSchedule class schedule to apply filter to
     * @return true if this class schedule should be filtered out
     */
    public static boolean shouldRemoveClassSchedule(ClassSchedule classSchedule) {

        boolean removeExcludeProgram = false;
        boolean removeForOutOfStock = false;
        boolean hasProgram = false;
        // This list is separate from the one ClassesFilter uses, so a program can be hidden here
        // and still be shown there.
        String[] excludeProgramIds = ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB;

        boolean hideDisabled = !ApplicationConstants.CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS;
        // Unavailable schedules are removed only when the customization to show them is off.
        removeForOutOfStock = hideDisabled && !classSchedule.getIsAvailable();

        // Here we are dealing with the fact, that ClassSchedule has optional
        // ClassDescription and dependable Program fields
        if (classSchedule.getClassDescription() != null
                && classSchedule.getClassDescription().getProgram() != null) {
            hasProgram = true;
        }

        // The program check is skipped once the schedule is already removed for being unavailable,
        // because the result is true either way.
        if (hasProgram && !removeForOutOfStock) {
            Program program = classSchedule.getClassDescription().getProgram();
            int id = program.getId();
            for (int i = 0; i < excludeProgramIds.length; i++) {
                if (Integer.valueOf(excludeProgramIds[i]) == id) {
                    removeExcludeProgram = true;
                    break;
                }
            }
        }

        return removeExcludeProgram || removeForOutOfStock;
    }
}
