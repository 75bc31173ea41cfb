/*
 * Ties a scrolling list of calendar week rows and a set of header labels to a screen for choosing
 * a day, using fields and helpers inherited from AbstractCalendarManager. The constructor only
 * passes the context up; setup must then be called to store the mode, margin and context, register
 * this manager as the layout's move listener, bind the header views and list, and fill the
 * adapter. Once filled, the list is moved to the selected day's week by a runnable posted after a
 * short delay. The left and right buttons log an event and step the list back or forward from its
 * first visible row.
 */
package com.telrorex.dials.view.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.view.adapters.CalendarWeekAdapter;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.PositionReportingLinearLayout;

import java.util.Calendar;

public class ChooseTimeCalendarManager extends AbstractCalendarManager {
	private static final String TAG = ChooseTimeCalendarManager.class.getSimpleName();
	private static final boolean DBG = false;

	private Handler initialCalHandler = new Handler();
	/**
	 * Posted from the end of setup, so it runs after setWeekIndexAndOffset has stored mWeek and
	 * puts that row at the very top of the list.
	 */
	private Runnable initialCalRunnable = new Runnable() {
		@Override
		public void run() {
			mCalendarListview.setSelectionFromTop(mWeek, 0);
			mCalendarListview.invalidate();

			// TODO: why is this needed??!
			DialsDateTime calEnd = new DialsDateTime(mAdapter.getItem(mAdapter
					.getCount() - 1));
			Calendar cal = calEnd.makeCalendar();
			cal.add(Calendar.DAY_OF_MONTH, 6);
			calEnd.set(cal);
		}
	};

	public ChooseTimeCalendarManager(Context context) {
		super(context);
	}

	public void setup(PositionReportingLinearLayout positionReportingLinearLayout,
			View header, Context context, boolean displaySeconds, Mode mode) {
		mMode = mode;
		// getDimension gives a float pixel size, which the cast truncates to a whole number of
		// pixels.
		mMargin = (int) context.getResources().getDimension(
				R.dimen.calendar_week_vertical_size);
		this.context = context;

		positionReportingLinearLayout.setMoveListener(this);
		mPositionReportingLinearLayout = positionReportingLinearLayout;
		positionReportingLinearLayout.setMoveListener(this);

		mHeaderPrevious1 = (DialsTextView) header.findViewById(R.id.calendar_header_previous1);
		mHeaderPrevoius2 = (DialsTextView) header.findViewById(R.id.calendar_header_previous2);
		mHeader = (DialsTextView) header.findViewById(R.id.calendar_header);
		mHeaderNext1 = (DialsTextView) header.findViewById(R.id.calendar_header_next1);
		mHeaderNext2 = (DialsTextView) header.findViewById(R.id.calendar_header_next2);
		mHeaderYear = (DialsTextView) header.findViewById(R.id.calendar_year);

		mCalendarListview = (ListView) header.findViewById(R.id.calendar_listview);
		mAdapter = new CalendarWeekAdapter(mSizeOfOneDay);

		header.findViewById(R.id.left_calendar_swipe_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FlurryUtil.EventWithProperties("Back_Month", "screen name", "Day_Select");
				// The selection moves one row from the first visible one, and the smooth scroll
				// then goes three positions further in the same direction.
				mCalendarListview.setSelectionFromTop(mCalendarListview.getFirstVisiblePosition() - 1, 0);
				mCalendarListview.smoothScrollByOffset(-3);
			}
		});
		header.findViewById(R.id.right_calendar_swipe_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FlurryUtil.EventWithProperties("Forward_Month", "screen name", "Day_Select");
				mCalendarListview.setSelectionFromTop(mCalendarListview.getFirstVisiblePosition() + 1, 0);
				mCalendarListview.smoothScrollByOffset(3);
			}
		});

		mCalendarListview.setOnScrollListener(scrollListener);
		mCalendarListview.setAdapter(mAdapter);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		// Today is taken again from the clock on each setup, so the adapter marks the current date
		// as of the last call.
		mToday.set(Calendar.getInstance());

        // The selected and current days are given to the adapter before its rows are added, and
        // setWeekIndexAndOffset uses the same selected day to find the starting row.
        mAdapter.set(mSelectedDay, mSelectedDay, mToday, mMode);
        changeCalendarMonths(mSelectedDay);
        mAdapter.addData(ALL_SUNDAYS_DISPLAYED);
        setWeekIndexAndOffset(ALL_SUNDAYS_DISPLAYED, mSelectedDay);
		// The 125 ms delay defers the jump to the selected week until this setup code has finished
		// running.
		initialCalHandler.postDelayed(initialCalRunnable, 125);
	}
}
