/*
 * Lets the user add a calendar account. Tapping the Google logo starts a GoogleLogin account pick
 * behind a progress dialog, and tapping the iCloud logo hands off to ITunesLoginActivity. Cancel
 * or back returns to CalendarSettingsActivity. The account picker's result comes back through
 * onActivityResult and is passed to GoogleLogin.getUsername; the calendar list then arrives over
 * EventBus as a CalendarListResponse. The EventBus registration made in onCreate lasts until
 * onDestroy, so a response is still received while the screen is paused or stopped.
 */
package com.telrorex.dials.view.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

public class AddAccountActivity extends Activity {

    private static final String TAG = AddAccountActivity.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Null until the Google logo is tapped; onActivityResult checks it before forwarding an
     * account name.
     */
    private GoogleLogin mGoogleLogin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        EventBus.getDefault().register(this);

        final ImageView googleAccountImage = (ImageView) findViewById(R.id.google_logo);
        final ImageView iCloudeAccountImage = (ImageView) findViewById(R.id.icloud_logo);
        final DialsTextView cancelBtn = (DialsTextView) findViewById(R.id.cancel_add_account_btn);

        googleAccountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.add_account_google_analytics));
                checkGoogleConnections();
            }
        });

        iCloudeAccountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to iTunes Login
                final Intent intent = new Intent(AddAccountActivity.this,
                        ITunesLoginActivity.class);
                // Finishing right after the launch removes this screen from the back stack, so
                // backing out of the iCloud login does not land here.
                intent.putExtra("fromSettings", true);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.add_account_icloud_analytics));
                startActivity(intent);
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel routes through onBackPressed, so it also reopens
                // CalendarSettingsActivity.
                onBackPressed();
            }
        });

    }

    private void checkGoogleConnections() {
        // A new GoogleLogin is built on each tap, replacing any earlier one held in mGoogleLogin.
        mGoogleLogin = new GoogleLogin(this, this, false);
        // The dialog is dismissed on a picker cancel, on an error response, or in onDestroy.
        // onDestroy also covers the success path, since that path finishes the screen.
        DialsProgressBar.showProgressDialog(this, "", "");
        mGoogleLogin.pickUserAccount();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes 1000 and 31 are handled alike, except for the boolean passed to
        // getUsername.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Receiving a result from the AccountPicker
                if (mGoogleLogin != null) {
                    mGoogleLogin.getUsername(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), false);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                DialsProgressBar.dismissProgressDialog();
            }
        }
        if (requestCode == 31) {
            if (resultCode == RESULT_OK) {
                if (mGoogleLogin != null) {
                    mGoogleLogin.getUsername(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), true);
                }
            } else if (resultCode == RESULT_CANCELED) {
                DialsProgressBar.dismissProgressDialog();
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only "google" responses are stored, each calendar
     * under the response's email. An error shows a dialog and keeps this screen open; otherwise
     * the screen moves on to CalendarSettingsActivity and finishes.
     */
    public void onEventMainThread(final CalendarListResponse response) {
        if (response.hasError()) {
            DialsProgressBar.dismissProgressDialog();
            Util.showDialog(this, "Cannot get events " + response.getCode() + "\n" +
                    (response.err == null ? "(no info)" : response.err), "Dismiss", Constants.ERROR);
            return;
        } else if (response.getProviderName().equals("google")) {
            for(final Calendar calendar : response.getCalendars().values()){
                CalendarRealm.storeRealmObject(calendar, "google", response.getEmail());
            }
        }

        Intent intent = new Intent(this, CalendarSettingsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Goes back to the calendar settings screen when back button pressed.
     */
        private void goBackToCalendarSettingsScreen() {
         final Intent intent = new Intent(this, CalendarSettingsActivity.class);
        startActivity(intent);
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before CalendarSettingsActivity is started,
        // so the settings screen takes its place rather than stacking above it.
        super.onBackPressed();
        goBackToCalendarSettingsScreen();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with clearReferences in onStop, so this screen is registered with
        // DialsApplication only from resume to stop.
        DialsApplication.getInstance().setCurrentActivity(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        DialsApplication.getInstance().clearReferences(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no further CalendarListResponse reaches the destroyed activity.
        EventBus.getDefault().unregister(this);
        DialsProgressBar.dismissProgressDialog();
    }
}
