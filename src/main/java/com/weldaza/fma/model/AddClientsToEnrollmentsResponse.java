/*
 * Holds the result of adding clients to enrollments and, like the class response, merges failure
 * messages or maps one of them to a string resource. Failed enrollments are those flagged by
 * hasFailedAction, whatever the overall status. getHumanizedMessageResource reads only the first
 * client's first message of the first failed enrollment. It falls back to the base class resource
 * when that message is absent or unrecognised.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }
    
    /**
     * Returns an empty list when enrollments is null. The overall success flag is not checked
     * here.
     */
    public List<ClassSchedule> getClassesWithFailedAction() {
        List<ClassSchedule> failedClasses = new ArrayList<ClassSchedule>();
        if (enrollments != null) {
            for (ClassSchedule classData : enrollments) {
                if (classData.hasFailedAction()) {
                    failedClasses.add(classData);
                }
            }
        }
        return failedClasses;
    }
    
    /**
     * Same layout as the class response: an optional short start date, then enrollment messages
     * and first-client messages, each ending in a newline, with doubled newlines collapsed once.
     */
    public String getMergedErrorMessages() {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);

        StringBuilder sb = new StringBuilder();
        for (ClassSchedule clazz : getClassesWithFailedAction()) {
            if (clazz.getStartDate() != null) {
                sb.append(formatter.format(clazz.getStartDate())).append(": ");
            }
            if (clazz.getMessages() != null && clazz.getMessages().size() > 0) {
                for (String message : clazz.getMessages()) {
                    sb.append(message).append("\n");
                }
            }
            if (clazz.getClients() != null && clazz.getClients().size() > 0) {
                for (String message : clazz.getClients().get(0).getMessages()) {
                    sb.append(message).append("\n");
                }
            }
            
        }
        String result = sb.toString().replace("\n\n", "\n");
        return result;
    }

    @Override
    public int getHumanizedMessageResource() {
        List<ClassSchedule> failedClasses = getClassesWithFailedAction();
        if (failedClasses != null && failedClasses.size() > 0) {
            ClassSchedule failedClassData = failedClasses.get(0);
            String message = null;
            
            // Only the first client's messages are used here; enrollment-level messages are
            // ignored.
            if (failedClassData.getClients() != null && !failedClassData.getClients().isEmpty()) {
            	Client c = failedClassData.getClients().get(0);
            	if (c.getMessages() != null && !c.getMessages().isEmpty()) {
            		message = c.getMessages().get(0);
            	}
            }
            
            if (message != null) {
                String patternHolder;

                // Needs the phrase followed by a newline. DOTALL lets the remainder span several
                // lines.
                patternHolder = "Client is already booked at this time\n.*";
                Matcher bookedMatcher = Pattern.compile(patternHolder,Pattern.DOTALL).matcher(message);
                if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message)) {
                    return R.string.class_error_no_payment_options;
                }
                else if (Pattern.matches("ClassID: (.*) - Client is outside scheduling window.", message)
                    	|| Pattern.matches("Client is outside scheduling window.\n.*Client is outside scheduling window.\n.*", message)) {
                    // Reached for the single-line ClassID form, or when the phrase occurs twice
                    // with a newline after each. The trailing "." in these patterns matches any
                    // character.
                    return R.string.class_error_outside_schedule_window;
                }
                else if (Pattern.matches("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.", message)) {
                    return R.string.class_error_client_dont_meet_prereqs;
                }
                else if (Pattern.matches("(.*) in waitlist - Client is already in waitlist.", message)) {
                    return R.string.class_error_client_already_in_waitlist;
                }
                else if (bookedMatcher.matches()) {
                    return R.string.class_error_client_already_booked;
                }
            }
        }

        // Reached when there is no failed enrollment, no client message, or text that matches none
        // of the patterns.
        return super.getHumanizedMessageResource();
    }

    @Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }

}
