/*
 * Receives the alarm broadcast scheduled by DialsAlarmManager, whose intent carries a prebuilt
 * notification, a numeric id and an event id. It looks the event up and, only when one is found,
 * attaches a tap action that opens MainDialActivity with that event and posts the notification
 * under the same id; a failed or null lookup posts nothing.
 */
package com.telrorex.dials.view.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.view.activities.MainDialActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    public static final String EVENT_REALM_ID="eventId";
    private static final String TAG = NotificationPublisher.class.getSimpleName();
    private static final boolean DBG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String mEventAlarmId = intent.getStringExtra(EVENT_REALM_ID);
        Event event = null;
        try {
             event = EventRealm.getEvent(mEventAlarmId);
        }catch (Exception ex){
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

        if(event!=null) {
            Intent notifyIntent = new Intent(context, MainDialActivity.class);
            notifyIntent.putExtra("eventView", event);
            notifyIntent.putExtra("fromPush", true);
            // Extras are ignored when pending intents are matched, so an action built from the
            // event id plus the notification id keeps each alarm's tap intent separate instead of
            // updating another alarm's extras.
            notifyIntent.setAction(mEventAlarmId + id);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final PendingIntent launchIntent = PendingIntent.getActivity(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.defaults = Notification.DEFAULT_ALL;
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = launchIntent;
            notificationManager.notify(id, notification);
        }
    }



}
