/*
 * Renders one day's timed events as markers around a clock-style dial, with a one-second tick and
 * swipes that flip to another day or to another part of the same day. init inflates the layout and
 * registers on the EventBus, and the first onDraw loads data through setData. setData restarts the
 * tick, fills the start-sorted mData list with markers and rebuilds the colored dots for the date.
 * Events that share a start time collapse into one group marker whose index is "-1". Three view
 * modes share the event dial: Standard, EventDetails (a details inlay plus movable start and end
 * markers) and Multiple (a group's events fanned around the center). switchToStandardView returns
 * to Standard from either of the other two.
 */
package com.telrorex.dials.view.widgets.dials;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.NetworkUtil;
import com.telrorex.dials.model.util.RRuleLogicUtility;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.activities.EventNotesActivity;
import com.telrorex.dials.view.activities.EventSummaryActivity;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.dao.ConnectedEvent;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.events.DeleteEventViewRequest;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.events.EventViewsRequest;
import com.telrorex.dials.view.events.MainDialEvent;
import com.telrorex.dials.view.events.SyncAllDayEventsRequest;
import com.telrorex.dials.view.interfaces.OpaqueAdjuster;
import com.telrorex.dials.view.util.BaseAnimatorListener;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsContactAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsButton;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.PullableLinearLayout;
import com.telrorex.dials.view.widgets.animations.FlipAnimation;
import com.telrorex.dials.view.widgets.events.base.Arc;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;
import com.telrorex.dials.view.widgets.events.positionable.PositionableDot;
import com.telrorex.dials.view.widgets.events.positionable.PositionableEvent;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;
import com.telrorex.dials.view.widgets.inlays.EventDetailsInlay;
import com.telrorex.dials.view.widgets.inlays.MainDialInlay;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

public class MainDial extends FrameLayout {
    private static final String TAG = MainDial.class.getSimpleName();
    private static final boolean DBG = false;
    private static final String TAG1 = "newSwipe";

    /**
     * Kept so the view can be cast to MainDialActivity in onDraw and in click handlers, and passed
     * to the Util size queries; the host must therefore be a MainDialActivity or those casts throw
     * ClassCastException.
     */
    private Context mContext;

    /**
     * mViewMode decides what the event dial shows. Swipe tracking in onTouchEvent only runs in
     * Standard, and the details and multiple views are entered and left only through the switchTo
     * methods.
     */
    public enum ViewMode {
        Standard,
        EventDetails,
        Multiple
    }

    /**
     * Duration in milliseconds given to each half of the FlipAnimation pair in animateDial.
     */
    private static final int HALF_FLIP_TIME = 100;

    private static final float SCALE_DOWN = 0.65f;

    /**
     * Swipe codes passed from onTouchEvent to animateDial; its switch picks an animator pair for
     * each one. Any other value, including the 0 that onTouchEvent starts with, plays no animator
     * and posts no day change.
     */
    private static final int SWIPE_RIGHT = 1;
    private static final int SWIPE_LEFT = 2;
    private static final int SWIPE_DOWN = 3;
    private static final int SWIPE_UP = 4;

    /**
     * Must be set through setDialManager before the first touch or tick, because both dereference
     * it without a null check.
     */
    private DialManager mDialManager;

    /**
     * Events whose markers are on the dial, kept sorted by start millis by addToData. Group
     * counts, details lookups and drawDot's off-dial test all read this list.
     */
    private ArrayList<Event> mData = new ArrayList<>();
    /**
     * Event whose start time the current group marker stands for; createRainbowEvent and
     * switchToMultipleView set it, and deconstructMultiplesIfAppropriate clears it once a single
     * event is left at that time.
     */
    private Event mMultipleView;
    /**
     * Group marker being tracked; hideAllEvents keeps it visible in Multiple mode, and
     * switchToMultipleView animates it toward the center.
     */
    private PositionableEvent mMultipleBase;
    private PositionableDot mMultipleDotBase;

    private EventDetailsInlay eventDetailsInlay;
    private MainDialInlay mMainDialInlay;
    private ViewMode mViewMode = ViewMode.Standard;
    /**
     * Runs mTimerRunnable. setData removes any pending callback before posting again, so repeated
     * setData calls do not start a second tick loop on this handler.
     */
    private Handler mTickHandler = new Handler();
    private CompositeDial mCompositeDial;
    private RelativeLayout mEventDial;
    /**
     * Time captured by queueData or queueAndResetData, which onDraw then hands to setData.
     */
    private DialsDateTime mQueuedToday;
    /**
     * Individual markers fanned out in Multiple mode; removeMultipleView destroys them and empties
     * the list.
     */
    private ArrayList<PositionableEvent> mMultipleViews = new ArrayList<>();
    private GestureDetector mGestureDetector;
    /**
     * Start time of the group being fanned out; a tap on a group marker with this same time leaves
     * Multiple mode.
     */
    private DialsDateTime mMultipleBeingShown;
    private float mGradientAdjustment;
    private float mGradientMargin;
    /**
     * Minimum displacement in pixels, on either axis, that onTouchEvent counts as a swipe; read
     * once in init from a dimension resource.
     */
    private float mSwipeDistance;
    private float mSwipeSpeed;
    /**
     * removeStandardView appends 1 or 0 for helper visibility each time it runs. addStandardView
     * reads only the first entry and then clears the list, so when several removals happen before
     * a restore, the earliest recorded state wins.
     */
    private ArrayList<Integer> oldHelperStatus = new ArrayList<>();
    private RotatableEvent mAllDayTask;
    /**
     * First-draw gate for onDraw; destroy resets it so the next draw rebuilds the inlay and
     * reloads the queued day.
     */
    private boolean mEventsAdded;
    private PositionableArc mInnerRing;

    /**
     * Delays the DisplayDay post that a flip sends once its animators have finished.
     */
    private Handler mFlipHandler = new Handler();

    public ImageButton buttonOpenCalendar;
    /**
     * Starts at -1 so the first tick reports any opaque width other than -1 to mOpaqueAdjuster;
     * later ticks only report when the width changes.
     */
    private int mLastOpaque = -1;

    private DialsButton backToToday;
    private PullableLinearLayout mPullableLinearLayout;

    /**
     * "-1" means no details request is waiting; loadDialEvents opens any other id after its data
     * load.
     */
    private String mQueuedEventDetailsRequestId = "-1";
    /**
     * Timestamp in millis until which taps on group markers are ignored and switchToStandardView
     * does nothing; a group-marker tap sets it to the current time plus one second.
     */
    private long doubleclick = 0;

    /**
     * Set by queueAndResetData; makes the next onDraw reload mQueuedToday and then clears itself.
     */
    private boolean mReset;
    /**
     * When true, the lean layout is inflated, and animateDial, tick and the view switches skip
     * every helper, background and opaque-width step.
     */
    private boolean mLeanDial;

    public MotionEvent getInitialMotionEvent() {
        return initialMotionEvent;
    }

    public void setInitialMotionEvent(MotionEvent initialMotionEvent) {
        this.initialMotionEvent = initialMotionEvent;
    }

    /**
     * Copy of the ACTION_DOWN event; while it is non-null and the mode is Standard, later move
     * events are checked for a swipe. It is cleared on ACTION_UP or as soon as a swipe in one
     * direction is accepted.
     */
    private MotionEvent initialMotionEvent = null;

    /**
     * Primary keys passed to removeEvent; createAndAddDialEvents skips any event whose key is in
     * this set, so later loads do not put a deleted event back.
     */
    private HashSet<String> mRemovedEvents = new HashSet<>();

    /**
     * The two shorter constructors delegate here. Layout, EventBus registration and gesture setup
     * only happen in init, which must run before the view is touched or drawn.
     */
    public MainDial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Direction of the latest animateDial call, read by the delayed runnable in showNewDateEvents
     * when it fires.
     */
    private boolean mUp;
    private boolean mSameDayFlip;
    private boolean leftSwipe;

    /**
     * The runnable reads mUp and mSameDayFlip when it fires, not when it is posted, so a second animateDial
     * call inside the 100 ms window decides which request goes out. mSameDayFlip true means a same-day flip:
     * up is later, down is earlier. Otherwise a left swipe moves one day later and a right swipe
     * one day earlier.
     */
    private void showNewDateEvents(final boolean isLeftSwipe) {
        Runnable mFlipRunnable = new Runnable() {
            public void run() {
                if (mSameDayFlip) {
                    if (mUp) {
                        EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.LaterInTheSameDay, null, "main dial flip up"));
                    } else {
                        EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.EarlierInTheSameDay, null, "main dial flip down"));
                    }
                } else {
                    if (isLeftSwipe) {
                        EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.OneDayLater, null, "main dial flip left"));
                    } else {
                        EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.OneDayEarlier, null, "main dial flip right"));
                    }
                }
            }
        };
        // A new runnable is posted on every flip and none are cancelled, so two flips that finish
        // close together each post their own DisplayDay request.
        mFlipHandler.postDelayed(mFlipRunnable, 100);
    }


    public MainDial(Context context) {
        this(context, null);
    }


    public MainDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be called once after construction and before setDialManager takes effect. It inflates
     * the lean or the full layout into this view, then looks up the event dial, the composite dial
     * and the buttons from that inflated layout.
     */
    public void init(Context context, boolean lean) {
        setBackgroundColor(Color.BLACK);


        mPullableLinearLayout = new PullableLinearLayout(context);
        mLeanDial = lean;
        if (mLeanDial) {
            LayoutInflater.from(context).inflate(R.layout.lean_main_dial, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.main_dial, this, true);
        }

        // The registration check stops a second init from registering twice or posting a second
        // MainDialEvent(true); destroy and stopTicking post the matching false and unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new MainDialEvent(true));
        }

        mEventDial = (RelativeLayout) findViewById(R.id.event_dial);
        mCompositeDial = (CompositeDial) findViewById(R.id.composite_dial);


        // Handles taps and downs whenever the all-day list is showing or no swipe is being
        // tracked; its single-tap callback is how taps leave the details and multiple views.
        mGestureDetector = new GestureDetector(context, new FlipListener());

        // Only one attribute is requested, so index 0 is layout_margin from the Gradient style,
        // with 0 as the fallback.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.Gradient, new int[]{
                android.R.attr.layout_margin});
        mGradientMargin = a.getDimensionPixelSize(0, 0);
        a.recycle();

        mGradientAdjustment = context.getResources().getDimension(R.dimen.gradient_width_adjustment);
        mSwipeDistance = getResources().getDimension(R.dimen.swipe_distance);
        mSwipeSpeed = getResources().getDimension(R.dimen.swipe_speed);

        buttonOpenCalendar = (ImageButton) findViewById(R.id.buttonOpenCalendar);
        setUpBackToToday();
    }


    /**
     * Wires the back-to-today button to hide the all-day list, switch to background image 2 and
     * post a SyncToToday request; tick decides when the button is visible.
     */
    private void setUpBackToToday() {
        backToToday = (DialsButton) findViewById(R.id.backToTodayButton);
        backToToday.setOnClickListener(new OnClickListener() {
            @Override
        public void onClick(View view) {
            FlurryUtil.LogEvent("Back_Today");
            mDialManager.mDialContainer.hideAllDayList();
            mDialManager.mDialContainer.changeBackgroundImage(2);
            EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SyncToToday, null, "backToToday"));
        }
    });
    }

    public void setDialManager(DialManager dialManager) {
        mDialManager = dialManager;
    }

    public DialManager getDialManager() {
        return mDialManager;
    }

    public ViewMode getViewMode() {
        return mViewMode;
    }

    public EventDetailsInlay getEventDetailsInlay() {
        return eventDetailsInlay;
    }

    private ImageView mUpIcon;

    public void setUp(ImageView upIcon) {
        mUpIcon = upIcon;
    }

    /**
     * Requires setUp to have supplied the icon first; reports whether the up icon is currently
     * visible.
     */
    public boolean getUp() {
        return mUpIcon.getVisibility() == View.VISIBLE;
    }

    public void setAllDayTask(RotatableEvent allDayTask) {
        mAllDayTask = allDayTask;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean consumed = false;
        if (mDialManager.mDialContainer.isAllDayListVisible()) {
            consumed = mGestureDetector.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // MotionEvent.obtain makes a copy because the framework reuses the event object
                // after dispatch, and the down coordinates are needed on later moves.
                initialMotionEvent = MotionEvent.obtain(event);
                swipeStartTIme = new DialsDateTime();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                initialMotionEvent = null;
            }
            // Swipes are only tracked in Standard mode; in the details and multiple views touches
            // fall through to the gesture detector, whose single tap returns to Standard.
            if (initialMotionEvent != null && mViewMode == ViewMode.Standard) {
                int rightSwipe = 0, leftSwipe = 0, upSwipe = 0, downSwipe = 0;

                int swipeType = 0;
                // Positive distX means the finger moved right and positive distY means it moved
                // down, in view coordinates.
                float distX = event.getX() - initialMotionEvent.getX();
                float distY = event.getY() - initialMotionEvent.getY();
                long time = new DialsDateTime().millis();
                // All four tests use the same 1500 ms window from swipeStartTIme; a slow drag past
                // the threshold is not a swipe.
                if (distX > mSwipeDistance && time < swipeStartTIme.millis() + 1500) {
                    rightSwipe = 1;
                    swipeType = SWIPE_RIGHT;
                }
                if (distX < -mSwipeDistance && time < swipeStartTIme.millis() + 1500) {
                    leftSwipe = 1;
                    swipeType = SWIPE_LEFT;

                }
                if (distY > mSwipeDistance && time < swipeStartTIme.millis() + 1500) {
                    downSwipe = 1;
                    swipeType = SWIPE_DOWN;
                }
                if (distY < -mSwipeDistance && time < swipeStartTIme.millis() + 1500) {
                    upSwipe = 1;
                    swipeType = SWIPE_UP;
                }
                int swipeFlag = leftSwipe + rightSwipe + upSwipe + downSwipe;
                //if only one swipe happened in one gesture, accept it
                if ((swipeFlag) != 0)
                    if (leftSwipe + rightSwipe + upSwipe + downSwipe <= 1) {
                        //flush down the swipe event immediately
                        initialMotionEvent = null;
                        // Clearing both stops further moves in the same gesture from firing
                        // another flip; the next ACTION_DOWN starts tracking again.
                        swipeStartTIme = null;
                    }
                // Vertical swipes win over horizontal ones, so a diagonal move that passes both
                // thresholds flips within the day. Vertical flips also need canFlipLater or
                // canFlipEarlier to allow them, while day changes always go ahead.
                if (upSwipe == 1) {
                    if (mDialManager.canFlipLater()) {
                        FlurryUtil.LogEvent("Swipe_Up");
                        // Swipe up asks for a same-day flip upward; showNewDateEvents maps that to
                        // LaterInTheSameDay.
                        animateDial(true, true, swipeType, false);
                    }
                } else if (downSwipe == 1) {
                    if (mDialManager.canFlipEarlier()) {
                        FlurryUtil.LogEvent("Swipe_Down");
                        animateDial(false, true, swipeType, false);
                    }
                } else if (leftSwipe == 1) {
                    FlurryUtil.EventWithProperties("Swipe_Left", "screen name", "Home");
                    // Only the left swipe passes isLeftSwipe true, which showNewDateEvents turns
                    // into OneDayLater; a right swipe gives OneDayEarlier.
                    animateDial(false, false, swipeType, true);
                } else if (rightSwipe == 1) {
                    FlurryUtil.EventWithProperties("Swipe_Right", "screen name", "Home");
                    animateDial(false, false, swipeType, false);
                }
                // Returning true while a swipe is tracked keeps the rest of the gesture coming to
                // this view, even when no threshold was reached.
                consumed = true;
            } else {
                Log.d(TAG, "newSwipe onTouchEvent: initial ev is null");
                // Without a stored down event, the gesture detector gets the touch and the
                // FrameLayout default handling is the fallback.
                consumed = mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
            }
        }
        return consumed;
    }
    /**
     * Set on ACTION_DOWN and nulled when a swipe is accepted; the 1500 ms swipe window is measured
     * from it.
     */
    private DialsDateTime swipeStartTIme;

    /**
     * sameDayFlip true means a vertical same-day flip and false a change of day. The direction is stored in
     * mUp, mSameDayFlip and leftSwipe for the delayed runnable in showNewDateEvents. On the full dial this
     * also picks the background image and the translation the day helper slides to; end stays 0
     * when no branch below matches.
     */
    public void animateDial(boolean up, boolean sameDayFlip, int swipeType, final boolean isLeftSwipe) {
        mUp = up;
        mSameDayFlip = sameDayFlip;
        this.leftSwipe = isLeftSwipe;
        // The flip pivot is the integer half of the dial size plus this margin; a dial 600 px wide
        // with a 20 px margin gives centerX 320.
        final int margin = (int) getResources().getDimension(R.dimen.dial_margin);

        float centerX = mCompositeDial.getDialWidth() / 2 + margin;
        float centerY = mCompositeDial.getDialHeight() / 2 + margin;
        float end = 0f;

        if (!mLeanDial) {
            // find start location of opaqueLayout

            mDialManager.getCurrentDayHelper().getTranslationX();
            // find end location for opaqueLayout
            if (!mDialManager.timeIsToday(mDialManager.getCorrectTime())) {
            

                // On a day other than today, a horizontal swipe picks a background from the day
                // value getDay returns. If today's value is 14 and the shown date's is 15, a right
                // swipe, which goes one day earlier, lands on today and gets image 2, the same
                // image backToToday sets; any other gap gets image 1.
                if (swipeType == SWIPE_RIGHT) {
                    int todaysDate = new DialsDateTime().getDate().getDay();
                    if (mDialManager.getCorrectTime().getDate().getDay() == todaysDate + 1) {
                        mDialManager.mDialContainer.changeBackgroundImage(2);
                    } else {
                        mDialManager.mDialContainer.changeBackgroundImage(1);
                    }
                }else if (swipeType == SWIPE_LEFT) {
                    int todaysDate = new DialsDateTime().getDate().getDay();
                    if (mDialManager.getCorrectTime().getDate().getDay() == todaysDate -1) {
                        mDialManager.mDialContainer.changeBackgroundImage(2);
                    } else {
                        mDialManager.mDialContainer.changeBackgroundImage(1);
                    }
                } else {

                    // On other days vertical flips have two stops: going up from AM slides the
                    // helper to the PM offset, and going down from PM slides it to the AM offset;
                    // other combinations leave end at 0.
                    if (mDialManager.getDialMode() == DialManager.DialMode.AM && up) {
                        mDialManager.mDialContainer.changeBackgroundImage(3);
                        end = mDialManager.getPMDX();
                    } else if (mDialManager.getDialMode() == DialManager.DialMode.PM && !up) {
                        mDialManager.mDialContainer.changeBackgroundImage(1);
                        end = mDialManager.getAMDX();
                    }

                }
            } else {


                // On today's date every horizontal flip (mSameDayFlip and mUp both false) returns the helper
                // to the AM position. Vertical flips step AM to Now to PM going up, and back the
                // same way going down.
                if (!mSameDayFlip && !mUp) {
                    mDialManager.mDialContainer.changeBackgroundImage(1);
                    end = mDialManager.getAMDX();
                } else if (mDialManager.getDialMode() == DialManager.DialMode.AM && up) {
                    end = mDialManager.getNowDX(true);
                    mDialManager.mDialContainer.changeBackgroundImage(2);
                } else if (mDialManager.getDialMode() == DialManager.DialMode.Now && up) {
                    mDialManager.mDialContainer.changeBackgroundImage(3);
                    end = mDialManager.getPMDX();
                } else if (mDialManager.getDialMode() == DialManager.DialMode.PM && !up) {
                    mDialManager.mDialContainer.changeBackgroundImage(2);
                    end = mDialManager.getNowDX(true);
                } else if (mDialManager.getDialMode() == DialManager.DialMode.Now && !up) {
                    mDialManager.mDialContainer.changeBackgroundImage(1);
                    end = mDialManager.getAMDX();
                }
            }
        }

        FlipAnimation animation1 = new FlipAnimation(0, up ? 90 : -90,
                centerX, centerY, SCALE_DOWN,
                FlipAnimation.ScaleUpDownEnum.SCALE_DOWN, sameDayFlip);
        animation1.setDuration(HALF_FLIP_TIME);
        animation1.setFillAfter(true);

        FlipAnimation animation2 = new FlipAnimation(up ? -90 : 90, 0,
                centerX, centerY, SCALE_DOWN,
                FlipAnimation.ScaleUpDownEnum.SCALE_UP, sameDayFlip);

        animation2.setDuration(HALF_FLIP_TIME);
        animation2.setFillAfter(false);

        // Eight animator sets are loaded fresh on every call and all aimed at the event dial. Each
        // swipe chains an in set and then an out set, and only the out set's end calls
        // showNewDateEvents, so the day request goes out after both halves plus the 100 ms delay.
        AnimatorSet setRightIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_right_in);
        AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_right_out);
        AnimatorSet setLeftOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_left_out);
        AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_left_in);
        AnimatorSet upIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_up_in);
        AnimatorSet upOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_up_out);
        AnimatorSet downIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_down_in);
        AnimatorSet downOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.card_flip_down_out);


        setRightIn.setTarget(mEventDial);
        setRightOut.setTarget(mEventDial);
        setLeftIn.setTarget(mEventDial);
        setLeftOut.setTarget(mEventDial);

        upIn.setTarget(mEventDial);
        upOut.setTarget(mEventDial);
        downIn.setTarget(mEventDial);
        downOut.setTarget(mEventDial);
        Log.d(TAG, "animateDial: " + swipeType);
        // For a swipeType outside the four codes, no animator starts, events stay visible and no
        // DisplayDay is posted.
        switch (swipeType) {
            case SWIPE_RIGHT:

                setLeftIn.setTarget(mEventDial);
                setRightIn.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setLeftOut.start();
                    }
                });
                // Markers and dots are hidden before the flip starts, so the old day's events do
                // not turn with the dial.
                hideAllEvents();
                setRightIn.start();
                // The out listener is attached after the in set has started but before it ends,
                // which is early enough because the out set only starts from the in set's end
                // callback.
                setLeftOut.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showNewDateEvents(isLeftSwipe);
                    }
                });


                break;
            case SWIPE_LEFT:
                setLeftIn.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setRightOut.start();
                    }
                });
                hideAllEvents();
                setLeftIn.start();
                setRightOut.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showNewDateEvents(isLeftSwipe);
                    }
                });
                break;
            case SWIPE_DOWN:
                downIn.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        upOut.start();
                    }
                });
                hideAllEvents();
                downIn.start();
                upOut.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showNewDateEvents(isLeftSwipe);
                    }
                });
                break;
            case SWIPE_UP:
                upIn.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        downOut.start();
                    }
                });
                hideAllEvents();
                upIn.start();
                downOut.addListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showNewDateEvents(isLeftSwipe);
                    }
                });
                break;
        }
        //set the translation for helper after animation for easy implementation



            //We only want to change the way
            //helper is animating when we are in home screen


            if (!mLeanDial) {
            // Only a same-day flip with the helper already visible marks it animated and, if
            // isOriginal holds, slides the current day helper to end over 200 ms; every other flip
            // hides it. When no branch above set end, the helper slides back to 0.
            if (sameDayFlip && mDialManager.helperIsVisible()) {

                mDialManager.setHasBeenAnimated();

                if (mDialManager.isOriginal()) {
                    LinearLayout helper = mDialManager.getCurrentDayHelper();
                    helper.animate().translationX(end).setDuration((int) 200);

                }
            } else {
                mDialManager.hideHelper();
            }
        }
    }


    /**
     * Linear scan of the event dial's children that returns the first PositionableEvent whose
     * index equals id, or null when none match; group markers all carry index "-1".
     */
    private PositionableEvent findPEForId(String id) {
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            if (mEventDial.getChildAt(i) instanceof PositionableEvent) {

                PositionableEvent pe;
                pe = (PositionableEvent) mEventDial.getChildAt(i);
                if (id.equals(pe.getIndex())) {
                    return pe;
                }
            }
        }
        return null;
    }

    /**
     * Runs on every tick while ticking. Each event whose start is at or before the dial's current
     * time is dropped from mData and its marker replaced by a colored dot. With the time at 10:00,
     * an event at 9:30 gives a difference of 30 minutes and is removed, and an event at exactly
     * 10:00 gives 0 and is removed as well.
     */
    private void removePassedEvents() {
        if (mData == null || mData.isEmpty())
            return;
        for (Iterator<Event> eventIterator = mData.iterator(); eventIterator.hasNext(); ) {
            Event thisEvent = eventIterator.next();
            if ((mDialManager.getCorrectTime().millis() - thisEvent.getStart().millis()) >= 0) {
                // Removing through the iterator is what lets the list change during the loop
                // without a ConcurrentModificationException.
                eventIterator.remove();
                PositionableEvent pe = findPEForId(thisEvent.generatePrimaryKey());
                if (pe != null) {
                    mEventDial.removeView(pe);
                    pe.destroy();
                    // drawDot only returns a dot for an event not in mData; the event has just
                    // been removed above, so the test passes unless an equal event is still
                    // listed.
                    PositionableDot pd = drawDot(thisEvent);
                    if (pd != null) {
                        // add color coded spots

                        // find color
                        if (thisEvent.getEventType() == EventType.MEETING.getCode()) {
                            // Maps are keyed by a new DialsDateTime made from the start, and one
                            // dot is kept per type per start time, so a later dot of the same type
                            // and time takes over that entry.
                            mUniqueReds.put(new DialsDateTime(thisEvent.getStart()), pd);

                        } else if (thisEvent.getEventType() == EventType.CALL.getCode()) {
                            mUniqueYellows.put(new DialsDateTime(thisEvent.getStart()), pd);

                        } else if (thisEvent.getEventType() == EventType.TASK.getCode()) {
                            mUniqueGreens.put(new DialsDateTime(thisEvent.getStart()), pd);

                        }
                        // The event type code is passed as the map selector; properlyDrawDots only
                        // acts for 1, 2 and 3 and does nothing for any other value.
                        properlyDrawDots(thisEvent.getEventType());
                    }
                    mEventDial.invalidate();
                }
            }
        }

    }

    /**
     * When subtractTime between the dial time and the next event's start is below 12 hours
     * (43,200,000 ms), the next event goes through the normal add path. addToData rejects an event
     * equal to one already listed, so ticking every second does not duplicate it. mNextEvent is
     * then fetched again.
     */
    private void addNewlyExposedEvents() {
        // refill
        if (mNextEvent != null && (mDialManager.getCorrectTime().subtractTime(mNextEvent.getStart()) < (DateUtils.HOUR_IN_MILLIS * 12))) {
            ArrayList<Event> nextEventAddQueue = new ArrayList<>();
            nextEventAddQueue.add(mNextEvent);
            createAndAddDialEvents(nextEventAddQueue, "newly exposed events");
        }
        mNextEvent = EventRealm.fetchNextEvent();
    }

    /**
     * Next upcoming event from EventRealm, refreshed after loads, additions, removals and every
     * ticking pass.
     */
    private Event mNextEvent;

    /**
     * Must be set before ticking on the full dial, because tick calls it without a null check
     * whenever the opaque width changes.
     */
    private OpaqueAdjuster mOpaqueAdjuster;

    public void setOpaqueAdjustmentListener(OpaqueAdjuster opaqueAdjuster) {
        mOpaqueAdjuster = opaqueAdjuster;
    }

    /**
     * While ticking, tick syncs to today once the displayed date has changed, moves the hands,
     * updates the helper and its opaque width on the full dial, then drops past events and adds
     * newly reached ones. When not ticking, it only refreshes the inlay and the dial for the
     * selected time.
     */
    private void tick(DialsDateTime now) {
        final DialsDateTime tickTime = mDialManager.getCorrectTime();
        mCompositeDial.setTicking(mDialManager.isTicking());
        // Read before removePassedEvents and addNewlyExposedEvents can replace mNextEvent, so the
        // inlay shows the value from the start of this tick.
        Event nextEvent = mNextEvent;
        if (mDialManager.isTicking()) {


            if (mDialManager.displayDateHasChanged(tickTime)) {

                // SyncToToday carries the dial time here, while backToToday posts it with null.
                EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SyncToToday, mDialManager.getCorrectTime(), "tick"));
            }

            mCompositeDial.set(tickTime);

            if (!mLeanDial) {
                //show opaque here

                mDialManager.showCurrentDayHelper(true);
                int opaque = mDialManager.getWidthOfOpaquePortion();

                if (opaque != mLastOpaque) {
                    mOpaqueAdjuster.onAdjustOpaque(opaque);
                    mLastOpaque = opaque;
                }
            }


            removePassedEvents();
            addNewlyExposedEvents();

            if (mMainDialInlay != null)
                mMainDialInlay.update(nextEvent, now);
        } else {
            // The inlay gets the real current time on today's date and the dial's selected time on
            // any other date; the composite dial always gets the selected time.
            if (mDialManager.timeIsToday(mDialManager.getCorrectTime())) {
                if (mMainDialInlay != null)
                    mMainDialInlay.update(nextEvent, now);
                mCompositeDial.set(mDialManager.getCorrectTime());
            } else {

                if (mMainDialInlay != null)
                    mMainDialInlay.update(nextEvent, mDialManager.getCorrectTime());
                mCompositeDial.set(mDialManager.getCorrectTime());
            }

        }

        // Back-to-today only shows when the dial has no hour hand and the selected date, reduced
        // to date-only millis, is not today by DateUtils.isToday.
        if (!mDialManager.hasHourHand() && !DateUtils.isToday(mDialManager.getCorrectTime().millisDateOnly()))
            backToToday.setVisibility(View.VISIBLE);
        else
            backToToday.setVisibility(View.INVISIBLE);
    }

    /**
     * Reposts itself every 1000 ms. destroy and stopTicking remove it, and setData reposts it with
     * a 0 ms delay so the first tick runs on the next loop pass.
     */
    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            DialsDateTime now = new DialsDateTime();
            tick(now);
            mTickHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDraw(final Canvas canvas) {
        Util.makePermissionCall((MainDialActivity) mContext,1);
        if (!mEventsAdded) {
            addStandardInlay(-1, null);
            if (mQueuedToday != null)
                setData(mQueuedToday);
            mEventDial.requestLayout();
            mEventDial.invalidate();
            mEventsAdded = true;
        }
        if (mReset) {
            setData(mQueuedToday);
            mReset = false;
        }
            super.onDraw(canvas);
    }

    /**
     * Reuses the given inlay or builds a new one, then adds it at position (-1 appends) centered
     * in its parent. Every call attaches a new click listener to the add-event button. The final
     * bringChildToFront draws the inlay above the markers whatever index it was inserted at.
     */
    private void addStandardInlay(int position, MainDialInlay inlay) {
        if (inlay == null)
            mMainDialInlay = new MainDialInlay(getContext(), null, R.attr.InlayStyle);
        else
            mMainDialInlay = inlay;
        final int iconSize = (int) getContext().getResources().getDimension(R.dimen.main_dial_inlay_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (position == -1)
            mEventDial.addView(mMainDialInlay, lp);
        else
            mEventDial.addView(mMainDialInlay, position, lp);

        addEvent = (ImageView) findViewById(R.id.add_event);
        addEvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.LogEvent("Add_Event");

                // Add-event is ignored in Multiple mode. Otherwise the button is made unclickable
                // and its screen coordinates are handed to the activity, which places its overlay
                // there.
                if (mViewMode != ViewMode.Multiple) {
                    mDialManager.mDialContainer.hideAllDayList();
                    view.setClickable(false);
                    int[] imgCoordinates = new int[2];
                    view.getLocationOnScreen(imgCoordinates);
                    ((MainDialActivity) getContext()).setAddEventOverlayButtonPosition(imgCoordinates[0], imgCoordinates[1],addEvent);
                }
            }
        });
        mMainDialInlay.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), (int) getContext().getResources().getDimension(R.dimen.main_dial_inlay_size), 0);

        mEventDial.bringChildToFront(mMainDialInlay);
    }

    private ImageView addEvent;

    /**
     * Builds the details inlay at position and points the center icon, which reuses the event's
     * type, at a 6:00 time. Three action buttons go at 9:00, 3:00 and 6:00 positions through
     * configureIcon. The passed marker's index must match an event in mData, because the matched
     * event is used without a null check below.
     */
    private void addEventDetailsInlay(int position, PositionableEvent event) {
        eventDetailsInlay = new EventDetailsInlay(getContext(), null, R.attr.InlayStyle);
        final int iconSize = (int) getContext().getResources().getDimension(R.dimen.main_dial_inlay_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (position == -1)
            mEventDial.addView(eventDetailsInlay, lp);
        else
            mEventDial.addView(eventDetailsInlay, position, lp);


        int size = (int) getContext().getResources().getDimension(R.dimen.main_dial_inlay_size);
        eventDetailsInlay.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size, 0);
        RotatableEvent centerIcon;

        centerIcon = (RotatableEvent) findViewById(R.id.event_icon);
        centerIcon.setEventType(event.getEventType());
        centerIcon.set(new DialsDateTime(new DialsDate(0, 0, 0), new DialsTime(6, 0, 0)));
        centerIcon.setDrawArrow(false);
        centerIcon.setBlackout(true);
        Event selectedEvent = null;

        // Matches by primary key; when several entries share the key, the last match wins. The
        // time line is the start short time with AM or PM, then " > ", then the end written the
        // same way.
        for (Event thisEvent : mData) {
            if (event.getIndex().equals(thisEvent.generatePrimaryKey())) {
                selectedEvent = thisEvent;
                DialsTextView name = (DialsTextView) eventDetailsInlay.findViewById(R.id.event_name);
                name.setText(thisEvent.getEventName());
                name.setSelected(true);
                TextView time = (TextView) eventDetailsInlay.findViewById(R.id.event_time);
                time.setText(thisEvent.getStart().toShortTimeString() + (thisEvent.getStart().am() ? "AM" : "PM") + " > " +
                        thisEvent.getEnd().toShortTimeString() + (thisEvent.getEnd().am() ? "AM" : "PM"));
                time.setSelected(true);
                time.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                time.setSingleLine(true);
            }
        }

        PositionableEvent icon;
        int datum;

        int deviceWidth = Util.getDeviceWidth(mContext);
        float deviceDensity = Util.getScreenDensity(mContext);
        // Only a device 1440 px wide at density exactly 3.5 gets the event_detail_icon_size
        // dimension, both for datum and for the three buttons' layout width and height; every
        // other device uses event_detail_size and the buttons' layout sizes as declared.
        if (deviceWidth >= 1440 && deviceDensity == 3.5) {
            datum = (int) getResources().getDimension(R.dimen.event_detail_icon_size);
            PositionableEvent pe1 = (PositionableEvent) findViewById(R.id.event_details_button1);
            PositionableEvent pe2 = (PositionableEvent) findViewById(R.id.event_details_button2);
            PositionableEvent pe3 = (PositionableEvent) findViewById(R.id.event_details_button3);
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) pe1.getLayoutParams();
            lp1.height = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            lp1.width = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            pe1.setLayoutParams(lp1);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) pe2.getLayoutParams();
            lp2.height = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            lp2.width = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            pe2.setLayoutParams(lp2);
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) pe3.getLayoutParams();
            lp3.height = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            lp3.width = (int) getContext().getResources().getDimension(R.dimen.event_detail_icon_size);
            pe3.setLayoutParams(lp3);
        } else {
            datum = (int) getResources().getDimension(R.dimen.event_detail_size);
        }
        final int detailsRadius = (int) getResources().getDimension(R.dimen.event_details_radius);
        // Notes are read now, so the notes screen shows them as they were when the details view
        // opened.
        final String fNotes = selectedEvent.getNotes();
        final Event fSelectedEvent = selectedEvent;
        final Event fSelectedEventView = selectedEvent;

        // The notes button leaves the details view, hides the all-day list and opens
        // EventNotesActivity with the notes as the "notes" extra.
        icon = configureIcon(R.id.event_details_button1, Constants.BUTTON_NOTES, 9, iconSize, iconSize, datum, detailsRadius);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToStandardView();
                mDialManager.mDialContainer.hideAllDayList();
                Intent intent = new Intent(getContext(), EventNotesActivity.class);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.goto_eventnotes_analytics));
                intent.putExtra("notes", fNotes);
                getContext().startActivity(intent);
            }
        });


        icon = configureIcon(R.id.event_details_button2, Constants.BUTTON_CHAT, 3, iconSize, iconSize, datum, detailsRadius);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat only opens when the event has attendees and its calendar is not shared;
                // otherwise a warning dialog says there are no attendees.
                if (!fSelectedEvent.getAttendees().isEmpty() && !CalendarRealm.isCalendarShared(fSelectedEvent.getProviderName(), fSelectedEvent.getCalendarName(), fSelectedEvent.getEmail())) {
                    mDialManager.mDialContainer.hideAllDayList();
                    Intent intent = new Intent(getContext(), EventChatActivity.class);
                    intent.putExtra("event", fSelectedEvent);
                    getContext().startActivity(intent);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.goto_eventmessage_analytics));
                } else {
                    Util.showDialog(getContext(), "There are no attendees for this event!", "OK", Constants.WARNING);
                }
            }
        });

        // What the center icon does depends on its type. A meeting opens its location in a map
        // app, a call lists the attendees that have a phone number, and a task offers to share
        // with apps whose package name contains "note".
        centerIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RotatableEvent centerIcon = (RotatableEvent) v;
                if (centerIcon.getEventType() == EventType.MEETING.getCode()) {
                    try {
                        if (NetworkUtil.isLocationServiceEnabled(getContext())) {
                            if (!StringUtils.isBlank(fSelectedEvent.getLocationAddress())) {
                                // The progress dialog is shown and dismissed again before the
                                // activity starts.
                                DialsProgressBar.showProgressDialog(getContext(), "", "");

                                // A geo URI at 0,0 with a q query asks a map app to search for the
                                // address text.
                                String map = "geo:0,0?q=" + fSelectedEvent.getLocationAddress();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                DialsProgressBar.dismissProgressDialog();
                                switchToStandardView();
                                mDialManager.mDialContainer.hideAllDayList();
                                // A failure to start the map activity, such as no app handling geo
                                // URIs, is only logged.
                                try
                                {
                                    getContext().startActivity(intent);
                                } catch (Exception ex)
                                {
                                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                                }
                            }
                        } else {
                            DialsProgressBar.dismissProgressDialog();
                            // OK opens the system location settings and then dismisses the dialog
                            // held in DialsAlertDialog.dialog.
                            final DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getContext().startActivity(myIntent);
                                    DialsAlertDialog.dialog.dismiss();
                                }
                            };

                            DialsAlertDialog.show(getContext(), "Location not enabled", "Press OK to go to location settings screen to enable it.", "OK",
                                    "CANCEL", buttonOnClickListener, true);
                        }
                    } catch (Exception ex) {
                        LogUtils.LOGE(TAG, ex.getMessage(), ex);
                        DialsProgressBar.dismissProgressDialog();
                    }
                } else if (centerIcon.getEventType() == EventType.CALL.getCode()) {
                    ArrayList<String> listOfContacts = new ArrayList<>();
                    if (!fSelectedEvent.getAttendees().isEmpty()) {
                        switchToStandardView();
                        mDialManager.mDialContainer.hideAllDayList();
                        // Each attendee is looked up by "first last"; only names with a non-blank
                        // number are listed, as "name  -  number". If none match, no dialog opens,
                        // although the view has already gone back to Standard.
                        for (int i = 0; i < fSelectedEvent.getAttendees().size(); i++) {
                            Attendee currentAttendee = fSelectedEvent.getAttendees().get(i);
                            String attendeeName = currentAttendee.getFirstName() + " " + currentAttendee.getLastName();
                            String contactNumber = ContactUtils.lookupIdByName(getContext(), attendeeName);
                            if (!StringUtils.isBlank(contactNumber)) {
                                listOfContacts.add(attendeeName + "  -  " + contactNumber);
                            }
                        }
                        if (listOfContacts.size() > 0)
                            DialsContactAlertDialog.show(getContext(), "", "", " ", "CANCEL", listOfContacts);
                    }
                } else if (centerIcon.getEventType() == EventType.TASK.getCode()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    List<Intent> targetShareIntents = new ArrayList<Intent>();
                    // Finds every activity that accepts a text/plain ACTION_SEND, then keeps a
                    // targeted send intent for each whose package name contains "note".
                    List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                    if (!resInfos.isEmpty()) {
                        for (ResolveInfo resInfo : resInfos) {
                            String packageName = resInfo.activityInfo.packageName;
                            Log.i("Package Name", packageName);
                            if (packageName.contains("note")) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.setPackage(packageName);
                                targetShareIntents.add(intent);
                            }
                        }
                    }
                    if (targetShareIntents.size() > 0) {
                        switchToStandardView();
                        mDialManager.mDialContainer.hideAllDayList();
                        // The first target becomes the chooser's main intent; remove(0) takes it
                        // out of the list, so it is not offered twice through
                        // EXTRA_INITIAL_INTENTS.
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "CHOOSE NOTE APP");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        getContext().startActivity(chooserIntent);

                    } else {
                        Util.showDialog(getContext(), "No Notes Application installed in this device ", "OK", Constants.INFO);

                    }
                }
            }
        });

        // The summary button leaves the details view and starts EventSummaryActivity for a result
        // with request code 7, passing the event as "eventView".
        icon = configureIcon(R.id.event_details_button3, Constants.BUTTON_SUMMARY, 6, iconSize, iconSize, datum, detailsRadius);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToStandardView();
                mDialManager.mDialContainer.hideAllDayList();
                Intent intent = new Intent(getContext(), EventSummaryActivity.class);
                intent.putExtra("eventView", fSelectedEventView);
                ((MainDialActivity) getContext()).startActivityForResult(intent, 7);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.goto_eventsummary_analytics));
            }
        });
    }

    private void enableUpIcon() {
        mUpIcon.setVisibility(View.VISIBLE);
        mUpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainDialActivity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Looks up the button by id, stops it from adjusting its size, gives it the button type as its
     * event type and places it by an hour on a zero date, then sizes it with the given margin; the
     * caller attaches the click listener.
     */
    private PositionableEvent configureIcon(int which, int buttonType, int hour, int w, int h, int size, int margin) {
    
        PositionableEvent icon;
        icon = (PositionableEvent) findViewById(which);
        icon.preventAdjust();
        icon.setEventType(buttonType);
        icon.set(new DialsDateTime(new DialsDate(0, 0, 0), new DialsTime(hour, 0, 0)));
        icon.setDrawArrow(false);
        icon.setSize(w, h, size, margin, false);
        return icon;
    }

    /**
     * Stores the dial time so the first onDraw can load it.
     */
    public void queueData() {
        mQueuedToday = mDialManager.getCorrectTime();
    }

    /**
     * Both invalidate calls schedule a draw, and onDraw then reloads mQueuedToday because mReset
     * is set.
     */
    public void queueAndResetData() {
        mQueuedToday = mDialManager.getCorrectTime();
        mReset = true;

        mEventDial.invalidate();
        invalidate();
    }

    /**
     * Order matters here. loadDialEvents clears and refills mData before syncOffDialSameDayEvents
     * runs, so drawDot's mData test sees the new day and markers and dots do not cover the same
     * events.
     */
    public void setData(DialsDateTime newTime) {
        mTickHandler.removeCallbacks(mTimerRunnable);
        mTickHandler.postDelayed(mTimerRunnable, 0);
        loadDialEvents(new EventViewsRequest(newTime, mDialManager.isTicking()));
        mNextEvent = EventRealm.fetchNextEvent();
        syncOffDialSameDayEvents(newTime);
    }

    /**
     * Re-attaches every dot in the chosen map and, when other maps hold a dot at the same start,
     * shifts it so the dots do not overlap. With a red and a green dot at 14:00, count is 2: red
     * draws at 13:57 and green at 14:03. With all three, red draws at 13:55, yellow stays at 14:00
     * and green moves to 14:05.
     */
    private void properlyDrawDots(int position) {
    
        Iterator it = null;

        if (position == 1) {
            it = mUniqueReds.entrySet().iterator();
        } else if (position == 2) {
            it = mUniqueYellows.entrySet().iterator();
        } else if (position == 3) {
            it = mUniqueGreens.entrySet().iterator();
        }
        while ((it != null) && it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            DialsDateTime thisKey = (DialsDateTime) pair.getKey();

            int count = 0;
            count += mUniqueReds.containsKey(thisKey) ? 1 : 0;
            count += mUniqueYellows.containsKey(thisKey) ? 1 : 0;
            count += mUniqueGreens.containsKey(thisKey) ? 1 : 0;

            int size = (int) getContext().getResources().getDimension(R.dimen.dot_height);
            // Dots are only attached once the dial has a size; before that they stay in the maps
            // and are drawn by a later call.
            if (mCompositeDial.getDialHeight() > 0 && mCompositeDial.getDialWidth() > 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                PositionableDot pd = (PositionableDot) pair.getValue();
                // Removing first avoids attaching a view that already has this parent, which
                // addView would reject; removeView on a view that is not a child does nothing.
                mEventDial.removeView(pd);
                mEventDial.addView(pd, lp);

                // dots sharing a start time are spread apart so they don't overlap
                DialsDateTime time = new DialsDateTime((DialsDateTime) pair.getKey());
                long millis = time.millis();
                if (position == 1) {
                    if (count == 2) {
                        millis -= (DateUtils.MINUTE_IN_MILLIS * 3);
                    } else if (count == 3) {
                        millis -= (DateUtils.MINUTE_IN_MILLIS * 5);
                    }
                } else if (position == 2) {
                    if (count == 2) {
                        millis += (DateUtils.MINUTE_IN_MILLIS * 3);
                    }
                } else if (position == 3) {
                    if (count == 2) {
                        millis += (DateUtils.MINUTE_IN_MILLIS * 3);
                    } else if (count == 3) {
                        millis += (DateUtils.MINUTE_IN_MILLIS * 5);
                    }
                }
                pd.set(new DialsDateTime(millis));
                pd.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size);
            }
        }
    }

    private HashMap<DialsDateTime, PositionableDot> mUniqueReds = new HashMap<>();
    private HashMap<DialsDateTime, PositionableDot> mUniqueYellows = new HashMap<>();
    private HashMap<DialsDateTime, PositionableDot> mUniqueGreens = new HashMap<>();

    /**
     * Returns a new dot with the event's type only when List.contains finds no equal event in
     * mData, so events that already have a marker get null.
     */
    private PositionableDot drawDot(Event event) {
        PositionableDot dot;
        if (!(mData.contains(event))) {
            dot = new PositionableDot(getContext());
            dot.setType(event.getEventType());
        } else
            dot = null;
        return dot;
    }

    /**
     * First pass: for each new marker, removes at most one existing non-movable marker with the
     * same index. Group markers all share "-1", so for them the start time must also match; a
     * regular key only has to match the index.
     */
    private void bulkAddEventsToOurDial(ArrayList<PositionableEvent> eventsToAdd) {

        for (PositionableEvent newEvent : eventsToAdd) {

            for (int i = 0; i < mEventDial.getChildCount(); i++) {
                View thisChild = mEventDial.getChildAt(i);
                if (thisChild == null)
                    continue;
                if (!(thisChild instanceof PositionableEvent))
                    continue;
                if (thisChild instanceof MoveableDialsEvent)
                    continue;
                PositionableEvent thisPositionableEvent = (PositionableEvent) thisChild;
                boolean idsMatch = thisPositionableEvent.getIndex().equals(newEvent.getIndex());
                boolean timesMatch = thisPositionableEvent.getTime().equals(newEvent.getTime());
                if (idsMatch) {
                    if ((newEvent.getIndex().equals("-1") && timesMatch) || (!newEvent.getIndex().equals("-1"))) {
                        mEventDial.removeView(thisChild);
                        break;
                    }
                }
            }
        }

        for (PositionableEvent thisEvent : eventsToAdd) {

            int size;
                 // Marker size depends on the device. Soft keys with height 2560 and density above
                 // 3.5 use lg_event_size, soft keys with height 1280 use xhdpi_event_size, and
                 // everything else uses event_size. addEventDetailsConnectedEvents uses the same
                 // tests.
                 if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext)==2560 && Util.getScreenDensity(mContext) > 3.5) {
                     size = (int) getContext().getResources().getDimension(R.dimen.lg_event_size);
                 } else if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext)==1280) {
                     size = (int) getContext().getResources().getDimension(R.dimen.xhdpi_event_size);
                 } else {
                    size = (int) getContext().getResources().getDimension(R.dimen.event_size);
                 }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            boolean addEvent = true;
            // In EventDetails mode, a new marker for the viewed event rebuilds the details view
            // around it. A new group marker rebuilds it around the viewed event's marker, or
            // around mPEOfEventBeingViewed when that marker is gone. A new individual marker whose
            // start is shared in mData is destroyed rather than added, and every marker that is
            // added is hidden.
            if (mViewMode == ViewMode.EventDetails) {
            

                // Requires mIdOfEventBeingViewed to be set, which addDetailsView always does
                // before the mode is used.
                if (mIdOfEventBeingViewed.equals(thisEvent.getIndex())) {
                    int viewPosition = removeDetailsView();
                    addDetailsView(thisEvent, viewPosition);
                } else if (thisEvent.getIndex().equals("-1")) {
                    PositionableEvent pe = findViewInData(mIdOfEventBeingViewed);
                    if (pe != null) {
                        int viewPosition = removeDetailsView();
                        addDetailsView(pe, viewPosition);
                        pe.destroy();
                        mEventDial.removeView(pe);
                    } else {
                    Event eventView = EventUtils.findInData(mData, mIdOfEventBeingViewed);
                    if (eventView != null)
                        mPEOfEventBeingViewed.setEventType(eventView.getEventType());
                    int viewPosition = removeDetailsView();
                        addDetailsView(mPEOfEventBeingViewed, viewPosition);
                    }
                }
                if (!thisEvent.getIndex().equals("-1")) {
                    Event eventView = EventUtils.findInData(mData, thisEvent.getIndex());
                    if (eventView != null) {
                        int count = EventUtils.countSimilarEvents(mData, eventView);
                        if (count >= 1) {
                            thisEvent.destroy();
                            addEvent = false;
                        }
                    }
                }

                updateRainbows();
                thisEvent.setVisibility(View.GONE);
            }
            // A marker is only attached once the dial has a size; otherwise it is not added at all
            // on this pass.
            if (addEvent && mCompositeDial.getDialHeight() > 0 && mCompositeDial.getDialWidth() > 0) {
                mEventDial.addView(thisEvent, lp);
                thisEvent.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size);
            }
        }

        // Only Standard redraws here; the other modes redraw through their own switches and
        // animations.
        if (eventsToAdd.size() > 0
                && mViewMode == ViewMode.Standard)
            mEventDial.invalidate();
    }

    /**
     * Spreads the markers evenly around the dial by giving each a fraction through DialsDateTime's
     * float constructor, keeping the marker's own date. With four markers the fractions are 0,
     * 0.25, 0.5 and 0.75. Arrows are turned off and every marker is drawn at event_size.
     */
    private void bulkAddEventsAroundTime(ArrayList<PositionableEvent> eventsToAdd) {
        if (eventsToAdd == null || eventsToAdd.size() == 0)
            return;
        float percent = 0f;
        float step = 1f / eventsToAdd.size();
        for (PositionableEvent thisEvent : eventsToAdd) {

            thisEvent.setDrawArrow(false);
            final int size = (int) getContext().getResources().getDimension(R.dimen.event_size);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mEventDial.addView(thisEvent, lp);
            DialsDateTime ddt = new DialsDateTime(percent);
            percent += step;
            ddt.setDateOnly(thisEvent.getTime());
            thisEvent.set(ddt);
            thisEvent.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size, 0, false);

        }

        if (eventsToAdd.size() > 0) {
            mEventDial.invalidate();
            mEventDial.requestLayout();
        }
    }

    /**
     * Re-spreads the fanned markers after one is removed, using the same fractions as
     * bulkAddEventsAroundTime. Each translation is half the dial minus half a marker minus the
     * position that calc computed, animated over 500 ms with a bounce.
     */
    private void redrawMultiples() {
        float percent = 0f;
        float step = 1f / mMultipleViews.size();
        final int size = (int) getContext().getResources().getDimension(R.dimen.event_size);
        for (PositionableEvent pe : mMultipleViews) {
            DialsDateTime ddt = new DialsDateTime(percent);
            percent += step;
            ddt.setDateOnly(pe.getTime());
            pe.setNoAdjust(ddt);
            pe.calc();
            pe.animate().translationX((-pe.getLeftPosition() + mCompositeDial.getDialWidth() / 2) - size / 2).translationY((-pe.getTopPosition() + mCompositeDial.getDialHeight() / 2) - size / 2)
                    .setDuration(500).setInterpolator(new BounceInterpolator()).setListener(null);
        }
    }

    /**
     * The ring is sized from the dial width minus the gradient margin plus the stroke width and
     * the width adjustment. It is inserted at index 0 so it draws below everything else, as a
     * helper-mode arc from 12:00 to 15:00 on the current date.
     */
    public void addInnerRing() {
        int size = mCompositeDial.getDialWidth() - (int) mGradientMargin + (int) getResources().getDimension(R.dimen.event_stroke_width) + (int) getResources().getDimension(R.dimen.gradient_width_adjustment);
        RelativeLayout.LayoutParams cnxLP = new RelativeLayout.LayoutParams(size, size);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mInnerRing = new PositionableArc(getContext());
        mEventDial.addView(mInnerRing, 0, cnxLP);
        mInnerRing.setEventType(Constants.DIAL_HELPER);
        mInnerRing.setMode(Arc.Mode.Helper);
        mInnerRing.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size, 0, false);
        DialsDateTime start = new DialsDateTime();
        start.set(new DialsTime(12, 0, 0));
        DialsDateTime end = new DialsDateTime();
        end.set(new DialsTime(15, 0, 0));
        mInnerRing.setStartTime(start);
        mInnerRing.setEndTime(end);
        mInnerRing.setVisibility(View.VISIBLE);
        mInnerRing.invalidate();
        mEventDial.invalidate();
        mEventDial.requestLayout();
    }

    /**
     * The event shown in the details view always stays on the dial; any other event
     * belongs on it when its start time falls on the dial.
     *
     * @param event Event to test for being on the dial
     * @return if the event should be on the dial
     */
    private boolean eventIsOnOurDial(Event event) {
        if (mViewMode == ViewMode.EventDetails && mIdOfEventBeingViewed.equals(event.generatePrimaryKey()))
            return true;
        else
            return Util.timeIsOnOurDial(mDialManager.getCorrectTime(), event.getStart());
    }

    private void dumpList(String tag) {
        for (int index = 0; index < mData.size(); index++) {
            Event event = mData.get(index);
        }
    }

    /**
     * Returns false when an equal event with the same key is already listed, and drops a differing
     * one with the same key before inserting. The new event goes before the first later start, so
     * it follows others with the same start: inserting 10:00 into [9:00, 10:00, 10:00, 11:00] puts
     * it at index 3.
     */
    private boolean addToData(Event event) {
        dumpList("List before add");

        for (Event thisEvent : mData) {
            if (thisEvent.generatePrimaryKey().equals(event.generatePrimaryKey())) {

                if (thisEvent.equals(event))
                    return false;
                else {
                    // Removing inside the for-each is followed at once by break, so the loop never
                    // advances over the changed list.
                    mData.remove(thisEvent);
                    break;
                }
            }
        }
        long candidate = event.getStart().millis();
        Event item;

        // keep the list sorted by start time
        for (int index = 0; index < mData.size(); index++) {
            item = mData.get(index);

            long timeStart = item.getStart().millis();
            if (candidate < timeStart) {
                mData.add(index, event);
                dumpList("List after add");
                return true;
            }
        }
        mData.add(event);
        dumpList("List after add");
        return true;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread; an array of new events
     * goes through the same add path as a full load.
     */
    public void onEventMainThread(Event[] events) {

        ArrayList<Event> al = new ArrayList<>();
        al.addAll(Arrays.asList(events));
        createAndAddDialEvents(al, "new event views");
    }

    public void onEventMainThread(DeleteEventViewRequest deleteEventViewRequest) {

        removeEvent(deleteEventViewRequest.getId());
    }

    /**
     * All-day events never get markers; their presence posts a single SyncAllDayEventsRequest.
     * Other events need a start on this dial, a key outside mRemovedEvents and acceptance by
     * addToData. Returns whether anything was added, and only then refetches the next event.
     */
    private boolean createAndAddDialEvents(ArrayList<Event> events, String tag) {
        boolean added = false;
        boolean hasAllDayEvents = false;

        ArrayList<PositionableEvent> newEvents = new ArrayList<>();
        for (Event event : events) {
            if (event.isAllDayEvent()) {
                hasAllDayEvents = true;
            } else if (event != null) {
                if (eventIsOnOurDial(event) && !(mRemovedEvents.contains(event.generatePrimaryKey()))) {
                    if (addToData(event)) {
                        added = true;
                        PositionableEvent thisEvent = createDialEvent(event, true);

                        // Markers are only marked past while the dial is ticking, so browsing
                        // another time does not grey them.
                        boolean ticking = mDialManager.isTicking();
                        if (ticking && EventUtils.isInPast(event.getStart()))
                            thisEvent.setPast(true);

                    
                        ArrayList<PositionableEvent> eventsToRemove = new ArrayList<>();

                        // A group marker (index "-1") replaces any marker already queued in
                        // this batch at the same start time.
                        if ("-1".equals(thisEvent.getIndex())) {
                            for (PositionableEvent candidate : newEvents) {
                                if (candidate.getTime().equals(event.getStart())) {
                                    eventsToRemove.add(candidate);
                                }
                            }
                        }
                        for (PositionableEvent pe : eventsToRemove) {
                            pe.destroy();
                            newEvents.remove(pe);
                        }

                        newEvents.add(thisEvent);
                    }
                }
            }
        }

        if (hasAllDayEvents) {

            EventBus.getDefault().post(new SyncAllDayEventsRequest());
        }

        // Markers are built first and attached in one batch so bulkAddEventsToOurDial can drop
        // stale markers with the same index before adding.
        if (newEvents.size() > 0)
            bulkAddEventsToOurDial(newEvents);
        if (added)
            mNextEvent = EventRealm.fetchNextEvent();
        return added;
    }

    /**
     * Group markers get index "-1" and type 12, which the click handler checks, and show
     * countSimilarEvents plus one as their text. The most recently created group becomes the
     * tracked mMultipleView and mMultipleBase.
     */
    private PositionableEvent createRainbowEvent(Event eventView) {
        PositionableEvent thisEvent = new PositionableEvent(getContext());
        thisEvent.setIndex("-1");
        thisEvent.setEventType(12);
        thisEvent.setInlayText("" + (EventUtils.countSimilarEvents(mData, eventView) + 1));
        mMultipleView = eventView;
        mMultipleBase = thisEvent;
        return thisEvent;
    }

    /**
     * Returns the first group marker whose time equals the event's start, or null.
     */
    private PositionableEvent findRainbow(Event eventView) {
    
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (!(v instanceof PositionableEvent))
                continue;
            PositionableEvent event = (PositionableEvent) v;
            if (event != null) {
                if (event.getIndex().equals("-1") && event.getTime().equals(eventView.getStart()))
                    return event;
            }
        }
        return null;
    }

    /**
     * First pass refreshes every group marker's count text from mData. Second pass takes any group
     * whose count is now 1, removes it and passes the remaining event at that time to
     * createAndAddDialEvents.
     */
    private void updateRainbows() {
    
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (v instanceof PositionableEvent && !(v instanceof MoveableDialsEvent)) {
                PositionableEvent pe = (PositionableEvent) v;
                if (pe.getIndex().equals("-1")) {
                    pe.setInlayText("" + EventUtils.countSimilarEvents(mData, pe.getTime()));
                }
            }
        }
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (v instanceof PositionableEvent && !(v instanceof MoveableDialsEvent)) {
                PositionableEvent pe = (PositionableEvent) v;
                if (pe.getIndex().equals("-1")) {
                    if (EventUtils.countSimilarEvents(mData, pe.getTime()) == 1) {
                        pe.destroy();
                        mEventDial.removeView(pe);
                        Event eventView = EventUtils.findInData(mData, pe.getTime());
                        ArrayList<Event> events = new ArrayList<Event>();
                        events.add(eventView);
                        createAndAddDialEvents(events, "update rainbow");
                    }
                }
            }
        }
    }

    /**
     * Removes the individual markers at the event's start, leaving group markers; createDialEvent
     * calls it when a second event first arrives at a time that had no group marker.
     */
    private void removeDialEvents(Event eventView) {
    
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (!(v instanceof PositionableEvent))
                continue;
            PositionableEvent pe = (PositionableEvent) v;
            if (pe != null) {
                if (!pe.getIndex().equals("-1") && pe.getTime().equals(eventView.getStart())) {
                    mEventDial.removeView(pe);
                    pe.destroy();
                }
            }
        }
    }

    /**
     * With checkMultiple, an event whose start is shared by another mData entry replaces the group
     * marker at that time, or the individual markers there, with a new group marker. Otherwise it
     * gets an individual marker keyed by its primary key. Individual markers also show the
     * attendee's initials when EventUtils finds an attendee.
     */
    private PositionableEvent createDialEvent(final Event event, boolean checkMultiple) {
    

        PositionableEvent thisEvent = null;
        if (checkMultiple) {
            int count = EventUtils.countSimilarEvents(mData, event);
            if (count > 0) {
                // need to add a rainbow event now
                PositionableEvent pe = findRainbow(event);
                if (pe != null) {
                    mEventDial.removeView(pe);
                    pe.destroy();
                } else {
                    removeDialEvents(event);
                }


                thisEvent = createRainbowEvent(event);
            }
        }

        if (thisEvent == null) {
            thisEvent = new PositionableEvent(getContext());
            thisEvent.setIndex(event.generatePrimaryKey());
            thisEvent.setEventType(event.getEventType());
        }
        DialsDateTime thisEventsTime = new DialsDateTime();

        thisEventsTime.set(event.getStart());
        thisEvent.set(thisEventsTime);

        final PositionableEvent fThisEvent = thisEvent;

        thisEvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.EventWithProperties("Event_Clicked", "screen name", "Home");
                if (fThisEvent.getEventType() == 12) {
                    long currentime = new DialsDateTime().millis();
                    // Taps on group markers are debounced: a tap at t=1000 ms sets doubleclick to
                    // 2000, a tap at 1500 is ignored, and switchToStandardView also does nothing
                    // until 2000, so the tap that opens Multiple mode cannot close it again at
                    // once.
                    if (currentime > doubleclick) {
                        //a second click after 1 sec
                        // is to be treated as a new click event
                        doubleclick = new DialsDateTime().millis() + DateUtils.SECOND_IN_MILLIS;
                        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.eventgroup_tapped_analytics));
                        if (mViewMode == ViewMode.Multiple) {
                            if (fThisEvent.getTime().equals(mMultipleBeingShown)) {
                                switchToStandardView();
                            }
                        } else {
                            switchToMultipleView(fThisEvent, event);
                        }
                    }
                } else if (mMainDialInlay != null) {
                    // A non-null mMainDialInlay means the standard inlay is attached, so only then
                    // does a tap open details; otherwise the tap returns to Standard.
                    mPEOfEventBeingViewed = fThisEvent;
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.event_tapped_analytics));
                    switchToEventDetailsView(view);
                } else
                    switchToStandardView();
            }
        });

        ContactView cv = null;
        EventUtils.countAttendees(getContext(), event);
        if (thisEvent.getEventType() != 12) {
            Attendee attendee = EventUtils.getAttendee(getContext(), event);
            if (attendee != null) {
                cv = ContactUtils.attendeeToContactView(getContext(), attendee);
                thisEvent.setInlayText(ContactUtils.getInitials(attendee.getFirstName() + " " + attendee.getLastName()));
            }
        }

        thisEvent.setContactView(cv);

        return thisEvent;
    }

    /**
     * Marker last opened in details; bulkAddEventsToOurDial rebuilds the details view around it
     * when its event has been folded into a group.
     */
    private PositionableEvent mPEOfEventBeingViewed;

    /**
     * Opened after the next data load in loadDialEvents, then reset to "-1" whether or not a marker
     * was found.
     */
    public void queueEventDetailsRequestId(String id) {
        mQueuedEventDetailsRequestId = id;
    }

    /**
     * Opens details for the marker with this id if one is on the dial, then clears the queued id
     * either way.
     */
    private void requestEventDetails(String id) {
        PositionableEvent pe = findViewInData(id);
        if (pe != null) {
            mPEOfEventBeingViewed = pe;
            switchToEventDetailsView(pe);
        }
        mQueuedEventDetailsRequestId = "-1";
    }

    /**
     * Like findPEForId, but skips movable markers, so the connected markers of the details view
     * never match.
     */
    private PositionableEvent findViewInData(String id) {
    
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (!(v instanceof PositionableEvent))
                continue;
            if (v instanceof MoveableDialsEvent)
                continue;
            PositionableEvent event = (PositionableEvent) v;
            if (event.getIndex().equals(id))
                return event;
        }
        return null;
    }

    /**
     * Only acts when pureCountSimilarEvents reports one event left for the tracked group. The
     * group marker is destroyed and the tracking cleared, and an individual marker is built
     * without the group check and attached at event_size.
     */
    private void deconstructMultiplesIfAppropriate() {
        if (mMultipleBase == null || mMultipleView == null)
            return;
        if (EventUtils.pureCountSimilarEvents(mData, mMultipleView) == 1) {
            Event soleSurvivor = EventUtils.findInData(mData, mMultipleView);
            if (soleSurvivor != null) {
                mEventDial.removeView(mMultipleBase);
                mMultipleBase.destroy();
                mMultipleView = null;
                mMultipleBase = null;
                PositionableEvent newEvent = createDialEvent(soleSurvivor, false);
                final int size = (int) getContext().getResources().getDimension(R.dimen.event_size);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mEventDial.addView(newEvent, lp);

                newEvent.setSize(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size);

                mEventDial.invalidate();
                mEventDial.requestLayout();
            }
        }
    }

    /**
     * Records the id so later loads skip it, then removes its markers and its first mData entry,
     * collapses a group left with one event and adjusts the current mode before refetching the
     * next event.
     */
    private void removeEvent(String id) {
    

        mRemovedEvents.add(id);


        ArrayList<PositionableEvent> viewsToBeRemoved = new ArrayList<>();


        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View thisChild = mEventDial.getChildAt(i);
            if (!(thisChild instanceof PositionableEvent))
                continue;
            PositionableEvent pe = (PositionableEvent) thisChild;
            if (pe.getIndex().equals(id)) {
                pe.destroy();
                viewsToBeRemoved.add(pe);
            }
        }
        // Views are collected during the scan and removed afterwards so removal does not shift the
        // child indices while they are being scanned.
        for (PositionableEvent positionableEvent : viewsToBeRemoved) {
            mEventDial.removeView(positionableEvent);
        }

        ArrayList<Event> dataToBeRemoved = new ArrayList<>();


        for (int i = 0; i < mData.size(); i++) {
            Event thisEvent = mData.get(i);
            if (thisEvent.generatePrimaryKey().equals(id)) {
                dataToBeRemoved.add(thisEvent);
                break;
            }
        }
        for (Event thisEvent : dataToBeRemoved) {
            mData.remove(thisEvent);
        }

        deconstructMultiplesIfAppropriate();
        // A removal in details mode always returns to Standard. In Multiple mode, the view closes
        // if the group collapsed; otherwise the removed markers leave the fan, the rest are
        // re-spread and the count text is updated.
        if (mViewMode == ViewMode.EventDetails) {
            switchToStandardView();
        } else if (mViewMode == ViewMode.Multiple) {
            if (mMultipleBase == null) {
                removeMultipleView();
                switchToStandardView();
            } else {
                for (PositionableEvent pe : viewsToBeRemoved) {
                    mMultipleViews.remove(pe);
                }
                redrawMultiples();
                mMultipleBase.setInlayText("" + EventUtils.countSimilarEvents(mData, mMultipleView));
                mMultipleBase.invalidate();
            }
        }
        mNextEvent = EventRealm.fetchNextEvent();
    }

    /**
     * Sets every marker and dot to GONE except the tracked group marker while in Multiple mode;
     * the inlays and other children keep their visibility.
     */
    private void hideAllEvents() {
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            boolean exception;
            View thisView = mEventDial.getChildAt(i);

        
            if (thisView instanceof PositionableEvent) {
                PositionableEvent thisPositionableEvent = (PositionableEvent) thisView;
                exception = (mViewMode == ViewMode.Multiple && mMultipleBase == thisPositionableEvent);
                if (!exception) thisPositionableEvent.setVisibility(View.GONE);
            } else if (thisView instanceof PositionableDot) {

                PositionableDot positionableDot = (PositionableDot) thisView;
                exception = (mViewMode == ViewMode.Multiple && mMultipleDotBase == positionableDot);
                if (!exception) positionableDot.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Restores full alpha on the inlay and the dial, and makes every marker and dot visible,
     * including those hidden by the details view.
     */
    public void showAllEvents() {
        alphaInlay(1);
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View thisView = mEventDial.getChildAt(i);
            if (thisView instanceof PositionableEvent) {
                PositionableEvent thisPositionableEvent = (PositionableEvent) thisView;

                thisPositionableEvent.setVisibility(View.VISIBLE);
            } else if (thisView instanceof PositionableDot) {
                PositionableDot positionableDot = (PositionableDot) thisView;
                positionableDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes and destroys the start marker, end marker and connector of the details view; safe to
     * call when none exist.
     */
    private void removeEventDetailsConnectedEvents() {
        if (mConnectedEvent != null) {
            mEventDial.removeView(mConnectedEvent.getMdStartEvent());
             mConnectedEvent.getMdStartEvent().destroy();
            mEventDial.removeView(mConnectedEvent.getMdEndEvent());
            mConnectedEvent.getMdEndEvent().destroy();
            mEventDial.removeView(mConnectedEvent.getConnector());
             mConnectedEvent.getConnector().destroy();
            mConnectedEvent = null;
        }
    }

    private ConnectedEvent mConnectedEvent;
    /**
     * selectedEvent is the live mData entry shown in details, and tempSelectedEvent is a
     * serialized deep copy taken when details open. Comparing their start and end tells the
     * long-click and tap handlers whether the connected markers were moved to a new time.
     */
    public Event selectedEvent = null;
    public Event tempSelectedEvent = null;

    /**
     * Finds the event for the marker's index, snapshots it with SerializationUtils.clone, which
     * needs Event to be Serializable, and builds movable, bold start and end markers joined by a
     * connector between its start and end times.
     */
    private void addEventDetailsConnectedEvents(final PositionableEvent view) {
    
        final int margin = (int) mContext.getResources().getDimension(R.dimen.dial_margin);

        for (Event thisEvent : mData) {
            if (view.getIndex().equals(thisEvent.generatePrimaryKey())) {
                selectedEvent = thisEvent;
                //Make a deepcopy of selectedEvent
                tempSelectedEvent = (Event) SerializationUtils.clone(selectedEvent);
            }
        }
        if (selectedEvent != null) {
        

            mConnectedEvent = new ConnectedEvent();
            mConnectedEvent.setEventDial(mEventDial);
            mConnectedEvent.setStartTime(selectedEvent.getStart());
            mConnectedEvent.setEndTime(selectedEvent.getEnd());
            mConnectedEvent.setWidth(mCompositeDial.getDialWidth());
            mConnectedEvent.setHeight(mCompositeDial.getDialHeight());
            // The connector's width is corrected by the gradient margin minus the gradient width
            // adjustment.
            mConnectedEvent.setWidthAdjustment((int) mGradientMargin - (int) mGradientAdjustment);
                 if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext)==2560 && Util.getScreenDensity(mContext) > 3.5) {
                mConnectedEvent.setStartEventSize((int) getContext().getResources().getDimension(R.dimen.lg_event_size));
                     mConnectedEvent.setEndEventSize((int) getContext().getResources().getDimension(R.dimen.lg_small_event_size));
                    } else if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext)==1280) {
                         mConnectedEvent.setStartEventSize((int) getContext().getResources().getDimension(R.dimen.xhdpi_event_size));
                            mConnectedEvent.setEndEventSize((int) getContext().getResources().getDimension(R.dimen.lg_small_event_size));
                         } else {
                    mConnectedEvent.setStartEventSize((int) getContext().getResources().getDimension(R.dimen.event_size));
                    mConnectedEvent.setEndEventSize((int) getContext().getResources().getDimension(R.dimen.small_event_size));
                         }
            mConnectedEvent.setStartType(selectedEvent.getEventType());
            mConnectedEvent.setEndType(selectedEvent.getEventType());
            mConnectedEvent.setConnectorType(selectedEvent.getEventType());
            mConnectedEvent.setBold(true);
            mConnectedEvent.setMovable(true);
            mConnectedEvent.setDrawStartInlay(true);

            // A long press on a group marker is not consumed. For a single event whose time is
            // unchanged, it asks to delete the event, with a different message when the event
            // repeats, and returns to Standard without waiting for the answer; for a single event
            // the press is consumed either way.
            mConnectedEvent.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        boolean isTimeisChanged = false;
                        if (view.getIndex().equals("-1")) {
                            isTimeisChanged = false;
                        } else {
                        
                            if (tempSelectedEvent.getStart().equals(selectedEvent.getStart()) && tempSelectedEvent.getEnd().equals(selectedEvent.getEnd())) {
                                final DialogInterface.OnClickListener deleteEventOnClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The controller is told which key is about to be deleted
                                        // before the delete request is posted; the request is only
                                        // posted when the built request has an event id.
                                        MainDialController controller = MainDialController.getInstance();
                                        controller.toBeDeleted(selectedEvent.generatePrimaryKey());

                                        RequestMaker requestMaker = new RequestMaker(mContext);
                                        NewEventRequest eventDeleteRequest = requestMaker.buildDeleteRequestForEvent(selectedEvent.generatePrimaryKey(),
                                                selectedEvent.getProviderName(), selectedEvent.getCalendarName());
                                        if (eventDeleteRequest.getEventId() != null) {
                                            EventBus.getDefault().post(eventDeleteRequest);
                                        }
                                    }
                                };

                                String message;
                                if (StringUtils.isNotEmpty(selectedEvent.getRrule())) {
                                    message = getContext().getString(R.string.delete_all_repeating_events);
                                } else {
                                    message = getContext().getString(R.string.delete_this_event);
                                }
                                DialsAlertDialog.show(mContext, message, getContext().getString(R.string.delete_event_for_sure),
                                        "YES", "NO", deleteEventOnClickListener, true);

                                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.event_deleted_analytics));
                                switchToStandardView();
                            }
                            isTimeisChanged = true;
                        }
                        return isTimeisChanged;
                    } catch (Exception ex) {
                        LogUtils.LOGE(TAG, ex.getMessage(), ex);
                        return false;
                    }
                }
            });

            mConnectedEvent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchToStandardView();
                }
            });

            // Null time views mean the connected markers here draw without start and end time
            // labels.
            mConnectedEvent.setTvStartTime(null);
            mConnectedEvent.setTvStartAmPm(null);
            mConnectedEvent.setTvEndTime(null);
            mConnectedEvent.setTvEndAmPm(null);

            EventUtils.addMainDialConnectedEvent(getContext(), mConnectedEvent, this, margin);
        }
    }

    /**
     * Inlay detached by removeStandardView, kept so addStandardView puts the same instance back.
     */
    private MainDialInlay oldInlay;

    /**
     * Detaches the main inlay and returns the index it had, or the child count when none was
     * found, then hides events and records the helper's visibility on the full dial.
     * addDetailsView inserts the details inlay at that index.
     */
    private int removeStandardView() {
        int viewPosition;
    
        for (viewPosition = 0; viewPosition < mEventDial.getChildCount(); viewPosition++) {
            View thisView = mEventDial.getChildAt(viewPosition);
            if (thisView instanceof MainDialInlay) {
                mEventDial.removeView(thisView);
                oldInlay = mMainDialInlay;
                mMainDialInlay = null;
                break;
            }
        }

        hideAllEvents();

        if (!mLeanDial) {
            int i = mDialManager.helperIsVisible() ? 1 : 0;
            oldHelperStatus.add(i);
        }

        return viewPosition;
    }

    /**
     * 0.2 dims the inlay and dial behind the fanned markers in Multiple mode; 1 restores them.
     */
    private void alphaInlay(float value) {
    
        for (int viewPosition = 0; viewPosition < mEventDial.getChildCount(); viewPosition++) {
            View thisView = mEventDial.getChildAt(viewPosition);
            if (thisView instanceof MainDialInlay) {
                thisView.setAlpha(value);
            }
        }

        mCompositeDial.setAlpha(value);
    }

    /**
     * Returns the details inlay's index, or the child count when none is found, which addView
     * accepts as an append.
     */
    private int removeDetailsView() {
        int viewPosition;

        for (viewPosition = 0; viewPosition < mEventDial.getChildCount(); viewPosition++) {
            View thisView = mEventDial.getChildAt(viewPosition);
            if (thisView instanceof EventDetailsInlay) {
                mEventDial.removeView(thisView);
                break;
            }
        }

        removeEventDetailsConnectedEvents();
        return viewPosition;
    }

    /**
     * Always returns -1, which tells addStandardView not to re-add an inlay, since Multiple mode
     * never detaches it; the group marker is moved back to its place.
     */
    private int removeMultipleView() {
        for (PositionableEvent thisView : mMultipleViews) {

            mEventDial.removeView(thisView);
            thisView.destroy();
        }
        mMultipleViews.clear();
        mMultipleBeingShown = null;
        if (mMultipleBase != null) {
            mMultipleBase.setTranslationX(0);
            mMultipleBase.setTranslationY(0);
        }
        alphaInlay(1);
        return -1;
    }

    /**
     * Re-attaches oldInlay at its old index unless viewPosition is -1, shows every marker and dot,
     * then restores the helper from the first recorded visibility.
     */
    private void addStandardView(int viewPosition) {
    
        if (viewPosition != -1) {
            addStandardInlay(viewPosition, oldInlay);
            oldInlay = null;
        }

        showAllEvents();

        if (oldHelperStatus.size() > 0) {
            int status = oldHelperStatus.get(0);
            oldHelperStatus.clear();
            if (status == 0) {
                mDialManager.hideHelper();
            } else {
                mDialManager.showHelper();
            }
        }
    }

    /**
     * The id is recorded before the connected markers are added; bulkAddEventsToOurDial relies on
     * it whenever the mode is EventDetails.
     */
    private void addDetailsView(View view, int viewPosition) {
    

        PositionableEvent thisEvent = (PositionableEvent) view;


        addEventDetailsInlay(viewPosition, thisEvent);
        mIdOfEventBeingViewed = thisEvent.getIndex();
        addEventDetailsConnectedEvents(thisEvent);
    }

    private String mIdOfEventBeingViewed;

    /**
     * Leaving Multiple clears the fanned markers first. The mode is set before removeStandardView
     * so hideAllEvents does not spare the group marker.
     */
    private void switchToEventDetailsView(View view) {
        

        if (mViewMode == ViewMode.Multiple)
            removeMultipleView();

        mViewMode = ViewMode.EventDetails;
        int viewPosition = removeStandardView();
        addDetailsView(view, viewPosition);
    }

    /**
     * Does nothing inside the one-second tap debounce. Leaving Multiple turns back on the controls
     * that switchToMultipleView disabled, which needs setAllDayTask to have run. The standard view
     * is only rebuilt when the mode was not already Standard.
     */
    public void switchToStandardView() {
    
        long currentime = new DialsDateTime().millis();
        if (currentime > doubleclick) {
            int viewPosition = 0;

            alphaInlay(1);

            if (mViewMode == ViewMode.EventDetails) {
                viewPosition = removeDetailsView();
            } else if (mViewMode == ViewMode.Multiple) {
                viewPosition = removeMultipleView();

                mMainDialInlay.setMainDialInlay(true);

                addEvent.setClickable(true);
                buttonOpenCalendar.setClickable(true);
                mPullableLinearLayout.setEnabled(true);
                mAllDayTask.setClickable(true);

            }

            if (mViewMode != ViewMode.Standard) {
                mViewMode = ViewMode.Standard;
                addStandardView(viewPosition);
                if (!mLeanDial)
                    mUpIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Disables the other controls, hides the rest of the markers, dims the dial and slides the
     * group marker 250 ms toward the center. When that ends, every mData event with the same start
     * gets an individual marker, and the markers are spread and bounced into place.
     */
    private void switchToMultipleView(final PositionableEvent baseEvent, final Event event) {

        final int margin = (int) getResources().getDimension(R.dimen.dial_margin);
        mViewMode = ViewMode.Multiple;
        mMultipleBase = baseEvent;

        mMainDialInlay.setMainDialInlay(false);

        addEvent.setClickable(false);
        buttonOpenCalendar.setClickable(false);
        mPullableLinearLayout.setEnabled(false);
        mAllDayTask.setClickable(false);

        hideAllEvents();
        alphaInlay(0.2f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) baseEvent.getLayoutParams();
        // Offset from the marker's layout position to its center, less the dial margin. With
        // leftMargin 400, centerX 430, width 60 and margin 20, dx is 400 - 430 + 30 - 20 = -20, so
        // translationX becomes +20.
        int dx = (lp.leftMargin - (int) baseEvent.getCenterX() + baseEvent.getWidth() / 2) - margin;
        int dy = (lp.topMargin - (int) baseEvent.getCenterY() + baseEvent.getHeight() / 2) - margin;

        final int size = (int) getContext().getResources().getDimension(R.dimen.event_size);
        mMultipleViews.clear();
        mMultipleView = event;
        mMultipleBeingShown = event.getStart();
        mMultipleBase.animate().translationX(-dx).translationY(-dy).setDuration(250).setListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
        
                // Markers are built without the group check so the fanned events never replace
                // each other with group markers.
                for (Event eventView : mData) {
                    if (eventView != null) {
                        if (eventView.getStart().equals(event.getStart())) {
                            PositionableEvent pe = createDialEvent(eventView, false);
                            mMultipleViews.add(pe);
                        }
                    }
                }

                bulkAddEventsAroundTime(mMultipleViews);
                for (PositionableEvent pe : mMultipleViews) {
                    pe.setSizeNoAdjust(mCompositeDial.getDialWidth(), mCompositeDial.getDialHeight(), size);
                    pe.calc();
                    pe.animate().translationX((-pe.getLeftPosition() + mCompositeDial.getDialWidth() / 2) - size / 2).translationY((-pe.getTopPosition() + mCompositeDial.getDialHeight() / 2) - size / 2)
                            .setDuration(500).setInterpolator(new BounceInterpolator()).setListener(null);
                }
            }
        });
        if (!mLeanDial) {
        }
    }


    /**
     * Clears the event list and the next event, then destroys and removes every marker, dot, arc
     * and rotatable child, collecting them first so the index scan stays intact; inlays stay
     * attached, and the inner ring reference is dropped with its view.
     */
    public void reinitialize(String tag) {
        mData.clear();
        mNextEvent = null;

        ArrayList<PositionableEvent> pes = new ArrayList<>();
        ArrayList<PositionableDot> pds = new ArrayList<>();
        ArrayList<PositionableArc> pas = new ArrayList<>();
        ArrayList<RotatableEvent> res = new ArrayList<>();

        {
            for (int i = 0; i < mEventDial.getChildCount(); i++) {
                View v = mEventDial.getChildAt(i);

                if (v instanceof PositionableEvent) {

                    ((PositionableEvent) v).destroy();
                    pes.add((PositionableEvent) v);
                } else if (v instanceof PositionableDot) {
                    ((PositionableDot) v).destroy();
                    pds.add((PositionableDot) v);
                } else if (v instanceof PositionableArc) {
                    ((PositionableArc) v).destroy();
                    pas.add((PositionableArc) v);
                } else if (v instanceof RotatableEvent) {
                    ((RotatableEvent) v).destroy();
                    res.add((RotatableEvent) v);
                }
            }
        }

        for (PositionableEvent pe : pes) {
            mEventDial.removeView(pe);
        }
        for (PositionableDot pd : pds) {
            mEventDial.removeView(pd);
        }
        for (PositionableArc pa : pas) {
            mEventDial.removeView(pa);
        }
        for (RotatableEvent re : res) {
            mEventDial.removeView(re);
        }
        mInnerRing = null;
    }

    /**
     * Unregisters and announces the dial going away, destroys typed children, removes every view
     * including the inlays, stops the tick and resets the first-draw gate so a later onDraw
     * rebuilds from mQueuedToday.
     */
    public void destroy() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().post(new MainDialEvent(false));
            EventBus.getDefault().unregister(this);
        }
        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            View v = mEventDial.getChildAt(i);
            if (v instanceof CompositeDial) {
                ((CompositeDial) v).destroy();
            } else if (v instanceof PositionableEvent) {
                ((PositionableEvent) v).destroy();
            } else if (v instanceof PositionableDot) {
                ((PositionableDot) v).destroy();
            } else if (v instanceof PositionableArc) {
                ((PositionableArc) v).destroy();
            } else if (v instanceof RotatableEvent) {
                ((RotatableEvent) v).destroy();
            } else if (v instanceof MainDialInlay) {

            } else if (v instanceof EventDetailsInlay) {

            } else {

            }
        }
        mEventDial.removeAllViews();
        mTickHandler.removeCallbacks(mTimerRunnable);
        mEventsAdded = false;
    }

    /**
     * Same EventBus and tick shutdown as destroy, but leaves every view attached.
     */
    public void stopTicking() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().post(new MainDialEvent(false));
            EventBus.getDefault().unregister(this);
        }
        mTickHandler.removeCallbacks(mTimerRunnable);
    }

    /**
     * Fetches the events for the requested time, passing the ticking flag as isJustPast, replaces
     * mData with them and then opens any queued details request now that the markers exist.
     */
    private void loadDialEvents(EventViewsRequest eventViewsRequest) {
    
        ArrayList<Event> event = EventUtils.getEventsForDial(eventViewsRequest.getTime(), eventViewsRequest.isJustPast());

        if (mData == null)
            mData = new ArrayList<Event>();
        mData.clear();
        createAndAddDialEvents(event, "get dial events");

        if (!mQueuedEventDetailsRequestId.equals("-1"))
            requestEventDetails(mQueuedEventDetailsRequestId);
    }

    /**
     * Rebuilds the three dot maps from all events on the date, skipping those drawDot rejects
     * because they already have markers, then draws each map in turn.
     */
    private void syncOffDialSameDayEvents(DialsDateTime newTime) {
        List<Event> eventList = EventRealm.fetchEventsForDate(newTime.getDate(), true, false);
        mUniqueReds.clear();
        mUniqueYellows.clear();
        mUniqueGreens.clear();
        for (Event event : eventList) {
            if (event != null) {
                PositionableDot pd = drawDot(event);
                if (event.getEventType() == EventType.MEETING.getCode()) {
                    if (pd != null)
                        mUniqueReds.put(new DialsDateTime(event.getStart()), pd);
                } else if (event.getEventType() == EventType.CALL.getCode()) {
                    if (pd != null)
                        mUniqueYellows.put(new DialsDateTime(event.getStart()), pd);
                } else if (event.getEventType() == EventType.TASK.getCode()) {
                    if (pd != null)
                        mUniqueGreens.put(new DialsDateTime(event.getStart()), pd);
                }
            }
        }
        properlyDrawDots(1);
        properlyDrawDots(2);
        properlyDrawDots(3);
    }

    /**
     * Returning true from onDown is what lets the detector report the rest of the gesture,
     * including onSingleTapUp.
     */
    private class FlipListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(TAG, "newSwipeonDown: ");
            return true;
        }




        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "newSwipe onSingleTapUp: ");

            // In details mode an unchanged time just returns to Standard. A moved time asks for
            // confirmation, and editEvent only runs if YES is pressed; the view returns to
            // Standard right away in both cases.
            if (mViewMode == ViewMode.EventDetails) {
                if (tempSelectedEvent.getStart().equals(selectedEvent.getStart()) && tempSelectedEvent.getEnd().equals(selectedEvent.getEnd())) {
                    switchToStandardView();
                } else {
                
                    final DialogInterface.OnClickListener buttonOnClickListner = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editEvent();
                        }

                    };
                    DialsAlertDialog.show(getContext(), "You are changing the time of event.",
                            "All attendees will be notified. Are you sure?", "YES", "NO", buttonOnClickListner, true);
                    switchToStandardView();
                }
            } else if (mViewMode == ViewMode.Multiple) {
                switchToStandardView();
            }

            return true;
        }
    }

    /**
     * Keeps the edited start and end times from the snapshot, reloads the stored event by
     * provider, calendar and UID and copies the times onto it. It then maps the repeat type (a
     * WEEKLY rule with interval 2 uses the "EVERY 2 WEEKS" key) and posts an edit request only
     * when the calendar is authorized. Any exception dismisses the progress dialog and is logged.
     */
    private void editEvent() {
        Event tempevent = (Event) SerializationUtils.clone(tempSelectedEvent);
        Event event = EventRealm.getEvent(tempSelectedEvent.getProviderName(), tempSelectedEvent.getCalendarName(), tempSelectedEvent.getUID());
        if (event != null) {
            tempSelectedEvent = event;
            tempSelectedEvent.getStart().setTimeOnly(tempevent.getStart());
            tempSelectedEvent.getEnd().setTimeOnly(tempevent.getEnd());
        }
        try {
            if (StringUtils.equalsIgnoreCase(tempSelectedEvent.getRepeatType(), "WEEKLY")
                    && tempSelectedEvent.getRepeatInterval() == 2) {
                tempSelectedEvent.setRepeatType(RRuleLogicUtility.rRuleFrequencyTODialsMap.get("EVERY 2 WEEKS"));
            } else {
                tempSelectedEvent.setRepeatType(RRuleLogicUtility.rRuleFrequencyTODialsMap.get(tempSelectedEvent.getRepeatType()));
            }

            Calendar calendarCurrentlySelected = CalendarRealm.getCalendar(tempSelectedEvent.getProviderName(), tempSelectedEvent.getCalendarName(), tempSelectedEvent.getEmail());

            if (Util.isAuthorizedToSendRequest(getContext(), calendarCurrentlySelected, tempSelectedEvent.getCalendarName())) {
                RequestMaker requestMaker = new RequestMaker(getContext());
                EventRequestData eventRequestData = new EventRequestData();
                eventRequestData.setRequestEvent(tempSelectedEvent);
                eventRequestData.setRequestCalendar(calendarCurrentlySelected.getUid());
                eventRequestData.setRequestProvider(calendarCurrentlySelected.getProvider());
                final NewEventRequest newCreateEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 2,
                        0);

                try {
                    DialsProgressBar.showProgressDialog(getContext(), null, null);
                    EventBus.getDefault().post(newCreateEvent);
                } catch (Exception ex) {
                    DialsProgressBar.dismissProgressDialog();
                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            DialsProgressBar.dismissProgressDialog();
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    private static Object cloneObject(Object obj) {
        try {
            Object clone = obj.getClass().newInstance();
            for (Field field : obj.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(obj) == null || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (field.getType().isPrimitive() || field.getType().equals(String.class)
                        || field.getType().getSuperclass().equals(Number.class)
                        || field.getType().equals(Boolean.class)) {
                    field.set(clone, field.get(obj));
                } else {
                    Object childObj = field.get(obj);
                    if (childObj == obj) {
                        field.set(clone, clone);
                    } else {
                        field.set(clone, cloneObject(field.get(obj)));
                    }
                }
            }
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

}
