/*
 * Hosts the main dial screen. It builds the dial container and controller in portrait, keeps the
 * shown date and AM/PM mode across restarts, and starts calendar and event syncing for the stored
 * users of each supported provider. It also drives the animated add-event overlay. The lifecycle
 * order matters: onCreate opens Realm and starts the local sync service and socket manager;
 * onResume registers on EventBus, builds or refreshes the view and posts a DisplayDay request;
 * onPause unregisters; onStop saves date and mode to shared preferences; onDestroy releases
 * listeners, Realm and socket. Bus responses and child-activity results flow back through
 * onEventMainThread and onActivityResult.
 */
package com.telrorex.dials.view.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.EventRequest;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.requests.SyncEventRequest;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.DaySummaryRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.APIv2Utils;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.SharedPrefs.Keys;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.service.LocalSyncService;
import com.telrorex.dials.service.SyncManager;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.containers.MainDialContainer;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.events.MainDialWindowStatus;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.BaseAnimatorListener;
import com.telrorex.dials.view.util.CheckVersionBlackList;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.util.SocketManager;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.google.gson.Gson;
import com.parse.ParseInstallation;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainDialActivity extends Activity {
	private static final boolean DBG = false;
	private static final String TAG = MainDialActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance. Setting it to true makes the next change to the
	 * consolidated day summaries refresh the calendar adapter. The listener then clears it, so one
	 * set causes at most one refresh.
	 */
	public static boolean updateCalendar = false;	// flag to indicate a day summary update

	/**
	 * Variable to keep track if we need to pop up a fetch error. Since
	 * onResume is called multiple times, we popup an error just once per
	 * activity launch
	 */
	private boolean errorPopUpFlag = false;
	/**
	 * Recreated on each onResume that doesn't divert to a push event. doAfterLogin uses it to
	 * refresh the tokens of Google users.
	 */
	private GoogleLogin googleLogin;
	/**
	 * Live query of consolidated day summaries, kept as a field so its change listener stays
	 * attached until onDestroy removes it.
	 */
	private RealmResults<DaySummaryRealm> daySummaryRealm;
	/**
	 * Opened in onCreate and closed in onDestroy, where the close is guarded by the
	 * daySummaryRealm null check.
	 */
	private Realm realm = null;

	/**
	 * Derived from the display rotation in onResume; only Portrait builds or refreshes the dial
	 * view.
	 */
	private enum Mode {
		Portrait, Landscape
	}

	/**
	 * Stays null until initPortrait runs on a portrait onResume, which is why many methods check
	 * it before touching dial views.
	 */
	private Container mContainer;
	private MainDialController mController;
	/**
	 * Stays null if getInstance throws in onCreate, which is why onDestroy checks it before
	 * disconnecting.
	 */
	private SocketManager socketManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.main_dial_screen_analytics));

		// The default instance is held for the activity's lifetime because the RealmResults below
		// are live and need an open Realm.
		realm = Realm.getDefaultInstance(); // Realm is initialized for the app

		// grab permissions if not available yet
		Util.makePermissionCall( this, 1 );
		// Four distinct codes are passed to Util.makePermissionCall; what each one covers is
		// decided inside that utility.
		Util.makePermissionCall( this, 2 );
		Util.makePermissionCall( this, 3 );
		Util.makePermissionCall( this, 4 );

		// set the default notification time to 10 minutes before
		if(StringUtils.isBlank(SharedPrefs.getSharedPref(this, Keys.DEFAULT_NOTIFICATION_TIME))) {
			// Seeded only when the stored value is blank, so a value the user already chose is
			// never overwritten.
			SharedPrefs.putSharedPref(this, Keys.DEFAULT_NOTIFICATION_TIME, "10 MIN BEFORE");
		}

		// A live query: Realm calls the listener below whenever the matching summaries change.
		daySummaryRealm = realm.where(DaySummaryRealm.class).equalTo("consolidateSummary", true).findAll();
		RealmChangeListener realmListener = new RealmChangeListener() {
			@Override
			public void onChange() {
				// Both guards are needed. The container doesn't exist before a portrait onResume,
				// and the flag limits refreshes to changes that asked for one.
				if(mContainer != null && updateCalendar) {
					((MainDialContainer)mContainer).getCalendarManager().getAdapter().notifyDataSetChanged();
					updateCalendar = false;
				}
			}
		};
		daySummaryRealm.addChangeListener(realmListener);

		// The local sync service is started once per activity creation, regardless of login state
		// or orientation.
		startService(new Intent(getBaseContext(), LocalSyncService.class));

		// Start the socket listener
		try {
			// A failure here is logged and not rethrown, so the screen still opens without the
			// socket listener.
			socketManager = SocketManager.getInstance(this);
		} catch(Exception ex) {
			LogUtils.LOGE(TAG,ex.getMessage(),ex);
		}
    }

	/**
	 * Binds the shared controller to the freshly inflated container and switches lean dial mode
	 * off. setContentView must run before findViewById, and setContainer after it, so the
	 * controller receives the live view.
	 */
	private void initPortrait() {

		// Initialize MainDialController
		mController = MainDialController.getInstance();
		mController.setLeanDial(false);

		setContentView( R.layout.activity_main_dial);
		mContainer =(Container) findViewById(R.id.container);
		mController.setContainer(mContainer);

	}

	/**
	 * On login, this needs to executed
	 */
	private void doAfterLogin() {

		// Runs on each onResume that gets this far, so every step must tolerate repetition;
		// makeParseCall saves only when the stored user id differs.
		makeParseCall(); // Parse Push Notifications

		// The overlay needs the dial layout, so it is skipped when no container exists; calendars
		// are still requested below.
		if (mContainer != null) {
			initializeAddEventOverlay();
		}
		// now attempt to get calendars
		for(String provider:GlobalConfig.SUPPORTED_PROVIDERS) {
			// Walks the stored users of each supported provider. Google users only get a token
			// refresh here, while users of other providers request their calendar list directly
			// with their auth key and email.
			List<User> users = UserRealm.getUsers(provider);
			for(User u:users) {
				// The provider is compared case-insensitively, so "Google" also takes this branch.
				if(StringUtils.equalsIgnoreCase(provider, "google")) {
					googleLogin.refreshTokenForGoogleUser(this, u, TAG);
					continue;
				}
				APIv2Utils.requestCalendars(this, provider, u.getAuthkey(), u.getEmail());
			}
		}
		
		// Without a container the header icons aren't in the view hierarchy, so wiring them would
		// fail.
		if (mContainer == null) {
			return;
		}
		// setOnClickListener replaces the previous listener, so repeated resumes don't stack
		// handlers.
		ImageView notification = (ImageView)findViewById(R.id.notifications);
		notification.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                FlurryUtil.LogEvent("Notifications");
				Intent intent = new Intent(MainDialActivity.this, NotificationActivity.class);
				startActivity(intent);
				DialsApplication.getInstance().trackEvent(getResources().getString(R.string.homedial_activity_feed_analytics));
			}
		});

		ImageView settings = (ImageView)findViewById(R.id.settings_icon);
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryUtil.LogEvent("Options");
				Intent intent = new Intent(MainDialActivity.this, SettingsActivity.class);
				DialsApplication.getInstance().trackEvent("HOMEDIAL_SETTING");
				startActivity(intent);
			}
		});

	}

	/**
	 * EventBus calls this on the main thread only while the activity is registered, that is
	 * between onResume and onPause. On success it points the dial at a day, stores any calendars
	 * not yet saved, and gives each calendar a full or partial sync job.
	 */
	public void onEventMainThread(CalendarListResponse calendarResponse) {
		if (calendarResponse.hasError()) {
			// errorPopUpFlag turns true on the first successful response, so later failures in the
			// same activity instance stay silent. A 401 is never shown.
			if (errorPopUpFlag || calendarResponse.getCode() == 401) {
				return;
			}
			Util.showDialog(this, "Cannot get events " + 
							calendarResponse.getCode() + "\n" 
							+ (calendarResponse.err == null?"(no info)":calendarResponse.err), 
							"Dismiss",
					 Constants.ERROR);
		} else {
			errorPopUpFlag = true; // The calling of onResume may happen more
									// than once. So we want to avoid additional
									// pop up dialog
			DialsDateTime date = null;
			// With no current dial time, the dial syncs to today. Otherwise it stays on that time,
			// with PM set when the hour is 12 or more: 13:30 gives PM, 11:59 gives AM.
			date = DialManager.getInstance().getCorrectTime();
			if(DialManager.getInstance().getCorrectTime() == null ){
				DisplayDay d = new DisplayDay(DisplayDay.RequestType.SyncToToday, date, "onResume");
				d.setPm(date != null && date.hours() >= 12);
				EventBus.getDefault().post(d);
			}else{
				DisplayDay d = new DisplayDay(DisplayDay.RequestType.SpecificDay, date, "onResume");
				d.setPm(date.hours() >= 12);
				EventBus.getDefault().post(d);
			}

			Map<String,Boolean> isFirstTimeMap = new HashMap<>(); // <calendarUid, isFirstTime?>

			// check if calendars are saved in Realm
            for(Calendar c:calendarResponse.getCalendars().values()) {
                // Provider and email are copied onto each calendar before the lookup, so the saved
                // row is keyed by provider, uid and email. An existing row is left untouched.
                c.setProvider(calendarResponse.getProviderName());
                c.setEmail(calendarResponse.getEmail());
                Calendar ca = CalendarRealm.getCalendar(calendarResponse.getProviderName(), c.getUid(), calendarResponse.getEmail());	                	
                if( ca == null)
                    CalendarRealm.storeRealmObject(c,calendarResponse.getProviderName(), calendarResponse.getEmail());

				boolean isFirstTime;

				// A calendar counts as first-time when no events are stored for its provider, uid
				// and email, and this decides full versus partial sync. For example, 0 stored
				// events leads to a full sync, and 25 to a partial sync.
				if (EventRealm.getEventsSizeForEmail(calendarResponse.getProviderName(),c.getUid(),calendarResponse.getEmail()) == 0)
					isFirstTime = true;
				else
					isFirstTime = false;
				isFirstTimeMap.put(c.getUid(),isFirstTime);

				// on a first time login store the user's own google calendar as default
				if(isFirstTime && Constants.LOGGEDIN_VALUE == 100)
					if(StringUtils.equalsIgnoreCase(calendarResponse.getProviderName(), "google")
						&& StringUtils.equalsIgnoreCase(c.getUid(), calendarResponse.getEmail())) {
						// The default calendar is set only when all of these hold: the calendar is
						// first-time, Constants.LOGGEDIN_VALUE equals 100, the provider is google,
						// and the uid equals the account email, ignoring case.
						SharedPrefs.putSharedPref(this, Keys.DEFAULT_CALENDAR_SELECTED, c.generateKey());
					}
            }

			// Jobs are collected first and then submitted in at most two batches; empty lists are
			// not submitted.
			List<GetEventsRequest> fullSync = new ArrayList<>();
			List<SyncEventRequest> partialSync = new ArrayList<>();
			prepareFullAndPartialSyncJobs(calendarResponse, fullSync, partialSync, isFirstTimeMap);

			if(!fullSync.isEmpty()) {
				SyncManager.getInstance(this).submitJobsForFullSync(fullSync);
			}

			if(!partialSync.isEmpty()) {
				SyncManager.getInstance(this).submitJobsForPartialSync(partialSync);
			}
		}

	}

	/**
	 * Splits the response's calendars using isFirstTimeMap, which the caller's loop fills with one
	 * entry per calendar uid. First-time calendars get a full-sync request (last argument true);
	 * the others get a partial-sync request. A null request is dropped. Any exception ends the
	 * loop and is logged, and the jobs gathered so far stay in the lists, which the caller still
	 * submits.
	 */
	private void prepareFullAndPartialSyncJobs(CalendarListResponse calendarResponse,
											   List<GetEventsRequest> fullSync,
											   List<SyncEventRequest> partialSync,
											   Map<String,Boolean> isFirstTimeMap) {
		try {
			for(Calendar c:calendarResponse.getCalendars().values()) {
				if(isFirstTimeMap.get(c.getUid())) {
					GetEventsRequest req = SyncManager.getInstance(this).prepareGetEventRequestForCalendar(calendarResponse.getProviderName(), c.getUid(), calendarResponse.getEmail(), true);
					if(req != null) {
						fullSync.add(req);
					}
				} else {
					SyncEventRequest req = SyncManager.getInstance(this).prepareSyncEventRequestForCalendar(calendarResponse.getProviderName(), c.getUid(), calendarResponse.getEmail());
					if(req != null)
						partialSync.add(req);
				}
			}
		} catch(Exception ex) {
			LogUtils.LOGE(TAG,ex.getMessage(),ex);
		}

	}

	/**
	 * Method to make Parse calls
	 */
	private void makeParseCall() {
		// Links the push installation to the logged-in user. The installation's userId is
		// rewritten and saved in the background only when it is missing or differs, so repeated
		// resumes cause no save when nothing has changed.
		String userId = SharedPrefs.getSharedPref(this, Keys.USER_ID);
		SharedPrefs.getSharedPref(this, Keys.FIRST_NAME);
		ParseInstallation currentInstallation = ParseInstallation
				.getCurrentInstallation();
		String user = (String) currentInstallation
				.get("userId");
		if (user == null || !user.equals(userId)) {
			currentInstallation.put("userId", userId);
			currentInstallation.saveInBackground();
		}
	}

	@Override
	public void onBackPressed() {
		// The container gets the first chance to consume Back. The activity finishes only when the
		// container declines or there is no container.
		if (mContainer != null) {
			boolean handled = mContainer.onBackPressed();
			if (!handled) {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code. Code 2 is the one callAddEventActivity uses, and an OK
		// result with data re-points the dial at its current time in the same way as onResume.
		// Code 7 reposts an EventRequest for a changed event, code 8 handles a returned delete
		// action, and code 12 reapplies the all-day setting. Any other code is ignored.
		if(requestCode == 2){
			if(resultCode == Activity.RESULT_OK){
				if(data != null){
					DialsDateTime date = null;
					date = DialManager.getInstance().getCorrectTime();
					if(DialManager.getInstance().getCorrectTime() == null ){
						DisplayDay d = new DisplayDay(DisplayDay.RequestType.SyncToToday, date, "onResume");
						d.setPm(date != null && date.hours() >= 12);
						EventBus.getDefault().post(d);
					}else{
						DisplayDay d = new DisplayDay(DisplayDay.RequestType.SpecificDay, date, "onResume");
						d.setPm(date.hours() >= 12);
						EventBus.getDefault().post(d);
					}
				}
			}
		}  else if (requestCode == 7 ) {
			if(resultCode == Activity.RESULT_OK && data != null) {	

				boolean eventChanged = data.getBooleanExtra("eventChanged", false);
				// -1 is the fallback when the extra is absent; the request is posted only when
				// eventChanged is true.
				int eventId = data.getIntExtra("eventId",-1);
				if(eventChanged ) {

					EventBus.getDefault().post(new EventRequest(eventId));
				}
			}
		} else if (requestCode == 8 ) {
			if(resultCode == Activity.RESULT_OK) {
				// The progress dialog is shown for any OK result with code 8, before the action is
				// inspected. The error branch of onEventMainThread(EventResponse) dismisses it.
				DialsProgressBar.showProgressDialog(this, null, null);
				if( data != null) {
					// get all the return parameters and send to the server to delete the event
					String action = data.getStringExtra("action");
					if(action.equalsIgnoreCase("delete")) {

						String id = data.getStringExtra("id"); // this is the uid for the	row in db
						String providerName = data.getStringExtra("provider");
						String calendarName = data.getStringExtra("calendar");
						if(!StringUtils.isBlank(id)) {
							MainDialController mController = MainDialController.getInstance();
							// The id is handed to the controller's toBeDeleted before the delete
							// request is built and posted on the bus.
							mController.toBeDeleted(id);
							RequestMaker requestMaker = new RequestMaker(this);
							NewEventRequest eventDeleteRequest = requestMaker.buildDeleteRequestForEvent(id, providerName, calendarName);
							EventBus.getDefault().post(eventDeleteRequest);
						}
					}

				}
			}    			    		
		} else if (requestCode == 12 ) {
			// display or hide the all day events based on local preferences
			if (mContainer != null) {
				((MainDialContainer)mContainer).setupAllDayTasks();
			}
		}

	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// save the date displayed and the DialMode
		DialsDateTime selectedDate = DialManager.getInstance().getCorrectTime();
		// The date and mode are saved under "date" and "mode", and onRestoreInstanceState reads
		// the same keys, so the two methods must stay in step.
		outState.putSerializable("date", selectedDate);
		DialManager.DialMode selectedMode = DialManager.getInstance().getDialMode();
		outState.putSerializable("mode",selectedMode);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DialsDateTime date  = (DialsDateTime)savedInstanceState.getSerializable("date");
		DialManager.DialMode mode = (DialManager.DialMode)savedInstanceState.getSerializable("mode");
		// The dial flips only when both values survived. The flag passed is true only for PM mode.
		if(date != null && mode != null)
			DialManager.getInstance().flipToSpecificDate(date,mode == DialManager.DialMode.PM, "onRestoreInstanceState");
	}

	@Override
	public void onStart() {
		// Runs before super.onStart. The stored date is applied only when a container exists; on
		// the first start it doesn't, since onResume builds the container.
		DialsDateTime date;
		Gson gson = GSONUtils.getGsonInstance();
		// If no mode was saved, Gson returns null for the missing string, so the PM flag below is
		// false.
		DialManager.DialMode mode = gson.fromJson(SharedPrefs.getSharedPref(this, Keys.DIAL_MODE),DialManager.DialMode.class);
		// A widget launch stores the current time as the dial date and forces Now mode, so the
		// flip below uses that time with a false PM flag.
		if(getIntent().getBooleanExtra("fromWidget",false)) {
			// reset to now
			date = new DialsDateTime();
			SharedPrefs.putSharedPref(this, Keys.DIAL_DATE, gson.toJson(date));
			mode = DialManager.DialMode.Now;
		}
		String storedDate = SharedPrefs.getSharedPref(this,Keys.DIAL_DATE);

		if(!StringUtils.isBlank(storedDate) && mContainer != null) {
			date  = gson.fromJson(storedDate,DialsDateTime.class);
			DialManager.getInstance().flipToSpecificDate(date,mode == DialManager.DialMode.PM, "onStart");    				        				
		}

		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a launch that reaches the existing instance. setIntent isn't called, so onResume
		// still reads the extras of the original intent.
		super.onNewIntent(intent);
		Gson gson = GSONUtils.getGsonInstance();
		if (intent.getExtras() != null && intent.getBooleanExtra( "fromPush", false)) {

			// A push intent opens the event summary with the forwarded event view. fromPush is
			// also removed from the activity's current intent so onResume doesn't open the summary
			// a second time.
			Intent zoomIntent = new Intent(this,EventSummaryActivity.class);
			zoomIntent.putExtra("eventView",intent.getExtras().getSerializable("eventView"));
			zoomIntent.putExtra("fromPush", false);
			getIntent().removeExtra( "fromPush" );
			startActivity( zoomIntent );
		}
		if(intent.getExtras() != null && intent.getBooleanExtra("fromWidget",false)) {
			// A widget intent stores the current time as the dial date and asks the dial to sync
			// to today.
			DialsDateTime date = new DialsDateTime();
			SharedPrefs.putSharedPref(this, Keys.DIAL_DATE, gson.toJson(date));
			EventBus.getDefault().post(new DisplayDay(DisplayDay.RequestType.SyncToToday, date, "onResume"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Flurry logging
		FlurryUtil.EventWithProperties( "Home", "screen name", "Home" );

		// Set the current activity
		DialsApplication.getInstance().setCurrentActivity( this );

		// Test for fromPush
		if (getIntent().getExtras() != null &&
				getIntent().getBooleanExtra( "fromPush", false )) {

			// A push launch diverts to the event summary and returns early, before registering on
			// the bus or building views. Removing fromPush lets the next resume take the normal
			// path.
			Intent zoomIntent = new Intent( this,
											EventSummaryActivity.class );
			zoomIntent.putExtra( "eventView",
								 getIntent().getExtras()
											.getSerializable( "eventView" ));
			zoomIntent.putExtra( "fromPush", false );
			getIntent().removeExtra( "fromPush" );
			startActivity( zoomIntent );
			return;
		}
		// Registering here and unregistering in onPause keeps the onEventMainThread handlers
		// active only while the screen is visible. The sticky status lets components that
		// subscribe later learn that the dial is shown.
		EventBus.getDefault().register( this );
		EventBus.getDefault().postSticky(new MainDialWindowStatus(true));

		googleLogin = new GoogleLogin(this,this,false);

		// check if blacklisted
		new CheckVersionBlackList(this).execute();

		Mode mMode;

		Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();				 			

		// ROTATION_0 and ROTATION_180 count as portrait, and 90 and 270 as landscape; in landscape
		// no view is built or refreshed.
		if( rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270){
			mMode = Mode.Portrait;
		}else {
			mMode = Mode.Landscape;
		}            
		if( mMode == Mode.Portrait) {

			// The container is built once; later portrait resumes only re-initialise the overlay
			// views and listeners.
			if( mContainer == null) {
				initPortrait();
			}
			else
				initializeAddEventOverlay();
		} 

		doAfterLogin();

		DialsDateTime date = null;

		// check if we need to do a reset to today
		if (getIntent().getBooleanExtra("fromWidget", false)) {
			date = new DialsDateTime();
		} else
			date = DialManager.getInstance().getCorrectTime();

		// A widget launch always syncs to today from the current time. Otherwise a missing dial
		// time also syncs to today, with PM false because the date is null. For example, a stored
		// time of 15:00 posts SpecificDay with PM true.
		if (date == null || getIntent().getBooleanExtra("fromWidget", false)) {
			DisplayDay d = new DisplayDay(
					DisplayDay.RequestType.SyncToToday, date, "onResume");
			d.setPm(date != null && date.hours() >= 12);
			EventBus.getDefault().post(d);

		} else {
			DisplayDay d = new DisplayDay(
					DisplayDay.RequestType.SpecificDay, date, "onResume");
			d.setPm(date.hours() < 12 ? false : true);
			EventBus.getDefault().post(d);
		}
	}

	@Override
	public void onPause() {
		// Let other components know main dial is not visible anymore
		EventBus.getDefault().postSticky(new MainDialWindowStatus(false));

		EventBus.getDefault().unregister(this);

		super.onPause();
	}

	@Override
	public void onStop() {
		Gson gson = GSONUtils.getGsonInstance();
		DialManager.getInstance().getCorrectTime();

		// Date and mode are stored as JSON under DIAL_DATE and DIAL_MODE, which onStart reads back
		// on the next start.
		SharedPrefs.putSharedPref(this, Keys.DIAL_DATE, gson.toJson(DialManager.getInstance().getCorrectTime()));
		DialManager.DialMode dialMode = DialManager.getInstance().getDialMode();
		SharedPrefs.putSharedPref(this, Keys.DIAL_MODE, gson.toJson(dialMode));

		// Views are reset only after the state above is saved, since the reset could change what
		// DialManager reports.
		resetView();
		DialsApplication.getInstance().clearReferences(this);
		super.onStop();
	}

	@Override
	public void onDestroy(){
		// Teardown roughly mirrors onCreate and initPortrait: it destroys the container, releases
		// it from the shared controller, removes the Realm listeners and closes Realm, then
		// disconnects the socket.
		if(mContainer!=null){
			((MainDialContainer)mContainer).destroy();
		}
		MainDialController mController = MainDialController.getInstance();
		mController.releaseContainer();
		if(daySummaryRealm != null) {
			daySummaryRealm.removeChangeListeners();
			realm.close();
		}
		if (socketManager != null) {
			socketManager.disconnect();
		}

		DialsApplication.getInstance().clearReferences(this);
		super.onDestroy();
	}

	private void resetView() {

		if(mContainer != null) {
			((MainDialContainer)mContainer).resetView();    	
			((MainDialContainer)mContainer).resetCalendar();
		}    
	}

	/**************************************************************************************************************************************
	 *                          Add Event
	 **************************************************************************************************************************************/
	private ImageView imageViewAddEvent;
	/**
	 * Gate for the add button. It is false while the overlay is opening or closing and becomes
	 * true only when an expanding (positive-angle) rotation finishes, so taps during the animation
	 * are ignored.
	 */
	private boolean clickable = true;
	private ImageView meetingIcon, callIcon, taskIcon;
	private DialsTextView dtvMeeting, dtvCall, dtvTask;
	private RelativeLayout rlInlay;

	/**
	 * Looks up the overlay views and installs their listeners, so it must run after the dial
	 * layout is set. The three type icons start unclickable and become clickable when an
	 * add-button rotation ends. Tapping a type icon resets the overlay at once and opens
	 * AddEventActivity for that type.
	 */
	private void initializeAddEventOverlay() {

		// - add button
		imageViewAddEvent = (ImageView) findViewById(R.id.imageViewAddEvent);
		imageViewAddEvent.bringToFront();

		callIcon = (ImageView) findViewById(R.id.callIcon);
		meetingIcon = (ImageView) findViewById(R.id.meetingIcon);
		taskIcon = (ImageView) findViewById(R.id.taskIcon);

		meetingIcon.setClickable(false);
		taskIcon.setClickable(false);
		callIcon.setClickable(false);

		dtvMeeting = (DialsTextView) findViewById(R.id.dtvMeeting);
		dtvCall = (DialsTextView) findViewById(R.id.dtvCall);
		dtvTask = (DialsTextView) findViewById(R.id.dtvTask);

		rlInlay = (RelativeLayout) findViewById(R.id.add_event_overlay);

		// A click listener makes the overlay background clickable, so taps on it are consumed
		// instead of reaching the dial beneath; it only logs.
		rlInlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: rlInlay");
			}
		});

		// - Call Button
		callIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryUtil.EventWithProperties("Meeting_Toggle", "type", "Call");
				resetAddEventOverlay();
				callAddEventActivity("call");
			}
		});

		// - Meeting Button
		meetingIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryUtil.EventWithProperties("Meeting_Toggle", "type", "Meeting");
				resetAddEventOverlay();
				callAddEventActivity("meeting");
			}
		});

		// - Task Button
		taskIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryUtil.EventWithProperties("Meeting_Toggle", "type", "Task");
				resetAddEventOverlay();
				callAddEventActivity("task");
			}
		});

		// - add button pressed again: collapse the overlay
		imageViewAddEvent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collapse runs once per opened overlay: clickable is cleared here and set again
				// only when an expanding rotation ends.
				if (clickable) {
					clickable = false;
					FlurryUtil.EventWithProperties("Cancel", "screen name", "Add_Event");
					collapseButtons(taskIcon);
					rotateAddButton(-45);
				}
			}
		});

	}

	/**
	 * posts the add event button at the passed in coordinates
	 * 
	 * @param x
	 *            horizontal coordinate
	 * @param y
	 *            vertical coordinate
	 */
	public void setAddEventOverlayButtonPosition(float x, float y,
			ImageView addEvent) {

		// Moves the add button by setting its top margin to y minus an offset that depends on
		// device height, then shows the overlay. For example, on a 1920-pixel-high device with y =
		// 700.8, the top margin becomes 700 - 60 = 640. Heights not listed use no offset.
		clickable = false;
		// The overlay is hidden while its layout changes, and clicks stay blocked until the expand
		// rotation completes.
		rlInlay.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewAddEvent
				.getLayoutParams();

		// vertical offset depends on the device height in pixels
		int offsetFix = 0;
		switch (Util.getDeviceHeight(this)) {
		case 1280:
			offsetFix = 50;
			break;
		case 1920:
			offsetFix = 60; // 1080p
			break;
		case 2560:
			offsetFix = 85; // 2560x1440
			break;
		default:
			break;
		}
		lp.setMargins(lp.leftMargin, (int) y - offsetFix, lp.rightMargin,
				lp.bottomMargin);
		imageViewAddEvent.setLayoutParams(lp);
		rlInlay.requestLayout();

		showAddEventOverLay(addEvent);
	}

	/**
	 * Shows the overlay, fans out the three icons, makes the passed addEvent view clickable and
	 * rotates the add button by +45 degrees.
	 */
	private void showAddEventOverLay(ImageView addEvent) {
		FlurryUtil.EventWithProperties("Add_Event","screen name","Add_Event");
		rlInlay.setVisibility(View.VISIBLE);

		imageViewAddEvent.bringToFront();
		
		expandButtons(meetingIcon);

		addEvent.setClickable(true);
		rotateAddButton(45);

	}

	private void rotateAddButton(final float angle) {
		final MainDialActivity that = this;

		// rotationBy is relative, so +45 on open and -45 on close bring the button back to its
		// start angle. The type icons are disabled for the whole animation and re-enabled at its
		// end in both directions, while only a positive angle re-enables the add button and the
		// clickable gate.
		imageViewAddEvent.animate().rotationBy(angle).setDuration(500).setInterpolator(new OvershootInterpolator())
				.setListener(new BaseAnimatorListener(){
					@Override
					public void onAnimationStart(Animator animation) {
						that.meetingIcon.setClickable(false);
						that.taskIcon.setClickable(false);
						that.callIcon.setClickable(false);

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if(angle >0) {
							that.imageViewAddEvent.setClickable(true);
							that.clickable = true;
						}

						that.meetingIcon.setClickable(true);
						that.taskIcon.setClickable(true);
						that.callIcon.setClickable(true);

					}
				});
	}

	private void expandButtons(ImageView imageView) {
		float moveValueLeft, moveValueTop, textTopMargin;
		moveValueLeft = getResources().getDimension(R.dimen.event_icon_left_margin_offset);
		moveValueTop = getResources().getDimension(R.dimen.event_icon_top_margin_offset);
		textTopMargin = getResources().getDimension(R.dimen.event_text_top_margin_offset);

		// Meeting moves up-left, call straight up and task up-right by the dimension offsets,
		// fading in over 300 ms. translationBy is relative, so these moves must exactly mirror
		// collapseButtons or the icons drift after repeated open and close.
		meetingIcon.animate().translationXBy(-moveValueLeft).translationYBy(-moveValueTop)
				.alpha(1.0f).setDuration(300);
		callIcon.animate().translationYBy(-moveValueTop).alpha(1.0f)
				.setDuration(300);
		taskIcon.animate().translationXBy(moveValueLeft)
				.translationYBy(-moveValueTop).alpha(1.0f).setDuration(300);

		// Labels use the same horizontal offset as the icons but their own vertical offset, so
		// they stay aligned under the icons.
		dtvMeeting.animate().translationXBy(-moveValueLeft).translationYBy(-textTopMargin);
		dtvCall.animate().translationYBy(-textTopMargin);
		dtvTask.animate().translationXBy(moveValueLeft).translationYBy(-textTopMargin);

		dtvMeeting.setVisibility(View.VISIBLE);
		dtvCall.setVisibility(View.VISIBLE);
		dtvTask.setVisibility(View.VISIBLE);

	}

	private void collapseButtons(ImageView imageView) {
		float moveValueLeft, moveValueTop, textTopMargin;
		moveValueLeft = getResources().getDimension(R.dimen.event_icon_left_margin_offset);
		moveValueTop = getResources().getDimension(R.dimen.event_icon_top_margin_offset);
		textTopMargin = getResources().getDimension(R.dimen.event_text_top_margin_offset);

		dtvMeeting.setVisibility(View.INVISIBLE);
		dtvCall.setVisibility(View.INVISIBLE);
		dtvTask.setVisibility(View.INVISIBLE);

		dtvMeeting.animate().translationXBy(moveValueLeft).translationYBy(textTopMargin);
		dtvCall.animate().translationYBy(textTopMargin);
		dtvTask.animate().translationXBy(-moveValueLeft).translationYBy(textTopMargin);

		// Reverses expandButtons with the same offsets over 200 ms; the labels are hidden first so
		// they don't show while sliding back.
		meetingIcon.animate().translationXBy(moveValueLeft)
				.translationYBy(moveValueTop).alpha(0.0f).setDuration(200);
		callIcon.animate().translationYBy(moveValueTop).alpha(0.0f)
				.setDuration(200);
		taskIcon.animate().translationXBy(-moveValueLeft)
				.translationYBy(moveValueTop).alpha(0.0f).setDuration(200);

		// The overlay animation changes alpha by zero, so its only effect is to run the end
		// listener once the animator's duration elapses. That listener hides the overlay and
		// zeroes the icons' layout margins.
		rlInlay.animate().alphaBy(0.0f).setListener(new BaseAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				rlInlay.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lpM = (RelativeLayout.LayoutParams) meetingIcon.getLayoutParams();
				RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) callIcon.getLayoutParams();
				RelativeLayout.LayoutParams lpT = (RelativeLayout.LayoutParams) taskIcon.getLayoutParams();

				lpM.setMargins(0, 0, 0, 0);
				lpC.setMargins(0, 0, 0, 0);
				lpT.setMargins(0, 0, 0, 0);

				meetingIcon.setLayoutParams(lpM);
				taskIcon.setLayoutParams(lpT);
				callIcon.setLayoutParams(lpC);

			}
		});

	}

	/**
	 * starts the add event activity for a result
	 * 
	 * @param text
	 *            pass in task, meeting, or call depending on what is being
	 *            called
	 */
	private void callAddEventActivity(String text) {

		Intent intent = new Intent(this, AddEventActivity.class);
		
		// --- collect DialManager date and time to start to set up the intent
		DialsApplication.getInstance().trackEvent(getResources().getString(R.string.add_event_tapped_analytics));
		// The default event spans 12:00 to 13:00 on the day the dial currently shows, not on the
		// current date.
		DialsDate date = ((MainDialContainer) mContainer).getMainDial()
				.getDialManager().getDialDate();
		DialsDateTime tmrwNoon = new DialsDateTime(date, new DialsTime(12, 0, 0));
		DialsDateTime tmrwOneP = new DialsDateTime(date, new DialsTime(13, 0, 0));
		Event event = EventUtils.defaultEvent(this, tmrwNoon, tmrwOneP);
		intent.putExtra("Action", 1);
		intent.putExtra("event", event);
		intent.putExtra("eventType",text);
		// Request code 2 routes the result into the first branch of onActivityResult, which
		// re-points the dial after a successful add.
		startActivityForResult(intent, 2);
	}

	// reset add event overlay
	private void resetAddEventOverlay() {
		// Unlike the animated collapse, this snaps everything back at once: labels hidden, margins
		// zeroed, icons transparent, add button rotation set to 0 and the overlay gone.
		// collapseButtons is still called first so the relative translations are undone.
		collapseButtons(meetingIcon);
		dtvMeeting.setVisibility(View.INVISIBLE);
		dtvCall.setVisibility(View.INVISIBLE);
		dtvTask.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) callIcon.getLayoutParams();
		RelativeLayout.LayoutParams lpT = (RelativeLayout.LayoutParams) taskIcon.getLayoutParams();
		RelativeLayout.LayoutParams lpM = (RelativeLayout.LayoutParams) meetingIcon.getLayoutParams();
		lpC.setMargins(0, 0, 0, 0);
		lpT.setMargins(0, 0, 0, 0);
		lpM.setMargins(0, 0, 0, 0);

		callIcon.setAlpha(0.0f);
		taskIcon.setAlpha(0.0f);
		meetingIcon.setAlpha(0.0f);

		imageViewAddEvent.setRotation(0.0f);

		callIcon.setLayoutParams(lpC);
		taskIcon.setLayoutParams(lpT);
		meetingIcon.setLayoutParams(lpM);

		rlInlay.setVisibility(View.GONE);
	}

	/**
	 * On error, shows a dialog and dismisses the progress dialog, such as the one opened for a
	 * delete result. On success, wraps the single response in a list and passes it to
	 * SyncService.processEventResponse as a user request with the progress-bar flag on. Exceptions
	 * from that call are logged and not rethrown.
	 */
	public void onEventMainThread(EventResponse eventsResponse) {
		if( eventsResponse.hasError() ) {
			Util.showDialog(this, "Server Error " + 
								eventsResponse.getCode() + "\nPlease try again later", 
								"Dismiss",
								Constants.ERROR);

			DialsProgressBar.dismissProgressDialog();
		} else {
			try {
				boolean showProgressbar = true;
				boolean isUserRequest = true;
				List<EventResponse> eventResponseList = new ArrayList<>();
				eventResponseList.add(eventsResponse);
				SyncService.processEventResponse(this, eventResponseList, showProgressbar, isUserRequest);
			} catch(Exception ex) {
				LogUtils.LOGE(TAG,ex.getMessage(),ex);
			}
		}

	}

}
