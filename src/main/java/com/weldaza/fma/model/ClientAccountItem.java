/*
 * Bundles a client, a user record and three click listeners for one account entry, so that a view
 * can show the data and wire its buttons from a single object. Every field starts null and is set
 * only through the setters.
 */
package com.weldaza.fma.model;

import android.view.View.OnClickListener;

import com.galrelor.domain.User;

public class ClientAccountItem {
    /**
     * mboClient and mboUser are stored independently; nothing here keeps the two in step.
     */
    private Client mboClient;
    private User mboUser;
    /**
     * The listeners are supplied by the caller and handed back unchanged; a null listener stays
     * null.
     */
    private OnClickListener memberCreditCardOnClickListener;
    private OnClickListener clientEditOnClickListener;
    private OnClickListener syncFacebookOnClickListener;


    public Client getMboClient() {
        return mboClient;
    }

    public void setMboClient(Client mboClient) {
        this.mboClient = mboClient;
    }

    public OnClickListener getMemberCreditCardOnClickListener() {
        return memberCreditCardOnClickListener;
    }

    public void setMemberCreditCardOnClickListener(OnClickListener memberCreditCardOnClickListener) {
        this.memberCreditCardOnClickListener = memberCreditCardOnClickListener;
    }

    public OnClickListener getClientEditOnClickListener() {
        return clientEditOnClickListener;
    }

    public void setClientEditOnClickListener(OnClickListener clientEditOnClickListener) {
        this.clientEditOnClickListener = clientEditOnClickListener;
    }

    public OnClickListener getSyncFacebookOnClickListener() {
        return syncFacebookOnClickListener;
    }

    public void setSyncFacebookOnClickListener(OnClickListener syncFacebookOnClickListener) {
        this.syncFacebookOnClickListener = syncFacebookOnClickListener;
    }

    public User getMboUser() {
        return mboUser;
    }

    public void setMboUser(User mboUser) {
        this.mboUser = mboUser;
    }
}
