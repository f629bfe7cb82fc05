/*
 * Models one scheduled class with its capacity counts, enrollment and waitlist flags, nested
 * descriptive objects and the per-client results of a booking request. getClassState turns these
 * fields into a single ClassRowState by testing them in a fixed priority order against the current
 * time. Several Boolean getters replace a null field with false the first time they are called,
 * which changes what setClassData copies and what writeToParcel later writes. equals and hashCode
 * depend on the id field alone. The class moves between components as a Parcelable, whose write
 * and read orders must stay identical, or through Java serialization.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ClassData implements Serializable, Parcelable {
    
    private static final long serialVersionUID = -3137321161256689040L;

    /**
     * Display states returned by getClassState; the enum order does not reflect the order in which
     * getClassState tests for them.
     */
    public static enum ClassRowState {
        NOT_AVAILABLE,
        RESERVED,
        WAITLISTED,
        HAS_WAITLIST,
        FULL,
        NOT_BOOKABLE,
        CANCELED,        
        AVAILABLE
    }
    
    public static String ACTION_CODE_NONE = "None";
    public static String ACTION_CODE_ADDED = "Added";
    public static String ACTION_CODE_UPDATED = "Updated";
    public static String ACTION_CODE_FAILED = "Failed";

    private Integer classScheduleId;
    
    /**
     * Capacity fields are null when no capacity data was set; hasCapacityInfo checks all four
     * before getClassState unboxes any of them.
     */
    private Integer maxCapacity;
    private Integer webCapacity;
    private Integer totalBooked;
    private Integer webBooked;
    private Integer semesterId;
    private Boolean isCanceled;
    private String action;
    private Integer id;
    private Boolean isAvailable;
    private Boolean isWaitlistAvailable;
    private Boolean active;
    private Boolean isEnrolled;
    private Boolean hideCancel;
    private Boolean substitute;
    private Date startDateTime;
    private Date endDateTime;
    private Location location;
    private ClassDescription classDescription;
    private Staff staff;
    private List<Visit> visits;
    private List<Client> clients;
    private Resource resource;
    private WaitlistEntry waitlistEntry;
    private List<String> messages;
	/**
	 * Number of people on the waitlist; its getter reads null as 0.
	 */
	private Integer totalBookedWaitlist;
    
    public ClassData() {}

    public Integer getClassScheduleId() {
        return classScheduleId;
    }

    public void setClassScheduleId(Integer classScheduleId) {
        this.classScheduleId = classScheduleId;
    }

	/**
	 * True only when all four capacity counts are present; getClassState relies on this so that
	 * unboxing maxCapacity and totalBooked cannot throw.
	 */
	public boolean hasCapacityInfo() {
		return maxCapacity != null && webCapacity != null && totalBooked != null
				&& webBooked != null;
	}

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }
    
    public Integer getWebCapacity() {
        return webCapacity;
    }

    public void setWebCapacity(Integer webCapacity) {
        this.webCapacity = webCapacity;
    }
    
    public Integer getTotalBooked() {
        return totalBooked;
    }

    public void setTotalBooked(Integer totalBooked) {
        this.totalBooked = totalBooked;
    }
    
    public Integer getTotalBookedWaitlist() {
		// Treats a missing waitlist count as 0 without storing it, so the field itself stays null
		// until set.
		return totalBookedWaitlist != null? totalBookedWaitlist : 0;
	}

	public void setTotalBookedWaitlist(Integer totalBookedWaitlist) {
		this.totalBookedWaitlist = totalBookedWaitlist;
	}    
    
    public Integer getWebBooked() {
        return webBooked;
    }

    public void setWebBooked(Integer webBooked) {
        this.webBooked = webBooked;
    }
    
    public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }
    
    public Boolean getIsCanceled() {
        // Replaces a null flag with false and stores it, so a later parcel writes false rather
        // than null; getIsAvailable, getIsWaitlistAvailable, getActive, getIsEnrolled,
        // getHideCancel and getSubstitute do the same.
        if (this.isCanceled==null) {
            this.isCanceled = false;    
        }
        return isCanceled;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }
    
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    public Boolean getIsAvailable() {
        if (this.isAvailable==null) {
            this.isAvailable = false;    
        }
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
    
    public Boolean getIsWaitlistAvailable() {
        if (this.isWaitlistAvailable==null) {
            this.isWaitlistAvailable = false;    
        }    	
		return isWaitlistAvailable;
	}

	public void setIsWaitlistAvailable(Boolean isWaitlistAvailable) {
		this.isWaitlistAvailable = isWaitlistAvailable;
	}    

    public Boolean getActive() {
        if (this.active==null) {
            this.active = false;    
        }    		
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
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

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
    
    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
	
	public List<Visit> getVisits() {
		return visits;
	}

	public void setVisits(List<Visit> visits) {
		this.visits = visits;
	}

	public List<Client> getClients() {
		return clients;
	}

	public void setClients(List<Client> clients) {
		this.clients = clients;
	}
    
    /**
     * For getting the Enrollment status.
     * 
     * @return true if enrolled for this classSchedule, false otherwise
     */
    public Boolean getIsEnrolled() {
        if (this.isEnrolled==null) {
            this.isEnrolled = false;    
        }
        return isEnrolled;
    }
    
    /**
     * Set the enrollment status
     * 
     * @param enrolled
     */
   public void setIsEnrolled(Boolean enrolled) {
        this.isEnrolled = enrolled;
    }

	
	public Boolean getHideCancel() {
		if (this.hideCancel==null) {
            this.hideCancel = false;    
        }		
		return hideCancel;
	}

	public void setHideCancel(Boolean hideCancel) {
		this.hideCancel = hideCancel;
	}
	
	
    public Boolean getSubstitute() {
        if (this.substitute==null) {
            this.substitute = false;    
        }    	
		return substitute;
	}

	public void setSubstitute(Boolean substitute) {
		this.substitute = substitute;
	}	
	
	public WaitlistEntry getWaitlistEntry() {
		return waitlistEntry;
	}

	public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
		this.waitlistEntry = waitlistEntry;
	}	
	
	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * Scan through the contained Clients for a failed action and check for class level messages.
	 * 
	 * @return True if a client action failed or the class has messages
	 */
	public boolean hasFailedAction() {
		// One client whose action failed is enough; otherwise any class-level message counts as a
		// failure even with no failed client, so a class with one message and no clients returns
		// true.
		if (clients != null) {
			for (Client client : clients) {
				if (client.isActionFailed()) {
					return true;
				}
			}
		}
		return messages != null && messages.size() > 0;
	}

	/**
	 * Creates a list of all of the messages associated with the class.  This includes both the
	 * class level messages and client level messages.
	 * @return a non-null List of messages
	 */
	public List<String> getMergedMessages() {
		// Builds a new list, so changes to the result never reach the class or client message
		// lists; the local name shadows the field, which is read through getMessages().
		List<String> messages = new ArrayList<String>();

		if (getMessages() != null) {
			// Class-level messages come first, then each client's messages in client order;
			// duplicates are kept.
			messages.addAll(getMessages());
		}
		
		if (clients != null && clients.size() > 0) {
			for (Client client : clients) {
				if (client.getMessages() != null) {
					messages.addAll(client.getMessages());
				}
			}
		}

		return messages;
	}
	
	/**
	 * Checks to see if this class starts and ends at the same time, which marks a
	 * 'To Be Determined' time.
	 * @return true if TBD
	 */
	public boolean isClassTimeTBD() {
		// Date.equals compares milliseconds, so a class from 9:00 to 9:00 is TBD; startDateTime
		// must be non-null or this throws NullPointerException.
		return startDateTime.equals(endDateTime);
	}
	
	/**
	 * Scan through the contained Clients for a failed action with a message matching a
	 * needs payment error.
	 * 
	 * @return True if a needs payment error exists on the class
	 */
	public boolean hasNeedsPaymentError() {
		if (clients != null) {
			// DOTALL lets the trailing group span line breaks, so a multi-line service message
			// still matches; the ClientID pattern has no such flag.
			Pattern serviceMessage = Pattern.compile("Client needs a service(.*)", Pattern.DOTALL);
			for (Client client : clients) {
				// Only failed clients are checked; a matching message on a client whose action did
				// not fail is ignored.
				if (client.isActionFailed()) {
					List<String> clientMessages = client.getMessages();
					for (String clientMessage : clientMessages) {
						// Each message must match a pattern in full; for example "ClientID 5 has
						// no available payments for ClassID 7" returns true.
						if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", clientMessage) || serviceMessage.matcher(clientMessage).matches()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
    
    /**
     * Copies every field from classData into this instance, sharing the same list and nested
     * object references rather than duplicating them. Because it reads through the getters, null
     * Boolean flags become false in both objects and a null waitlist count arrives here as 0.
     */
    public void setClassData(ClassData classData) {
        this.classScheduleId=classData.getClassScheduleId();
        this.messages=classData.getMessages();
        this.visits=classData.getVisits();
        this.clients=classData.getClients();
        this.location=classData.getLocation();
        this.maxCapacity=classData.getMaxCapacity();
        this.webCapacity=classData.getWebCapacity();
        this.totalBooked=classData.getTotalBooked();
        this.totalBookedWaitlist =classData.getTotalBookedWaitlist();
        this.webBooked=classData.getWebBooked();
        this.semesterId=classData.getSemesterId();
        this.isCanceled=classData.getIsCanceled();
        this.action=classData.getAction();
        this.id=classData.getId();
        this.isAvailable=classData.getIsAvailable();
        this.isWaitlistAvailable=classData.getIsWaitlistAvailable();
        this.active=classData.getActive();
        this.isEnrolled=classData.getIsEnrolled();
        this.hideCancel=classData.getHideCancel();
        this.substitute=classData.getSubstitute();
        this.startDateTime=classData.getStartDateTime();
        this.endDateTime=classData.getEndDateTime();
        this.classDescription=classData.getClassDescription();
        this.staff=classData.getStaff();
        this.resource=classData.getResource();
        this.waitlistEntry=classData.getWaitlistEntry();
    }
    
    @Override
    public boolean equals(Object item) {
        // Two instances are equal only when both have the same non-null id; an instance with a
        // null id equals only itself, which fits the hashCode of 0 for a null id.
        if (this == item) {
            return true;
        }
        if (!(item instanceof ClassData)) {
            return false;
        }
        ClassData c = (ClassData) item;
        return this.id != null && this.id.equals(c.getId());
    }  

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
    
    @Override
    public String toString() {
        return "ClassData [classScheduleId=" + classScheduleId + ", visits=" + visits + ", clients=" + clients + ", location=" + location
                + ", maxCapacity=" + maxCapacity + ", webCapacity=" + webCapacity + ", totalBooked=" + totalBooked + ", webBooked=" + webBooked
                + ", totalBookedWaitlist=" + totalBookedWaitlist
                + ", semesterId=" + semesterId + ", isCanceled=" + isCanceled + ", action=" + action + ", id=" + id
                + ", isAvailable=" + isAvailable + ", isWaitlistAvailable=" + isWaitlistAvailable + ", active=" + active + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime + ", classDescription=" + classDescription + ", staff=" + staff + ", messages=" + messages  + ", resource=" + resource + " ]";
    }
    
    public ClassRowState getClassState() {
        // Passes true for canSignUpMobile, so an open class resolves to AVAILABLE rather than
        // NOT_BOOKABLE.
        return getClassState(true);
    }
    
    public ClassRowState getClassState(boolean canSignUpMobile) {
    	// Current device time, used for the start and end comparisons; startDateTime must be
    	// non-null, and endDateTime too when the class has started and the client is enrolled.
    	Date today = Calendar.getInstance().getTime();
    	
    	// Make sure that the class is not in the past and view state accordingly.
    	if (getStartDateTime().before(today)) {
    		// For a class that has already started, only an enrolled client whose class has not
    		// yet ended sees RESERVED; a class that began 10 minutes ago and ends in 50 shows
    		// RESERVED if enrolled and NOT_AVAILABLE otherwise.
    		if (!getIsEnrolled() || !getEndDateTime().after(today)) {
    			return ClassRowState.NOT_AVAILABLE;    		
    		} else {
    			return ClassRowState.RESERVED;
    		}
    	} else if (getIsCanceled()) {
    		// From here on the class has not started; cancellation outranks enrollment, so an
    		// enrolled client of a cancelled future class sees CANCELED.
    		return ClassRowState.CANCELED;
    	} else if (getIsEnrolled()) {
    		return ClassRowState.RESERVED;
    	} else if (getWaitlistEntry() != null) {
    		// An existing waitlist entry is checked before the open-waitlist flag and before
    		// capacity, so a waitlisted client never sees FULL.
    		return ClassRowState.WAITLISTED;
        } else if (getIsWaitlistAvailable()) {
            // Tested before capacity, so a class that is full but still has an open waitlist shows
            // HAS_WAITLIST rather than FULL.
            return ClassRowState.HAS_WAITLIST;
    	} else if (hasCapacityInfo() && 
				(maxCapacity > 0 && totalBooked >= maxCapacity 
					|| (!getIsAvailable() && getTotalBookedWaitlist()>0)) ) {
    		// Full when bookings reach 'maxCapacity', or when the class is unavailable
    		// and people are on the waitlist.
    		return ClassRowState.FULL;
    	} else if (getIsAvailable() && canSignUpMobile) {
    		// Example: maxCapacity 20 and totalBooked 12 with the available flag set gives
    		// AVAILABLE, or NOT_BOOKABLE when canSignUpMobile is false; a maxCapacity of 0 never
    		// counts as full by bookings.
    		return ClassRowState.AVAILABLE;    		
    	} else {
    		// Covers every remaining case, such as a class without capacity data whose available
    		// flag is false.
    		return ClassRowState.NOT_BOOKABLE;
    	}
    }

	/**
	 * Parcel Implementation
	 */
	
	@Override
	public int describeContents() {
		// Returns 0 since nothing written to the parcel carries a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is a contract with the Parcel constructor: any field added, removed or moved
		// here must change there in the same position, or every later read is misaligned.
		dest.writeValue(this.classScheduleId);
		dest.writeStringList(this.messages);
		dest.writeList(this.visits);
		dest.writeList(this.clients);
		dest.writeSerializable(this.location);
		dest.writeValue(this.maxCapacity);
		dest.writeValue(this.webCapacity);
		dest.writeValue(this.totalBooked);
		// Writes the raw field, so a null waitlist count stays null in the copy even though
		// getTotalBookedWaitlist reports it as 0.
		dest.writeValue(this.totalBookedWaitlist);
		dest.writeValue(this.webBooked);
		dest.writeValue(this.semesterId);
		// Boolean flags go out as stored; a flag already read through its getter is written as
		// false rather than null.
		dest.writeValue(this.isCanceled);
		dest.writeString(this.action);
		dest.writeValue(this.id);
		dest.writeValue(this.isAvailable);
		dest.writeValue(this.isWaitlistAvailable);
		dest.writeValue(this.active);
		dest.writeValue(this.isEnrolled);
		dest.writeValue(this.hideCancel);
		dest.writeValue(this.substitute);
		// Null dates are written as -1 epoch milliseconds and read back as null.
		dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
		dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
		dest.writeSerializable(this.classDescription);
		dest.writeSerializable(this.staff);
		dest.writeSerializable(this.resource);
		dest.writeSerializable(this.waitlistEntry);
	}

	/**
	 * Rebuilds an instance for CREATOR, reading fields in exactly the order writeToParcel wrote
	 * them.
	 */
	protected ClassData(Parcel in) {
		this.classScheduleId = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.messages = in.createStringArrayList();
		// visits and clients are always new ArrayList instances filled by readList, never the
		// sending object's lists.
		this.visits = new ArrayList<Visit>();
		in.readList(this.visits, List.class.getClassLoader());
		this.clients = new ArrayList<Client>();
		in.readList(this.clients, List.class.getClassLoader());
		this.location = (Location) in.readSerializable();
		this.maxCapacity = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.webCapacity = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.totalBooked = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.totalBookedWaitlist = (Integer) in.readValue(Integer.class.getClassLoader());
		this.webBooked = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.semesterId = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.isCanceled = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.action = in.readString();
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.isAvailable = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.isWaitlistAvailable = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isEnrolled = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.hideCancel = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.substitute = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpStartDateTime = in.readLong();
		// -1 marks a null date from writeToParcel; any other value becomes a Date with those
		// milliseconds.
		this.startDateTime = tmpStartDateTime == -1 ? null : new Date(
				tmpStartDateTime);
		long tmpEndDateTime = in.readLong();
		this.endDateTime = tmpEndDateTime == -1 ? null : new Date(
				tmpEndDateTime);
		this.classDescription = (ClassDescription) in.readSerializable();
		this.staff = (Staff) in.readSerializable();
		this.resource = (Resource) in.readSerializable();
		this.waitlistEntry = (WaitlistEntry) in.readSerializable();
	}

	/**
	 * Android looks up this static field by name to rebuild ClassData from a parcel; newArray only
	 * allocates an empty typed array.
	 */
	public static final Parcelable.Creator<ClassData> CREATOR = new Parcelable.Creator<ClassData>() {
		public ClassData createFromParcel(Parcel source) {
			return new ClassData(source);
		}

		public ClassData[] newArray(int size) {
			return new ClassData[size];
		}
	};		
        
}
