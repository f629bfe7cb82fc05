/*
 * Decides whether a class should be hidden from a listing. It is dropped when its active flag is
 * missing or false, when it is canceled and set to hide cancellations, when its program id is in
 * the configured exclusion list, or, if the caller passes removeWorkshop, when its program's
 * schedule type is Enrollment.
 */
package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Program;

/**
 * This is a filter utility for filters some classes
 */
public class ClassesFilter {
    public static boolean shouldRemoveClass(ClassData classData, boolean removeWorkshop) {
        // A null active flag counts as inactive, so only an explicit true keeps the class.
        boolean removeInactive = classData.getActive() == null || classData.getActive() == false;
        boolean removeCancelClass = classData.getHideCancel() && classData.getIsCanceled();

        boolean removeExcludeProgram = false;
        boolean removeWorkshopCategory = false;
        String[] excludeProgramIds = ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS;
        boolean hasProgram = classData.getClassDescription() != null
                && classData.getClassDescription().getProgram() != null;

        if (hasProgram) {
            Program program = classData.getClassDescription().getProgram();
            int id = program.getId();
            for (int i = 0; i < excludeProgramIds.length; i++) {
                // Each configured entry is parsed as an integer and compared with the program id;
                // a non-numeric entry throws NumberFormatException, and the first match ends the
                // scan.
                if (Integer.valueOf(excludeProgramIds[i]) == id) {
                    removeExcludeProgram = true;
                    break;
                }
            }

            if ("Enrollment".equals(program.getScheduleType()) && removeWorkshop) {
                removeWorkshopCategory = true;
            }
        }

        return removeInactive || removeCancelClass || removeExcludeProgram || removeWorkshopCategory;
    }
}
