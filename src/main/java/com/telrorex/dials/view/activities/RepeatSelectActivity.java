/*
 * Lets the user pick how an event repeats and, for any choice other than NEVER, opens
 * RecurDateSelectActivity to pick an end date, then returns the result to its caller. Each option
 * row is registered by setup under a label. select marks one label's icon, hides the rest and
 * records mRepeatType, and the NEVER label also resets mRepeatEnd to 0. The child screen answers
 * under request code 14, and onActivityResult stores its type and end date, then reruns select
 * without navigating. Done returns isrepeating, repeattype and repeatend, while the child screen
 * uses the camel-case keys repeatType and repeatEnd.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RepeatSelectActivity extends Activity {


	/**
	 * Maps each option label to its check icon; select matches keys ignoring case.
	 */
	private Map<String, ImageView> mIndex = new HashMap<String, ImageView>();
	private boolean mIsRepeating;
	/**
	 * These defaults hold only until onCreate copies the caller's extras over them. A value of 0
	 * in mRepeatEnd means no end date.
	 */
	private String mRepeatType="NEVER";
	private String mRepeatEnd="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat_select);

        TextView endDateText = (TextView) findViewById(R.id.end_date_text);

        TextView mainTitle = (TextView) findViewById(R.id.add_event_title);
		mainTitle.setText(R.string.repeat);

		ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
		upIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RepeatSelectActivity.this.finish();
			}
		});

		TextView done = (TextView) findViewById(R.id.add_event_done);
		done.setText(R.string.done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				if( StringUtils.isNotBlank(mRepeatType) ){
					// Any non-blank type other than NEVER, ignoring case, counts as repeating, so
					// EVERY WEEK gives true.
					mIsRepeating= !StringUtils.equalsIgnoreCase(mRepeatType,"NEVER");
				}else{
					mRepeatType="NEVER";
					mIsRepeating= false;
				}
				intent.putExtra("isrepeating", mIsRepeating);
				intent.putExtra("repeattype",mRepeatType);
				intent.putExtra("repeatend",mRepeatEnd);
				setResult(RESULT_OK, intent);
				finish();
			}
		});


		setup("NEVER", (ImageView) findViewById(R.id.repeat_never),
				(LinearLayout) findViewById(R.id.repeat_never_layout));
		setup("EVERY DAY", (ImageView) findViewById(R.id.repeat_daily),
				(LinearLayout) findViewById(R.id.repeat_daily_layout));
		setup("EVERY WEEK", (ImageView) findViewById(R.id.repeat_weekly),
				(LinearLayout) findViewById(R.id.repeat_weekly_layout));
		setup("EVERY 2 WEEKS", (ImageView) findViewById(R.id.repeat_biweekly),
				(LinearLayout) findViewById(R.id.repeat_biweekly_layout));
		setup("EVERY MONTH", (ImageView) findViewById(R.id.repeat_monthly),
				(LinearLayout) findViewById(R.id.repeat_monthly_layout));
		setup("EVERY YEAR", (ImageView) findViewById(R.id.repeat_yearly),
				(LinearLayout) findViewById(R.id.repeat_yearly_layout));

		ImageView endDate = (ImageView) findViewById(R.id.repeat_end_date);
		LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.repeat_end_date_layout);
		// END DATE gets a tinted icon and a click handler like the other options, but select skips
		// that key, and both of its views are hidden right after.
		setup("END DATE", endDate, endDateLayout);

        endDate.setVisibility(View.GONE);
        endDateLayout.setVisibility(View.GONE);

		Intent intent = getIntent();

		if (intent != null) {

			mIsRepeating=intent.getBooleanExtra("isrepeating",false);
			// getStringExtra gives null for a missing extra, so these lines can replace the
			// defaults with null.
			mRepeatType=intent.getStringExtra("repeattype");
			mRepeatEnd=intent.getStringExtra("repeatend");

			// Both branches mark the incoming type's row without opening the end-date screen. When
			// the type is empty or missing, no row ends up marked.
			if((StringUtils.isNotBlank(mRepeatEnd) && !StringUtils.equals(mRepeatEnd,"0") && mRepeatEnd.length()==8)||(mIsRepeating&&StringUtils.isBlank(mRepeatEnd))){
				select(mRepeatType,false);
			}else if(mIsRepeating|| StringUtils.isNotEmpty(mRepeatType) ){
				select(mRepeatType,false);
			}
		}
	}

	private void setup(final String index, ImageView iv, LinearLayout ll) {

		// Tints the icon cyan over its own pixels and records it under the label. The row, not the
		// icon, receives the click.
		iv.setColorFilter(new PorterDuffColorFilter(
				getResources().getColor(R.color.cyan), PorterDuff.Mode.SRC_ATOP));
		mIndex.put(index, iv);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RepeatSelectActivity.this.select(index, true);
			}
		});
	}

	private void select(String which, Boolean navigateToNextScreen) {

        TextView endDate = (TextView) findViewById(R.id.end_date_text);

        // The type is stored before the loop, so leaving the end-date screen without Done keeps
        // the tapped type together with the previous end date.
        mRepeatType=which;
		for (Map.Entry<String, ImageView> pair : mIndex.entrySet()) {
			if( !StringUtils.equalsIgnoreCase(pair.getKey(),"END DATE") ){
				if (StringUtils.equalsIgnoreCase(pair.getKey(),which)) {
					pair.getValue().setVisibility(View.VISIBLE);
					
					// Choosing NEVER clears the end date to 0 and shows the no-end-date text. This
					// is the only place that changes that text.
					if(StringUtils.equalsIgnoreCase(pair.getKey(),"NEVER")){
                        endDate.setText(R.string.no_end_date);
                        mRepeatType="NEVER";
                        mRepeatEnd="0";
					} else {
						if (navigateToNextScreen) {
							Intent intent=new Intent(this,RecurDateSelectActivity.class);
							intent.putExtra("repeatType",which);
							// An empty end date is sent as null and 0 is sent as is.
							// RecurDateSelectActivity pre-fills no date for either value.
							intent.putExtra("repeatEnd",StringUtils.isNotEmpty(mRepeatEnd)?mRepeatEnd:null);
							startActivityForResult(intent, 14);
						}
					}
				} else {
					pair.getValue().setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==14){
			
			if(resultCode==RESULT_OK){
				mRepeatType=data.getStringExtra("repeatType");
				String dateString=data.getStringExtra("repeatEnd");
				// A blank or null end date from the child becomes 0. select runs with false so the
				// end-date screen does not reopen.
				mRepeatEnd=StringUtils.isBlank(dateString)?"0":dateString;
				select(mRepeatType, false);
			}
		}
	}

	@Override
	protected void onResume() {
		// Registers this screen as the current activity, matched by clearReferences in onStop.
		DialsApplication.getInstance().setCurrentActivity(this);
		super.onResume();
		
	}
	
	
	@Override
	protected void onStop() {
		DialsApplication.getInstance().clearReferences(this);
		super.onStop();
	}

}
