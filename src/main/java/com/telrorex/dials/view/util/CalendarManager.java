/*
 * Wires the calendar views in setup, which must run before reinitialize or any header update
 * because it assigns every header view, the list view and the adapter. setup loads the shared
 * Sunday list into a new adapter and computes the selected day's month row and offset. It then
 * posts initialCalRunnable, which scrolls to that row 125 ms later and applies the margins. The
 * arrow buttons log the neighbouring month and shift the list. Open and close callbacks from the
 * pullable layout toggle the position-reporting layout.
 */
package com.telrorex.dials.view.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.view.adapters.CalendarWeekAdapter;
import com.telrorex.dials.view.interfaces.OpenCloseListener;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.PositionReportingLinearLayout;
import com.telrorex.dials.view.widgets.PullableLinearLayout;

import java.util.Calendar;

public class CalendarManager extends AbstractCalendarManager implements OpenCloseListener {

  private static final String TAG = CalendarManager.class.getSimpleName();
  private static final boolean DBG = false;

  public CalendarManager(Context context) {
    super(context);
  }

  /**
   * mode is passed to the adapter, and up chooses the margin sign in adjustMargins.
   */
  public void setup(PositionReportingLinearLayout root, PullableLinearLayout pullableLinearLayout, Context context, boolean up, Mode mode) {
    mUp = up;
    mMode = mode;

    // Height of one week row, truncated to whole pixels.
    mMargin = (int) context.getResources().getDimension(R.dimen.calendar_week_vertical_size);
    this.context = context;

    mPullableLinearLayout = pullableLinearLayout;
    // The base onMove is empty, so move reports registered here do nothing.
    root.setMoveListener(this);

    mPositionReportingLinearLayout = root;
    mPositionReportingLinearLayout.setMoveListener(this);

    // Routes opening and closing to onFullyOpened and onFullyClosed below.
    mPullableLinearLayout.setOpenedClosedListeners(this);


    mHeaderPrevious1 = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_header_previous1);
    mHeaderPrevoius2 = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_header_previous2);
    mHeader = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_header);
    mHeaderNext1 = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_header_next1);
    mHeaderNext2 = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_header_next2);
    mHeaderYear = (DialsTextView)mPullableLinearLayout.findViewById(R.id.calendar_year);
    mCalendarListview = (ListView) mPullableLinearLayout.findViewById(R.id.calendar_listview);

    mAdapter = new CalendarWeekAdapter(mSizeOfOneDay);

    mPullableLinearLayout.findViewById(R.id.left_calendar_swipe_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Falls back to the selected day until a scroll has chosen a month.
        DialsDateTime dt = (mSelectedMonth != null) ? mSelectedMonth : mSelectedDay;
        // Names the previous month, wrapping January to December, for the analytics event.
        String currentMonth = (dt.iMonth() - 1 < 0) ? DialsDateTime.MONTHS_OF_YEAR[11] : DialsDateTime.MONTHS_OF_YEAR[dt.iMonth()-1];
        FlurryUtil.EventWithProperties("Earlier_Month", "month", currentMonth);
        Log.d(TAG, "onClick prevoius month: "  + currentMonth);
        // Jumps one row up, then smooth-scrolls three positions further.
        mCalendarListview.setSelectionFromTop(mCalendarListview.getFirstVisiblePosition() - 1,0);
        mCalendarListview.smoothScrollByOffset(-3);
      }
    });
    mPullableLinearLayout.findViewById(R.id.right_calendar_swipe_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DialsDateTime dt = (mSelectedMonth != null) ? mSelectedMonth : mSelectedDay;
        // Wraps December to January.
        String currentMonth = (dt.iMonth() + 1 > 11) ? DialsDateTime.MONTHS_OF_YEAR[0] : DialsDateTime.MONTHS_OF_YEAR[dt.iMonth()+1];
        FlurryUtil.EventWithProperties("Later_Month", "month", currentMonth);
        Log.d(TAG, "onClick Next month: " + currentMonth);
        mCalendarListview.setSelectionFromTop(mCalendarListview.getFirstVisiblePosition() + 1,0);
        mCalendarListview.smoothScrollByOffset(3);
      }
    });


    mCalendarListview.setOnScrollListener(scrollListener);
    mCalendarListview.setAdapter(mAdapter);

    mPullableLinearLayout.setGreedyConsumption(true);
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    param.weight=1;

    // Today is captured before the adapter receives it.
    mToday.set(Calendar.getInstance());
    mAdapter.set(mSelectedDay, mSelectedDay, mToday, mMode);
    changeCalendarMonths(mSelectedDay);
    // Data goes in before the row search so that the adapter and mWeek describe the same shared
    // list.
    mAdapter.addData(ALL_SUNDAYS_DISPLAYED);
    setWeekIndexAndOffset(ALL_SUNDAYS_DISPLAYED, mSelectedDay);


    // Scrolling and margin changes are deferred by 125 ms to initialCalRunnable.
    initialCalHandler.postDelayed(initialCalRunnable, 125);
  }


  private Handler initialCalHandler = new Handler();
  /**
   * Scrolls to the selected month's first row, then shifts the pullable layout by the selected
   * row's offset.
   */
  private Runnable initialCalRunnable = new Runnable() {
    @Override
    public void run() {
      mCalendarListview.setSelectionFromTop(mWeek, 0);
      mCalendarListview.invalidate();

      DialsDateTime dialsDateTime = new DialsDateTime(mAdapter.getItem(mAdapter.getCount() - 1));
      Calendar cal = dialsDateTime.makeCalendar();
      cal.add(Calendar.DAY_OF_MONTH, 6);

      dialsDateTime.set(cal);

      adjustMargins(mOffset, mUp);
      mPullableLinearLayout.setAbove(getAmountAbove());
    }
  };

  @Override
  public void reinitialize() {
    // Does nothing unless set() changed the date part, comparing millisDateOnly values.
    if (mSelectedDay.millisDateOnly() != mLastSelectedDay.millisDateOnly()) {
      super.reinitialize();
      // Unlike the base version, this also re-applies margins for the new offset.
      adjustMargins(mOffset, mUp);
      mPullableLinearLayout.setAbove(getAmountAbove());
    }
  }

  @Override
  public void onFullyOpened() {
    // The layout stays enabled only while the calendar is fully open; onFullyClosed clears both
    // flags.
    mPositionReportingLinearLayout.enable(true);
    mPositionReportingLinearLayout.setCalendarOpen(true);
  }

  @Override
  public void onFullyClosed() {
    mPositionReportingLinearLayout.enable(false);
    mPositionReportingLinearLayout.setCalendarOpen(false);
  }
}
