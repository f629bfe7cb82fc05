package com.galrelor.domain.dataModels;

/**
 * Subscription level of a studio, read by {@code SubscriptionLevelDeserializer}. The app names no level, so none is
 * known: every key reads as null.
 */
public enum SubscriptionLevel {
    ;

    public static SubscriptionLevel fromKey(String key) {
        for (SubscriptionLevel level : values()) {
            if (level.name().equals(key)) {
                return level;
            }
        }
        return null;
    }
}
