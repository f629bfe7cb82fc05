/*
 * Holds the class schedule parsed from one SOAP answer, beside the inherited success flag, error
 * code and message.
 */
package com.weldaza.fma.model;

/**
 * Serializable through the base class, relying on a computed serialVersionUID.
 */
@SuppressWarnings("serial")
public class GetClassScheduleResponse extends BaseMindBodyResponse {

    private ClassSchedule classSchedule;

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }
}
