/*
 * Holds the result of adding clients to classes and turns per-class failure messages into readable
 * text or a string resource. Failed classes are those flagged by hasFailedAction, counted only
 * while the whole response is unsuccessful. getMergedErrorMessages joins their messages.
 * getHumanizedMessageResource picks one message and maps it through
 * convertMessageToStringResource, which is also static for other callers.
 */
package com.weldaza.fma.model;

import android.support.annotation.StringRes;

import com.weldaza.fma.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToClassesResponse extends BaseMindBodyResponse {

    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Returns an empty list when classes is null or when isSuccess() is true, even if some class
     * reports a failed action.
     */
    public List<ClassData> getClassesWithFailedAction() {
        List<ClassData> failedClasses = new ArrayList<ClassData>();
        if (classes != null) {
            for (ClassData classData : classes) {
                if (classData.hasFailedAction() && !isSuccess()) {
                    failedClasses.add(classData);
                }
            }
        }
        return failedClasses;
    }

    /**
     * Unlike getClassesWithFailedAction, this ignores the overall success flag.
     */
    public List<ClassData> getClassesWithNeedsPaymentError() {
        List<ClassData> failedClasses = new ArrayList<ClassData>();
        if (classes != null) {
            for (ClassData classData : classes) {
                if (classData.hasNeedsPaymentError()) {
                    failedClasses.add(classData);
                }
            }
        }
        return failedClasses;
    }

    /**
     * For each failed class, writes an optional short-date prefix, then every class message and
     * every message of its first client, each followed by a newline.
     */
    public String getMergedErrorMessages() {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);

        StringBuilder sb = new StringBuilder();
        for (ClassData clazz : getClassesWithFailedAction()) {
            if (clazz.getStartDateTime() != null) {
                sb.append(formatter.format(clazz.getStartDateTime())).append(": ");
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
        // Collapses doubled newlines left by messages that already end in one. Example: "Full\n"
        // appended gives "Full\n\n", which becomes "Full\n". Replacements do not overlap, so three
        // newlines become two.
        String result = sb.toString().replace("\n\n", "\n");
        return result;
    }

    @Override
    public int getHumanizedMessageResource() {
        List<ClassData> failedClasses = getClassesWithFailedAction();
        ClassData failedClassData = null;

        // Only the first failed class is examined.
        if (failedClasses.size() > 0) {
            failedClassData = failedClasses.get(0);
        }        
        
        String message = null;
        // Prefers the first client's first message and uses the class's own first message only
        // when the client has none.
        if (failedClassData != null && failedClassData.getClients() != null && !failedClassData.getClients().isEmpty()
                && failedClassData.getClients().get(0).getMessages() != null && !failedClassData.getClients().get(0).getMessages().isEmpty()) {
        	Client c = failedClassData.getClients().get(0);
        	message = c.getMessages().get(0);
        }
        else if (failedClassData != null && failedClassData.getMessages() != null && failedClassData.getMessages().size() > 0) {
        	message = failedClassData.getMessages().get(0);
        }
        
        // With no failed class or no message, null goes in and empty_message comes back; the base
        // class resource is not consulted.
        return convertMessageToStringResource(message);
    }

    /**
     * Tests the message against known server texts in a fixed order and returns the resource of
     * the first match, or empty_message for null or unmatched text. Each pattern must match the
     * whole message.
     */
    public static @StringRes int convertMessageToStringResource(String message) {
        if (message != null) {
            String patternHolder;

            // Requires the phrase followed by a literal newline. DOTALL lets the rest span several
            // lines.
            patternHolder = "Client is already booked at this time\n.*";
            Matcher bookedMatcher = Pattern.compile(patternHolder,Pattern.DOTALL).matcher(message);
            
            String waitlistServiceNeededPattern = "Client needs a service(.*)";
            Matcher serviceMatcher = Pattern.compile(waitlistServiceNeededPattern, Pattern.DOTALL).matcher(message);
            
            // With DOTALL the phrase may sit anywhere in a multi-line message, and the escaped dot
            // is a literal period.
            Pattern clientOutsideBookingWindowPattern = Pattern.compile("(.*)Client is outside scheduling window\\.(.*)", Pattern.DOTALL);
            
            
            // Pattern.matches has no DOTALL here, so these patterns fail on messages with line
            // breaks. Example: "Client needs a service to join" matches the service pattern and
            // yields the no-payment resource.
            if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message)
            		|| serviceMatcher.matches()) {
            	return R.string.class_error_no_payment_options;
            }
            else if (clientOutsideBookingWindowPattern.matcher(message).matches()) {
                return R.string.class_error_outside_schedule_window;
            }
            else if (Pattern.matches("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.", message)) {
                return R.string.class_error_client_dont_meet_prereqs;
            }
            else if (Pattern.matches("(.*) in waitlist - Client is already in waitlist.", message)) {
                return R.string.class_error_client_already_in_waitlist;
            }
            else if (Pattern.matches("Scheduling Hours conflict, could not book class", message)) {
                // A "Scheduling Hours conflict" message shares the outside-window resource with
                // the earlier pattern.
                return R.string.class_error_outside_schedule_window;
            }
            else if (bookedMatcher.matches()) {
                return R.string.class_error_client_already_booked;
            }
        }

        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "AddClientToClassResponse [classes=" + classes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
