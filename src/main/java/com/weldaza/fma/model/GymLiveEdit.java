/*
 * Holds three strings describing a gym's web schedule link and the label of its button. Setters
 * fill the strings and matching getters return them unchanged, and toString prints all three for
 * logging.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Live edit (web schedule) settings of a gym.
 */
public class GymLiveEdit implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable across compatible edits of
     * the class; changing it makes older copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2837514640417913740L;

    private String scheduleURL;
    private String buttonName;
    private String scheduleDirectURL;

    public String getScheduleURL() {
        return scheduleURL;
    }

    public void setScheduleURL(String scheduleURL) {
        this.scheduleURL = scheduleURL;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getScheduleDirectURL() {
        return scheduleDirectURL;
    }

    public void setScheduleDirectURL(String scheduleDirectURL) {
        this.scheduleDirectURL = scheduleDirectURL;
    }

    @Override
    public String toString() {
        return "GymLiveEdit[scheduleURL=" + scheduleURL + ", buttonName=" + buttonName
                + ", scheduleDirectURL=" + scheduleDirectURL + "]";
    }
}
