/*
 * Holds the classes from a response, gives a comparator that orders them by start date-time, and
 * maps known server error texts to localized string resources. The text that is matched comes from
 * the first class or its first client when classes are present.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class GetClassesResponse extends BaseMindBodyResponse {
    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Sorts ascending by start date-time, with undated classes after dated ones and two undated
     * classes treated as equal.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {
            @Override
            public int compare(ClassData lhs, ClassData rhs) {
                if (lhs.getStartDateTime() == null && rhs.getStartDateTime() == null) {
                    return 0;
                } else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    return 1;
                } else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    return -1;
                }
                return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
            }
        };
    }

    @Override
    public int getHumanizedMessageResource() {
        // Starts from the response message. Any non-empty class list replaces it with the first
        // client's first message, or the class's first message when there are no clients, or ""
        // when that list is empty.
        String errorMessage = getMessage();
        if (getClasses() != null && !getClasses().isEmpty()) {
            ClassData classData = getClasses().get(0);
            if (classData.getClients() != null && !classData.getClients().isEmpty()) {
                Client client = classData.getClients().get(0);
                List<String> messages = client.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    errorMessage = messages.get(0);
                } else {
                    errorMessage = "";
                }
            } else {
                List<String> messages = classData.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    errorMessage = messages.get(0);
                } else {
                    errorMessage = "";
                }
            }
        }
        // Pattern.matches must match the whole string. The first pattern allows no extra text,
        // while the second accepts any prefix. Example: "Error: Cancellation is outside allowed
        // window." yields class_late_cancel_warning_msg. Text matching neither pattern falls back
        // to the base class mapping.
        return Pattern.matches("User does not have permisions to cancel visits.", errorMessage) ? R.string.class_cancel_not_allowed :
                Pattern.matches(".*Cancellation is outside allowed window.", errorMessage) ? R.string.class_late_cancel_warning_msg :
                super.getHumanizedMessageResource();
    }

	@Override
	public String toString() {
		return "GetClassesResponse [classes=" + classes + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
}
