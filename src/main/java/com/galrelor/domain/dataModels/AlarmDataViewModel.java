/*
 * A record, mapped by Gson, of an alarm scheduled for a class visit. It holds an action string,
 * class, visit and site ids, the class name, a trigger date and an intent id. The full constructor
 * sets every field except alarmId, which stays 0 unless deserialization or a direct write to the
 * field sets it. alarmId and alarmIntentId are public fields with no accessors. siteId and
 * alarmDate have getters but no setters.
 */
package com.galrelor.domain.dataModels;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AlarmDataViewModel {

    @SerializedName("AlarmId")
    public int alarmId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("AlarmAction")
    private String alarmAction;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("VisitId")
    private int visitId;
    @SerializedName("SiteId")
    private int siteId;

    @SerializedName("AlarmDate")
    private Date alarmDate;

    @SerializedName("AlarmIntentId")
    public int alarmIntentId;

    public AlarmDataViewModel() {
    }

    /**
     * The argument order differs from the field order: alarmIntentId comes second and classID
     * third. triggerTime is stored as alarmDate.
     */
    public AlarmDataViewModel(String alarmAction, int alarmIntentId, int classID, int visitId, int siteId, String className, Date triggerTime) {
        this.alarmAction = alarmAction;
        this.classId = classID;
        this.visitId = visitId;
        this.siteId = siteId;
        this.className = className;
        this.alarmDate = triggerTime;
        this.alarmIntentId = alarmIntentId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAlarmAction() {
        return alarmAction;
    }

    public void setAlarmAction(String alarmAction) {
        this.alarmAction = alarmAction;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    /**
     * Returns the stored Date itself, so changing it changes this model.
     */
    public Date getAlarmDate() {
        return alarmDate;
    }
}
