/*
 * Holds one appointment's details and the outcome of the last action on it, and moves them between
 * Android components as a Parcelable or through Java serialization. The action string is compared
 * against four fixed constants by the isAction helpers. The other fields are plain values and
 * nested model objects that callers set. writeToParcel and the Parcel constructor form a pair:
 * fields are written and read back in the same fixed order, and a null date travels as -1.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Mindbody Appointment representation.
 */
public class Appointment implements Serializable, Parcelable {

	/**
	 * Fixed version tag for Java serialization; changing it makes previously serialized
	 * Appointment instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6998263735264050487L;
	
    /**
     * Exact, case-sensitive action values; the isAction helpers compare against these, so an
     * action spelled any other way matches none of them.
     */
    protected static final String ACTION_NONE = "None";
    protected static final String ACTION_BOOKED = "Booked";
    protected static final String ACTION_UPDATED = "Updated";
    protected static final String ACTION_FAILED = "Failed";
	
    /**
     * Leaves every field null, including action, so all isAction helpers return false until
     * setAction is called.
     */
    public Appointment() {};
    
	private String action;
    private Long AppointmentID;
    private String status;
    private Date startDateTime;
    private Date endDateTime;
    private String Notes;
    private Boolean staffRequested;
    private Boolean firstAppointment;
    private Program program;
    private SessionType sessionType;
    private Location location;
    private Staff staff;
    private Client client;
    private List<String> messages;
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

	/**
	 * Helper method to check the current status of the appointment action.
	 * 
	 * @return True if this appointment's action is {@link Appointment#ACTION_NONE}
	 */
	public boolean isActionNone() {
		// Calling equals on the constant rather than on action makes a null action return false
		// instead of throwing NullPointerException.
		return ACTION_NONE.equals(action);
	}

	/**
	 * Helper method to check the current status of the appointment action.
	 * 
	 * @return True if this appointment's action is {@link Appointment#ACTION_BOOKED}
	 */	
	public boolean isActionAdded() {
		// The value compared is ACTION_BOOKED, so an action of "Booked" returns true and "Added"
		// returns false.
		return ACTION_BOOKED.equals(action);
	}

	/**
	 * Helper method to check the current status of the appointment action.
	 * 
	 * @return True if this appointment's action is {@link Appointment#ACTION_UPDATED}
	 */		
	public boolean isActionUpdated() {
		return ACTION_UPDATED.equals(action);
	}
	
	/**
	 * Helper method to check the current status of the appointment action.
	 * 
	 * @return True if this appointment's action is {@link Appointment#ACTION_FAILED}
	 */		
	public boolean isActionFailed() {
		return ACTION_FAILED.equals(action);
	}	
	
    public Long getAppointmentID() {
        return AppointmentID;
    }
    
	public void setAppointmentID(Long appointmentID) {
		this.AppointmentID = appointmentID;
	}
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public Date getStartDateTime() {
        return startDateTime;
    }
    
    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }
    
    public Date getEndDateTime() {
        return endDateTime;
    }
    
    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }    
    
    public String getNotes() {
        return Notes;
    }
    
    public void setNotes(String notes) {
        this.Notes = notes;
    }    
    
    public Boolean getStaffRequested() {
        return staffRequested;
    }
    
    public void setStaffRequested(Boolean staffRequested) {
        this.staffRequested = staffRequested;
    }
    
    public Boolean getFirstAppointment() {
        return firstAppointment;
    }
    
    public void setFirstAppointment(Boolean firstAppointment) {
        this.firstAppointment = firstAppointment;
    }    
    
    public Program getProgram() {
        return program;
    }
    
    public void setProgram(Program program) {
        this.program = program;
    }        
    
    public SessionType getSessionType() {
        return sessionType;
    }
    
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
    
    public Location getLocation() {
        return location;
    }
    
    public void setLocation(Location location) {
        this.location = location;
    }
    
    public Staff getStaff() {
        return staff;
    }
    
    public void setStaff(Staff staff) {
        this.staff = staff;
    }
    
    public Client getClient() {
        return client;
    }
    
    public void setClient(Client client) {
        this.client = client;
    }
    
    public List<String> getMessages() {
        return messages;
    }
    
    public void setMessages(List<String> messages) {
        this.messages = messages;
    }    
    
    @Override
    public String toString() {
        return "Appointment [AppointmentID=" + AppointmentID + ", action=" + action + ", status=" + status + ", startDateTime="
                + startDateTime + ", endDateTime=" + endDateTime + ", Notes=" + Notes + ", staffRequested=" + staffRequested
                + ", firstAppointment=" + firstAppointment + ", program=" + program + ", sessionType=" + sessionType
                + ", location=" + location + ", staff=" + staff + ", client=" + client + ", messages=" + messages + "]";
    } 

    /** 
     * Parcelable implementation
     */

	@Override
	public int describeContents() {
		// Returns 0 because no field written to the parcel carries a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is a contract with the Parcel constructor below: adding, removing or
		// reordering a field here without the same change there misaligns every later read.
		dest.writeString(this.action);
		// writeValue records a type tag, so a null ID survives the round trip as null instead of
		// becoming 0.
		dest.writeValue(this.AppointmentID);
		dest.writeString(this.status);
		// Dates are sent as epoch milliseconds, with -1 standing for a null date; for example a
		// null endDateTime writes -1 and is read back as null.
		dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
		dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
		dest.writeString(this.Notes);
		dest.writeValue(this.staffRequested);
		dest.writeValue(this.firstAppointment);
		// The nested model objects go through Java serialization inside the parcel rather than
		// through their own Parcelable code.
		dest.writeSerializable(this.program);
		dest.writeSerializable(this.sessionType);
		dest.writeSerializable(this.location);
		dest.writeSerializable(this.staff);
		dest.writeSerializable(this.client);
		dest.writeStringList(this.messages);
	}

	/**
	 * Rebuilds an instance for CREATOR by reading fields in exactly the order writeToParcel wrote
	 * them.
	 */
	protected Appointment(Parcel in) {
		this.action = in.readString();
		// readValue returns the boxed Long or null exactly as written, so the cast holds in both
		// cases.
		this.AppointmentID = (Long) in.readValue(Long.class.getClassLoader());
		this.status = in.readString();
		long tmpStartDateTime = in.readLong();
		// Undoes the -1 marker from writeToParcel: -1 becomes null, and any other value becomes a
		// Date with those milliseconds.
		this.startDateTime = tmpStartDateTime == -1 ? null : new Date(
				tmpStartDateTime);
		long tmpEndDateTime = in.readLong();
		this.endDateTime = tmpEndDateTime == -1 ? null : new Date(
				tmpEndDateTime);
		this.Notes = in.readString();
		this.staffRequested = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.firstAppointment = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.program = (Program) in.readSerializable();
		this.sessionType = (SessionType) in.readSerializable();
		this.location = (Location) in.readSerializable();
		this.staff = (Staff) in.readSerializable();
		this.client = (Client) in.readSerializable();
		// Returns a new ArrayList holding the strings written by writeStringList.
		this.messages = in.createStringArrayList();
	}

	/**
	 * Android looks up this static field by name to rebuild Appointment objects from a parcel;
	 * newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
		public Appointment createFromParcel(Parcel source) {
			return new Appointment(source);
		}

		public Appointment[] newArray(int size) {
			return new Appointment[size];
		}
	};	
    
}
