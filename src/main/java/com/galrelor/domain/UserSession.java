/*
 * A user's session pass read from JSON. It holds session counts, an expiration string, the program
 * id and type, session type ids and a product id, along with location and site references. The
 * expiration is stored as a string. getExpirationDateAsCalendar parses it with
 * DateFormatUtils.ISO_DATETIME_FORMAT and caches the resulting Calendar, and the Date setter
 * formats into that same string with the same formatter. The isClass, isAppointment and
 * isEnrollment checks each convert the raw programType string through ProgramType.fromString on
 * every call.
 */
package com.galrelor.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galrelor.connect.utils.time.DateFormatUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class UserSession {
    @SerializedName("ID")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("TotalSessions")
    private int totalSessions;
    @SerializedName("SessionsRemaining")
    private int sessionsRemaining;
    @SerializedName("ExpirationDate")
    private String expirationDate;
    @SerializedName("IsUnlimited")
    private boolean isUnlimited;
    @SerializedName("ProgramId")
    private int programId;
    @SerializedName("ProgramType")
    private String programType;
    @SerializedName("SessionTypeIds")
    private int[] sessionTypeIds;
    @SerializedName("ProductId")
    private int productId;

    /**
     * Set by the first successful parse and reused after that. Neither setExpirationDate overload
     * resets it.
     */
    private Calendar expirationDateCalendar;

    public Location location;
    public UserSite userSite;

    public UserSession() {
    }

    /**
     * Leaves programType, sessionTypeIds and productId at their defaults of null or 0.
     */
    public UserSession(int id, String name, int totalSession, int sessionsRemaing,
                       String expirationDate, boolean isUnlimited, int programID) {
        this.id = id;
        this.name = name;
        this.totalSessions = totalSession;
        this.sessionsRemaining = sessionsRemaing;
        this.expirationDate = expirationDate;
        this.isUnlimited = isUnlimited;
        this.programId = programID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public int getSessionsRemaining() {
        return sessionsRemaining;
    }

    public void setSessionsRemaining(int sessionsRemaining) {
        this.sessionsRemaining = sessionsRemaining;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns null when the expiration string is null or empty. Otherwise it parses only while no
     * Calendar is cached yet.
     */
    public Calendar getExpirationDateAsCalendar() {
        Calendar expirationDateCal = null;
        if (!TextUtils.isEmpty(expirationDate)) {
            if (expirationDateCalendar == null) {
                expirationDateCal = Calendar.getInstance();
                try {
                    Date expiration = DateFormatUtils.ISO_DATETIME_FORMAT.parse(expirationDate);
                    expirationDateCal.setTime(expiration);
                    expirationDateCalendar = expirationDateCal;
                } catch (ParseException e) {
                    Timber.e(e, "date parse error");
                }
            }

            // Runs after both the success and the failure path. A failed parse therefore returns
            // null here and is tried again on the next call.
            expirationDateCal = expirationDateCalendar;
        }
        return expirationDateCal;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUnlimited() {
        return isUnlimited;
    }

    public void setUnlimited(boolean unlimited) {
        isUnlimited = unlimited;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public int[] getSessionTypeIds() {
        return sessionTypeIds;
    }

    public void setSessionTypeIds(int[] sessionTypeIds) {
        this.sessionTypeIds = sessionTypeIds;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isClass() {
        return getProgramTypeEnum() == ProgramType.CLASS;
    }

    public boolean isAppointment() {
        return getProgramTypeEnum() == ProgramType.APPOINTMENT;
    }

    public boolean isEnrollment() {
        return getProgramTypeEnum() == ProgramType.ENROLLMENT;
    }

    /**
     * Looks up the enum from the raw string on every call rather than storing the result.
     */
    public ProgramType getProgramTypeEnum() {
        return ProgramType.fromString(programType);
    }

    /**
     * A null date is ignored and the existing string is kept. A non-null date is formatted with
     * the same ISO_DATETIME_FORMAT that getExpirationDateAsCalendar parses with.
     */
    public void setExpirationDate(Date date) {
        if (date != null) {
            setExpirationDate(DateFormatUtils.ISO_DATETIME_FORMAT.format(date));
        }
    }
}
