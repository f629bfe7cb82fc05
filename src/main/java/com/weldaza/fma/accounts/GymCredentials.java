/*
 * Exposes a gym's site and location ids, read through CredentialsManager.getGymCredentials.
 */
package com.weldaza.fma.accounts;

public interface GymCredentials {
    String getSiteid();
    String getLocationid();
}
