/*
 * Keeps the main dial's state, meaning which day is shown and whether it is in AM, PM or live Now
 * mode, and lays out the strip of hour labels beneath the dial to match. Get the one instance
 * through getInstance. Call setCurrentDayHelper with the strip and the dial container before
 * showCurrentDayHelper, the DX methods, flipToAM or flipToPM, since those read the strip, the span
 * and the label offsets it builds. The flip methods move mDialTime and mDialMode between days and
 * halves of the day, and turn into Now through syncToToday whenever the target date is today.
 * showCurrentDayHelper then reads the mode to restyle the strip, either sliding the long label
 * strip by the DX methods or changing margins and colors.
 */
package com.telrorex.dials.view.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.view.containers.MainDialContainer;
import com.telrorex.dials.view.events.ApplicationContextEvent;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.animations.HeightableImageSpan;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class DialManager {
    public MainDialContainer mDialContainer;
    private LinearLayout mCurrentDayHelper;
    /**
     * The one instance handed out by getInstance; nothing here ever clears it once it is created.
     */
    private static DialManager sDialManager;

    private static final boolean DBG = false;
    private static final String TAG = DialManager.class.getSimpleName();
    /**
     * The long strip: labels every three hours, separated by ' - - ' gaps whose dashes become dot
     * images and whose spaces become transparent spacers in setCurrentDayHelper.
     */
    private static final String sHelper =
            "9 - - 12A - - 3 - - 6 - - 9 - - 12P - - 3 - - 6 - - 9 - - 12A - - 3 - - 6 - - 9 - - 12P - - 3 - - 6 - - 9 - - 12A - - 3";
    /**
     * The short strip; setCurrentDayHelper puts dash images over the characters at indexes 3 and
     * 15, which are its two '-' signs.
     */
    private static final String sStaticHelper = "AM - +12 Hours - PM";
    /**
     * Labels of the long strip in order, one per three hours; getNowDX maps midnight to index 1,
     * and the AM and PM offsets use indexes 1 and 5.
     */
    private static final String[] sHelperComponents =
            {"9", "12A", "3", "6", "9", "12P", "3", "6", "9", "12A", "3", "6",
                    "9", "12P", "3", "6", "9", "12A", "3"};
    /**
     * Width of each label, indexed like sHelperComponents; it feeds the offsets and the opaque
     * margin.
     */
    private static final float[] sHelperSizes =
            new float[sHelperComponents.length];
    /**
     * Horizontal center of each label along the strip, filled by setCurrentDayHelper; it is
     * static, so every reader of the class shares it.
     */
    private static final float[] sHelperOffsets =
            new float[sHelperComponents.length];

    /**
     * Reused clock value for the hour hand: getHourHandTime updates this same object in place, so
     * a caller that keeps it sees later updates.
     */
    private static DialsDateTime sDialsCurrentTime = new DialsDateTime();

    /**
     * Chooses the long sliding strip (true) or the short static one (false); set it before
     * setCurrentDayHelper, which builds the span and offsets from it.
     */
    private boolean mUseOriginal = false;
    private SpannableString mHelperSpan;
    /**
     * Fraction through the current three-hour block. getNowDX writes it, or getAMDX and getPMDX
     * zero it, just before calculateOpaque reads it.
     */
    private float mCurrentFraction;
    /**
     * Margin in pixels left on each side when a twelve-hour window of the long strip is centered
     * on screen; zero for the short strip.
     */
    private float mOpaque;
    private int mScreenWidth;
    private int mHeight;
    /**
     * Dot and spacer widths in pixels; together they give the gap between labels in
     * setCurrentDayHelper.
     */
    private float mDotLength;
    private float mSpaceLength;
    /**
     * Unsynced holds until the first flip or sync; Now means the dial follows the live clock for
     * today.
     */
    public enum DialMode {
        Unsynced,
        AM,
        Now,
        PM,
    }
    private DialMode mDialMode = DialMode.Unsynced;
    /**
     * Date and time the dial shows; the flip methods change it in place rather than replacing it.
     */
    private DialsDateTime mDialTime = new DialsDateTime();
    /**
     * Set by setHasBeenAnimated and consumed by the next showCurrentDayHelper with the long strip,
     * which then returns without touching the layout.
     */
    private boolean hasBeenAnimated = false;
    /**
     * Date parts recorded at the last sync to today; displayDateHasChanged compares against them.
     */
    private String mDisplayDOW;
    private String mDisplayMonth;
    private int mDisplayDay;
    private Drawable mTransparentPixel;
    private Drawable mDot;
    private Drawable mDash;

    /**
     * Reads dimensions as pixel values and gives each drawable fixed bounds, because ImageSpan
     * sizes and draws a drawable from its bounds.
     */
    private DialManager(Context context) {
        mHeight = (int) context.getResources().getDimension(R.dimen.current_day_text_size);
        Point screen = ImageUtils.getScreenSize(context);
        mScreenWidth = screen.x;

        mTransparentPixel = context.getResources().getDrawable(R.drawable.transparent_pixel);
        mTransparentPixel.setBounds(0, 0, (int) (context.getResources().getDimension(R.dimen.helper_spacer_size)), (int) (context.getResources().getDimension(R.dimen.helper_spacer_size))); // It'll always be square
        mTransparentPixel.mutate();

        mDot = context.getResources().getDrawable(R.drawable.white_dot);
        mDot.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));
        mDot.setBounds(0,0, (int) (context.getResources().getDimension(R.dimen.helper_dot_size)), (int) (context.getResources().getDimension(R.dimen.helper_dot_size))); // It'll always be square
        mDot.mutate();



        // The dash keeps its intrinsic height; only its width comes from the dimension.
        mDash = context.getResources().getDrawable(R.drawable.dash);
        mDash.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.dim_gray), PorterDuff.Mode.SRC_ATOP));
        mDash.setBounds(0, 0, (int) (context.getResources().getDimension(R.dimen.helper_dash_size)), mDash.getIntrinsicHeight());
        mDash.mutate();
        mDotLength = context.getResources().getDimension(R.dimen.helper_dot_size);
        mSpaceLength = context.getResources().getDimension(R.dimen.helper_spacer_size);

    }

    /**
     * Builds the instance on first use, taking the Context from the sticky
     * ApplicationContextEvent, so that event must already have been posted.
     */
    public static DialManager getInstance() {
        if (sDialManager == null) {
            Context context = EventBus.getDefault().getStickyEvent(ApplicationContextEvent.class).getmContext();
            sDialManager = new DialManager(context);
        }
        return sDialManager;
    }

    public void setUseOriginalHelper(boolean useOriginal) {
        mUseOriginal = useOriginal;
    }

    public boolean isOriginal() {
        return mUseOriginal;
    }

    /**
     * Only the long strip reserves side margins; the result is whatever the last calculateOpaque
     * or setCurrentDayHelper stored.
     */
    public int getWidthOfOpaquePortion() {
        return mUseOriginal ? (int) mOpaque : 0;
    }

    /**
     * Measures from label base to label base + 4, twelve hours on, with label sizes scaled by
     * mCurrentFraction, and halves what is left of the screen width. base must be at most 14 so
     * that base + 4 stays inside the 19-entry arrays; getNowDX passes 1 to 8.
     */
    private void calculateOpaque(int base) {
        if (mUseOriginal)
            mOpaque = (mScreenWidth -
                    (int) (sHelperOffsets[base + 4] + sHelperSizes[base + 4] * mCurrentFraction
                            - (sHelperOffsets[base] + sHelperSizes[base] * mCurrentFraction))) / 2;
        else
            mOpaque = 0f;
    }

    /**
     * Slides the long strip so the 12A label at index 1 sits at the left opaque margin. With the
     * fraction zeroed, this matches getNowDX at exactly midnight, where currentIx is 1 and the
     * fraction is 0.
     */
    public int getAMDX() {
        mCurrentFraction = 0f;
        calculateOpaque(1);
        return (int) mOpaque - (int) sHelperOffsets[1];
    }

    /**
     * Same as getAMDX for the 12P label at index 5. getNowDX gives the same value at noon, when
     * millis is 43,200,000, currentIx is 4 + 1 = 5 and the fraction is 0.
     */
    public int getPMDX() {
        mCurrentFraction = 0f;
        calculateOpaque(5);
        return (int) mOpaque - (int) sHelperOffsets[5];
    }

    /**
     * Offset that puts the current moment at the left opaque margin. Without forceTicking and
     * outside Now mode it uses mDialTime; otherwise it reads the clock through getHourHandTime.
     */
    public int getNowDX(boolean forceTicking) {
        DialsDateTime time = !forceTicking && !isTicking() ? mDialTime : getHourHandTime(forceTicking);
        int retval;

        if (time == null)
            retval = 0;
        else {

            long millis = time.millisSinceMidnight();
            // The helper has one label per three hours
            int currentIx = (int) millis / (1000 * 60 * 60 * 3) + 1;
            int integerPart = currentIx * (1000 * 60 * 60 * 3);

            // Fraction of the way through the current three-hour block. At 07:30, millis is
            // 27,000,000, currentIx is 2 + 1 = 3 and integerPart is 32,400,000, so the fraction is
            // 1 - 5,400,000 / 10,800,000 = 0.5. getAMDX and getPMDX reset it to zero.
            mCurrentFraction = 1 - (integerPart - (int) millis) / (1000 * 60 * 60 * 3f);
            // Distance between this label's center and the next one's. Part of it is subtracted by
            // the fraction, so the strip keeps sliding between labels instead of jumping every
            // three hours.
            int nextDistance =
                    (int) sHelperOffsets[currentIx + 1] - (int) sHelperOffsets[currentIx];
            int neededSubtractedDistance =
                    (int) (nextDistance * mCurrentFraction);
            // Must run after mCurrentFraction is set above, since calculateOpaque reads it.
            calculateOpaque(currentIx);
            retval =
                    (int) mOpaque - (int) sHelperOffsets[currentIx] - neededSubtractedDistance;
        }

        return retval;
    }

    /**
     * Puts a HeightableImageSpan over one character so that the drawable is shown in place of that
     * character.
     */
    private void setImageSpan(Drawable d, int h, int start, int stop) {
        HeightableImageSpan his = new HeightableImageSpan();
        his.set(d, h);
        mHelperSpan.setSpan(his, start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Stores the strip and the dial container and builds the strip's span. With the long strip it
     * also fills sHelperOffsets and mOpaque, so it must run before the DX methods or
     * showCurrentDayHelper.
     */
    public void setCurrentDayHelper(LinearLayout currentDayHelper, MainDialContainer mainDialContainer) {
        mCurrentDayHelper = currentDayHelper;
        mDialContainer = mainDialContainer;
        mHelperSpan = new SpannableString(mUseOriginal ? sHelper : sStaticHelper);
        if (mUseOriginal) {
            for (int i = 0; i < sHelper.length(); i++) {
                switch (sHelper.charAt(i)) {
                    // Each '-' becomes a dot and each space a transparent spacer, so the gaps are
                    // drawn from images of known width rather than from glyphs.
                    case '-':
                        setImageSpan(mDot, mHeight / 2 - 2, i, i + 1);
                        break;
                    case ' ':
                        mHelperSpan.setSpan(new ImageSpan(mTransparentPixel), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        } else {
            // Each dash gets its own span object, but both spans share the one mDash drawable.
            HeightableImageSpan his = new HeightableImageSpan();
            his.set(mDash, mHeight / 2 - 2);
            mHelperSpan.setSpan(his, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            his = new HeightableImageSpan();
            his.set(mDash, mHeight / 2 - 2);
            mHelperSpan.setSpan(his, 15, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (mUseOriginal) {

            for (int i = 0; i < sHelperComponents.length; i++) {
            }

            sHelperOffsets[0] = sHelperSizes[0] / 2f;
            float accum = sHelperSizes[0];
            // Width of one ' - - ' gap: two dots and three spacers, matching the spans set above.
            float backslash = mDotLength * 2 + mSpaceLength * 3;
            for (int i = 1; i < sHelperComponents.length; i++) {
                // accum is the right edge of the previous label, so each center is that edge plus
                // one gap plus half this label's width.
                sHelperOffsets[i] = accum + backslash + sHelperSizes[i] / 2;
                accum += sHelperSizes[i] + backslash;

            }

            // Centers the stretch from the left edge of 12A to the right edge of 12P, by adding
            // half of each end label's width to the distance between their centers.
            mOpaque = (mScreenWidth -
                    (int) (sHelperOffsets[5] - sHelperOffsets[1]
                            + sHelperSizes[1] / 2f + sHelperSizes[5] / 2f)) / 2;
        }
    }

    public LinearLayout getCurrentDayHelper() {
        return mCurrentDayHelper;
    }

    /**
     * Builds a new date on each call, so changing the result does not move the dial.
     */
    public DialsDate getDialDate() {
        return new DialsDate(mDialTime.year(), mDialTime.iMonth(), mDialTime.day());
    }

    private DialsDateTime getDialTime() {
        return mDialTime;
    }

    public DialMode getDialMode() {
        return mDialMode;
    }

    public boolean isTicking() {
        return (mDialMode == DialMode.Now);
    }

    /**
     * Replaces the shared clock object with a new one and hands it out only in Now mode, returning
     * null otherwise.
     */
    private DialsDateTime getHourHandTimeInstance() {
        sDialsCurrentTime = new DialsDateTime();
        return isTicking() ? sDialsCurrentTime : null;
    }

    /**
     * anim forces a clock read even outside Now mode; the result is the shared sDialsCurrentTime,
     * updated from Calendar in place.
     */
    private DialsDateTime getHourHandTime(boolean anim) {

        DialsDateTime retval;

        if (anim || isTicking()) {
            Calendar currentTime = Calendar.getInstance();
            sDialsCurrentTime.set(currentTime);

            retval = sDialsCurrentTime;

        }
        else
            retval = null;

        return retval;
    }

    /**
     * In Now mode this is a new clock value; otherwise it is the dial's own stored time, the same
     * object the flips change.
     */
    public DialsDateTime getCorrectTime() {
        return isTicking() ? getHourHandTimeInstance() : getDialTime();
    }

    /**
     * False whenever requestTime is null or no sync to today has recorded the display date yet;
     * otherwise true if the day number, weekday or month differs.
     */
    public boolean displayDateHasChanged(DialsDateTime requestTime) {
        boolean retval = false;
        if (requestTime != null && mDisplayDOW != null && mDisplayMonth != null)
            retval =
                    requestTime.day() != mDisplayDay || !requestTime.dow().equals(mDisplayDOW) ||
                            !requestTime.month().equals(mDisplayMonth);

        return retval;
    }

    public boolean hasHourHand() {
        return (mDialMode == DialMode.Now);
    }

    public boolean canFlipEarlier() {
        return (mDialMode == DialMode.Now ||
                mDialMode == DialMode.PM);
    }

    public boolean canFlipLater() {
        return (mDialMode == DialMode.Now || mDialMode == DialMode.AM);
    }

    /**
     * The parameter shadows the field, so only the passed time is compared by date with a new
     * DialsDateTime.
     */
    public boolean timeIsToday(DialsDateTime mDialTime) {
        DialsDateTime today = new DialsDateTime();
        return today.equalsDate(mDialTime);
    }

    /**
     * From PM on today the dial returns to Now; from Now or PM on any day it goes to that day's AM
     * at 00:00:00. In AM or Unsynced nothing changes and the result is false.
     */
    public boolean flipEarlier() {
        boolean flipped = false;
        if (timeIsToday(mDialTime) && mDialMode == DialMode.PM) {
            // It's today, coerce to Now
            flipped = syncToToday("flip earlier");
        } else if (mDialMode == DialMode.Now || mDialMode == DialMode.PM) {
            mDialMode = DialMode.AM;
            mDialTime.set(new DialsTime(0, 0, 0));
            flipped = true;
        }
        return flipped;
    }

    /**
     * Starts the dial animation unless the dial is already in AM, and returns true either way; it
     * needs mDialContainer from setCurrentDayHelper and changes no state itself.
     */
    public boolean flipToAM() {
        if (getDialMode() != DialMode.AM) {
            mDialContainer.mMainDial.animateDial(false, true, 3,false);
        }
        return true;
    }

    public void flipToPM() {
        if (getDialMode() != DialMode.PM) {
            mDialContainer.mMainDial.animateDial(true, true, 4,false);
        }
    }

    /**
     * showCurrentDayHelper runs before syncToToday, so it styles the strip for the mode held on
     * entry; the posted DisplayDay then asks subscribers to show today.
     */
    public void flipToNOW() {
        showCurrentDayHelper(true);
        syncToToday("flip earlier");
        EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SyncToToday, null, "main dial flip up"));
    }

    /**
     * From AM on today the dial returns to Now; from Now or AM it goes to PM at 12:00:00. In PM or
     * Unsynced it returns false.
     */
    public boolean flipLater() {
        boolean flipped = false;
        if (timeIsToday(mDialTime) && mDialMode == DialMode.AM) {
            // It's today, coerce to Now
            flipped = syncToToday("flip later");
        } else if (mDialMode == DialMode.Now || mDialMode == DialMode.AM) {
            mDialMode = DialMode.PM;
            mDialTime.set(new DialsTime(12, 0, 0));
            flipped = true;
        }
        return flipped;
    }

    /**
     * Moves one day back through Calendar, so month and year boundaries roll over. Landing on
     * today gives Now, and any other day opens in AM at 00:00:00; both branches return true.
     */
    public boolean flipToEarlierDate() {
        Calendar cal = mDialTime.makeCalendar();
        cal.add(Calendar.DATE, -1);
        mDialTime.set(cal);
        boolean flipped;
        if (timeIsToday(mDialTime)) {
            // It's today, coerce to Now
            flipped =
                    syncToToday("dial manager flip to earlier requestedDate / it's today");
        } else {
            // Not Today
            mDialMode = DialMode.AM;
            mDialTime.set(new DialsTime(0, 0, 0));
            flipped = true;
        }
        return flipped;
    }

    /**
     * Forward counterpart of flipToEarlierDate, which likewise returns true in both branches.
     */
    public boolean flipToLaterDate() {
        boolean flipped = true;
        Calendar cal = mDialTime.makeCalendar();
        cal.add(Calendar.DATE, 1);
        mDialTime.set(cal);
        if (timeIsToday(mDialTime)) {
            // It's today, coerce to Now
            flipped =
                    syncToToday("dial manaager flip to later requestedDate / it's today");
        } else {
            // Not Today
            mDialMode = DialMode.AM;
            mDialTime.set(new DialsTime(0, 0, 0));
        }
        return flipped;
    }

    private boolean syncToToday(String callingEntity) {
        return syncToToday(callingEntity, null);
    }

    /**
     * Always enters Now and returns true. With no syncTime it takes a new DialsDateTime, and the
     * day, weekday and month it records then serve displayDateHasChanged.
     */
    public boolean syncToToday(String callingEntity, DialsDateTime syncTime) {
        mDialMode = DialMode.Now;
        if (syncTime != null)
            mDialTime.set(syncTime);
        else
            mDialTime.set(new DialsDateTime());
        mDisplayDay = mDialTime.day();
        mDisplayDOW = mDialTime.dow();
        mDisplayMonth = mDialTime.month();
        return true;
    }

    /**
     * Sets the requested date with a time of 00:00:00 or 12:00:00. Only from Unsynced or Now can
     * today become Now mode; from AM or PM, today stays in the requested half like any other day.
     * Today, PM and AM each pass the container a different background index, and that call is
     * skipped while no container is set.
     */
    public boolean flipToSpecificDate(DialsDateTime requestedDate, boolean isPM, String callingEntity) {
        boolean flipped;
        mDialTime.set(requestedDate);
        if (isPM) {
            mDialTime.set(new DialsTime(12, 0, 0));
        } else {
            mDialTime.set(new DialsTime(0, 0, 0));
        }

        if ((mDialMode == DialMode.Unsynced || mDialMode == DialMode.Now) && timeIsToday(mDialTime)) {
            // This is today
            if (mDialContainer != null) {
                mDialContainer.changeBackgroundImage(2);
            }
            flipped = syncToToday("dial manager flip to specific requestedDate / it's today");
        } else {
            if (isPM) {
                if (mDialContainer != null) {
                    mDialContainer.changeBackgroundImage(3);
                }
                mDialMode = DialMode.PM;
                flipped = true;
            } else {
                if (mDialContainer != null) {
                    mDialContainer.changeBackgroundImage(1);
                }
                mDialMode = DialMode.AM;
                flipped = true;
            }
        }
        return flipped;
    }

    /**
     * Makes the next showCurrentDayHelper with the long strip a no-op.
     */
    public void setHasBeenAnimated() {
        hasBeenAnimated = true;
    }

    /**
     * This method and the two below need setCurrentDayHelper first, since mCurrentDayHelper is
     * null until then.
     */
    public boolean helperIsVisible() {
        return (mCurrentDayHelper.getVisibility() == View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the strip's space in the layout, so the views around it do not shift.
     */
    public void hideHelper() {
        mCurrentDayHelper.setVisibility(View.INVISIBLE);
        mCurrentDayHelper.invalidate();
    }
    public void showHelper() {
        mCurrentDayHelper.setVisibility(View.VISIBLE);
        mCurrentDayHelper.invalidate();
    }
    /**
     * Restyles the strip for the current mode and date. It expects three children: an AM label, a
     * row of left dot, image and right dot, and a PM label; a layout shaped otherwise fails the
     * casts. move only affects the long strip on today.
     */
    public void showCurrentDayHelper(boolean move) {
        if (hasBeenAnimated && mUseOriginal) {
            hasBeenAnimated = false;
            return;
        }

        if (mCurrentDayHelper != null) {
            DialsTextView amDtv = (DialsTextView)mCurrentDayHelper.getChildAt(0);
            DialsTextView pmDtv = (DialsTextView)mCurrentDayHelper.getChildAt(2);
            LinearLayout origCurrentDLinearLayout = (LinearLayout) mCurrentDayHelper.getChildAt(1);
            ImageView helperImg = (ImageView)origCurrentDLinearLayout.getChildAt(1);
            TextView  hrs12LeftDot = (TextView) origCurrentDLinearLayout.getChildAt(0);
            TextView hrs12RightDot = (TextView) origCurrentDLinearLayout.getChildAt(2);

            // Long strip on today: margins are cleared and, if move is set, the whole strip is
            // slid by translation to the offset for the mode. On other days AM and PM get the
            // other-day style, and any other mode leaves the strip as it was.
            if (mUseOriginal) {
                if (timeIsToday(getCorrectTime())) {
                    mCurrentDayHelper.setVisibility(View.VISIBLE);
                    helperImg.setVisibility(View.VISIBLE);
                    hrs12LeftDot.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = mCurrentDayHelper.getLayoutParams();
                    ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
                    mCurrentDayHelper.setLayoutParams(params);
                    if (move) {
                        if (mDialMode == DialMode.AM) {
                            mCurrentDayHelper.setTranslationX(getAMDX());

                        } else if (mDialMode == DialMode.Now) {
                            mCurrentDayHelper.setTranslationX(getNowDX(false));
                        } else if (mDialMode == DialMode.PM) {
                            mCurrentDayHelper.setTranslationX(getPMDX());
                        }
                    }
                }

                else if ( mDialMode == DialMode.AM){
                    altDayAmPmChangesForLayout(amDtv,pmDtv, helperImg,hrs12LeftDot, hrs12RightDot,true);
                } else if ( mDialMode == DialMode.PM) {
                    altDayAmPmChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot, false);
                }

            } else {
                // Short strip on today picks one of three styles by mode; on other days only AM
                // and PM are restyled.
                if (timeIsToday(getCorrectTime())) {
                    mCurrentDayHelper.setVisibility(View.VISIBLE);
                    if (mDialMode == DialMode.AM) {
                        ampmChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot, true);
                    } else if (mDialMode == DialMode.Now) {
                        nowChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot);
                    } else if (mDialMode == DialMode.PM) {
                        ampmChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot, false);
                    }
                }else {
                    if (mDialMode == DialMode.AM) {
                        altDayAmPmChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot, true);
                    } else if (mDialMode == DialMode.PM) {
                        altDayAmPmChangesForLayout(amDtv, pmDtv, helperImg, hrs12LeftDot, hrs12RightDot, false);
                    }
                }
            }

            // The listeners are set again on every call, replacing the earlier ones, and they post
            // requests rather than flipping directly.
            amDtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.ToAM, null, "main dial flip up"));
                }
            });

            pmDtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.ToPM, null, "main dial flip up"));
                }
            });

            helperImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                           // A tap on the image animates toward PM when in AM and toward AM when
                           // in PM, with the same calls as flipToPM and flipToAM; in Now or
                           // Unsynced it does nothing.
                           DialMode mode = getDialMode();
                    if (mode != DialMode.Now && getDialMode() == DialMode.AM ) {
                                    mDialContainer.mMainDial.animateDial(true, true, 4,false);
                    } else if (mode != DialMode.Now && getDialMode() == DialMode.PM ) {
                                    mDialContainer.mMainDial.animateDial(false, true, 3,false);
                    }
                }
            });

            mCurrentDayHelper.invalidate();
        }
    }

    /**
     * Shifts the strip sideways with a left margin for AM or a right margin for PM, then
     * highlights the chosen label and dims the other label and the far dot. Widths come from the
     * last layout pass, so they are zero before the strip is measured. For an 800-pixel strip and
     * a 90-pixel AM label, the margin is 400 + 200 + 30 = 630.
     */
    private void ampmChangesForLayout(DialsTextView amDtv, DialsTextView pmDtv, ImageView helperItem, TextView hrs12LeftDot, TextView hrs12RightDot, boolean yes) {

        ViewGroup.LayoutParams params = mCurrentDayHelper.getLayoutParams();

        int marginToBeProvided =  (mCurrentDayHelper.getWidth() / 2) + (mCurrentDayHelper.getWidth() / 4) + (amDtv.getWidth() / 3);
        if(yes){
            ((LinearLayout.LayoutParams) params).setMargins(marginToBeProvided, 0, 0, 0); // substitute parameters for left, top, right, bottom
        }else{
            ((LinearLayout.LayoutParams) params).setMargins(0, 0, marginToBeProvided, 0); // substitute parameters for left, top, right, bottom
        }

        mCurrentDayHelper.setLayoutParams(params);
        helperItem.setVisibility(View.VISIBLE);
        hrs12LeftDot.setVisibility(View.VISIBLE);

        int dotActualColor = Color.parseColor("#444444");

        // Alpha is on a scale of 255, so the image is drawn faint while a half of the day is
        // selected.
        helperItem.setImageAlpha(60);
        if(yes){
            amDtv.setTextColor(Color.WHITE);
            pmDtv.setTextColor(Color.parseColor("#0Dffffff"));
            hrs12LeftDot.setTextColor(dotActualColor);
            hrs12RightDot.setTextColor(Color.argb(25,Color.red(dotActualColor),Color.green(dotActualColor),Color.blue(dotActualColor)));
        }else{
            pmDtv.setTextColor(Color.WHITE);
            amDtv.setTextColor(Color.parseColor("#0Dffffff"));
            hrs12RightDot.setTextColor(dotActualColor);
            hrs12LeftDot.setTextColor(Color.argb(25, Color.red(dotActualColor), Color.green(dotActualColor), Color.blue(dotActualColor)));
        }

    }

    /**
     * Now mode clears the margins and draws both labels and both dots in the same dot color, with
     * the image fully opaque.
     */
    private void nowChangesForLayout(DialsTextView amDtv, DialsTextView pmDtv, ImageView helperItem, TextView hrs12LeftDot, TextView hrs12RightDot) {
        ViewGroup.LayoutParams params = mCurrentDayHelper.getLayoutParams();

        ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0); // substitute parameters for left, top, right, bottom
        mCurrentDayHelper.setLayoutParams(params);
        helperItem.setVisibility(View.VISIBLE);
        hrs12LeftDot.setVisibility(View.VISIBLE);
        int dotActualColor = Color.parseColor("#444444");

        pmDtv.setTextColor(dotActualColor);
        amDtv.setTextColor(dotActualColor);
        helperItem.setImageAlpha(255);

        hrs12RightDot.setTextColor(dotActualColor);
        hrs12LeftDot.setTextColor(dotActualColor);
    }

    /**
     * Other days hide the image and the left dot with GONE, so they stop taking space, and then
     * push the strip by a margin. The margin is the strip width plus a third of the AM label,
     * minus the first two children. With a strip of 800, an AM label of 90 and a middle row of
     * 300, the margin is 800 + 30 - 390 = 440.
     */
    private void altDayAmPmChangesForLayout(DialsTextView amDtv, DialsTextView pmDtv, ImageView helperItem, TextView hrs12LeftDot, TextView hrs12RightDot, boolean yes) {

        ViewGroup.LayoutParams params = mCurrentDayHelper.getLayoutParams();
        int dotActualColor = Color.parseColor("#444444");
        helperItem.setVisibility(View.GONE);
        hrs12LeftDot.setVisibility(View.GONE);
        hrs12RightDot.setTextColor(dotActualColor);

        int marginToBeProvided = mCurrentDayHelper.getWidth() + (amDtv.getWidth() / 3) - (mCurrentDayHelper.getChildAt(0).getWidth()+mCurrentDayHelper.getChildAt(1).getWidth());
        if(yes){
            amDtv.setTextColor(Color.WHITE);
            pmDtv.setTextColor(dotActualColor);
            ((LinearLayout.LayoutParams) params).setMargins(marginToBeProvided, 0, 0, 0); // substitute parameters for left, top, right, bottom
        }else{
            amDtv.setTextColor(dotActualColor);
            pmDtv.setTextColor(Color.WHITE);
            ((LinearLayout.LayoutParams) params).setMargins(0, 0, marginToBeProvided, 0); // substitute parameters for left, top, right, bottom
        }

        mCurrentDayHelper.setLayoutParams(params);
        mCurrentDayHelper.setVisibility(View.VISIBLE);

    }
}
