/*
 * Checks the dialog shown when the installed version is on the server's list of versions that must
 * update. Setup makes AsyncTasks run inline, so the version request finishes inside each
 * activity's setup. The first test reports version 0.9, expects the dialog on the splash, follows
 * its button to the store page, then onboards a user and checks that opening settings from the
 * dial shows a fresh dialog. The second keeps the manifest's version and expects no dialog at all.
 */
package com.telrorex.dials.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.view.activities.SettingsActivity;
import com.telrorex.dials.view.activities.SplashScreenAnimationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The server's version file lists the versions that must update (0.8 and 0.9; the
 * manifest's is 1.0).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBlacklistJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void checkRunsWhileTheScreenStarts() {
        // the check's request runs to its end before the screen's start returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppRun.grantPermissions();
    }

    @Test
    public void listedVersionGetsTheUpdateDialogOnTheSplashAndInSettings() {
        // Changes the version name the package manager reports for the app; 0.9 is on the server's
        // list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashScreenAnimationActivity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        AlertDialog update = latestDialog();
        assertEquals("Update Current version", shadowOf(update).getTitle().toString());
        assertEquals("This version of Dials is no longer supported. Please update to the latest version.",
                shadowOf(update).getMessage().toString());
        // The positive button starts a view intent for the app's store listing, checked after
        // idling.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telrorex.dials", store.getDataString());

        AppRun.onboard(AppRun.serverUser("Rita", "Mind"));
        android.app.Activity dial = AppRun.launch();
        // Whatever dialog the dial's launch left as latest, kept only to tell it apart from the
        // settings one.
        AlertDialog onDial = latestDialog();
        dial.findViewById(R.id.settings_icon).performClick();
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(dial).getNextStartedActivity()).setup();
        // A different dialog instance proves settings runs its own check rather than reusing the
        // dial's.
        assertNotSame(onDial, latestDialog());
        assertEquals("Update Current version", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void unlistedVersionGetsNoDialog() {
        // The manifest's version, 1.0, is not on the list.
        Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No alert dialog was shown during the splash's start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static AlertDialog latestDialog() {
        // Idles first so dialogs posted to the main looper are shown before the latest is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
