package com.galrelor.domain;

/**
 * Body of the OAuth token request of a subscriber (site) user.
 */
public class SubscriberTokenModel extends TokenModel {
    private String subscriberID;

    public SubscriberTokenModel(String username, String password, String scope, String grantType, String subscriberID) {
        super(username, password, scope, grantType);
        this.subscriberID = subscriberID;
    }
}
