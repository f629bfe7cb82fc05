/*
 * Gives subclasses the current user's email, first name and last name. Each value comes from the
 * client stored in the credentials manager when one exists, and otherwise from the user held by
 * MBAuth. Each getter reads the credentials manager again on every call.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.accounts.CredentialsManager;
import com.galrelor.data.services.MBAuth;

public abstract class PerkvilleFragment extends FMAFragment {
    protected String getEmail() {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        return credentialsManager.getClient() != null ? credentialsManager.getClient().getEmail() : MBAuth.getUser().getUsername();
    }

    protected String getFirstName() {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        return  credentialsManager.getClient() != null ? credentialsManager.getClient().getFirstName() : MBAuth.getUser().getFirstname();
    }

    protected String getLastName() {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        return  credentialsManager.getClient() != null ? credentialsManager.getClient().getLastName() : MBAuth.getUser().getLastname();
    }
}
