package com.galrelor.domain;

/**
 * Kind of service a pricing option pays for, as the REST services name it (e.g. "Class").
 */
public enum ProgramType {
    CLASS,
    APPOINTMENT,
    ENROLLMENT;

    /**
     * @return the type named (in any case), or null when the name is unknown
     */
    public static ProgramType fromString(String name) {
        for (ProgramType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
