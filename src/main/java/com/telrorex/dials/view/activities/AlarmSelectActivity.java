/*
 * Lets the user tick any number of alarm values from 0, 1, 5, 10, 30, 60, 90 and 120, and returns
 * the ticked set. setup maps each value to its checkbox in mIndex and makes the whole row a
 * toggle. onCreate then pre-ticks values from a JSON list of Alarm objects in the "alarmlist"
 * extra. select keeps alarmsChosen in step with the checkboxes. onBackPressed, reached by back or
 * the up icon, returns the list with RESULT_OK, so backing out reports the selection rather than
 * cancelling.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Alarm;
import com.telrorex.dials.model.util.GSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlarmSelectActivity extends Activity {

    private static final String TAG = AlarmSelectActivity.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Maps each alarm value to its checkbox; select scans it to find the box for a value.
     */
    private Map<Integer, CheckBox> mIndex = new HashMap<>();
    /**
     * Last value passed to select, whether tapped or pre-set; stays -1 if select never ran.
     */
    private int mAlarmValue = -1;
    private ArrayList<Integer> alarmsChosen = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_select);
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.alarm_preferences_screen_analytics));

        final TextView title = (TextView) findViewById(R.id.main_title);
        title.setText(R.string.default_notification);

        final ImageView done = (ImageView) findViewById(R.id.up_icon);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        setup(0, (CheckBox) findViewById(R.id.alarm_time_of_event_cb), (RelativeLayout) findViewById(R.id.alarm_time_of_event_layout));
        setup(1, (CheckBox) findViewById(R.id.alarm_one_minute_cb), (RelativeLayout) findViewById(R.id.alarm_one_minute_layout));
        setup(5, (CheckBox) findViewById(R.id.alarm_five_minutes_cb), (RelativeLayout) findViewById(R.id.alarm_five_minutes_layout));
        setup(10, (CheckBox) findViewById(R.id.alarm_ten_minutes_cb), (RelativeLayout) findViewById(R.id.alarm_ten_minutes_layout));
        setup(30, (CheckBox) findViewById(R.id.alarm_thirty_min_cb), (RelativeLayout) findViewById(R.id.alarm_thirty_min_layout));
        setup(60, (CheckBox) findViewById(R.id.alarm_one_hour_cb), (RelativeLayout) findViewById(R.id.alarm_one_hour_layout));
        setup(90, (CheckBox) findViewById(R.id.alarm_one_and_half_hours_cb), (RelativeLayout) findViewById(R.id.alarm_one_and_half_hour_layout));
        setup(120, (CheckBox) findViewById(R.id.alarm_two_hours_cb), (RelativeLayout) findViewById(R.id.alarm_two_hours_layout));

        final Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("time", -1);

            final String alarmString = intent.getStringExtra("alarmlist");
            final Gson gson = GSONUtils.getGsonInstance();
            final Type listType = new TypeToken<ArrayList<Alarm>>() {}.getType();
            // A missing extra gives a null string, for which Gson returns null, so nothing is
            // pre-ticked.
            final ArrayList<Alarm> alreadySetAlarmList = gson.fromJson(alarmString, listType);

            if (alreadySetAlarmList != null && alreadySetAlarmList.size() > 0) {
                for (final Alarm eachAlreadySetAlarm : alreadySetAlarmList) {
                    // Values with no row in mIndex, such as 15, match no entry in select and are
                    // dropped.
                    select(eachAlreadySetAlarm.getMin(), true);
                }
            }

        }
    }

    private void setup(final int index, final CheckBox iv, final RelativeLayout ll) {
        mIndex.put(index, iv);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A tap passes alreadySelected as false, so the box is toggled before alarmsChosen
                // is updated.
                select(index, false);
            }
        });
    }

    private void select(final int which, boolean alreadySelected) {
        mAlarmValue = which;
        final Iterator<Map.Entry<Integer, CheckBox>> it = mIndex.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, CheckBox> pair = it.next();
            // The keys are Integer and which is int, so the comparison unboxes and compares
            // values.
            if (pair.getKey() == which) {
                final CheckBox iv = pair.getValue();
                if (!alreadySelected) {
                    iv.toggle();
                }
                // Tapping 10 once checks the box through the toggle, and 10 is added; tapping
                // again unchecks it, and the last branch removes it. Pre-ticking skips the toggle:
                // an unchecked box fails this test and reaches the next branch, which adds the
                // value and checks the box. A value listed twice in the incoming list is added
                // twice, since its second pass also reaches that branch.
                if (iv.isChecked() && !alarmsChosen.contains(which)) {
                    alarmsChosen.add(which);
                }else if(alreadySelected){
                    alarmsChosen.add(which);
                    iv.setChecked(true);
                }else if (!iv.isChecked() && alarmsChosen.contains(which)) {
                    // remove is given the position from indexOf, so the first occurrence of the
                    // value is removed rather than the element at index which.
                    alarmsChosen.remove(alarmsChosen.indexOf(which));
                }

            }

        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // vibrate and sound are always returned as true. These keys match the ones
        // AddEventActivity reads for its alarm request.
        intent.putExtra("alarm", mAlarmValue);
        intent.putExtra("vibrate", true);
        intent.putExtra("sound", true);
        intent.putIntegerArrayListExtra("alarmlist", alarmsChosen);
        setResult(RESULT_OK, intent);
        finish();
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
}
