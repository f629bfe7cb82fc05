/*
 * Parcelable value describing an event for review: its ID, the user ID, the location ID and name,
 * the end time and the event kind. writeToParcel and the protected Parcel constructor must stay in
 * step field by field. CREATOR lets Android rebuild single instances and arrays from a Parcel.
 */
package com.weldaza.fma.model.views;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ReviewEvent implements Parcelable {

    /**
     * Android looks up this public static field by name when unparceling, so it must keep this
     * name and type.
     */
    public static final Parcelable.Creator<ReviewEvent> CREATOR = new Parcelable.Creator<ReviewEvent>() {
        @Override
        public ReviewEvent createFromParcel(Parcel source) {
            return new ReviewEvent(source);
        }

        @Override
        public ReviewEvent[] newArray(int size) {
            return new ReviewEvent[size];
        }
    };
    private int eventId;
    private int userId;
    private int masterLocationId;
    private String locationName;
    private Date endTime;
    private ReviewEventType type;

    public ReviewEvent(int eventId, int userId, int masterLocationId, String locationName, Date endTime, ReviewEventType type) {
        this.eventId = eventId;
        this.userId = userId;
        this.masterLocationId = masterLocationId;
        this.locationName = locationName;
        this.endTime = endTime;
        this.type = type;
    }

    public ReviewEventType getType() {
        return type;
    }

    public void setType(ReviewEventType type) {
        this.type = type;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public void setMasterLocationId(int masterLocationId) {
        this.masterLocationId = masterLocationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReviewEvent that = (ReviewEvent) o;

        // Compares the three IDs and the nullable name and end time field by field; two nulls
        // count as equal.
        return eventId == that.eventId && userId == that.userId && masterLocationId == that.masterLocationId && (locationName != null ? locationName.equals(that
                .locationName) : that.locationName == null) && (endTime != null ? endTime.equals(that.endTime) : that.endTime == null);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. For example, IDs 1, 2 and 3 with all other fields null step
        // through 1, 33, 1026, 31806 and 985986, ending at 30565566. Large values wrap silently on
        // int overflow.
        int result = eventId;
        result = 31 * result + userId;
        result = 31 * result + masterLocationId;
        result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (type != null ? type.ordinal() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventId);
        dest.writeInt(this.userId);
        dest.writeInt(this.masterLocationId);
        dest.writeString(this.locationName);
        // A null end time is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
        // The enum is written by ordinal, with -1 for null, so reordering or inserting
        // ReviewEventType constants would change what existing parcels decode to. For example,
        // CLASS is written as 1 and read back as values()[1].
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Reads in exactly the order writeToParcel wrote: three ints, a string, a long, then an int.
     * Any mismatch would shift every later field.
     */
    protected ReviewEvent(Parcel in) {
        this.eventId = in.readInt();
        this.userId = in.readInt();
        this.masterLocationId = in.readInt();
        this.locationName = in.readString();
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ReviewEventType.values()[tmpType];
    }

    public enum ReviewEventType {
        APPOINTMENT, CLASS, ENROLLMENT
    }

}
