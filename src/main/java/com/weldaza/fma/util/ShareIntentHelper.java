/*
 * Turns a class, an appointment or an enrollment into a plain-text share chooser. Each public
 * method picks a name, a formatted time and a place name and passes them to createShareIntent.
 * Classes and appointments show a date and a time through dateTime, while enrollments show only a
 * medium date. The place for a class is the contact title of the gym info held by the credentials
 * manager; the other two use their own location name.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.content.Intent;

import com.galrelor.domain.ClassTypeObject;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.ScheduleItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * Builds the intents that share a booking (what, when, where) through the apps the user picks.
 */
public class ShareIntentHelper {

    public static Intent createShareClassIntent(Context context, CredentialsManager credentialsManager,
                                                ClassTypeObject classObject) {
        // The place is taken from the gym info in the credentials manager, not from the class
        // object.
        return createShareIntent(context, classObject.getName(), dateTime(classObject.getStartDate()),
                credentialsManager.getGymInfo().getContact().getTitle());
    }

    public static Intent createShareAppointmentIntent(Context context, ScheduleItem appointment) {
        return createShareIntent(context, appointment.getSessionType().getName(),
                dateTime(appointment.getStartDateTime()), appointment.getLocation().getName());
    }

    public static Intent createShareEnrollmentIntent(Context context, ClassSchedule enrollment) {
        return createShareIntent(context, enrollment.getClassDescription().getName(),
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(enrollment.getStartDate()),
                enrollment.getLocation().getName());
    }

    /**
     * Formats in the device's default locale with a medium date followed by a short time.
     */
    private static String dateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * The subject holds only the name. The body fills share_booking_text with name, time and place
     * in that order. The send intent is wrapped in a chooser so the user picks the app each time.
     */
    private static Intent createShareIntent(Context context, String what, String when, String where) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, what);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_booking_text, what, when, where));
        return Intent.createChooser(intent, context.getString(R.string.share_booking_chooser_title));
    }
}
