/*
 * Sets up process-wide services when the app process starts: crash reporting, the Realm database
 * (schema version and migration), sticky EventBus events carrying the application context and a
 * shared typeface, the API client, Parse push, Google Analytics and Flurry. A static
 * self-reference lets other code, such as the push receiver, send analytics hits and reach the
 * foreground activity. Activities are expected to call setCurrentActivity and clearReferences so
 * the stored activity tracks the visible one.
 */
package com.telrorex.dials.model.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.telrorex.dials.model.api.DialsAPI;
import com.telrorex.dials.model.db.DBMigration;
import com.telrorex.dials.view.events.ApplicationContextEvent;
import com.telrorex.dials.view.events.DialsFontEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DialsApplication extends Application {

    private static final String TAG = DialsApplication.class.getSimpleName();
    private static final boolean DBG = false;

    private static final String FLURRYAPIKEY = "YOUR_FLURRY_API_KEY";

    // Schema version of the Realm DB
    public static final int DB_VERSION = 2;
    public static boolean IS_MIGRATION_NEEDED = false;

    // Singleton instance of the application
    private static DialsApplication mInstance;

    private Realm realm;

    // Current Activity field for Parse Push
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any other setup, so getInstance returns this object from here on; before
        // onCreate runs it returns null.
        mInstance = this;

        Fabric.with(this, new Crashlytics());

        // Initialize Realm DB
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .name("dials.db")
                .schemaVersion(DB_VERSION)
                .migration(new DBMigration()).build();

        // Opening one instance forces Realm to create the file, or run DBMigration when the stored
        // schema is older than DB_VERSION, at launch; it is closed at once and later code opens
        // instances through the default configuration set next.
        realm = Realm.getInstance(realmConfiguration);
        realm.close();
        Realm.setDefaultConfiguration(realmConfiguration);

        // put the appContext value in the eventBus
        EventBus.getDefault().postSticky(new ApplicationContextEvent(getApplicationContext()));

        DialsAPI mDialsAPI = new DialsAPI();
        mDialsAPI.initialize();

        // Initialize Parse notifications
        Parse.initialize(this,
                "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");


        // putting the fonts in the bus so that they can be used anywhere
        Typeface face = Typeface.createFromAsset(
                getAssets(), "ProximaNovaRegular.ttf");
        // Sticky posts stay on the bus, so subscribers that register later still receive the
        // latest context and typeface without an explicit request.
        EventBus.getDefault().postSticky(new DialsFontEvent(face));

        GoogleAnalyticsTracker.initialize(this);
        GoogleAnalyticsTracker.getInstance().get(GoogleAnalyticsTracker.Target.APP);
        FlurryAgentListener flurryAgentListener = new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
            }
        };

        // A session resumes if the app returns within 5000 ms; Flurry does not capture uncaught
        // exceptions, leaving them to the Crashlytics kit registered above.
        new FlurryAgent.Builder()
                .withListener(flurryAgentListener)
                .withLogEnabled(true)
                .withLogLevel(android.util.Log.INFO)
                        .withContinueSessionMillis(5000)
                        .withCaptureUncaughtExceptions(false)
                        .withPulseEnabled(true)
                        .build(this, FLURRYAPIKEY);
    }

    @Override
    public void onTerminate() {
        // Drops the sticky context and font events; Android only calls onTerminate in emulated
        // process environments, not on real devices.
        EventBus.getDefault().removeAllStickyEvents();
        super.onTerminate();
    }


    public static synchronized DialsApplication getInstance() {
        return mInstance;
    }

    private synchronized Tracker getGoogleAnalyticsTracker() {
        GoogleAnalyticsTracker analyticsTrackers = GoogleAnalyticsTracker.getInstance();
        return analyticsTrackers.get(GoogleAnalyticsTracker.Target.APP);
    }

    /***
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /***
     * Tracking event
     *
     * @param label label for the event
     */
    public void trackEvent(String label) {
        // Each hit carries the fixed action "CLICK" and the caller's label, with no category set.
        Tracker t = getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setAction("CLICK")
                .setLabel(label)
                .build());
    }

    // SET CURRENT ACTIVITY
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Clears only when the passed activity is the stored one, so a late call from an older
     * activity cannot wipe a newer registration; activity must be non-null.
     */
    public void clearReferences(Activity activity) {
        Activity currActivity = getCurrentActivity();
        if (activity.equals(currActivity)) {
            setCurrentActivity(null);
        }
    }

}
