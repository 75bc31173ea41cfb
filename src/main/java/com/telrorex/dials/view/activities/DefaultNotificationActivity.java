/*
 * Shows a fixed list of reminder lead times, each with a check icon, and stores the chosen one as
 * the default notification time when leaving by back. onCreate registers eight rows through setup,
 * each mapping its label string to its check ImageView in mIndex. It then marks the entry passed
 * in the selectedNotificationTime extra. select sets mNotificationType, shows only the matching
 * check and logs each change to Flurry. onBackPressed saves mNotificationType to shared
 * preferences.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DefaultNotificationActivity extends Activity {
	
	/**
	 * Value saved on back: a row label, or the no-alarms string after the ten-minute row is
	 * switched off.
	 */
	private String mNotificationType;
	/**
	 * Set once to the ten-minute label and never changed, so only that row can be toggled off by
	 * tapping it again.
	 */
	private String selectedItem;
    private Map<String, ImageView> mIndex = new HashMap<String, ImageView>();

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_notification);
		
		FlurryUtil.EventWithProperties("Default_Notifications", "screen name", "Default_Notifications");
		

		
		Resources resources = getResources();
		// Starts as ten minutes, so leaving before any selection stores that value.
		mNotificationType = resources.getString(R.string.alarm_ten_minutes);
		selectedItem = resources.getString(R.string.alarm_ten_minutes);

		ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
		final DialsTextView txtTitle = (DialsTextView) findViewById(R.id.main_title);
		txtTitle.setText(resources.getString(R.string.default_notification));
		txtTitle.setTypeface(Util.getFont(this, 1));

		upIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		
		setup(resources.getString(R.string.alarm_time_of_event), (ImageView) findViewById(R.id.alarm_time_of_event_cb), (RelativeLayout) findViewById(R.id.alarm_time_of_event_layout));
		setup(resources.getString(R.string.alarm_one_minute), (ImageView) findViewById(R.id.alarm_one_minute_cb), (RelativeLayout) findViewById(R.id.alarm_one_minute_layout));
		setup(resources.getString(R.string.alarm_five_minutes), (ImageView) findViewById(R.id.alarm_five_minutes_cb), (RelativeLayout) findViewById(R.id.alarm_five_minutes_layout));
		setup(resources.getString(R.string.alarm_ten_minutes), (ImageView) findViewById(R.id.alarm_ten_minutes_cb), (RelativeLayout) findViewById(R.id.alarm_ten_minutes_layout));
		setup(resources.getString(R.string.alarm_thirty_minutes), (ImageView) findViewById(R.id.alarm_thirty_min_cb), (RelativeLayout) findViewById(R.id.alarm_thirty_min_layout));
		setup(resources.getString(R.string.alarm_one_hour), (ImageView) findViewById(R.id.alarm_one_hour_cb), (RelativeLayout) findViewById(R.id.alarm_one_hour_layout));
		setup(resources.getString(R.string.alarm_one_and_half_hours), (ImageView) findViewById(R.id.alarm_one_and_half_hours_cb), (RelativeLayout) findViewById(R.id.alarm_one_and_half_hour_layout));
		setup(resources.getString(R.string.alarm_two_hours), (ImageView) findViewById(R.id.alarm_two_hours_cb), (RelativeLayout) findViewById(R.id.alarm_two_hours_layout));

		Intent intent = getIntent();

		// This branch selects the ten-minute row if it was registered.
		if (intent == null) {
	        	
		        for (Map.Entry pair : mIndex.entrySet()) {
		        	if(pair.getKey().equals(resources.getString(R.string.alarm_ten_minutes))) {
		        		select((String)pair.getKey());
		        		break;
		        	}
		        }
		        
		} else {
			String selectedNotification = intent.getStringExtra("selectedNotificationTime");
			// A missing extra passes null, so no key matches: every check is hidden and
			// mNotificationType becomes null.
			select(selectedNotification);
		}
	}
	
	/**
	 * Binds a label to its check icon and makes the whole row layout call select with that label.
	 */
	private void setup(final String index, ImageView iv, RelativeLayout ll) {
		mIndex.put(index, iv);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				select(index);
			}
		});
	}
	
	private void select(final String which) {
		
		mNotificationType = which;
		
        for (Map.Entry<String, ImageView> pair : mIndex.entrySet()) {
      
        	ImageView iv = (ImageView)pair.getValue();
        	
        	// Toggle-off case: tapping the ten-minute row while its check shows hides it and
        	// switches to no alarms. Tapping any other row that is already checked falls to the
        	// next branch and keeps it checked.
        	if(selectedItem.equalsIgnoreCase(which) && pair.getKey().equals(which) && iv.getVisibility() == View.VISIBLE) {
        		iv.setVisibility(View.INVISIBLE);
        		
        		Map<String, String> params = new HashMap<String, String>();
    			params.put("on/off", "Off");
    			params.put("time", pair.getKey().toString());
    			FlurryAgent.logEvent("Notification_Time", params);
        		
        		mNotificationType = getResources().getString(R.string.alarm_no_alarms);
        		
        	}
        	else if(pair.getKey().equals(which)) {


				Map<String, String> params = new HashMap<String, String>();
				params.put("on/off", "On");
				params.put("time", pair.getKey().toString());
				FlurryAgent.logEvent("Notification_Time", params);

        		iv.setVisibility(View.VISIBLE);
        	}
        	else {
        		
        		iv.setVisibility(View.INVISIBLE);
        	}
        	
        }
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		FlurryUtil.EventWithProperties("Back", "screen name", "Default_Notifications");
		// Saved after the superclass call, so the value is stored as the screen finishes.
		SharedPrefs.putSharedPref(this,
                SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME, mNotificationType);
	}

	@Override
	protected void onResume() {
		super.onResume();

		DialsApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		DialsApplication.getInstance().clearReferences(this);
	}

}
