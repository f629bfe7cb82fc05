/*
 * Reference to a feed request: its RequestId and an ExpiresIn value.
 */
package com.galrelor.domain.pos;

public class FeedReference {
    public long ExpiresIn;
    public String RequestId;
}
