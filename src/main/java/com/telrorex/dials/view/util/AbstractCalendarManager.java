/*
 * Drives a scrolling list of week rows. A static list of week-start Sundays, six months back
 * through eleven months ahead, feeds a CalendarWeekAdapter shown in a ListView, and the header
 * shows the month being viewed. The scroll listener snaps the list to whole rows after touch
 * scrolls and to a month's first row after flings. It then keeps re-applying that snap through
 * lvRunnable on a delay. setWeekIndexAndOffset finds the selected day's month row and row offset,
 * and adjustMargins turns the offset into layout margins. A subclass must assign the header views,
 * adapter, list view and layouts before any header or adapter method runs.
 */
package com.telrorex.dials.view.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.util.CalendarUtils;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.view.adapters.CalendarWeekAdapter;
import com.telrorex.dials.view.interfaces.MoveListener;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.PositionReportingLinearLayout;
import com.telrorex.dials.view.widgets.PullableLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AbstractCalendarManager implements MoveListener {

  private static final String TAG = AbstractCalendarManager.class.getSimpleName();
  private static final boolean DBG = false;

  public enum Mode {DisplayDate, ChooseDate};

  /**
   * Built once when the class loads, so the range stays anchored to the month current at that
   * moment and does not move later.
   */
  protected static final List<DialsDateTime> ALL_SUNDAYS_DISPLAYED = getAllSundays(-6,12);

  protected int mSizeOfOneDay;
  /**
   * Pixel height of one week row, set by the subclass; adjustMargins and getAmountAbove multiply
   * it by row counts.
   */
  protected int mMargin;
  /**
   * Rows from the month's first row through the selected one, written by adjustMargins and read by
   * getAmountAbove.
   */
  private int mWeeksAbove;

  public PositionReportingLinearLayout mPositionReportingLinearLayout;
  public PullableLinearLayout mPullableLinearLayout;
  protected CalendarWeekAdapter mAdapter;
  protected ListView mCalendarListview;

  /**
   * Zero-based position of the selected day's row among its month's rows, as counted by
   * setWeekIndexAndOffset.
   */
  protected int mOffset;

  protected DialsDateTime mToday = new DialsDateTime();;
  protected DialsDateTime mSelectedMonth; //month that is selected in the week list
  protected DialsDateTime mSelectedDay = new DialsDateTime();; // the day chosen by floating calendarview
  protected DialsDateTime mLastSelectedDay = new DialsDateTime();; // the last Day chosen by floating calenderview
  protected Mode mMode;

  /**
   * List index of the row where the selected day's month begins; reinitialize scrolls the list to
   * it.
   */
  protected int mWeek;
  protected boolean mUp;

  protected Context context;

  protected DialsTextView mHeaderPrevious1;
  protected DialsTextView mHeaderPrevoius2;
  protected DialsTextView mHeader;
  protected DialsTextView mHeaderNext1;
  protected DialsTextView mHeaderNext2;
  protected DialsTextView mHeaderYear;
  /**
   * Pending snap target chosen by the scroll listener; lvRunnable applies it later and then clears
   * it.
   */
  protected View mLvView;
  protected int mLvSelection;
  protected Handler lvHandler = new Handler();
  protected Runnable lvRunnable = new Runnable() {
    @Override
    public void run() {
      // Clearing the view stops onScroll from posting this runnable again.
      if (mLvView != null) ((ListView) mLvView).setSelectionFromTop(mLvSelection, 0);
      mLvView = null;
    }
  };
  protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    // First visible row at the previous state change, compared against the current one to get the
    // fling direction.
    private int mLastPosition;
    private boolean scrolling;
    private boolean flinging;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      int currentPosition = view.getFirstVisiblePosition();
      boolean down = currentPosition > mLastPosition;
      mLastPosition = currentPosition;

      DialsDateTime tmp;

      int selection  = -1;
      switch (scrollState) {
        case SCROLL_STATE_IDLE :
          // A touch scroll that ended without a fling snaps to whichever row shows more of itself.
          if (scrolling && !flinging) {
            View tmpView = view.getChildAt(0);
            int top = Math.abs(tmpView.getTop());
            int bot = Math.abs(tmpView.getBottom());

            // If the hidden top of the first row is at least its visible bottom, at least half of
            // it is gone, so the next row is chosen; for example, top -60 and bottom 40 picks the
            // next row.
            if (top >= bot) selection = view.getFirstVisiblePosition() + 1;
            else selection = view.getFirstVisiblePosition();

            // Stored so that onScroll can re-apply the snap 125 ms later through lvRunnable.
            mLvView = view;
            mLvSelection = selection;
            view.setSelectionFromTop(selection, 0);
            scrolling = false;
          }
          // After a fling, walks from the first visible row in the direction of travel to the
          // nearest row that holds the first of a month. No jump happens here; only the delayed
          // lvRunnable applies it.
          if (flinging) {
            selection = view.getFirstVisiblePosition();
            while (selection < mAdapter.getCount() && selection >=0) {
              tmp = mAdapter.getItem(selection);
              if (CalendarUtils.containsFirstOfMonth(tmp, "fling") != null) break;
              selection += down?1:-1;
            }
            if (selection != -1) {
              mLvView = view;
              mLvSelection = selection;
            }
            scrolling = false;
            flinging = false;
          }
          // Sets the header to the month the chosen row leads into and passes that month to the
          // adapter's rereference.
          if (selection != -1) {
            mSelectedMonth = setHeader(mAdapter.getItem(selection));
            mAdapter.rereference(mSelectedMonth);
          }
          break;
        case SCROLL_STATE_TOUCH_SCROLL :
          scrolling = true;

          break;
        case SCROLL_STATE_FLING :
          flinging = true;
          break;
      }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Posts the pending snap only while no touch scroll or fling is active; settled scroll
      // events keep posting it until lvRunnable clears mLvView.
      if (!scrolling && !flinging) {
        if (mLvView != null ) lvHandler.postDelayed(lvRunnable, 125);
      }

    }
  };

  public AbstractCalendarManager(Context context) {
    Point p = ImageUtils.getScreenSize(context);
    // Integer division by seven; for example, a 1080-pixel-wide screen gives 154-pixel days.
    mSizeOfOneDay = (p.x) / 7;
    this.context = context;
  }

  public void set(DialsDateTime dateTime,String tag) {
    // Keeps the previous choice so that CalendarManager.reinitialize can skip work when the date
    // has not changed.
    mLastSelectedDay.set(mSelectedDay);
    mSelectedDay.set(dateTime);
  }

  /**
   * Returns the month a row leads into: the non-null result of containsFirstOfMonth if there is
   * one. Otherwise it steps day by day past the end of the row's month, so a row starting Sunday
   * the 8th yields the 1st of the next month. The header is updated in both cases.
   */
  protected DialsDateTime setHeader(DialsDateTime in) {
    DialsDateTime out = CalendarUtils.containsFirstOfMonth(in, "set header");
    if (out != null) {
      changeCalendarMonths(out);
    } else {
      out = new DialsDateTime(in);
      Calendar tmp = out.makeCalendar();
      do {
        tmp.add(Calendar.DAY_OF_MONTH, 1);
      } while (tmp.get(Calendar.MONTH) == in.iMonth());
      out.set(tmp);
      changeCalendarMonths(out);
    }
    return out;
  }

  /**
   * For example, mMargin 40 and week 1 give two rows above and a shift of 40 * 4 = 160. That
   * becomes top 160 and bottom -160 when up, and the reverse otherwise; the existing LayoutParams
   * object is changed in place.
   */
  public void adjustMargins(int week, boolean up){
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPullableLinearLayout.getLayoutParams();
    int adjustment;
    adjustment = 6 - (week + 1);
    mWeeksAbove = week + 1;
    adjustment = mMargin * (6 - (week + 1));


    if (up) params.setMargins(0, adjustment, 0, -adjustment);
    else params.setMargins(0, -adjustment, 0, adjustment);
  }

  /**
   * Pixel height of the rows up to and including the selected one; for example, 2 rows * 40 = 80.
   */
  public int getAmountAbove() {
    return (int) ((float) mWeeksAbove*mMargin);
  }

  @Override
  public void onMove(float rawY, float y) {
  }

  /**
   * Lists the Sunday that starts each week row, from the week holding the first of from's month
   * until to. It then pads so the last month spans six rows. to must fall after that first day so
   * the list is non-empty before padding reads its last element.
   */
  protected static List<DialsDateTime> getAllSundays(Calendar from, Calendar to) {
    List<DialsDateTime> listOfAllSundays = new ArrayList<DialsDateTime>();
    Calendar toDate = Calendar.getInstance();
    toDate.setTimeInMillis(to.getTimeInMillis());
    Calendar fromDate = Calendar.getInstance();
    fromDate.setTimeInMillis(from.getTimeInMillis());

    //Start from first of month
    fromDate.set(Calendar.DATE, 1);
    DialsTime time = new DialsTime(0, 0, 0);

    // Lets the Sunday before a mid-week first day be added once, for the leading partial row.
    boolean incrementRestOfWeek = true;
    while (toDate.after(fromDate)) {
      if (fromDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

        DialsDate date = new DialsDate(fromDate.get(Calendar.YEAR),
                fromDate.get(Calendar.MONTH),
                fromDate.get(Calendar.DAY_OF_MONTH));

        listOfAllSundays.add(new DialsDateTime(date,time));
        // Together with the one-day step below, this moves a full week ahead to the next Sunday.
        fromDate.add(Calendar.DATE, 6);
      } else if(incrementRestOfWeek){
        Calendar c = Calendar.getInstance();
        c.setTime(fromDate.getTime());
        // SUNDAY is 1, so going back by day-of-week minus one lands on that week's Sunday; for
        // example, a Wednesday (4) goes back three days.
        c.add(Calendar.DAY_OF_WEEK, -(c.get(Calendar.DAY_OF_WEEK) - 1));
        incrementRestOfWeek = false;
        DialsDate date = new DialsDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        listOfAllSundays.add(new DialsDateTime(date,time));
      }
      fromDate.add(Calendar.DATE, 1);
    }

    //make sure last month has 6 week rows
    toDate.add(Calendar.MONTH, -1);
    toDate.setFirstDayOfWeek(Calendar.SUNDAY);
    toDate.setMinimalDaysInFirstWeek(1);
    // Week rows are counted as Sunday-based rows, matching the list. A month spanning 5 weeks gets
    // 1 extra Sunday appended.
    int nmbrOfWeeksInLastMonth = 6 - toDate.getActualMaximum(Calendar.WEEK_OF_MONTH);

    // Each extra row starts seven days after the current last Sunday.
    while(nmbrOfWeeksInLastMonth > 0){
      DialsDateTime lastDate = listOfAllSundays.get(listOfAllSundays.size() - 1);
      DialsDate date = new DialsDate(lastDate.getDate().getYear(),
              lastDate.getDate().getMonth(),
              lastDate.getDate().getDay());
      date.addDay(7);
      listOfAllSundays.add(new DialsDateTime(date,time));
      nmbrOfWeeksInLastMonth--;
    }

    return listOfAllSundays;
  }


  /**
   * Offsets count months from the first of the current month. The end lies relFrom's absolute
   * value plus relTo months after the start, so (-6, 12) spans 18 months and ends, exclusively, at
   * the first of the twelfth month ahead.
   */
  protected static List<DialsDateTime> getAllSundays(int relFrom, int relTo) {
    Calendar fromDate = Calendar.getInstance();
    fromDate.set(Calendar.DATE, 1);
    fromDate.add(Calendar.MONTH, relFrom);

    Calendar toDate = Calendar.getInstance();
    toDate.setTimeInMillis(fromDate.getTimeInMillis());
    toDate.add(Calendar.MONTH, Math.abs(relFrom) + relTo);

    return getAllSundays(fromDate, toDate);
  }


  /**
   * Keeps in week the latest row where a month begins and counts in offset the rows since then. It
   * stops on the row whose Sunday-to-next-Sunday span holds the date. For example, a month
   * starting on a Wednesday gives rows for Sundays 28, 4 and 11, and the 15th ends with offset 2.
   */
  protected void setWeekIndexAndOffset(List<DialsDateTime> listOfSundays, DialsDateTime dateTime) {
    int week = 0, offset = 0;
    long sdm = dateTime.millisDateOnly();

    for (int i = 0; i < listOfSundays.size(); i++) {
      if (i < listOfSundays.size() - 1) {
        // A row starts a month when the next Sunday is not the 1st and either the month changes
        // inside this row or this Sunday is itself the 1st.
        if (listOfSundays.get(i + 1).getDate().getDay() != 1
                && (listOfSundays.get(i).getDate().getDay() >= listOfSundays.get(i + 1).getDate().getDay()
                || listOfSundays.get(i).getDate().getDay() == 1)) {
          // week row in which a month starts
          week = i;
          // Only the second-to-last row can meet this; a month start found there keeps counting
          // instead of resetting to zero.
          if (i + 6 - 3 > listOfSundays.size()) {
            offset++;
          } else {
            offset = 0;
          }
        } else {
          offset++;
        }

        // Checked after counting, so the row holding the selected day is included in the offset.
        if (listOfSundays.get(i).millisDateOnly() <= sdm
                && listOfSundays.get(i + 1).millisDateOnly() > sdm) {
          // selected date lies in this week
          break;
        }
      } else {
        // The last row has no successor to compare with, so it only adds to the offset; this is
        // reached only if no earlier row held the date.
        offset++;
      }
    }
    mWeek = week;
    mOffset = offset;
  }

  /**
   * Months 0, 1, 10 and 11 are written out because stepping two either way would leave the 0-11
   * index range. For example, March (2) shows February and January before it and April and May
   * after it.
   */
  public void changeCalendarMonths(DialsDateTime dateTime){
    mHeader.setText(dateTime.month());

    if(dateTime.iMonth() == 0){
      mHeaderPrevious1.setText(DialsDateTime.MONTHS_OF_YEAR[11]);
      mHeaderPrevoius2.setText(DialsDateTime.MONTHS_OF_YEAR[10]);
      mHeaderNext1.setText(DialsDateTime.MONTHS_OF_YEAR[1]);
      mHeaderNext2.setText(DialsDateTime.MONTHS_OF_YEAR[2]);
    } else if(dateTime.iMonth() == 1){
      mHeaderPrevious1.setText(DialsDateTime.MONTHS_OF_YEAR[0]);
      mHeaderPrevoius2.setText(DialsDateTime.MONTHS_OF_YEAR[11]);
      mHeaderNext1.setText(DialsDateTime.MONTHS_OF_YEAR[2]);
      mHeaderNext2.setText(DialsDateTime.MONTHS_OF_YEAR[3]);
    } else if(dateTime.iMonth() == 10){
      mHeaderPrevious1.setText(DialsDateTime.MONTHS_OF_YEAR[9]);
      mHeaderPrevoius2.setText(DialsDateTime.MONTHS_OF_YEAR[8]);
      mHeaderNext1.setText(DialsDateTime.MONTHS_OF_YEAR[11]);
      mHeaderNext2.setText(DialsDateTime.MONTHS_OF_YEAR[0]);
    } else if(dateTime.iMonth() == 11){
      mHeaderPrevious1.setText(DialsDateTime.MONTHS_OF_YEAR[10]);
      mHeaderPrevoius2.setText(DialsDateTime.MONTHS_OF_YEAR[9]);
      mHeaderNext1.setText(DialsDateTime.MONTHS_OF_YEAR[0]);
      mHeaderNext2.setText(DialsDateTime.MONTHS_OF_YEAR[1]);
    }else{
      mHeaderPrevious1.setText(DialsDateTime.MONTHS_OF_YEAR[dateTime.iMonth()-1]);
      mHeaderPrevoius2.setText(DialsDateTime.MONTHS_OF_YEAR[dateTime.iMonth()-2]);
      mHeaderNext1.setText(DialsDateTime.MONTHS_OF_YEAR[dateTime.iMonth()+1]);
      mHeaderNext2.setText(DialsDateTime.MONTHS_OF_YEAR[dateTime.iMonth()+2]);
    }

    mHeaderYear.setText(String.valueOf(dateTime.year()));
  }

  public CalendarWeekAdapter getAdapter() {
    return mAdapter;
  }

  public void setAdapter() {
    // The selected day fills both of the adapter's first two date arguments.
    mAdapter.set(mSelectedDay, mSelectedDay, mToday, mMode);
  }

  /**
   * mWeek must be computed first, because the list scrolls to it at the end.
   */
  public void reinitialize() {
    setWeekIndexAndOffset(ALL_SUNDAYS_DISPLAYED, mSelectedDay);
    mAdapter.set(mSelectedDay, mSelectedDay, mToday, mMode);
    changeCalendarMonths(mSelectedDay);
    mCalendarListview.setSelectionFromTop(mWeek, 0);
    mCalendarListview.invalidate();
  }


}
