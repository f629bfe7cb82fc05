package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A class instance of the Connect API (rest/class) with the user's status in it.
 */
public class ClassTypeObject implements Parcelable {
    @SerializedName("Id")
    private int id;
    @SerializedName("ClassTypeId")
    private int classTypeId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("PrerequisiteNotes")
    private String prerequisiteNotes;
    @SerializedName("StartDateTime")
    private Date startDate;
    @SerializedName("EndDateTime")
    private Date endDate;
    @SerializedName("Capacity")
    private int capacity;
    @SerializedName("NumberRegistered")
    private int numberRegistered;
    @SerializedName("WaitlistId")
    private int waitlistID;
    @SerializedName("WaitlistPosition")
    private int waitlistPosition;
    @SerializedName("IsAvailable")
    private boolean available;
    @SerializedName("IsWaitlistAvailable")
    private boolean waitlistable;
    @SerializedName("IsCancelled")
    private boolean cancelled;
    @SerializedName("Status")
    private Status status;
    @SerializedName("Location")
    private Location location;
    @SerializedName("Staff")
    private Staff staff;
    @SerializedName("Room")
    private Room room;
    @SerializedName("Visits")
    private Visit[] visits;

    public static class Room implements Serializable {
        @SerializedName("Name")
        private String name;

        public String getName() {
            return name;
        }
    }

    public ClassTypeObject(int id, String name, String description, Date startDate, Date endDate, Location location) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the id of the class schedule this instance belongs to
     */
    public int getClassTypeId() {
        return classTypeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrerequisiteNotes() {
        return prerequisiteNotes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getNumberRegistered() {
        return numberRegistered;
    }

    public void setNumberRegistered(int numberRegistered) {
        this.numberRegistered = numberRegistered;
    }

    public int getWaitlistID() {
        return waitlistID;
    }

    public void setWaitlistID(int waitlistID) {
        this.waitlistID = waitlistID;
    }

    public int getWaitlistPosition() {
        return waitlistPosition;
    }

    public void setWaitlistPosition(int waitlistPosition) {
        this.waitlistPosition = waitlistPosition;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isWaitlistable() {
        return waitlistable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Status getStatus() {
        return status;
    }

    public Location getLocation() {
        return location;
    }

    public Staff getStaff() {
        return staff;
    }

    public Room getRoom() {
        return room;
    }

    public Visit[] getVisits() {
        return visits;
    }

    public void setVisits(Visit[] visits) {
        this.visits = visits;
    }

    public boolean isFull() {
        return capacity > 0 && numberRegistered >= capacity;
    }

    /**
     * @return true when the user has a visit (booking) in this class
     */
    public boolean isBooked() {
        return visits != null && visits.length > 0;
    }

    public boolean onTheWaitlist() {
        return waitlistID > 0;
    }

    public boolean hasClassPassed() {
        return startDate.before(new Date());
    }

    /**
     * @return true when the class starts and ends at the same time, which marks a 'To Be Determined' time
     */
    public boolean isClassTimeTBD() {
        return startDate.equals(endDate);
    }

    /**
     * Takes every value of a fresh copy of this class.
     */
    public void updateClassObject(ClassTypeObject other) {
        id = other.id;
        classTypeId = other.classTypeId;
        name = other.name;
        description = other.description;
        prerequisiteNotes = other.prerequisiteNotes;
        startDate = other.startDate;
        endDate = other.endDate;
        capacity = other.capacity;
        numberRegistered = other.numberRegistered;
        waitlistID = other.waitlistID;
        waitlistPosition = other.waitlistPosition;
        available = other.available;
        waitlistable = other.waitlistable;
        cancelled = other.cancelled;
        status = other.status;
        location = other.location;
        staff = other.staff;
        room = other.room;
        visits = other.visits;
    }

    public void updateClassStatusWithPaymentStatus(ClassPaymentStatus paymentStatus) {
        status = paymentStatus.getStatus();
    }

    protected ClassTypeObject(Parcel in) {
        id = in.readInt();
        classTypeId = in.readInt();
        name = in.readString();
        description = in.readString();
        prerequisiteNotes = in.readString();
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        capacity = in.readInt();
        numberRegistered = in.readInt();
        waitlistID = in.readInt();
        waitlistPosition = in.readInt();
        available = in.readByte() != 0;
        waitlistable = in.readByte() != 0;
        cancelled = in.readByte() != 0;
        status = (Status) in.readSerializable();
        location = (Location) in.readSerializable();
        staff = in.readParcelable(Staff.class.getClassLoader());
        room = (Room) in.readSerializable();
        visits = (Visit[]) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(classTypeId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(prerequisiteNotes);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeInt(capacity);
        dest.writeInt(numberRegistered);
        dest.writeInt(waitlistID);
        dest.writeInt(waitlistPosition);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (waitlistable ? 1 : 0));
        dest.writeByte((byte) (cancelled ? 1 : 0));
        dest.writeSerializable(status);
        dest.writeSerializable(location);
        dest.writeParcelable(staff, flags);
        dest.writeSerializable(room);
        dest.writeSerializable(visits);
    }

    public static final Creator<ClassTypeObject> CREATOR = new Creator<ClassTypeObject>() {
        public ClassTypeObject createFromParcel(Parcel source) {
            return new ClassTypeObject(source);
        }

        public ClassTypeObject[] newArray(int size) {
            return new ClassTypeObject[size];
        }
    };
}
