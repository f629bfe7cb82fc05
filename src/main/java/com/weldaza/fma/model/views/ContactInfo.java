/*
 * Model of one contact-screen row: a title, an info text, a ContactInfoType and an optional click
 * listener for the row's action.
 */
package com.weldaza.fma.model.views;

import android.view.View;

/**
 * A row of the studio contact screen.
 */
public class ContactInfo {

    /** The kind of row; its ordinal is the adapter's view type. */
    public enum ContactInfoType {
        /**
         * Because the ordinals serve as view types, reordering these constants or inserting a new
         * one changes the view type of existing rows.
         */
        ContactNormal,
        ContactPhone,
        ContactEmail,
        ContactHours,
        ContactLogo,
        ContactButton
    }

    /**
     * The callback receives both the clicked View and this row's ContactInfo, so one listener can
     * handle many rows.
     */
    public interface ContactItemActionClickListener {
        void onContactItemActionClick(View v, ContactInfo args);
    }

    private String title;
    private String info;
    private ContactInfoType type;
    private ContactItemActionClickListener actionListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ContactInfoType getType() {
        return type;
    }

    public void setType(ContactInfoType type) {
        this.type = type;
    }

    public ContactItemActionClickListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ContactItemActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
