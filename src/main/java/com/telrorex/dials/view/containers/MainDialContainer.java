/*
 * Hosts the home-screen dial inside a frame layout. The first setData call finds the child views,
 * builds and sizes a MainDial, and wires up the week calendar strip, the all-day task badge and
 * list, and the push banner; later calls reinitialize the existing dial instead. The constructor
 * registers the container with the default EventBus, so it receives SyncAllDayEventsRequest, and
 * the calendar listeners post DisplayDay requests; destroy undoes the registration. In lean mode
 * the calendar, all-day tasks and opaque side panels are skipped. The all-day list and the
 * calendar strip take turns on screen, and most methods use views assigned during the first
 * setData.
 */
package com.telrorex.dials.view.containers;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.responses.PushResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.adapters.AllDayTasksAdapter;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.events.SyncAllDayEventsRequest;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.interfaces.OnClosedCalendarClickListener;
import com.telrorex.dials.view.interfaces.OnSwipeListener;
import com.telrorex.dials.view.interfaces.OpaqueAdjuster;
import com.telrorex.dials.view.util.AbstractCalendarManager;
import com.telrorex.dials.view.util.CalendarManager;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.widgets.PositionReportingLinearLayout;
import com.telrorex.dials.view.widgets.PullableLinearLayout;
import com.telrorex.dials.view.widgets.dials.CompositeDial;
import com.telrorex.dials.view.widgets.dials.MainDial;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainDialContainer extends FrameLayout implements Container, OpaqueAdjuster {
	private final static String TAG = MainDialContainer.class.getSimpleName();
	private final static boolean DBG = false;

	private RelativeLayout mainDialLayout;
	public MainDial mMainDial;
	private final DialManager mDialManager;
	private final CalendarManager mCalendarManager;
	/**
	 * Set once setupCalendar has installed the calendar listeners, so later calls only
	 * reinitialize instead of adding listeners again.
	 */
	private boolean mCalendarInitialized = false;
	private RelativeLayout pushLayout;
	private TextView pushTextView;
	private boolean mLeanDial;
	/**
	 * Picks between full setup and reinitializing in setData; setMainDialInitializedFlag(false)
	 * forces the setup path on the next call.
	 */
	private boolean isMainDialInitialized = false;
	private HorizontalScrollView hScroll;
	/**
	 * Width of one weekday column, used to map a tap on the closed calendar to a day. Example: a
	 * 1080 px wide screen gives 154.
	 */
	private final int mDay;

	private AllDayTasksAdapter mAllDayTasksAdapter;
	private ListView allDayListView;
    /**
     * Event opened when the push banner is tapped; each call to makePushLayoutVisible replaces it
     * or clears it.
     */
    Event fSelectedEvent = null;
	/**
	 * Pending hide action for the push banner, kept so a newer push can cancel the older timer.
	 */
	private Runnable mPushHideRunnable;
	/**
	 * Assigned only outside lean mode, together with the other opaque panel fields; onAdjustOpaque
	 * depends on them.
	 */
	private RelativeLayout.LayoutParams mOpaqueLeftLP;
	private View mOpaqueLeft;

	private View mOpaqueRight;

	private RelativeLayout.LayoutParams mOpaqueRightLP;

	/**
	 * Registers with EventBus here, so every instance needs a matching destroy call to unregister.
	 */
	public MainDialContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        EventBus.getDefault().register(this);

		mDialManager = DialManager.getInstance();
		mCalendarManager = new CalendarManager(getContext());
		Point screenDimen = ImageUtils.getScreenSize(context);
		mDay = screenDimen.x / 7;
	}

	public void setLeanDial(boolean leanDial) {
		mLeanDial = leanDial;
	}

	public MainDialContainer(Context context) {
		this(context, null);
	}

	public MainDialContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainDial getMainDial() {
		return mMainDial;
	}

	public CalendarManager getCalendarManager() {
		return mCalendarManager;
	}

	public void setMainDialInitializedFlag(Boolean initialized) {
		isMainDialInitialized = initialized;
	}

	/**
	 * milisecs goes to the dial's setup or reinitialize. An eventId of "-1" means no event details
	 * are requested; eventId must not be null, because equals is called on it.
	 */
	public void setData(String milisecs, String eventId) {
		if (!isMainDialInitialized) {
			setupMainDial(milisecs);
			isMainDialInitialized = true;
		} else {
			mMainDial.reinitialize(milisecs);
			mMainDial.setData(mDialManager.getCorrectTime());
		}
		setupAllDayTasks();
		setupCalendar();

		setupCurrentDayHelper();

		// check if there is any event id to display relative to DialDetails view
		if(!eventId.equals("-1")) {
			mMainDial.queueEventDetailsRequestId(eventId);
		}
		mMainDial.showAllEvents();
		// If the all-day list is still open from before, keep the calendar strip hidden and the
		// dial's bottom margin at zero, matching the state the badge click sets up.
		if(allDayListView.getVisibility() == View.VISIBLE)
		{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mMainDial.getLayoutParams();
			mCalendarManager.mPullableLinearLayout.setVisibility(View.GONE);
			mCalendarManager.mPositionReportingLinearLayout.enable(false);
			p.setMargins(0, 0, 0,0);
			mMainDial.setLayoutParams(p);
			mMainDial.requestLayout();




		}

	}

	/**
	 * Looks up the container's child views, resets the background scroller and, when no dial
	 * exists yet, builds the MainDial and adds it to main_dial_layout. In lean mode the
	 * container's width is taken from the usable device height.
	 */
	private void setupMainDial(String milisecs) {
		if (mLeanDial) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.width = Util.getUsableDeviceHeight(getContext());
		}
		Util.initializeDisplayInfo(getContext());
		hScroll = (HorizontalScrollView) findViewById(R.id.hScroll);
		mainDialLayout = (RelativeLayout) findViewById(R.id.main_dial_layout);
		pushLayout = (RelativeLayout) findViewById(R.id.PushLayout);
		pushTextView = (TextView) findViewById(R.id.PushTextView);
		allDayListView = (ListView) findViewById(R.id.all_day_task_listview);
		mAllDayTasksAdapter = new AllDayTasksAdapter();
		allDayListView.setAdapter(mAllDayTasksAdapter);
		pushTextView.setSelected(true);
		// A zero-length animation jumps the background scroller to its first position, the same
		// target as changeBackgroundImage case 1.
		android.animation.ObjectAnimator.ofInt(hScroll, "scrollX", new int[]{0}).setDuration(0).start();
		
		if (mainDialLayout != null) {
			// A dial that already exists (for example after the initialized flag was cleared) is
			// reinitialized rather than rebuilt.
			if (mMainDial == null) {
				mMainDial = new MainDial(getContext());
				mMainDial.init(getContext(), mLeanDial);

				if (!mLeanDial) {
					// display the new current day helper instead of the original one
					HorizontalScrollView hsv = (HorizontalScrollView) mMainDial.findViewById(R.id.current_day_helper_hsv);
					LinearLayout pi = (LinearLayout) mMainDial.findViewById(R.id.current_day_new_helper);

					hsv.setVisibility(View.GONE);

					pi.setVisibility(View.VISIBLE);

					// Use this one if switching between old and new current day
					// helper
					mDialManager.setUseOriginalHelper(false);
					mDialManager.setCurrentDayHelper(pi, this);

					// The event dial's place is the face's square (see main_dial.xml).
					mMainDial.findViewById(R.id.event_dial_place).getLayoutParams().height = Util.getDeviceWidth(getContext());
				}

				// size the composite dial
				CompositeDial compositeDial = (CompositeDial) mMainDial.findViewById(R.id.composite_dial);
				RelativeLayout.LayoutParams compositeDialLayoutParams = (RelativeLayout.LayoutParams) compositeDial.getLayoutParams();
				int margin = (int) getResources().getDimension(R.dimen.dial_margin);
				int size = Util.getDeviceWidth(getContext());
				// The composite dial is square to the screen width minus the margin on both sides.
				// Example: a width of 1080 and a margin of 16 give a height of 1048.
				compositeDialLayoutParams.height = size - 2 * margin;

				// finally set the dial manager to MainDial
				mMainDial.setDialManager(mDialManager);
				mMainDial.queueData();

				// "Return" button for multiple modes
				mMainDial.setUp((ImageView) findViewById(R.id.up_icon));

				// MainDial layout params
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.main_dial_top_layout);
				// The bottom margin reserves room for the collapsed week strip; hideAllDayList
				// restores the same value when the list closes.
				layoutParams.setMargins(0, 0, 0, mLeanDial ? 0 : (int) getContext().getResources()
						.getDimension(R.dimen.calendar_week_vertical_size));
				mMainDial.setBackground(getResources().getDrawable(R.drawable.bg_opaque));
				mainDialLayout.addView(mMainDial, layoutParams);			
				
				
			// The opaque side panels exist only outside lean mode. They must be looked up before
			// onAdjustOpaque runs, because that method writes into their layout params.
			if (!mLeanDial) {
				mOpaqueLeft = findViewById(R.id.current_day_helper_opaque_left);
				mOpaqueLeftLP = (RelativeLayout.LayoutParams) mOpaqueLeft.getLayoutParams();
				mOpaqueRight = findViewById(R.id.current_day_helper_opaque_right);
				mOpaqueRightLP = (RelativeLayout.LayoutParams) mOpaqueRight.getLayoutParams();
				onAdjustOpaque(mDialManager.getWidthOfOpaquePortion());
				mMainDial.setOpaqueAdjustmentListener(this);
			}
				mainDialLayout.invalidate();
				mainDialLayout.requestLayout();

			} else {
				Log.d(TAG, "[flipup] in maildial setup else");

				mMainDial.reinitialize(milisecs);
				mMainDial.setData(mDialManager.getCorrectTime());
			}

		}

		// An mPosY of zero is treated as closed. The button switches between the opening and
		// closing animation and swaps its drawable to match; both branches make the expandable
		// layout visible.
		mMainDial.buttonOpenCalendar.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if(mCalendarManager.mPullableLinearLayout.mPosY==0) 
				{
					
					FlurryUtil.LogEvent("Open_Calendar");
					mCalendarManager.mPullableLinearLayout.animateDoMove(3000, -3000, "calendar_manager");
					mMainDial.buttonOpenCalendar.setBackground(getResources().getDrawable(R.drawable.calendar_slide_bar_close));
					mCalendarManager.mPullableLinearLayout.findViewById(R.id.main_dial_expandable_calendar_layout).setVisibility(View.VISIBLE);
					
				}
				else 
				{
					FlurryUtil.LogEvent("Close_Calendar");
					mCalendarManager.mPullableLinearLayout.animateDoMove(-3000, 3000, "calendar_manager");
					mMainDial.buttonOpenCalendar.setBackground(getResources().getDrawable(R.drawable.calendar_slide_bar_open));
					mCalendarManager.mPullableLinearLayout.findViewById(R.id.main_dial_expandable_calendar_layout).setVisibility(View.VISIBLE);
				}
			}
		});		
		
		
		
	}

	@Override
	public void onAdjustOpaque(float adjustment) {
		mOpaqueLeftLP.width = (int) adjustment;
		mOpaqueLeft.invalidate();
		mOpaqueLeft.requestLayout();
		
		mOpaqueRightLP.width = (int) adjustment;
		mOpaqueRight.invalidate();
		mOpaqueRight.requestLayout();

	}

	/**
	 * EventBus calls this on the main thread, so the views can be rebuilt directly.
	 */
	public void onEventMainThread(SyncAllDayEventsRequest syncRequest) {
		setupAllDayTasks();
	}
	/**
	 * Reloads the all-day events for the dial's current date into the adapter and shows their
	 * count on the badge. Each call installs a new click listener that keeps this call's list.
	 */
	public void setupAllDayTasks() {
        if(!mLeanDial) {
            LinearLayout topLayout = (LinearLayout) findViewById(R.id.main_dial_top_layout);
            if (topLayout != null) {
				final List<Event> listOfEvents = EventRealm.fetchEventsForDate(mDialManager.getCorrectTime().getDate(), false, true);
				
                RotatableEvent eventAllDay = (RotatableEvent) topLayout.findViewById(R.id.all_day_tasks);
                eventAllDay.setDrawInlay(true);
                mMainDial.setAllDayTask(eventAllDay);
                eventAllDay.setInlayColor(getResources().getColor(R.color.black));
				eventAllDay.setEventType(4);
				DialsDate today = new DialsDate(0, 0, 0);
				eventAllDay.set(new DialsDateTime(today, new DialsTime(6, 0, 0)));
				mAllDayTasksAdapter.setData(listOfEvents);
				eventAllDay.setInlayText("" + listOfEvents.size());
				eventAllDay.invalidate();

				// When no all-day events remain, the list is closed and the calendar strip comes
				// back.
				if (listOfEvents == null || listOfEvents.isEmpty())
					hideAllDayList();

				// An empty list shows a toast. Otherwise the click toggles between the list and
				// the calendar strip: opening the list hides the strip and its button and sets the
				// dial's bottom margin to zero.
				eventAllDay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

						FlurryUtil.LogEvent("All_Day_Events");
						if (listOfEvents.isEmpty()) {
							Toast toast = Toast.makeText(getContext(),
									"No all day tasks", Toast.LENGTH_SHORT);
							TextView v = (TextView) toast.getView()
									.findViewById(android.R.id.message);

							// A colour of zero makes the toast message background transparent.
							v.setBackgroundColor(0);// background color
							toast.show();
						} else {
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mMainDial.getLayoutParams();

                            if(allDayListView.getVisibility() == View.GONE)
                            {

                                allDayListView.setVisibility(View.VISIBLE);
								mCalendarManager.mPullableLinearLayout.setVisibility(View.GONE);
								mMainDial.buttonOpenCalendar.setVisibility(View.INVISIBLE);
								mCalendarManager.mPositionReportingLinearLayout.enable(false);
								p.setMargins(0, 0, 0,0);
								mMainDial.setLayoutParams(p);
								mMainDial.requestLayout();


                            }

							else
								hideAllDayList();
						}
					}
				});
			}
		}
	}

	/**
	 * Reverses the open-list state: hides the list, shows the calendar strip and its button, and
	 * restores the bottom margin (zero in lean mode). Does nothing while the calendar manager has
	 * no pullable layout.
	 */
	public void hideAllDayList()
	{
		if(mCalendarManager.mPullableLinearLayout!= null)
		{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mMainDial.getLayoutParams();
			int margin = (mLeanDial ? 0 : (int) getContext().getResources().getDimension(R.dimen.calendar_week_vertical_size));

			allDayListView.setVisibility(View.GONE);
			mCalendarManager.mPullableLinearLayout.setVisibility(View.VISIBLE);
			mMainDial.buttonOpenCalendar.setVisibility(View.VISIBLE);
			mCalendarManager.mPositionReportingLinearLayout.enable(false);
			p.setMargins(0, 0, 0, margin);
			mMainDial.setLayoutParams(p);
			mMainDial.requestLayout();
		}
	}

	/**
	 * setup calendar widget
	 */
	private void setupCalendar() {
		// only if not lean dial and the main dial exists
		if (!mLeanDial && mMainDial != null) {
			PullableLinearLayout calLayoutContainer = (PullableLinearLayout) findViewById(R.id.main_dial_expandable_calendar);
			PositionReportingLinearLayout calLayout = (PositionReportingLinearLayout) mMainDial
					.findViewById(R.id.main_dial_widget_layout);
			if (calLayoutContainer != null && calLayout != null) {
				calLayoutContainer.reinitialize();
				mCalendarManager.set(mDialManager.getCorrectTime(), "main dial via dial mgr");
				if (!mCalendarInitialized) {
					mCalendarManager.setup(calLayout, calLayoutContainer, getContext(), true, AbstractCalendarManager.Mode.DisplayDate);
					calLayoutContainer.setEnabled(true);
					calLayoutContainer.setAbove(mMainDial, mCalendarManager.getAmountAbove());
					calLayoutContainer.setSwipeListener(new OnSwipeListener() {
						public void onSwipe(boolean isWidgetDown, float scrollRatio) {
							// only change week when the calendar is not pulled
							if (scrollRatio == 0) {
								// get the current date as calendar
								DialsDateTime now = mDialManager.getCorrectTime();
								Calendar cal = now.makeCalendar();
								// fling forward -- increase by 7 days
								// fling backward -- reduce by 7 days
								if (!isWidgetDown) {
									cal.add(Calendar.DATE, 7);
									EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SpecificDay, new DialsDateTime(cal), "week fling foward"));
								} else {
									cal.add(Calendar.DATE, -7);
									EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SpecificDay, new DialsDateTime(cal), "week fling backward"));
								}
							}
						}
					});

					calLayoutContainer.setOnClosedCalendarClickListener(new OnClosedCalendarClickListener() {
						// Ignored in Multiple view mode. The tapped column and the shown weekday
						// (Sunday is 0) give the day offset. Example: mDay 154, x 500 gives index
						// 3; on a Monday (1) the diff is 2, so Wednesday is shown. If the target
						// is today, SyncToToday is posted instead of SpecificDay. The Flurry event
						// is logged even when the tap hits the current day.
						public void onClick(int x) {
							if (mMainDial.getViewMode() != MainDial.ViewMode.Multiple) {
								int index = x / mDay;
								DialsDateTime now = mDialManager.getCorrectTime();
								Calendar cal = now.makeCalendar();
								int selectedIndex = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
								int diff = index - selectedIndex;
								if (diff != 0) {
									cal.add(Calendar.DATE, diff);
									if (new DialsDateTime(cal).equalsDate(new DialsDateTime())) {
										EventBus.getDefault().post(
                                                new DisplayDay(DisplayDay.RequestType.SyncToToday, new DialsDateTime(cal), "requestedDate item selected"));

									} else {
										EventBus.getDefault().post(
                                                new DisplayDay(DisplayDay.RequestType.SpecificDay, new DialsDateTime(cal), "requestedDate item selected"));
									}
									DialsApplication.getInstance().trackEvent(
											getResources().getString(R.string.homedial_calendar_day_tapped_analytics));

								}
								// Flurry an event for selecting a date
								Map<String, String> params = new HashMap<String, String>();
								params.put("screen name", "Home");
								// cal holds the selected date, while now still holds the date
								// shown before the tap.
								params.put("day", String.valueOf(new DialsDateTime(cal).day()));

								FlurryAgent.logEvent("Select_Day", params);

							}
						}
					});
					mCalendarInitialized = true;
				} else {
					mCalendarManager.reinitialize();
					calLayoutContainer.findViewById(R.id.main_dial_expandable_calendar_layout).setVisibility(View.INVISIBLE);
				}
			}
			calLayoutContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks the calendar closed, resets the button drawable and pull container, disables the
	 * overlay, and leaves the EventDetails or Multiple view.
	 */
	public void resetCalendar() {
		if (mMainDial != null) {

			mCalendarManager.mPositionReportingLinearLayout.setCalendarOpen(false);
			mMainDial.buttonOpenCalendar.setBackground(getResources().getDrawable(R.drawable.calendar_slide_bar_open));

			PullableLinearLayout calLayoutContainer = (PullableLinearLayout) findViewById(R.id.main_dial_expandable_calendar);
			if (calLayoutContainer != null) {
				calLayoutContainer.reinitialize();
			}
			PositionReportingLinearLayout overlayingView = (PositionReportingLinearLayout) mMainDial.findViewById(R.id.main_dial_widget_layout);
			if (overlayingView != null) {
				overlayingView.enable(false);
			}
			if (mMainDial.getViewMode() == MainDial.ViewMode.EventDetails || mMainDial.getViewMode() == MainDial.ViewMode.Multiple) {
				mMainDial.switchToStandardView();
			}
		}
	}


	/**
	 * Runs on every setData, so the current day helper starts hidden each time.
	 */
	private void setupCurrentDayHelper() {
		mDialManager.showCurrentDayHelper(false);
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = true;
		if (mMainDial != null) {
			if (mMainDial.getViewMode() == MainDial.ViewMode.EventDetails) {
				mMainDial.switchToStandardView();
			} else if (mMainDial.getViewMode() == MainDial.ViewMode.Multiple) {
				mMainDial.switchToStandardView();
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Only alertType 1 shows the banner. Other types still update fSelectedEvent but show nothing.
	 */
	public void makePushLayoutVisible(final PushResponse pushResponse) {
		// fSelectedEvent is replaced only when the push carries an event with a non-blank UID;
		// otherwise it is cleared.
		if (pushResponse.getEvent() != null && StringUtils.isNotBlank(pushResponse.getEvent().getUID())) {
			fSelectedEvent = EventRealm.getEvent(pushResponse.getProvider(), pushResponse.getCalendarUID(), pushResponse.getEventId());
		} else {
			fSelectedEvent = null;
		}
		final int delayInMilis = 3000;
		if (pushResponse.getAlertType() == 1) {
			// Cancels the earlier hide so an older timer cannot hide this banner early; the banner
			// now hides 3000 ms after this call.
			pushLayout.removeCallbacks(mPushHideRunnable);
			mPushHideRunnable = new Runnable() {
				@Override
				public void run() {
					pushLayout.setVisibility(View.GONE);
				}
			};
			pushLayout.postDelayed(mPushHideRunnable, delayInMilis);
			pushLayout.setVisibility(View.VISIBLE);
			pushTextView.setText(pushResponse.getAlertMessage());
			pushTextView.setSelected(true);
			pushTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			pushTextView.setSingleLine(true);
			pushLayout.bringToFront();
			pushLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// fSelectedEvent is read when the tap happens, so a later push decides which
					// chat opens. The chat opens only if the event was found and has a primary
					// key; the banner hides in every case.
					if (pushResponse.getAlertType() == 1
							&& fSelectedEvent != null
							&& fSelectedEvent.generatePrimaryKey() != null) {
						Intent goToEventMessage = new Intent(getContext(), EventChatActivity.class);
						goToEventMessage.putExtra("event", fSelectedEvent);
						getContext().startActivity(goToEventMessage);
						DialsApplication.getInstance()
								.trackEvent(getResources().getString(R.string.goto_eventmessage_analytics));

					}
					pushLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Pairs with the registration in the constructor, then stops the dial ticking and destroys it
	 * if it exists.
	 */
	public void destroy() {
		EventBus.getDefault().unregister(this);
		if (mMainDial != null) {
			mMainDial.stopTicking();
			mMainDial.destroy();
		}
	}

	public void resetView() {
		hideAllDayList();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null && data.getStringExtra("action").equalsIgnoreCase("delete")) {
						String eventId = data.getStringExtra("id");
						String providerName = data.getStringExtra("provider");
						String calendarName = data.getStringExtra("calendar");
						if (!StringUtils.isBlank(eventId)) {
							MainDialController.getInstance().toBeDeleted(eventId);
							RequestMaker requestMaker = new RequestMaker(getContext());
							NewEventRequest eventDeleteRequest = requestMaker.buildDeleteRequestForEvent(eventId, providerName,
									calendarName);
							EventBus.getDefault().post(eventDeleteRequest);
						}
					}
				}
			default:
				break;
		}
	}

	/**
	 * Animates the background scroller over 300 ms: type 1 to 0, type 2 to half the width minus
	 * ten_dp_margin, type 3 to the full width. Example: width 1080 and a margin of 30 give 510 for
	 * type 2. Other values do nothing.
	 */
	public void changeBackgroundImage(int backgroundType) {
		int swidth = Util.getDeviceWidth(getContext());
		switch (backgroundType) {
		case 1:
			android.animation.ObjectAnimator.ofInt(hScroll, "scrollX", new int[]{0}).setDuration(300).start();
			break;
		case 2:
			android.animation.ObjectAnimator.ofInt(hScroll, "scrollX", new int[]{swidth/2 - (int) getContext().getResources().getDimension(R.dimen.ten_dp_margin)}).setDuration(300).start();
			break;
		case 3:
			android.animation.ObjectAnimator.ofInt(hScroll, "scrollX", new int[]{swidth}).setDuration(300).start();
			break;

		}
	}
	/**
	 * Uses allDayListView, so it needs the view lookup done by the first setData.
	 */
	public boolean isAllDayListVisible()
	{
		return allDayListView.getVisibility()==View.VISIBLE ? true : false;
	}
}
