/*
 * Holds one recurring class schedule: its classes and clients, the weekdays it runs on, its time
 * and date range, staff, location, an action code and messages. Instances travel between Android
 * components as a Parcelable or through Java serialization. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel is read back by
 * position and not by name. hasFailedAction and getDaysOfWeekString derive answers from the client
 * list and from the seven nullable day flags.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.util.DateFormatHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassSchedule implements Serializable, Parcelable{

    /**
     * Fixed serialization id: if it changes, instances serialized with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 106277324178379681L;

    /**
     * Possible values for the action field, kept as plain strings and compared by whoever reads
     * getAction.
     */
    public static String ACTION_CODE_NONE = "None";
    public static String ACTION_CODE_ADDED = "Added";
    public static String ACTION_CODE_UPDATED = "Updated";
    public static String ACTION_CODE_FAILED = "Failed";

    private List<ClassData> classes;
    private List<Client> clients;
    private List<String> messages;
    private Integer semesterId;
    private String action;
    private Integer id;
    private Boolean isAvailable;
    private ClassDescription classDescription;
    /**
     * Each day flag is a nullable Boolean; getDaysOfWeekString treats null the same as false.
     */
    private Boolean daySunday;
    private Boolean dayMonday;
    private Boolean dayTuesday;
    private Boolean dayWednesday;
    private Boolean dayThursday;
    private Boolean dayFriday;
    private Boolean daySaturday;
    /**
     * The four Date fields go into a Parcel as epoch milliseconds, with -1 standing for null.
     */
    private Date startTime;
    private Date endTime;
    private Date startDate;
    private Date endDate;
    private Staff staff;
    private Location location;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public Boolean getDaySunday() {
        return daySunday;
    }

    public void setDaySunday(Boolean daySunday) {
        this.daySunday = daySunday;
    }

    public Boolean getDayMonday() {
        return dayMonday;
    }

    public void setDayMonday(Boolean dayMonday) {
        this.dayMonday = dayMonday;
    }

    public Boolean getDayTuesday() {
        return dayTuesday;
    }

    public void setDayTuesday(Boolean dayTuesday) {
        this.dayTuesday = dayTuesday;
    }

    public Boolean getDayWednesday() {
        return dayWednesday;
    }

    public void setDayWednesday(Boolean dayWednesday) {
        this.dayWednesday = dayWednesday;
    }

    public Boolean getDayThursday() {
        return dayThursday;
    }

    public void setDayThursday(Boolean dayThursday) {
        this.dayThursday = dayThursday;
    }

    public Boolean getDayFriday() {
        return dayFriday;
    }

    public void setDayFriday(Boolean dayFriday) {
        this.dayFriday = dayFriday;
    }

    public Boolean getDaySaturday() {
        return daySaturday;
    }

    public void setDaySaturday(Boolean daySaturday) {
        this.daySaturday = daySaturday;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Returns true at the first client whose isActionFailed is true; a null or empty client list
     * gives false. A null entry in the list would throw NullPointerException on the call.
     */
    public boolean hasFailedAction() {
        if (clients != null) {
            for (Client client: clients) {
                if (client.isActionFailed()) return true;
            }
        }
        return false;
    }

    /**
     * The LinkedHashMap keeps insertion order, so entries always run Monday through Saturday and
     * then Sunday, whatever numbers Calendar gives the days. Example: Monday and Friday true and
     * the rest null gives two entries, the short names for Calendar.MONDAY (2) and Calendar.FRIDAY
     * (6), in that order.
     */
    public Map<String, Integer> getDaysOfWeekString() {
        Map<String, Integer> result = new LinkedHashMap<String, Integer>();

        // Boolean.TRUE.equals avoids unboxing a null flag, which would throw NullPointerException.
        if (Boolean.TRUE.equals(getDayMonday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.MONDAY), Calendar.MONDAY);
        }

        if (Boolean.TRUE.equals(getDayTuesday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.TUESDAY), Calendar.TUESDAY);
        }

        if (Boolean.TRUE.equals(getDayWednesday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.WEDNESDAY), Calendar.WEDNESDAY);
        }

        if (Boolean.TRUE.equals(getDayThursday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.THURSDAY), Calendar.THURSDAY);
        }

        if (Boolean.TRUE.equals(getDayFriday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.FRIDAY), Calendar.FRIDAY);
        }

        if (Boolean.TRUE.equals(getDaySaturday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.SATURDAY), Calendar.SATURDAY);
        }

        // Sunday is checked last so that it ends the week in the returned order, even though
        // Calendar.SUNDAY is 1.
        if (Boolean.TRUE.equals(getDaySunday()))
        {
            result.put(DateFormatHelper.getShortDayName(Calendar.SUNDAY), Calendar.SUNDAY);
        }

        return result;
    }

    @Override
    public String toString() {
        return "ClassSchedule [classes=" + classes + ", clients=" + clients + ", semesterId=" + semesterId + ", action="
                + action + ", id=" + id + ", classDescription=" + classDescription + ", daySunday=" + daySunday + ", dayMonday="
                + dayMonday + ", dayTuesday=" + dayTuesday + ", dayWednesday=" + dayWednesday + ", dayThursday=" + dayThursday
                + ", dayFriday=" + dayFriday + ", daySaturday=" + daySaturday + ", startTime=" + startTime
                + ", endTime=" + endTime + ", startDate=" + startDate + ", endDate=" + endDate + ", staff=" + staff
                + ", location=" + location + ", isAvailable=" + isAvailable + "]";
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also accepts a null list, which createTypedArrayList in the Parcel
        // constructor reads back as null.
        dest.writeTypedList(classes);
        dest.writeTypedList(clients);
        dest.writeStringList(this.messages);
        dest.writeString(this.action);
        // writeValue stores a type tag with the value, so a null Integer or Boolean comes back as
        // null rather than as zero or false.
        dest.writeValue(this.semesterId);
        dest.writeValue(this.id);
        dest.writeValue(this.isAvailable);
        // classDescription is carried as a Java-serialized object inside the Parcel, not as a
        // Parcelable.
        dest.writeSerializable(this.classDescription);
        dest.writeValue(this.daySunday);
        dest.writeValue(this.dayMonday);
        dest.writeValue(this.dayTuesday);
        dest.writeValue(this.dayWednesday);
        dest.writeValue(this.dayThursday);
        dest.writeValue(this.dayFriday);
        dest.writeValue(this.daySaturday);
        // A null Date is written as -1. On reading, -1 maps back to null, so a Date whose time is
        // exactly -1 ms would also come back as null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        // writeParcelable records the class name before the object, which is why the reader passes
        // a class loader to readParcelable.
        dest.writeParcelable(this.staff, 0);
        dest.writeParcelable(this.location, 0);
    }

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public ClassSchedule() {
    }

    /**
     * Reads the values in the same sequence writeToParcel wrote them; reading them in a different
     * order would shift every later field.
     */
    protected ClassSchedule(Parcel in) {
        this.classes = in.createTypedArrayList(ClassData.CREATOR);
        this.clients = in.createTypedArrayList(Client.CREATOR);
        this.messages = in.createStringArrayList();
        this.action = in.readString();
        // readValue returns Object, so each result is cast back to the boxed type that was
        // written.
        this.semesterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.classDescription = (ClassDescription) in.readSerializable();
        this.daySunday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayMonday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayTuesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayWednesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayThursday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayFriday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.daySaturday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Undoes the -1 sentinel from writeToParcel, giving null or a Date at the stored
        // milliseconds.
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.staff = in.readParcelable(Staff.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract needs this static CREATOR. createFromParcel hands off to the
     * Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
        @Override
        public ClassSchedule createFromParcel(Parcel source) {
            return new ClassSchedule(source);
        }

        @Override
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };
}
