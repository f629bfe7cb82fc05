/*
 * Carries a gym's app configuration as a flat serializable bag of switches, a line count, enum
 * choices, id lists, Perkville credentials and self check-in numbers. Values arrive through
 * setters and are read through getters that return the stored field directly, with no validation
 * or derived logic. Flags declared as primitive boolean default to false, while those declared as
 * Boolean start as null, so readers of the Boolean getters must tell unset from false.
 * Non-primitive defaults exist only for the barcode format, default screen, services sort order
 * and tab blacklist, and toString prints just five fields.
 */
package com.weldaza.fma.model;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Display settings of a gym (feature flags of the app), set on the studio-content server.
 */
public class GymSettings implements Serializable {
    /**
     * Pinning the serialVersionUID lets Java serialization read copies written before compatible
     * edits such as added fields; changing it makes those older copies fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7767414409474659301L;

    /**
     * As a Boolean this stays null until set. Putting getAllowAppointmentsSignUp() straight into
     * an if condition auto-unboxes it and throws NullPointerException when it is null, so compare
     * with Boolean.TRUE or check for null first.
     */
    private Boolean allowAppointmentsSignUp;
    /**
     * Primitive boolean flags such as this one can never be null and read as false whenever their
     * setter was never called, so an absent value and an explicit false look the same.
     */
    private boolean allowEditProfile;
    /**
     * Like the other Boolean-typed fields in this class, it stays null until a value is set, which
     * lets a reader tell a missing setting from an explicit false.
     */
    private Boolean disableAddToCalendar;
    private boolean disableCCPayments;
    private boolean disableForgotPassword;
    private boolean disableGPSSignIn;
    private boolean disableMBOTabsAppointments;
    private boolean disableMBOTabsClasses;
    private boolean disableMBOTabsManagement;
    private boolean disableMBOTabsWorkshops;
    private boolean disableReviewsTab;
    private boolean enableAppointments;
    private boolean enableBuyServicesTab;
    private boolean enableClasses;
    private boolean enableCreateAccount;
    private boolean enableLiveEdit;
    private boolean enableMyInfoAppointments;
    private boolean enableWhatshotTab;
    private boolean enableWorkshops;
    private boolean forceWebPayments;
    /**
     * Boolean.TRUE.equals(getHideAppointmentLength()) gives false for both null and false. This
     * avoids the unboxing exception a plain if on the getter would throw for an unset value.
     */
    private Boolean hideAppointmentLength;
    private boolean hideCanceledClasses;
    private Boolean hideClassRoomInformation;
    private boolean hideFacebookLogin;
    private boolean hideIdCard;
    private boolean hideLogin;
    private Boolean hideMap;
    private boolean hideMembershipProfileInfo;
    private boolean hideMyAccount;
    private boolean hideMyAttendance;
    private boolean hideMyProfile;
    private boolean hideMyPurchases;
    private Boolean hideMyWaitlists;
    private boolean hideScheduleFilter;
    private boolean hideUserPhoto;
    private boolean hideWaitlistConfirmInfo;
    private boolean sendLocationIDOnCheckout;
    private Boolean showClassTypeInDetail;
    private Boolean showQuickPicker;
    private boolean showWorkshopsInClassesTab;
    /**
     * allowMobileSignup, allowWorkshopsSignUp and spaceInClassAvailable are nullable Booleans read
     * through is-prefixed getters. classDurationAvailable, instructorNameAvailable and
     * recurringReservations are primitives read the same way and default to false.
     */
    private Boolean allowMobileSignup;
    private Boolean allowWorkshopsSignUp;
    private boolean classDurationAvailable;
    private boolean instructorNameAvailable;
    private boolean recurringReservations;
    private Boolean spaceInClassAvailable;
    /** Number of lines of the session type description shown in the appointments list */
    private int appointmentsDescriptionLines;
    /** Format of the member card and voucher barcodes */
    private BarcodeFormat barcodeType = BarcodeFormat.CODE_39;
    /**
     * Starting at DefaultScreenEnum.schedule means a settings object that never receives a value
     * still names a screen. setDefaultScreen accepts null and replaces it, so readers may still
     * see null.
     */
    private DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
    /** Order of the services in Buy Services */
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.ALPHABETICALLY;
    /** Ids of the Mindbody tabs not shown in the menu */
    private List<Integer> mboTabsBlacklist = new ArrayList<Integer>();
    /** Program ids of the services offered in Buy Services */
    private String[] serviceCategoriesIdsFilter;
    /** Perkville business; Perkville is enabled when it is above 0 */
    private Integer perkvilleBusinessID;
    /**
     * The Perkville username and password are stored as plain strings. Because they are not
     * transient, Java serialization writes them out with the rest of the object, but toString
     * leaves them out.
     */
    private String perkvilleUsername;
    private String perkvillePassword;
    /** Minutes before a visit starts at which self check-in opens */
    private Integer selfCheckinAlarmMin;
    /** Radius of the self check-in geofence, in meters */
    private Integer selfCheckinRadius;

    /**
     * Returns null until setAllowAppointmentsSignUp is called.
     */
    public Boolean getAllowAppointmentsSignUp() {
        return allowAppointmentsSignUp;
    }

    public void setAllowAppointmentsSignUp(Boolean allowAppointmentsSignUp) {
        this.allowAppointmentsSignUp = allowAppointmentsSignUp;
    }

    /**
     * Primitive boolean getters in this class use the get prefix. JavaBeans introspection accepts
     * getX as well as isX for boolean properties, so either style maps to the same property name.
     */
    public boolean getAllowEditProfile() {
        return allowEditProfile;
    }

    public void setAllowEditProfile(boolean allowEditProfile) {
        this.allowEditProfile = allowEditProfile;
    }

    public Boolean getDisableAddToCalendar() {
        return disableAddToCalendar;
    }

    public void setDisableAddToCalendar(Boolean disableAddToCalendar) {
        this.disableAddToCalendar = disableAddToCalendar;
    }

    public boolean getDisableCCPayments() {
        return disableCCPayments;
    }

    public void setDisableCCPayments(boolean disableCCPayments) {
        this.disableCCPayments = disableCCPayments;
    }

    public boolean getDisableForgotPassword() {
        return disableForgotPassword;
    }

    public void setDisableForgotPassword(boolean disableForgotPassword) {
        this.disableForgotPassword = disableForgotPassword;
    }

    public boolean getDisableGPSSignIn() {
        return disableGPSSignIn;
    }

    public void setDisableGPSSignIn(boolean disableGPSSignIn) {
        this.disableGPSSignIn = disableGPSSignIn;
    }

    public boolean getDisableMBOTabsAppointments() {
        return disableMBOTabsAppointments;
    }

    public void setDisableMBOTabsAppointments(boolean disableMBOTabsAppointments) {
        this.disableMBOTabsAppointments = disableMBOTabsAppointments;
    }

    public boolean getDisableMBOTabsClasses() {
        return disableMBOTabsClasses;
    }

    public void setDisableMBOTabsClasses(boolean disableMBOTabsClasses) {
        this.disableMBOTabsClasses = disableMBOTabsClasses;
    }

    public boolean getDisableMBOTabsManagement() {
        return disableMBOTabsManagement;
    }

    public void setDisableMBOTabsManagement(boolean disableMBOTabsManagement) {
        this.disableMBOTabsManagement = disableMBOTabsManagement;
    }

    public boolean getDisableMBOTabsWorkshops() {
        return disableMBOTabsWorkshops;
    }

    public void setDisableMBOTabsWorkshops(boolean disableMBOTabsWorkshops) {
        this.disableMBOTabsWorkshops = disableMBOTabsWorkshops;
    }

    public boolean getDisableReviewsTab() {
        return disableReviewsTab;
    }

    public void setDisableReviewsTab(boolean disableReviewsTab) {
        this.disableReviewsTab = disableReviewsTab;
    }

    public boolean getEnableAppointments() {
        return enableAppointments;
    }

    public void setEnableAppointments(boolean enableAppointments) {
        this.enableAppointments = enableAppointments;
    }

    public boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public boolean getEnableClasses() {
        return enableClasses;
    }

    public void setEnableClasses(boolean enableClasses) {
        this.enableClasses = enableClasses;
    }

    public boolean getEnableCreateAccount() {
        return enableCreateAccount;
    }

    public void setEnableCreateAccount(boolean enableCreateAccount) {
        this.enableCreateAccount = enableCreateAccount;
    }

    public boolean getEnableLiveEdit() {
        return enableLiveEdit;
    }

    public void setEnableLiveEdit(boolean enableLiveEdit) {
        this.enableLiveEdit = enableLiveEdit;
    }

    public boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(boolean enableMyInfoAppointments) {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(boolean enableWhatshotTab) {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    public boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public void setEnableWorkshops(boolean enableWorkshops) {
        this.enableWorkshops = enableWorkshops;
    }

    public boolean getForceWebPayments() {
        return forceWebPayments;
    }

    public void setForceWebPayments(boolean forceWebPayments) {
        this.forceWebPayments = forceWebPayments;
    }

    /**
     * Null when the setting was never supplied; see the unboxing rule for Boolean fields above.
     */
    public Boolean getHideAppointmentLength() {
        return hideAppointmentLength;
    }

    public void setHideAppointmentLength(Boolean hideAppointmentLength) {
        this.hideAppointmentLength = hideAppointmentLength;
    }

    public boolean getHideCanceledClasses() {
        return hideCanceledClasses;
    }

    public void setHideCanceledClasses(boolean hideCanceledClasses) {
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public Boolean getHideClassRoomInformation() {
        return hideClassRoomInformation;
    }

    public void setHideClassRoomInformation(Boolean hideClassRoomInformation) {
        this.hideClassRoomInformation = hideClassRoomInformation;
    }

    public boolean getHideFacebookLogin() {
        return hideFacebookLogin;
    }

    public void setHideFacebookLogin(boolean hideFacebookLogin) {
        this.hideFacebookLogin = hideFacebookLogin;
    }

    public boolean getHideIdCard() {
        return hideIdCard;
    }

    public void setHideIdCard(boolean hideIdCard) {
        this.hideIdCard = hideIdCard;
    }

    public boolean getHideLogin() {
        return hideLogin;
    }

    public void setHideLogin(boolean hideLogin) {
        this.hideLogin = hideLogin;
    }

    public Boolean getHideMap() {
        return hideMap;
    }

    public void setHideMap(Boolean hideMap) {
        this.hideMap = hideMap;
    }

    public boolean getHideMembershipProfileInfo() {
        return hideMembershipProfileInfo;
    }

    public void setHideMembershipProfileInfo(boolean hideMembershipProfileInfo) {
        this.hideMembershipProfileInfo = hideMembershipProfileInfo;
    }

    public boolean getHideMyAccount() {
        return hideMyAccount;
    }

    public void setHideMyAccount(boolean hideMyAccount) {
        this.hideMyAccount = hideMyAccount;
    }

    public boolean getHideMyAttendance() {
        return hideMyAttendance;
    }

    public void setHideMyAttendance(boolean hideMyAttendance) {
        this.hideMyAttendance = hideMyAttendance;
    }

    public boolean getHideMyProfile() {
        return hideMyProfile;
    }

    public void setHideMyProfile(boolean hideMyProfile) {
        this.hideMyProfile = hideMyProfile;
    }

    public boolean getHideMyPurchases() {
        return hideMyPurchases;
    }

    public void setHideMyPurchases(boolean hideMyPurchases) {
        this.hideMyPurchases = hideMyPurchases;
    }

    public Boolean getHideMyWaitlists() {
        return hideMyWaitlists;
    }

    public void setHideMyWaitlists(Boolean hideMyWaitlists) {
        this.hideMyWaitlists = hideMyWaitlists;
    }

    public boolean getHideScheduleFilter() {
        return hideScheduleFilter;
    }

    public void setHideScheduleFilter(boolean hideScheduleFilter) {
        this.hideScheduleFilter = hideScheduleFilter;
    }

    public boolean getHideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public boolean getHideWaitlistConfirmInfo() {
        return hideWaitlistConfirmInfo;
    }

    public void setHideWaitlistConfirmInfo(boolean hideWaitlistConfirmInfo) {
        this.hideWaitlistConfirmInfo = hideWaitlistConfirmInfo;
    }

    public boolean getSendLocationIDOnCheckout() {
        return sendLocationIDOnCheckout;
    }

    public void setSendLocationIDOnCheckout(boolean sendLocationIDOnCheckout) {
        this.sendLocationIDOnCheckout = sendLocationIDOnCheckout;
    }

    public Boolean getShowClassTypeInDetail() {
        return showClassTypeInDetail;
    }

    public void setShowClassTypeInDetail(Boolean showClassTypeInDetail) {
        this.showClassTypeInDetail = showClassTypeInDetail;
    }

    public Boolean getShowQuickPicker() {
        return showQuickPicker;
    }

    public void setShowQuickPicker(Boolean showQuickPicker) {
        this.showQuickPicker = showQuickPicker;
    }

    public boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public void setShowWorkshopsInClassesTab(boolean showWorkshopsInClassesTab) {
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
    }

    /**
     * Returns null when no value was set, even though the is prefix suggests a plain boolean.
     */
    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public void setAllowMobileSignup(Boolean allowMobileSignup) {
        this.allowMobileSignup = allowMobileSignup;
    }

    public Boolean isAllowWorkshopsSignUp() {
        return allowWorkshopsSignUp;
    }

    public void setAllowWorkshopsSignUp(Boolean allowWorkshopsSignUp) {
        this.allowWorkshopsSignUp = allowWorkshopsSignUp;
    }

    public boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(boolean classDurationAvailable) {
        this.classDurationAvailable = classDurationAvailable;
    }

    public boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    public void setInstructorNameAvailable(boolean instructorNameAvailable) {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    public boolean isRecurringReservations() {
        return recurringReservations;
    }

    public void setRecurringReservations(boolean recurringReservations) {
        this.recurringReservations = recurringReservations;
    }

    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(Boolean spaceInClassAvailable) {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    /**
     * Returns 0 when never set, since an int field defaults to zero.
     */
    public int getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    public void setAppointmentsDescriptionLines(int appointmentsDescriptionLines) {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    /**
     * Returns BarcodeFormat.CODE_39 unless setBarcodeType replaced it.
     */
    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }

    /**
     * Accepts null without a check, so after setBarcodeType(null) readers get null instead of the
     * CODE_39 default.
     */
    public void setBarcodeType(BarcodeFormat barcodeType) {
        this.barcodeType = barcodeType;
    }

    public DefaultScreenEnum getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * No null check here either; passing null drops the schedule default.
     */
    public void setDefaultScreen(DefaultScreenEnum defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    /**
     * The doubled "get" comes from joining the get prefix to the field name getServicesSortOrder.
     * The getter returns ALPHABETICALLY unless the setter changed it.
     */
    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder) {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes these settings. It starts as an empty ArrayList and is null only after
     * setMboTabsBlacklist(null).
     */
    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setMboTabsBlacklist(List<Integer> mboTabsBlacklist) {
        this.mboTabsBlacklist = mboTabsBlacklist;
    }

    /**
     * Returns the array itself, which is null until set. Callers must handle null, meaning no
     * filter was supplied, separately from an empty array.
     */
    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    /**
     * Stores the given array without copying it, so edits to its elements by the caller are
     * visible through the getter.
     */
    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    /**
     * Null when no business was supplied. Testing getPerkvilleBusinessID() > 0 unboxes the Integer
     * and throws NullPointerException for null, so check null first; for example null is skipped,
     * 0 fails the test and 1234 passes.
     */
    public Integer getPerkvilleBusinessID() {
        return perkvilleBusinessID;
    }

    public void setPerkvilleBusinessID(Integer perkvilleBusinessID) {
        this.perkvilleBusinessID = perkvilleBusinessID;
    }

    public String getPerkvilleUsername() {
        return perkvilleUsername;
    }

    public void setPerkvilleUsername(String perkvilleUsername) {
        this.perkvilleUsername = perkvilleUsername;
    }

    public String getPerkvillePassword() {
        return perkvillePassword;
    }

    public void setPerkvillePassword(String perkvillePassword) {
        this.perkvillePassword = perkvillePassword;
    }

    /**
     * Null until set. A value of 15 means self check-in opens 15 minutes before the visit, per the
     * field's unit.
     */
    public Integer getSelfCheckinAlarmMin() {
        return selfCheckinAlarmMin;
    }

    public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) {
        this.selfCheckinAlarmMin = selfCheckinAlarmMin;
    }

    /**
     * Null until set, so geofence code needs a fallback or a null check before using it as meters.
     */
    public Integer getSelfCheckinRadius() {
        return selfCheckinRadius;
    }

    public void setSelfCheckinRadius(Integer selfCheckinRadius) {
        this.selfCheckinRadius = selfCheckinRadius;
    }

    @Override
    public String toString() {
        // Prints only defaultScreen, perkvilleBusinessID and the enableClasses, enableAppointments
        // and enableWorkshops flags. A fresh instance shows perkvilleBusinessID=null and all three
        // flags as false.
        return "GymSettings[defaultScreen=" + defaultScreen + ", perkvilleBusinessID=" + perkvilleBusinessID
                + ", enableClasses=" + enableClasses + ", enableAppointments=" + enableAppointments
                + ", enableWorkshops=" + enableWorkshops + "]";
    }
}
