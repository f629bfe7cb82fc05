package com.weldaza.fma.model.enums;

/**
 * The screen the app opens on, as set in the gym settings.
 */
public enum DefaultScreenEnum {
    contact,
    schedule,
    promos,
    member_card,
    buy_services
}
