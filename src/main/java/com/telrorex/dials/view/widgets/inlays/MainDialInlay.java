/*
 * Shows a two-line readout in the main dial that switches between three modes: current time,
 * countdown to the next event, and date. Three clickable buttons set currentViewInlay and their
 * highlight backgrounds, then call update with a freshly fetched next event and a new
 * DialsDateTime; update then picks the text for that mode. When the displayed day is not today,
 * update ignores the mode, hides the button row and shows the weekday, month and day. setSize
 * passes dial geometry to a DialPositioner and reapplies the margins it computes.
 */
package com.telrorex.dials.view.widgets.inlays;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialPositioner;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.dials.MainDial;

import java.util.Calendar;

public class MainDialInlay extends FrameLayout {

    private static final String TAG = MainDialInlay.class.getSimpleName();
    private static final boolean DBG = false;

    private DialPositioner mDialPositioner;

    private MainDial mMainDial;
    private TextView mTopLine;
    private DialsTextView mBottomLineMonth;
    private DialsTextView mBottomLineDay;

    /**
     * Selected mode: 1 is current time, 2 is countdown and 3 is date. Any other value makes update
     * skip both text lines in the today branch.
     */
    private int currentViewInlay = 1;
    private LinearLayout mainDialInlayButton;
    private ImageView currentTime;
    private ImageView countdownTime;
    private LinearLayout currentDate;

    private DialsTextView dateText;

    public MainDialInlay(Context context) {
        this(context, null);
    }

    public MainDialInlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainDialInlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.main_dial_inlay, this);

        mDialPositioner = new DialPositioner(context);

        currentTime = (ImageView) findViewById(R.id.main_inlay_currentTime);
        countdownTime = (ImageView)findViewById(R.id.main_inlay_countDown);
        currentDate = (LinearLayout) findViewById(R.id.main_inlay_Date);
        mTopLine = (TextView) findViewById(R.id.main_inlay_top_line);
        mainDialInlayButton = (LinearLayout) findViewById(R.id.main_dial_inlayButton);
        mBottomLineMonth = (DialsTextView) findViewById(R.id.main_inlay_bottom_line_month);
        mBottomLineDay = (DialsTextView) findViewById(R.id.main_inlay_bottom_line_day);
        dateText = (DialsTextView) findViewById(R.id.main_inlay_Date_text);

        // On the same screen profile as the event inlay, this enlarges the three texts, makes the
        // three buttons square at one dimension, resizes the date box and tightens the button row.
        if(!Util.isSoftKeysPresent(context) && Util.getDeviceWidth(context) >= 1440 && Util.getScreenDensity(context) == 3.5){
            mBottomLineDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.countdown_value_note5));
            mBottomLineMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.countdown_month_note5));
            mTopLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.countdown_msg_note5));
            mBottomLineDay.invalidate();
            mBottomLineMonth.invalidate();
            mTopLine.invalidate();

            // These casts need the icons, the date box and the date text to sit in a LinearLayout
            // parent; any other parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) currentTime.getLayoutParams();
            layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            currentTime.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) countdownTime.getLayoutParams();
            layoutParams1.height = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            layoutParams1.width = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            countdownTime.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) currentDate.getLayoutParams();
            layoutParams2.height = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            layoutParams2.width = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_big);
            currentDate.setLayoutParams(layoutParams2);


            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) dateText.getLayoutParams();
            layoutParams3.height = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_small_big);
            layoutParams3.width = (int) getContext().getResources().getDimension(R.dimen.sun_moon_size_small_big);
            dateText.setLayoutParams(layoutParams3);


            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainDialInlayButton.getLayoutParams();
            int margin = (int) getContext().getResources().getDimension(R.dimen.ten_dp_margin);
            // The top margin is 20 px less than the ten_dp_margin dimension, and the bottom margin
            // is the full dimension. If it resolves to 35 px, the top becomes 15 and the bottom
            // 35.
            lp.setMargins(0, margin - 20, 0, margin);
            mainDialInlayButton.setLayoutParams(lp);
            mainDialInlayButton.invalidate();


        }

        // Starts in countdown mode with the countdown button highlighted, which is the same state
        // its click handler sets. It then fills the texts at once, so they hold real values right
        // after construction.
        mTopLine.setSelected(true);
        setButtonClickMainDialInlay();
        currentViewInlay = 2;
        countdownTime.setBackgroundResource(R.drawable.maindial_button_bottom);
        currentTime.setBackgroundResource(android.R.color.transparent);
        currentDate.setBackgroundResource(android.R.color.transparent);
        update(EventRealm.fetchNextEvent(), new DialsDateTime());
    }

    /**
     * Turns clicks on all three mode buttons on or off. The selected mode and the highlights stay
     * as they are.
     */
    public void setMainDialInlay(boolean flag){
        currentTime.setClickable(flag);
        currentDate.setClickable(flag);
        countdownTime.setClickable(flag);
    }

    public void setSize(int w, int h, int size, int radius) {
        mDialPositioner.setSize(w, h, size, radius, false);

        adjustMargins();
    }

    /**
     * The cast requires a RelativeLayout parent; a redraw and relayout happen only when the
     * positioner reports a change.
     */
    private void adjustMargins( ) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mDialPositioner.adjustMargins(lp)) {
            invalidate();
            requestLayout();
        }
    }

    /**
     * Fills the readout for displayedTime. The event may be null, and mode 2 then shows "No
     * Upcoming events" with the raw time string.
     */
    public void update(Event event,
                       DialsDateTime displayedTime) {

        // Any date other than today shows the date layout whatever the mode. The day is
        // zero-padded to two digits, so 7 becomes "07", and the trailing space keeps the month
        // apart from it.
        if (!DateUtils.isToday(displayedTime.millisDateOnly())) {
            String today = String.format("%02d", displayedTime.day());
            mainDialInlayButton.setVisibility(View.INVISIBLE);
            mTopLine.setText(displayedTime.fullDow());
            mBottomLineMonth.setVisibility(View.VISIBLE);
            mBottomLineMonth.setText(displayedTime.month() + " ");
            mBottomLineDay.setText(today);
        } else {
            mainDialInlayButton.setVisibility(View.VISIBLE);
            String today = String.format("%02d", displayedTime.day());
            dateText.setText(today);
            // Modes 1 and 2 clear the month text but don't change its visibility, so it keeps
            // whatever visibility an earlier date display left.
            switch (currentViewInlay) {
                case 1:
                    mTopLine.setText("Current Time is");
                    mBottomLineMonth.setText("");
                    mBottomLineDay.setText(DialsDateTime.toRawTimeStringIncr());
                    break;
                case 2:
                    mBottomLineMonth.setText("");
                    if(event == null){
                        mTopLine.setText("No Upcoming events");
                        mBottomLineDay.setText(DialsDateTime.toRawTimeStringIncr());
                        break;
                    }
                    // Both ends of the window come from the system clock, not from displayedTime.
                    // At 10:00 the window ends at 22:00, so an event at 15:00 gets a countdown,
                    // while one at 23:00 shows "No Upcoming events".
                    Calendar currentDate = Calendar.getInstance();
                    Calendar next12Hours = Calendar.getInstance();
                    next12Hours.add(Calendar.HOUR, 12);

                    if (EventUtils.betweenExclusive(event.getStart().millis(), currentDate.getTimeInMillis(), next12Hours.getTimeInMillis())) {
                        mTopLine.setText(event.getEventName() + " in");
                        // The remaining time is measured from displayedTime, not from the clock
                        // readings used for the window. A start of 15:00 with a displayed time of
                        // 14:30 gives a diff of 1,800,000 ms.
                        long diff = event.getStart().millis() - displayedTime.millis();
                        mBottomLineDay.setText(DialsDateTime.toRawTimeString(diff));
                    } else {
                        mTopLine.setText("No Upcoming events");
                        mBottomLineDay.setText(DialsDateTime.toRawTimeStringIncr());
                    }
                    break;
                // Date mode shows the same three texts as the not-today branch, but the button row
                // stays visible.
                case 3:
                    mTopLine.setText(displayedTime.fullDow());
                    mBottomLineMonth.setVisibility(View.VISIBLE);
                    mBottomLineMonth.setText(displayedTime.month() + " ");
                    mBottomLineDay.setText(today);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each listener sets its mode, highlights its own button and clears the other two. It then
     * fetches the next event again before updating, so the readout matches the stored events at
     * the moment of the click rather than at construction.
     */
    private void setButtonClickMainDialInlay() {
        currentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentViewInlay = 1;
                currentTime.setBackgroundResource(R.drawable.maindial_button_bottom);
                countdownTime.setBackgroundResource(android.R.color.transparent);
                currentDate.setBackgroundResource(android.R.color.transparent);
                update(EventRealm.fetchNextEvent(), new DialsDateTime());
            }
        });
        countdownTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentViewInlay = 2;
                countdownTime.setBackgroundResource(R.drawable.maindial_button_bottom);
                currentTime.setBackgroundResource(android.R.color.transparent);
                currentDate.setBackgroundResource(android.R.color.transparent);
                update(EventRealm.fetchNextEvent(), new DialsDateTime());
            }
        });
        currentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentViewInlay = 3;
                currentDate.setBackgroundResource(R.drawable.maindial_button_bottom);
                countdownTime.setBackgroundResource(android.R.color.transparent);
                currentTime.setBackgroundResource(android.R.color.transparent);
                update(EventRealm.fetchNextEvent(), new DialsDateTime());
            }
        });
    }
}
