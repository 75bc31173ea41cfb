/*
 * Lets the user link a Google or iCloud calendar account during onboarding and shows which
 * providers are already linked. Tapping Google creates a GoogleLogin and shows a progress dialog.
 * The chosen account comes back through onActivityResult, which hands the account name to
 * GoogleLogin. The resulting CalendarListResponse arrives over EventBus, where Google calendars
 * are stored. Tapping iCloud starts ITunesLoginActivity for a result. setUpIcon re-reads the
 * linked providers from UserRealm after every result and event, and Skip moves on to the
 * name-capturing screen.
 */
package com.telrorex.dials.view.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialsProgressBar;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

// Let's import our calendars, shall we?
public class ImportCalendarsActivity extends Activity {
    private static final String TAG = ImportCalendarsActivity.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Bound in onCreate and redrawn by setUpIcon, which uses one linker image and one checkmark
     * per provider, so setUpIcon must not run before onCreate has bound them.
     */
    private ImageView icloudCheckmark;
    private ImageView googleCheckmark;
    private ImageView icloudlinker;
    private ImageView googlelinker;
    private ImageView dialsCircle;

    /**
     * Kept as a field because onActivityResult must call getUsername on the same instance that
     * started the account pick; it stays null until Google is tapped, and while null the Google
     * results are ignored.
     */
    private GoogleLogin mGoogleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_calendars);

        FlurryUtil.EventWithProperties("Calendar_Sync", "screen name", "Calendar_Sync");
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.import_calendar_screen_analytics));

        // Registered here and unregistered in onDestroy, so CalendarListResponse events reach
        // onEventMainThread for the whole life of the activity, even while it is stopped.
        EventBus.getDefault().register(this);

        TextView skipButton = (TextView) findViewById(R.id.skip_ic_tv);
        ImageView up_icon = (ImageView) findViewById(R.id.login_up_icon);
        ImageView googleImage = (ImageView) findViewById(R.id.google_img_vw);
        ImageView icloudImage = (ImageView) findViewById(R.id.icloud_img_vw);

        icloudCheckmark = (ImageView) findViewById(R.id.icloud_checkmark);
        googleCheckmark = (ImageView) findViewById(R.id.google_checkmark);
        icloudlinker = (ImageView) findViewById(R.id.icloud_linker);
        googlelinker = (ImageView) findViewById(R.id.google_linker);
        dialsCircle =(ImageView)findViewById(R.id.dials_circle);

        up_icon.setVisibility(View.INVISIBLE);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameCapturingScreen();
            }
        });
        googleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.LogEvent("Signin_Google");
                checkGoogleConnections();
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_addAccount_google_analytics));
            }
        });

        icloudImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.LogEvent("Signin_iCloud");
                Intent loginIntent = new Intent(ImportCalendarsActivity.this, ITunesLoginActivity.class);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_addAccount_icloud_analytics));
                // Request code 1 is not matched in onActivityResult, but returning from the login
                // screen still runs the cancel check and a setUpIcon refresh, which is how a newly
                // linked iCloud account shows up.
                startActivityForResult(loginIntent, 1);
            }
        });
        // Draws the current linked state at once, so accounts that are already linked show their
        // checkmarks on first display.
        setUpIcon();
    }

    public void showNameCapturingScreen() {
        FlurryUtil.EventWithProperties("Done", "screen name", "Calendar_Sync");
        Intent nameCapturingIntent = new Intent(this, NameCapturingScreenActivity.class);
        startActivity(nameCapturingIntent);
        overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
        // Finishing removes this screen from the back stack, so going back from the name screen
        // does not return here.
        finish();
    }

    @Override
    public void onBackPressed(){
		// The default back handling finishes this activity; VerifyActivity is then started with a
		// reverse slide, so back leads to the verification step.
		super.onBackPressed();
        FlurryUtil.EventWithProperties("Back", "screen name", "Calendar_Sync");
        Intent verifyIntent=new Intent(this,VerifyActivity.class);
        startActivity(verifyIntent);
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}

    private void checkGoogleConnections() {
        mGoogleLogin = new GoogleLogin(this, this, false);
        // The dialog stays up until the pick is cancelled in onActivityResult or a
        // CalendarListResponse arrives.
        DialsProgressBar.showProgressDialog(this, "", "");
        mGoogleLogin.pickUserAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dismisses the dialog for any request code, including the iCloud login, so a cancelled
        // screen does not leave the spinner showing.
        if (resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) {
            DialsProgressBar.dismissProgressDialog();
        }

        // Both Google request codes pass the picked account name to getUsername; they differ only
        // in the boolean passed, false for 1000 and true for 31.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (mGoogleLogin != null) {
                    String gMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // get username
                    mGoogleLogin.getUsername(gMail, false);
                }
            } else if (resultCode == RESULT_CANCELED) {
                DialsProgressBar.dismissProgressDialog();
            }
        }

        if (requestCode == 31) {
            if (resultCode == RESULT_OK) {
                if (mGoogleLogin != null) {
                    String gMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    mGoogleLogin.getUsername(gMail, true);
                }
            } else if (resultCode == RESULT_CANCELED) {
                DialsProgressBar.dismissProgressDialog();
            }
        }
        // Runs after every result, whatever the request code or outcome, so the checkmarks reflect
        // whatever UserRealm now holds.
        setUpIcon();
    }

    /**
     * Called by EventBus on the main thread. An error shows the code and the err text; for
     * example, code 401 with a null err gives "Cannot get events 401" and then "(no info)" on a
     * new line. On success, calendars are stored only when the provider name equals "google"
     * ignoring case, each one saved with the provider name and email. Other providers only refresh
     * the icons.
     */
    public void onEventMainThread(CalendarListResponse cres) {
        if (cres.hasError()) {
            DialsProgressBar.dismissProgressDialog();
            String error = "Cannot get events " +
                    cres.getCode() + "\n" +
                    (cres.err == null ? "(no info)" : cres.err);
            Util.showDialog(ImportCalendarsActivity.this,
                    error, "Dismiss", Constants.ERROR);
        } else {
            if ((cres != null) && (cres.getCalendars() != null)
                    && (StringUtils.equalsIgnoreCase(cres.getProviderName(), "google"))) {
                for (Calendar calendar
                        : cres.getCalendars().values()) {
                    CalendarRealm.storeRealmObject(calendar, cres.getProviderName(), cres.getEmail());
                }
            }

            setUpIcon();
            DialsProgressBar.dismissProgressDialog();
        }
    }

    /**
     * A provider counts as linked when UserRealm has it. Linked providers get the white linker
     * image and a visible checkmark; unlinked ones get the mobile image and a gone checkmark. The
     * central icon is greyed only when neither provider is linked, so linking just iCloud already
     * highlights it.
     */
    public void setUpIcon(){
        boolean googleAccount = UserRealm.checkProviderExists("google");
        boolean icloudtAccount = UserRealm.checkProviderExists("icloud");
        boolean googleChecked;
        boolean icloudChecked;

        if (googleAccount) {
            googlelinker.setImageResource(R.drawable.linker_button_white);
            googleChecked = true;
            googleCheckmark.setVisibility(View.VISIBLE);
        } else {
            googlelinker.setImageResource(R.drawable.linker_button_mobile);
            googleChecked = false;
            googleCheckmark.setVisibility(View.GONE);
        }

        if (icloudtAccount) {
            icloudlinker.setImageResource(R.drawable.linker_button_white);
            icloudChecked = true;
            icloudCheckmark.setVisibility(View.VISIBLE);
        } else {
            icloudlinker.setImageResource(R.drawable.linker_button_mobile);
            icloudChecked = false;
            icloudCheckmark.setVisibility(View.GONE);
        }

        if (!icloudChecked && !googleChecked) {
            dialsCircle.setImageResource(R.drawable.dials_greyed_icon);
        } else {
            dialsCircle.setImageResource(R.drawable.highlighted_dials_icon);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with clearReferences in onStop.
        DialsApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialsApplication.getInstance().clearReferences(this);
    }
}
