package com.galrelor.domain.dataModels;

import com.galrelor.domain.pos.CartItem;

import java.util.Date;

/**
 * What the user entered for a gift card bought for someone else.
 */
public class GiftCardViewModel {
    public CartItem item;
    public String fullName;
    public String emailAddress;
    public String subject;
    public String personalMessage;
    public Date date;
    public Integer giftCardLayoutId;
}
