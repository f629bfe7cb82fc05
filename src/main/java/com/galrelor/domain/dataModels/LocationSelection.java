/*
 * Records which of four sources a location search uses: the current map position, a typed address,
 * a chosen key city, or the device's own location. Each setter turns on its own flag, turns off
 * the other three, and clears the data that belongs to the other modes. As long as only these
 * setters are used, exactly one flag is true. The fields are public, so writing them directly can
 * break that. radius is set to 10 only by the constructor, and no setter changes it.
 */
package com.galrelor.domain.dataModels;

import com.galrelor.domain.KeyCity;

public class LocationSelection {
    public boolean useCurrentMapLocation, useUserInputNoSelection, useUserSelectedKeyCity,
            useMyCurrentLocation;
    public KeyCity userSelectedKeyCity;
    public String userTypedAddress;
    public float radius;

    /**
     * Starts in the device's current location mode.
     */
    public LocationSelection() {
        useCurrentMapLocation = false;
        useUserInputNoSelection = false;
        useUserSelectedKeyCity = false;
        useMyCurrentLocation = true;
        userSelectedKeyCity = null;
        userTypedAddress = null;
        radius = 10f;
    }

    public void setUseCurrentMapLocation() {
        useCurrentMapLocation = true;
        useUserInputNoSelection = false;
        useUserSelectedKeyCity = false;
        useMyCurrentLocation = false;
        userSelectedKeyCity = null;
        userTypedAddress = null;
    }

    /**
     * A null city still switches to key-city mode.
     */
    public void setUserSelectedKeyCity(KeyCity city) {
        userSelectedKeyCity = city;
        useUserSelectedKeyCity = true;
        useCurrentMapLocation = false;
        useUserInputNoSelection = false;
        useMyCurrentLocation = false;
        userTypedAddress = null;
    }

    public void setUseMyCurrentLocation() {
        useMyCurrentLocation = true;
        useUserInputNoSelection = false;
        useUserSelectedKeyCity = false;
        userSelectedKeyCity = null;
        useCurrentMapLocation = false;
        userTypedAddress = null;
    }

    /**
     * A null or empty address still switches to typed-address mode.
     */
    public void setUseUserInputNoSelection(String address) {
        userTypedAddress = address;
        useUserInputNoSelection = true;
        useMyCurrentLocation = false;
        useUserSelectedKeyCity = false;
        userSelectedKeyCity = null;
        useCurrentMapLocation = false;
    }
}
