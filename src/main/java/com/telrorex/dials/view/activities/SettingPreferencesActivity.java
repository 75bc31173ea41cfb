/*
 * Shows the preferences screen, logging a screen event through FlurryUtil on creation and a Back
 * event whenever the screen is left through onBackPressed. One row opens
 * DefaultNotificationActivity with the stored default notification time, or with the
 * alarm_time_of_event string resource when nothing is stored. The other row opens
 * NewDefaultCalendarActivity. The screen registers with DialsApplication as the current activity
 * in onResume and clears that registration in onStop.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.widgets.DialsTextView;

import org.apache.commons.lang.StringUtils;

public class SettingPreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telrorex.dials.R.layout.activity_setting_preferences);



        FlurryUtil.EventWithProperties("Preferences","screen name","Preferences");

        RelativeLayout defaultNotificationLayout = (RelativeLayout) findViewById(R.id.default_notification_rel_layout);
        ImageView backButton = (ImageView) findViewById(R.id.up_icon);
        DialsTextView screenHeading = (DialsTextView) findViewById(R.id.add_event_title);
        ImageView upIconView = (ImageView) findViewById(R.id.up_icon);
        RelativeLayout dialsOptionLayout = (RelativeLayout) findViewById(R.id.dial_option_rel_layout);

        screenHeading.setText(getResources().getString(R.string.preferences));


        // The up icon goes through onBackPressed rather than finish, so the Back event is logged
        // for it too.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        defaultNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap before building the intent for the notification screen.
                FlurryUtil.LogEvent("Default_Notifications");
                Intent intent = new Intent(SettingPreferencesActivity.this, DefaultNotificationActivity.class);
                String storedDefaultNotification=SharedPrefs.getSharedPref(SettingPreferencesActivity.this,SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME);

                // A blank or missing stored value falls back to the resource string, so the next
                // screen receives selectedNotificationTime in both cases.
                if(!StringUtils.isBlank(storedDefaultNotification)){
                    intent.putExtra("selectedNotificationTime",storedDefaultNotification);
                } else {
                    intent.putExtra("selectedNotificationTime",getResources().getString(R.string.alarm_time_of_event));
                }

                startActivity(intent);
            }
        });

        dialsOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap, then opens the default calendar screen with no extras.
                FlurryUtil.LogEvent("Default_Calendar");
                Intent intent = new Intent(SettingPreferencesActivity.this, NewDefaultCalendarActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        DialsApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }


    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Logs the event before the default handling finishes the activity.
        FlurryUtil.EventWithProperties("Back","screen name","Preferences");

        super.onBackPressed();

    }
}
