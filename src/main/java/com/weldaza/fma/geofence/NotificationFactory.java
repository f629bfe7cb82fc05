/*
 * Builds, shows and removes the app's status-bar notifications for geofenced visits and for visit
 * reviews. Check-in notifications are keyed by an ID derived from the visit's hashCode. The same
 * ID is the request code of their pending intents, so a later call for a visit with the same
 * hashCode replaces or cancels the same entry. updateNotification is the entry point for check-in
 * state changes: it shows a notification for new or failed check-ins and removes it otherwise.
 * Review notifications are keyed by the review event's hashCode and shown only to the signed-in
 * user at the matching master location.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.SplashActivity;
import com.galrelor.data.services.MBAuth;
import com.galrelor.dexus.util.util.SafeGson;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class NotificationFactory {
	
	/**
	 * Extra key under which the visit is passed to SplashActivity when the user taps a check-in
	 * notification.
	 */
	public static final String EXTRA_VISIT_CHECK_IN = "AlarmReceiver.EXTRA_VISIT_CHECK_IN";
	/**
	 * Offset added to a visit's hashCode to form its notification ID and request code.
	 */
	public static final int NOTIFICATION_INTENT_ID = 12;
	
	public enum NotificationType {
		NEW_CHECKIN,
		CHECKIN_SUCCEED,
		CHECKIN_FAILED,
		VISIT_REVIEW;
	}
	
	/**
	 * Only NEW_CHECKIN and CHECKIN_FAILED keep a notification visible. CHECKIN_SUCCEED and
	 * VISIT_REVIEW fall to default and remove the visit's notification, so a successful quick
	 * check-in clears it.
	 */
	public static void updateNotification(Context context, Visit visit, NotificationType notificationType) {
		switch (notificationType) {
		case NEW_CHECKIN:
		case CHECKIN_FAILED:
			 showCheckinNotification(context, visit, notificationType);
			break;
		default:
			cancelNotification(context, visit);
			break;
		
		}
	}
	
	/**
	 * Assembles the text, sound, tap target and optional quick check-in action, logs an analytics
	 * event, then posts under getNotificationID(visit). Any exception is caught and logged, so the
	 * caller never sees a failure and nothing is posted in that case.
	 */
	public static void showCheckinNotification(Context context, Visit visit, NotificationType notificationType)  {
		try {			 
			 DateFormat supportedTimeFormatter = DateFormatHelper.getSupportedTimeFormatter();
			 // Html.fromHtml strips markup from the visit name so tags do not appear in the
			 // notification text.
			 String className = Html.fromHtml(visit.getName()).toString();
			 String visitStartTime = supportedTimeFormatter.format(visit.getStartDateTime());
			 String text = context.getString(R.string.geofence_notification_detail_class, className, visitStartTime);
			 SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			 String prefNotificationSound = context.getString(R.string.preference_key_notification_sound);
			 // The sound comes from the notification-sound preference. When it is unset, the
			 // literal default string is parsed as a Uri instead.
			 String strRingtonePreference = preference.getString(prefNotificationSound, "notification_sound");
			 Uri sound = Uri.parse(strRingtonePreference);
			 
			 Intent quickCheckinIntent = new Intent(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
	        quickCheckinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, (Parcelable) visit);
	        // FLAG_UPDATE_CURRENT makes an existing broadcast with the same request code carry the
	        // newest visit extra, so the action button acts on the visit shown last.
	        PendingIntent quickCheckinPendingIntent = PendingIntent.getBroadcast(context, getNotificationID(visit), quickCheckinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // Stays null for any type other than CHECKIN_FAILED or NEW_CHECKIN, and then no action
	        // button is added.
	        String actionString = null;
	        if (notificationType == NotificationType.CHECKIN_FAILED) {
	        	actionString = context.getString(R.string.geofence_notification_quick_checkin_retry);
	        }
	        else if (notificationType == NotificationType.NEW_CHECKIN) {
	        	actionString = context.getString(R.string.geofence_notification_quick_checkin);
	        }
	        
	        Intent resultIntent = new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(EXTRA_VISIT_CHECK_IN, (Parcelable) visit);
			// The parent stack of SplashActivity is placed beneath it, so Back from the opened
			// screen follows the declared activity hierarchy.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
		    	.addParentStack(SplashActivity.class)
		    	.addNextIntent(resultIntent);
			PendingIntent pIntent = stackBuilder.getPendingIntent(getNotificationID(visit), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	    	.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
	    	.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon))
	    	.setSmallIcon(R.drawable.icon)
	    	.setContentTitle(context.getString(R.string.app_name))
	    	.setContentText(text)
	    	.setDefaults(Notification.DEFAULT_VIBRATE)
	    	.setSound(sound)
	    	.setAutoCancel(true)
	    	.setContentIntent(pIntent);
			
			if (actionString != null) {
				builder.addAction(0, actionString, quickCheckinPendingIntent);
			}
			
			Map<String, String> parameters = new HashMap<String, String>();
			CredentialsManager credentialsManager = CredentialsManager.getInstance(context);
			// This literal is used when there is no credentials manager or no client ID, so the
			// analytics parameter is never null.
			String client = "Annonymous";
			if ((credentialsManager != null) && (credentialsManager.getClientId() != null))
			{
				client = credentialsManager.getClientId();
			}
			
			parameters.put("ClientID", client);
			parameters.put("ActionType", notificationType.name());
			AnalyticsManager.getInstance().trackEvent("GeofenceNotificationReceived", parameters);
	    	
			NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Posting with an ID already in use replaces the existing notification rather than
	    	// adding a second one.
	    	mNotificationManager.notify(getNotificationID(visit), builder.build());
		}
		catch (Exception e) {
			Timber.e(e, "Geofence Alarm Notification failed");
		}
	}
	
	/**
	 * Shows a notification inviting the user to review a class or appointment. It returns silently
	 * unless a user is signed in, that user's ID equals the event's user ID, and the current
	 * master location equals the event's.
	 */
	public static void showReviewNotification(Context context, ReviewEvent reviewEvent) {
		if (MBAuth.getUser() == null || MBAuth.getUser().getId() != reviewEvent.getUserId() || Application.getInstance().getCredentialsManager().getMasterLocationId() != reviewEvent.getMasterLocationId()) {
			return;
		}
		
		try {
			String visitType = context.getString(R.string.class_text);
			if (reviewEvent.getType() == ReviewEvent.ReviewEventType.APPOINTMENT) {
				visitType = context.getString(R.string.appointment_text);
			}
			
			String notificationText = context.getString(R.string.review_notification_text, visitType, reviewEvent.getLocationName());
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			String prefNotificationSound = context.getString(R.string.preference_key_notification_sound);
			String strRingtonePreference = preference.getString(prefNotificationSound, "notification_sound");
			Uri sound = Uri.parse(strRingtonePreference);
			
			// The event reaches SplashActivity as a JSON string, together with a start-action
			// marker, rather than as a Parcelable.
			Intent resultIntent = new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("StartAction", "visitReview").putExtra("ReviewEvent", SafeGson.toJson(reviewEvent));
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
		    	.addParentStack(SplashActivity.class)
		    	.addNextIntent(resultIntent);
			// Both the pending intent and the notification use reviewEvent.hashCode() without the
			// NOTIFICATION_INTENT_ID offset, so an event with the same hashCode replaces its
			// earlier notification.
			PendingIntent pIntent = stackBuilder.getPendingIntent(reviewEvent.hashCode(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	    	.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon))
	    	.setSmallIcon(R.drawable.icon)
	    	.setContentTitle(context.getString(R.string.app_name))
	    	.setContentText(notificationText)
	    	.setDefaults(Notification.DEFAULT_VIBRATE)
	    	.setSound(sound)
	    	.setAutoCancel(true)
	    	.setContentIntent(pIntent);
			
			NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	mNotificationManager.notify(reviewEvent.hashCode(), builder.build());
		}
		catch (Exception e) {
			Timber.e(e, "Review Alarm Notification failed");
		}
		
		
	}
	
	/**
	 * Must receive a visit with the same hashCode as the one shown, because the ID is recomputed
	 * from it.
	 */
	public static void cancelNotification(Context context, Visit visit) {
		NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(getNotificationID(visit));
	}
	
	private static int getNotificationID(Visit visit) {
		// Example: a hashCode of 100 gives ID 112. Int addition wraps on overflow, which still
		// yields the same ID for the same hashCode.
		return NOTIFICATION_INTENT_ID + visit.hashCode();
	}
	
	/**
	 * Removes every notification this app has posted, review notifications included.
	 */
	public static void cancelAllNotification(Context context) {
		NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
