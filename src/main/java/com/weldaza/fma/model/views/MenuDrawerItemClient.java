/*
 * Menu drawer entry for a user that carries the user in two model forms. It also holds a click
 * handler for the membership card and two flags asking that the photo or the card be hidden. It
 * reports a fixed kind.
 */
package com.weldaza.fma.model.views;

import android.view.View;

import com.weldaza.fma.model.Client;
import com.galrelor.domain.User;

public class MenuDrawerItemClient extends MenuDrawerItem {

    private User mboClient;
    private Client subscriberClient;
    /**
     * Kept exactly as given, and null until the setter is called.
     */
    private View.OnClickListener membershipCardOnClickListener;
    /**
     * Both hide flags start false until their setters are called.
     */
    private boolean hideUserPhoto;
    private boolean hideMembershipCard;

    public User getMboClient() {
        return mboClient;
    }

    public void setMboClient(User mboClient) {
        this.mboClient = mboClient;
    }

    @Override
    public MenuDrawerItemType getType() {
        // Always user, whatever was passed to setType, so this subclass can never report another
        // kind.
        return MenuDrawerItemType.user;
    }

    public View.OnClickListener getMembershipCardOnClickListener() {
        return membershipCardOnClickListener;
    }

    public void setMembershipCardOnClickListener(View.OnClickListener membershipCardOnClickListener) {
        this.membershipCardOnClickListener = membershipCardOnClickListener;
    }


    public boolean hideUserPhoto(){
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hidePhoto){
        hideUserPhoto = hidePhoto;
    }

    public Client getSubscriberClient() {
        return subscriberClient;
    }

    public void setSubscriberClient(Client subscriberClient) {
        this.subscriberClient = subscriberClient;
    }

    public boolean hideMembershipCard() {
        return hideMembershipCard;
    }

    public void setHideMembershipCard(boolean hideMembershipCard) {
        this.hideMembershipCard = hideMembershipCard;
    }

}
