/*
 * Supplies one row per week to a calendar view: each DialsDateTime in the list is the first day of
 * a week, and its row shows seven DateItem cells. set and rereference store the reference,
 * selected and today dates and the display mode, and every cell is bound against them, so set must
 * be called before the first getView. A newly inflated row gets its cells built by addWeek, while
 * a recycled row has its existing cells rebound in place. A slider marker is moved under the
 * selected day when that day falls in the row's week.
 */
package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DaySummary;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.CalendarUtils;
import com.telrorex.dials.view.util.AbstractCalendarManager;
import com.telrorex.dials.view.widgets.DateItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarWeekAdapter extends BaseAdapter {

	private static final boolean DBG = false;

	private static final String TAG = CalendarWeekAdapter.class.getSimpleName();

	private final List<DialsDateTime> mData = new ArrayList<>();
	/**
	 * Width in pixels of one day column, used to place the slider.
	 */
	private final int mSizeOfOneDay;
	private DialsDateTime mReference;
	private DialsDateTime mSelected;
	private DialsDateTime mToday;
	private AbstractCalendarManager.Mode mMode;

	public CalendarWeekAdapter(final int sizeOfOneDay) {
		mSizeOfOneDay = sizeOfOneDay;
	}

	public void addData(List<DialsDateTime> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void set(DialsDateTime reference, DialsDateTime selected, DialsDateTime today, AbstractCalendarManager.Mode mode) {
		mReference = reference;
		mSelected = selected;
		mToday = today;
		mMode = mode;
		notifyDataSetChanged();
	}

	public void rereference(DialsDateTime ref) {
		mReference = ref;
		this.notifyDataSetChanged();
	}

	@Override public int getCount() {
		return mData.size();
	}

	@Override public DialsDateTime getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return (position < 0 || mData.size() <= position) ? null : mData.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public LinearLayout getView(int position, View convertView, ViewGroup parent) {
		DialsDateTime date = getItem(position);
		// Event summaries for the seven days from this week's start, read again on each bind and
		// indexed by day offset.
		DaySummary[] weekSummary = EventRealm.getEventForWeek(date.getDate());
		if (convertView == null) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_week_item, parent, false);
			LinearLayout weekItem = (LinearLayout) ll.findViewById(R.id.calendar_week);
			addWeek(parent.getContext(), date, weekItem, weekSummary);
			convertView = ll;
		} else {
			LinearLayout ll = (LinearLayout) convertView;
			LinearLayout weekItem = (LinearLayout) ll.findViewById(R.id.calendar_week);
			// i walks every child while count advances only for DateItem children, so each cell's
			// date is the week start plus the number of cells seen before it.
			for (int i = 0, count = 0; i < weekItem.getChildCount(); i++) {
				View v = weekItem.getChildAt(i);
				if (v instanceof DateItem) {
					DateItem di = (DateItem) v;
					Calendar cal = date.makeCalendar();
					cal.add(Calendar.DAY_OF_MONTH, count++);
					DialsDateTime newDate = new DialsDateTime(cal);
					di.setData(newDate, mToday, mSelected, mReference);
					di.setMode(mMode);
					di.updateViewDate(weekSummary[i]);
				}
			}
		}

		View slider = convertView.findViewById(R.id.calendar_slider);
		if((CalendarUtils.containsSpecificDay(date, mSelected) != null)){
			Calendar c = mSelected.makeCalendar();
			// DAY_OF_WEEK is 1 for Sunday, so Sunday sits at offset 0; a Wednesday (4) with
			// 100-pixel days gives 3 * 100 = 300.
			int dow = c.get(Calendar.DAY_OF_WEEK) - 1;
			int offset = dow * mSizeOfOneDay;

			slider.setVisibility(View.VISIBLE);
			slider.setTranslationX(offset);
		} else {
			slider.setVisibility(View.INVISIBLE);
		}



		return (LinearLayout) convertView;
	}

	private boolean addWeek(final Context context, DialsDateTime date, final LinearLayout parent, final DaySummary[] weekSummary) {
		boolean selectedDayInThisWeek = false;

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				/* width  */ ViewGroup.LayoutParams.MATCH_PARENT,
				/* height */ ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1f;

		// Day 0 is the week start itself; adding days through Calendar rolls correctly across
		// month and year ends.
		for (int day = 0; day < 7; day++) {
			Calendar cal = date.makeCalendar();
			cal.add(Calendar.DAY_OF_MONTH, day);
			DialsDateTime thisDay = new DialsDateTime(cal);
			if (thisDay.equalsDate(mSelected)) {
				selectedDayInThisWeek = true;
			}

			DateItem dateItem = new DateItem(context);
			// The mode is set to DisplayDate before setData and then to the adapter's mode after
			// it.
			dateItem.setMode(AbstractCalendarManager.Mode.DisplayDate);
			dateItem.setData(thisDay, mToday, mSelected, mReference);
			dateItem.setMode(mMode);
			dateItem.updateViewDate(weekSummary[day]);
			parent.addView(dateItem, lp);
		}
		return selectedDayInThisWeek;
	}
}
