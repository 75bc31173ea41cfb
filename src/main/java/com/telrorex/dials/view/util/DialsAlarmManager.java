package com.telrorex.dials.view.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.AlarmRealm;

/*
 * Description: DialsAlarmManager class store notifications and set alarm manager
 */
public class DialsAlarmManager {

    private static final String TAG = DialsAlarmManager.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * The text states the minutes before the event. setWhen shows the given trigger time rather
     * than the post time.
     */
    private static Notification.Builder getNotification(String event, Context context, int alarmMin, long timeInMillis) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(event);
        String prefixingText = "Event starts in ";
        builder.setContentText(prefixingText + alarmMin + " mins");
        builder.setSmallIcon(R.drawable.dialsnew);
        Uri ringURL = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(ringURL);
        builder.setShowWhen(true);
        builder.setWhen(timeInMillis);
        return builder;
    }

    /**
     * @param context      used for display
     * @param event        details of the event
     * @param eventRealmId realm id used to retrieve this event
     * @param alarmRowId   unique id generated for this alarm
     * @return final intent for sending system notification
     */
    private static Intent createIntentV2(Context context, Event event, String eventRealmId, int alarmRowId, int triggerTimeInMins, long timeInMillis) {
        // The built Notification travels as a parcelable extra together with the row id and realm
        // id, so the receiver can post it without rebuilding.
        Notification.Builder notification = DialsAlarmManager.getNotification(event.getEventName(), context, triggerTimeInMins, timeInMillis);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, alarmRowId);
        Log.d("alarmRowId", alarmRowId + "");
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification.build());

        notificationIntent.putExtra(NotificationPublisher.EVENT_REALM_ID, eventRealmId);
        int flags = 6816768;
        notificationIntent.setFlags(flags);
        Log.d("AlarmManager", event.getEventName() + " " + event);
        return notificationIntent;
    }

    /**
     * This rebuilds an equivalent intent so the alarm can be cancelled. The shown time is event
     * start minus alarmMin, e.g. a 10:00 start with 15 minutes gives 9:45.
     */
    private static Intent createIntentV2(Context context, AlarmRealm dialsAlarm) {
        DialsDateTime dialsDateTime = new DialsDateTime(dialsAlarm.getEvent().getStartTime());
        dialsDateTime.addMinutes(-dialsAlarm.getAlarmMin());
        Notification.Builder notification = DialsAlarmManager.getNotification(dialsAlarm.getEventName(), context, dialsAlarm.getAlarmMin(), dialsDateTime.millis());
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, dialsAlarm.getAlarmRowId());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification.build());
        notificationIntent.putExtra(NotificationPublisher.EVENT_REALM_ID, dialsAlarm.getEvent().getId());

        Log.d("AlarmManager", dialsAlarm.getEventName() + " " + dialsAlarm.getAlarmId());
        return notificationIntent;
    }

    /**
     * Adds the alarm in the system, which will activate our custom BroadCastReceiver created for the purpose
     * All notification details are passed as a parcelable extra
     * @param context       Used for interaction
     * @param event        Details of the event
     * @param when          Unique time for system to trigger BroadCastReceiver
     * @param alarmRowId    Unique id generated for this alarm
     * @param eventRealmId realm id used to retrieve this event
     */
    public static void addSystemAlarm(Context context, Event event, DialsDateTime when, int alarmRowId, String eventRealmId, int triggerTimeInMins) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = DialsAlarmManager.createIntentV2(context, event, eventRealmId, alarmRowId, triggerTimeInMins, when.millis());
        // A PendingIntent is matched by request code and Intent.filterEquals (target class,
        // action, data, categories), not extras. removeSystemAlarm must therefore use the same
        // alarmRowId and the same receiver class to hit this alarm.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, alarmRowId, alarmIntent,
                PendingIntent.FLAG_ONE_SHOT);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On newer platforms, set() may
        // deliver later than the exact time.
        am.set(AlarmManager.RTC_WAKEUP, when.millis(), mAlarmSender);

    }


    /**
     * Removes the alarm that corresponds to this alarm
     *
     * @param context    of the app running
     * @param dialsAlarm dialsAlarm data
     */
    public static void removeSystemAlarm(Context context, AlarmRealm dialsAlarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {

            Intent alarmIntent = DialsAlarmManager.createIntentV2(context, dialsAlarm);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context,
                    dialsAlarm.getAlarmRowId(),
                    alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            // Cancelling both the PendingIntent and the alarm stops the pending broadcast and
            // invalidates the token.
            mAlarmSender.cancel();
            am.cancel(mAlarmSender);
        } catch (Exception ex) {
            // If the full intent cannot be rebuilt, an intent with the same receiver class and
            // request code still matches the scheduled alarm, so it is cancelled with that.
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            PendingIntent fallbackSender = PendingIntent.getBroadcast(context,
                    dialsAlarm.getAlarmRowId(),
                    new Intent(context, NotificationPublisher.class), PendingIntent.FLAG_ONE_SHOT);
            fallbackSender.cancel();
            am.cancel(fallbackSender);
        }
    }
}
