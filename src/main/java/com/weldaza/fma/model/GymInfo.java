package com.weldaza.fma.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import timber.log.Timber;

/**
 * Holds information about a gym.
 */
public class GymInfo implements Serializable {
    /**
     * Changing this value stops objects serialized with the current value from being read back.
     */
    private static final long serialVersionUID = 6016333513054812001L;

    /**
     * The server UID for this gym
     */
    private String gymId;

    /**
     * Contact & Marketing info
     */
    private Contact contact;

    /**
     * Gym display settings
     */
    private GymSettings settings;

    /**
     * Promo data
     */
    private List<PromosGroup> promosGroups;

    /**
     * Live edit data
     */
    private GymLiveEdit liveEdit;

    /**
     * The Gym's MindBody siteID
     */
    private transient Integer siteId;

    /**
     * Parsed cache of the contact's location ID. Being transient, it is null after deserialization
     * and gets parsed again on first use.
     */
    private transient Integer siteLocationId;

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        // Clearing both caches below makes the next getSiteId and getSiteLocationId parse the new
        // contact's values instead of returning the old ones.
        this.contact = contact;

        // reset site ids
        siteId = null;
        siteLocationId = null;
    }

    public GymSettings getSettings() {
        return settings;
    }

    public void setSettings(GymSettings settings) {
        this.settings = settings;
    }

    public List<PromosGroup> getPromosGroups() {
        return promosGroups;
    }

    public void setPromosGroups(List<PromosGroup> promosGroups) {
        this.promosGroups = promosGroups;
    }

    public GymLiveEdit getLiveEdit() {
        return liveEdit;
    }

    public void setLiveEdit(GymLiveEdit liveEdit) {
        this.liveEdit = liveEdit;
    }

    @Override
    public String toString() {
        return "GymInfo[gymId=" + gymId + ", contact= " + contact + ", settings=" + settings
                + ", promosGroups=" + promosGroups + ", liveEdit=" + liveEdit + "]";
    }

    /**
     * Returns the integer siteID parsed from the string site ID returned by the server.
     *
     * @return The site ID, or 0 if the site ID is not set on this GymInfo or cannot be parsed
     */
    public int getSiteId() {
        if (siteId == null) {
            if (getContact() != null && !TextUtils.isEmpty(getContact().getSiteid())) {
                try {
                    siteId = Integer.valueOf(getContact().getSiteid());
                } catch (NumberFormatException e) {
                    Timber.e(e, "Could not parse siteId string: %s", getContact().getSiteid());

                    // A failed parse is cached as 0 too, so the error is logged once rather than
                    // on every call.
                    siteId = 0;
                }
            } else {
                // The result stays cached until setContact runs again. Edits made directly to the
                // existing Contact object are not picked up.
                siteId = 0;
            }
        }

        return siteId;
    }

    /**
     * Returns the integer siteLocationId parsed from the string location ID returned by the server.
     *
     * @return The site location ID, or -1 if the location ID is not set on this GymInfo or cannot be parsed
     */
    public int getSiteLocationId() {
        if (siteLocationId == null) {
            if (getContact() != null && !TextUtils.isEmpty(getContact().getLocationid())) {
                try {
                    siteLocationId = Integer.valueOf(getContact().getLocationid());
                } catch (NumberFormatException e) {
                    Timber.e(e, "Could not parse siteLocationId string: %s",
                            getContact().getLocationid());

                    // Unlike the site ID, an unknown location is -1. The failure is cached so it
                    // is logged only once.
                    siteLocationId = -1;
                }
            } else {
                siteLocationId = -1;
            }
        }

        return siteLocationId;
    }
}
