/*
 * Holds per-location settings as a serializable bean of nullable fields. Most Boolean flags are
 * stored as given and read back through getters that return a primitive boolean, so null reads the
 * same as false. getApptStartByBookTime instead returns the stored Boolean unchanged, and
 * setSubsInRed turns null into false when it stores. String and Integer values pass through
 * unchanged. toString prints the raw stored fields, so unset values show as null there even where
 * a getter reports false.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class LocationMBOSettings implements Serializable {
	/**
	 * The fixed serialVersionUID lets Java serialization read instances written by earlier builds
	 * of this class; changing it makes those stored or sent instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8111147009242023996L;

    private String studioLocale;
    /**
     * Like every Boolean field in this class, stays null until its setter runs; every Boolean
     * getter except getApptStartByBookTime reports null as false.
     */
    private Boolean autoEmail;
    private Boolean useResources;
    private Boolean useResourcesAppt;
    /**
     * The time zone offsets are kept as the strings they were set with; nothing here parses or
     * checks them, so callers must convert them themselves.
     */
    private String timeZoneOffset;
    private String timeZoneOffsetMin;
    private String displayTimeOffset;
    private Boolean useOnlineStore;
    private Boolean useClientPhotos;
    private String studioCountryCode;
    private String locationCountryCode;
    /**
     * Unlike the flags, this is an Integer that its getter returns unchanged, so a caller unboxing
     * it must first check for null.
     */
    private Integer useRegionCurrency;
    private Boolean apptVariableEndTime;
    private Boolean apptDirectConfirm;
    private Boolean apptRequireResource;
    private Boolean apptEnableSmartBooking;
    private Boolean showFullTrnName;
    private Boolean showLiability;
    /**
     * The only flag whose getter exposes the nullable Boolean directly, so callers see three
     * states: true, false and unset.
     */
    private Boolean apptStartByBookTime;
    private Boolean allowSignup;
    private Boolean useStates;
    private Boolean useClientPhotos1;
    private Boolean useOnlineStore1;
    private Boolean enableOnlineStore;
    private Boolean enableFacebookLogin;
    private Boolean subsInRed;

    public String getStudioLocale() {
        return studioLocale;
    }

    /**
     * The argument becomes studioLocale as given, with no format check.
     */
    public void setStudioLocale(String countryCode) {
        this.studioLocale = countryCode;
    }

    /**
     * Boolean.TRUE.equals avoids unboxing, so a null field returns false instead of throwing
     * NullPointerException; the same pattern backs the other primitive-returning flag getters.
     */
    public boolean getAutoEmail() {
        return Boolean.TRUE.equals(autoEmail);
    }

    /**
     * Flag setters other than setSubsInRed keep null as given, which returns the flag to unset,
     * and the getter then reports false again.
     */
    public void setAutoEmail(Boolean autoEmail) {
        this.autoEmail = autoEmail;
    }

    public boolean getUseResources() {
        return Boolean.TRUE.equals(useResources);
    }

    public void setUseResources(Boolean useResources) {
        this.useResources = useResources;
    }

    public boolean getUseResourcesAppt() {
        return Boolean.TRUE.equals(useResourcesAppt);
    }

    public void setUseResourcesAppt(Boolean useResourcesAppt) {
        this.useResourcesAppt = useResourcesAppt;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getTimeZoneOffsetMin() {
        return timeZoneOffsetMin;
    }

    public void setTimeZoneOffsetMin(String timeZoneOffsetMin) {
        this.timeZoneOffsetMin = timeZoneOffsetMin;
    }

    public String getDisplayTimeOffset() {
        return displayTimeOffset;
    }

    public void setDisplayTimeOffset(String displayTimeOffset) {
        this.displayTimeOffset = displayTimeOffset;
    }

    public boolean getUseOnlineStore() {
        return Boolean.TRUE.equals(useOnlineStore);
    }

    public void setUseOnlineStore(Boolean useOnlineStore) {
        this.useOnlineStore = useOnlineStore;
    }

    public boolean getUseClientPhotos() {
        return Boolean.TRUE.equals(useClientPhotos);
    }

    public void setUseClientPhotos(Boolean useClientPhotos) {
        this.useClientPhotos = useClientPhotos;
    }

    public String getStudioCountryCode() {
        return studioCountryCode;
    }

    public void setStudioCountryCode(String studioCountryCode) {
        this.studioCountryCode = studioCountryCode;
    }

    public Integer getUseRegionCurrency() {
        return useRegionCurrency;
    }

    public void setUseRegionCurrency(Integer useRegionCurrency) {
        this.useRegionCurrency = useRegionCurrency;
    }

    public String getLocationCountryCode() {
        return locationCountryCode;
    }

    public void setLocationCountryCode(String locationCountryCode) {
        this.locationCountryCode = locationCountryCode;
    }

    public boolean getApptVariableEndTime() {
        return Boolean.TRUE.equals(apptVariableEndTime);
    }

    public void setApptVariableEndTime(Boolean apptVariableEndTime) {
        this.apptVariableEndTime = apptVariableEndTime;
    }

    public boolean getApptDirectConfirm() {
        return Boolean.TRUE.equals(apptDirectConfirm);
    }

    public void setApptDirectConfirm(Boolean apptDirectConfirm) {
        this.apptDirectConfirm = apptDirectConfirm;
    }

    public boolean getApptRequireResource() {
        return Boolean.TRUE.equals(apptRequireResource);
    }

    public void setApptRequireResource(Boolean apptRequireResource) {
        this.apptRequireResource = apptRequireResource;
    }

    public boolean getApptEnableSmartBooking() {
        return Boolean.TRUE.equals(apptEnableSmartBooking);
    }

    public void setApptEnableSmartBooking(Boolean apptEnableSmartBooking) {
        this.apptEnableSmartBooking = apptEnableSmartBooking;
    }


    /**
     * Returns null when the value was never set or was set to null; unboxing the result into a
     * boolean would then throw NullPointerException.
     */
    public Boolean getApptStartByBookTime() {
        return apptStartByBookTime;
    }

    public void setApptStartByBookTime(Boolean apptStartByBookTime) {
        this.apptStartByBookTime = apptStartByBookTime;
    }

    public boolean getShowFullTrnName() {
        return Boolean.TRUE.equals(showFullTrnName);
    }

    public void setShowFullTrnName(Boolean showFullTrnName) {
        this.showFullTrnName = showFullTrnName;
    }

    public boolean getShowLiability() {
        return Boolean.TRUE.equals(showLiability);
    }

    public void setShowLiability(Boolean showLiability) {
        this.showLiability = showLiability;
    }

    public boolean getAllowSignup() {
        return Boolean.TRUE.equals(allowSignup);
    }

    public void setAllowSignup(Boolean allowSignup) {
        this.allowSignup = allowSignup;
    }

    public boolean getUseStates() {
        return Boolean.TRUE.equals(useStates);
    }

    public void setUseStates(Boolean useStates) {
        this.useStates = useStates;
    }

    public boolean getUseClientPhotos1() {
        return Boolean.TRUE.equals(useClientPhotos1);
    }

    public void setUseClientPhotos1(Boolean useClientPhotos1) {
        this.useClientPhotos1 = useClientPhotos1;
    }

    public boolean getUseOnlineStore1() {
        return Boolean.TRUE.equals(useOnlineStore1);
    }

    public void setUseOnlineStore1(Boolean useOnlineStore1) {
        this.useOnlineStore1 = useOnlineStore1;
    }

    public boolean getEnableOnlineStore() {
        return Boolean.TRUE.equals(enableOnlineStore);
    }

    public void setEnableOnlineStore(Boolean enableOnlineStore) {
        this.enableOnlineStore = enableOnlineStore;
    }

    public boolean getEnableFacebookLogin() {
        return Boolean.TRUE.equals(enableFacebookLogin);
    }

    public void setEnableFacebookLogin(Boolean enableFacebookLogin) {
        this.enableFacebookLogin = enableFacebookLogin;
    }

    public boolean getSubsInRed() {
        return Boolean.TRUE.equals(subsInRed);
    }

    public void setSubsInRed(Boolean subsInRed) {
        // Unlike the other setters this one normalises on the way in: null or FALSE stores FALSE,
        // so after any call the field is non-null; before any call it is still null and the getter
        // still reports false.
        this.subsInRed = Boolean.TRUE.equals(subsInRed);
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than getter results, so unset values appear as null here
        // even where the getter reports false.
        return "LocationCountryCode[AutoEmail=" + autoEmail + ", UseResources=" + useResources + ", UseResourcesAppt=" + useResourcesAppt
                + ", StudioLocale=" + studioLocale + ", TimeZoneOffset=" + timeZoneOffset + ", TimeZoneOffsetMin=" + timeZoneOffsetMin
                + ", DisplayTimeOffset=" + displayTimeOffset + ", UseOnlineStore=" + useOnlineStore + ", UseClientPhotos=" + useClientPhotos
                + ", StudioCountryCode=" + studioCountryCode + ", LocationCountryCode=" + locationCountryCode
                + ", useRegionCurrency=" + useRegionCurrency + ", ApptVariableEndTime=" + apptVariableEndTime
                + ", ApptDirectConfirm=" + apptDirectConfirm + ", ApptRequireResource=" + apptRequireResource
                + ", ApptEnableSmartBooking=" + apptEnableSmartBooking + ", ShowFullTrnName=" + showFullTrnName
                + ", ShowLiability=" + showLiability + ", ApptStartByBookTime=" + apptStartByBookTime
                + ", AllowSignup=" + allowSignup + ", UseStates=" + useStates + ", UseClientPhotos1=" + useClientPhotos1
                + ", UseOnlineStore1=" + useOnlineStore1 + ", EnableOnlineStore=" + enableOnlineStore
                + ", EnableFacebookLogin=" + enableFacebookLogin + ",SubsInRed=" + subsInRed + "]";
    }
}
