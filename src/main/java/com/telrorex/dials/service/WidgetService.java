/*
 * Refreshes the home-screen widget each time the service is started. buildUpdate asks EventRealm
 * for the next event and fills one RemoteViews built from R.layout.app_widget. It shows a
 * countdown when that event starts within the next twelve hours, and the current clock time
 * otherwise. The views then pass through AppWidget's helpers and are pushed to the AppWidget
 * provider through AppWidgetManager. toRawTime is a static helper that turns a span in
 * milliseconds into the countdown text.
 */
package com.telrorex.dials.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.view.widgets.AppWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WidgetService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate(intent);
        // The widget update runs synchronously on the main thread before this returns; the return
        // value is Service's default.
        return super.onStartCommand(intent, flags, startId);
    }

    private void buildUpdate(Intent intent) {

        // hh gives a 12-hour clock, so 14:05 is shown as 02:05.
        DateFormat df = new SimpleDateFormat("hh:mm");
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.app_widget);

        Event event = EventRealm.fetchNextEvent();

        if (event == null) {
            view.setTextViewText(R.id.textViewClock, df.format(new Date()).toString());
            view.setTextViewText(R.id.tvClockName, "Current Time Is");
        } else {

            Log.d("Widget Service", "buildUpdate: event name " + event.getEventName());

            Calendar currentDate = Calendar.getInstance();
            Calendar next12Hours = Calendar.getInstance();
            next12Hours.add(Calendar.HOUR, 12);

            // Only an event whose start EventUtils.betweenExclusive places between now and now
            // plus twelve hours gets a countdown; one starting in thirteen hours falls to the
            // clock branch below.
            if (EventUtils.betweenExclusive(event.getStart().millis(), currentDate.getTimeInMillis(), next12Hours.getTimeInMillis())) {

                view.setTextViewText(R.id.tvClockName, event.getEventName().toUpperCase()+" IN");
                // The remaining span is measured against a fresh DialsDateTime, not against
                // currentDate.
                view.setTextViewText(R.id.textViewClock, toRawTime(event.getStart().millis()-new DialsDateTime().millis()));

            } else {
                view.setTextViewText(R.id.textViewClock, df.format(new Date()).toString());
                view.setTextViewText(R.id.tvClockName, "Current Time Is");
            }

        }

        AppWidget.hideAllTextViews(view);
        AppWidget.showEventOnDials(view,getApplicationContext());

        ComponentName thisWidget = new ComponentName(
                getApplicationContext(), AppWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        // Updating by ComponentName replaces the views of every placed instance of the AppWidget
        // provider.
        manager.updateAppWidget(thisWidget, view);
    }

    /**
     * Splits millis into hours and minutes and drops the leftover seconds. For example, 5,430,000
     * ms is 5430 s, which gives 1 hour with 1830 s left, then 30 minutes. The text is then "01:"
     * followed by 30 formatted with DialsTime.MIN_SEC_FMT. Hours are padded to two digits but not
     * capped, so 30 hours yields "30:".
     */
    public static String toRawTime(long millis) {
        long seconds = millis / 1000;

        final long hours = seconds / 3600;
        seconds -= hours * 3600;

        final long minutes = seconds / 60;
        seconds -= minutes * 60;
        String rawTime="";
        rawTime+=String.format("%02d", hours)+":";
        rawTime+=DialsTime.MIN_SEC_FMT.format(minutes);

        return rawTime;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


}
