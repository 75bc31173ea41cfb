/*
 * Shows one day cell of a calendar: a day-of-week label, a day-of-month number and four coloured
 * dots that mark which event types fall on that day. Callers set the mode with setMode and the
 * dates with setData. setData pins the displayed date to noon and colours the labels. A tap posts
 * a DisplayDay or ChooseDay event on the default EventBus, depending on the mode. The view
 * registers on that bus when it is built and listens for ResyncDots. When a ResyncDots event names
 * this cell's date, it reloads the day's counts off the main thread and redraws the dots; destroy
 * unregisters it.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DaySummary;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.view.events.ChooseDay;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.events.ResyncDots;
import com.telrorex.dials.view.util.AbstractCalendarManager;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DateItem extends FrameLayout {
	// Debug
	private static final boolean DBG = false;
	private static final String TAG = DateItem.class.getSimpleName();
	
	/**
	 * Fixed time of day, noon, given to every displayed date. The ResyncDots handler builds its
	 * comparison date with the same noon time, so their millis values can match exactly.
	 */
	private DialsTime mRequestTime = new DialsTime(12, 0, 0);
	private DialsDateTime mDateToDisplay = new DialsDateTime();
	private DialsDateTime mReference = new DialsDateTime();
	private AbstractCalendarManager.Mode mMode;
	private View mRed, mYellow, mGreen, mCyan;
	private DialsDateTime mSelectedDay, mToday;

	public DateItem(Context context) {
		this(context, null);
	}

	public DateItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// With attachToRoot set to true, inflate returns this layout itself, so the click listener
		// covers the whole cell.
		final View v = LayoutInflater.from(context).inflate(R.layout.date_item, this, true);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no mode has been set, or the mode is neither of the two below, a tap does
				// nothing.
				if (mMode == AbstractCalendarManager.Mode.DisplayDate) {
					// Request the displayed date at midnight
					DialsDateTime request = new DialsDateTime(mDateToDisplay);
					// The time is changed on a copy, so mDateToDisplay keeps its noon time for the
					// ResyncDots comparison.
					request.set(new DialsTime(0,0,0));
					
					// Flurry log
					Map<String, String> params = new HashMap<String, String>();
					params.put("screen name", "Day_Select");
					params.put("day", String.valueOf(mDateToDisplay.day()));
					params.put("month", String.valueOf(mDateToDisplay.month()));
					params.put("year", String.valueOf(mDateToDisplay.year()));
					FlurryAgent.logEvent("Select_Date", params);
					
					
					// If the request is on the same date as a newly built DialsDateTime, a
					// SyncToToday request is posted; on any other date it is a SpecificDay
					// request.
					if (request.equalsDate(new DialsDateTime())) {
						EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SyncToToday, request, "requestedDate item selected"));
					}else {
						EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SpecificDay, request, "requestedDate item selected"));
					}
				} else if (mMode == AbstractCalendarManager.Mode.ChooseDate) {
					
					// Flurry log
					Map<String, String> params = new HashMap<String, String>();
					params.put("screen name", "Day_Select");
					params.put("day", String.valueOf(mDateToDisplay.day()));
					FlurryAgent.logEvent("Select_Date", params);
					
					
					// Unlike the DisplayDate branch, this passes the cell's own noon-pinned
					// instance, not a copy.
					EventBus.getDefault().post(new ChooseDay(mDateToDisplay, "date item"));
				}
			}
		});
		
		mRed = v.findViewById(R.id.type1);
		mYellow = v.findViewById(R.id.type2);
		mGreen = v.findViewById(R.id.type3);
		mCyan = v.findViewById(R.id.type4);
		
		// The default bus keeps this subscriber until destroy unregisters it, so each cell built
		// must later be destroyed.
		EventBus.getDefault().register(this);
	}
	
	public void setMode(AbstractCalendarManager.Mode mode) {
		mMode = mode;
	}

	/**
	 * The two set calls run in order: the first copies the request, and the second overwrites the
	 * time with noon, so a request of 3 March 17:45 is stored as 3 March 12:00. today and
	 * selectedDay are kept as passed, while request and reference are copied into this cell's own
	 * fields.
	 */
	public void setData(DialsDateTime request, DialsDateTime today,
			DialsDateTime selectedDay, DialsDateTime reference) {
		mToday = today;
		mSelectedDay = selectedDay;
		mDateToDisplay.set(request);
		mDateToDisplay.set(mRequestTime);
		mReference.set(reference);
		
		init(true);
	}

	/**
	 * The colours are checked in priority order: today, then the selected day, then a day in the
	 * reference month, and off_month_day if none match. A cell that is both today and the selected
	 * day gets current_day, because the first match wins.
	 */
	private void init(boolean update) {
		int color = R.color.off_month_day;
		
		if (mDateToDisplay.equalsDate(mToday)) {
			color = R.color.current_day;
		} else if (mDateToDisplay.equalsDate(mSelectedDay)) {
			color = R.color.selected_day;
		}else if (mDateToDisplay.equalsMonth(mSelectedDay) && mReference == null) {
			color = R.color.default_day;
		}else if (mReference != null && mDateToDisplay.equalsMonth(mReference)) {
			color = R.color.default_day;
		}
		
		// day of week
		TextView tv = (TextView)findViewById(R.id.day_of_week);
		tv.setTextColor(getContext().getResources().getColor(color));
		tv.setText(mDateToDisplay.dow());
		
		// day of month
		tv = (TextView)findViewById(R.id.date_of_month);
		tv.setTextColor(getContext().getResources().getColor(color));
		tv.setText(""+mDateToDisplay.day());
	}

	/**
	 * Only the cell whose noon millis equal the event date set to noon reloads its dots. Every
	 * other registered cell ignores the event.
	 */
	public void onEventMainThread(ResyncDots event) {
		DialsDateTime m = new DialsDateTime(event.getDialsDate());
		m.set(new DialsTime(12, 0, 0));
		if (mDateToDisplay.millis() == m.millis()) {
			new SelfUpdater().execute(event.getDialsDate());
		}
	}
	
	/**
	 * doInBackground runs the EventRealm query on a worker thread. onPostExecute then updates the
	 * dot views on the main thread, using the same rule as updateViewDate.
	 */
	private class SelfUpdater extends AsyncTask<DialsDateTime, Void, DaySummary> {
		@Override
		protected DaySummary doInBackground(DialsDateTime... params) {
			return EventRealm.getEventForDate(params[0].getDate());
		}
		@Override
		protected void onPostExecute(DaySummary mCounts) {
			if (mCounts.getRed() > 0) {
				Drawable d = mRed.getBackground();
				d.setColorFilter(getContext().getResources().getColor(R.color.red),
						PorterDuff.Mode.SRC_ATOP);
				
				mRed.setVisibility(View.VISIBLE);
			}else {
				mRed.setVisibility(View.GONE);
			}
			
			if (mCounts.getYellow() > 0) {
				Drawable d = mYellow.getBackground();
				d.setColorFilter(getContext().getResources().getColor(R.color.yellow),
						PorterDuff.Mode.SRC_ATOP);
				
				mYellow.setVisibility(View.VISIBLE);
			}else {
				mYellow.setVisibility(View.GONE);
			}

			if (mCounts.getGreen() > 0) {
				Drawable d = mGreen.getBackground();
				d.setColorFilter(getContext().getResources().getColor(R.color.green),
						PorterDuff.Mode.SRC_ATOP);
				
				mGreen.setVisibility(View.VISIBLE);
			}else {
				mGreen.setVisibility(View.GONE);
			}

			if (mCounts.getCyan() > 0) {
				Drawable d = mCyan.getBackground();
				d.setColorFilter(getContext().getResources().getColor(R.color.cyan),
						PorterDuff.Mode.SRC_ATOP);
				
				mCyan.setVisibility(View.VISIBLE);
			}else {
				mCyan.setVisibility(View.GONE);
			}
		}
	}

	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A synchronous counterpart to SelfUpdater for a summary the caller already has. For each
	 * colour, a count above zero tints that dot's background with SRC_ATOP and shows it; a count
	 * of zero or less removes the dot from layout with GONE.
	 */
	public void updateViewDate(DaySummary daySummary) {
		if (daySummary.getRed() > 0) {
			Drawable d = mRed.getBackground();
			d.setColorFilter(getContext().getResources().getColor(R.color.red),
					PorterDuff.Mode.SRC_ATOP);
			
			mRed.setVisibility(View.VISIBLE);
		}else {
			mRed.setVisibility(View.GONE);
		}
		
		if (daySummary.getYellow() > 0) {
			Drawable d = mYellow.getBackground();
			d.setColorFilter(getContext().getResources().getColor(R.color.yellow),
					PorterDuff.Mode.SRC_ATOP);
			
			mYellow.setVisibility(View.VISIBLE);
		}else {
			mYellow.setVisibility(View.GONE);
		}

		if (daySummary.getGreen() > 0) {
			Drawable d = mGreen.getBackground();
			d.setColorFilter(getContext().getResources().getColor(R.color.green),
					PorterDuff.Mode.SRC_ATOP);
			
			mGreen.setVisibility(View.VISIBLE);
		}else {
			mGreen.setVisibility(View.GONE);
		}

		if (daySummary.getCyan() > 0) {
			Drawable d = mCyan.getBackground();
			d.setColorFilter(getContext().getResources().getColor(R.color.cyan),
					PorterDuff.Mode.SRC_ATOP);
			
			mCyan.setVisibility(View.VISIBLE);
		}else {
			mCyan.setVisibility(View.GONE);
		}
	}
}
