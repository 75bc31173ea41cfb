/*
 * Entry screen that reads a stored login-flow status and, depending on it, wipes local data or
 * forwards straight to MainDialActivity; otherwise it shows a welcome view whose sign-in panel
 * animates open and closed. open and collapse drive the same view animators and share the
 * clickable and isCollapsing flags. The end listener on the Google button's animator sets the
 * final visibility. Google sign-in goes through GoogleLogin behind a progress dialog that
 * onActivityResult dismisses on cancellation, while the email path hands off to LoginActivity.
 */
package com.telrorex.dials.view.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.BaseAnimatorListener;
import com.telrorex.dials.view.util.CheckVersionBlackList;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.DialsTextView;

import org.apache.commons.lang.StringUtils;

public class SplashScreenAnimationActivity extends Activity {

    private final static boolean DBG = false;
    private final static String TAG = SplashScreenAnimationActivity.class.getSimpleName();

    private ImageView imageViewLogo;
    private ImageButton btn_email;
    private ImageButton btn_google;
    private ImageButton loginCloseButton;
    private DialsTextView loginOrDivivder;
    private TextView textViewWelcome;
    private ImageButton btnLoginb;
    private DialsTextView textViewLoginHint;
    private GoogleLogin mGoogleLogin;
    /**
     * Set by collapse and cleared by open; the Google button's animation end listener reads it to
     * decide whether to swap the panel back to the start button and hint.
     */
    private boolean isCollapsing = false;
    /**
     * Stops open and collapse from starting while a panel animation runs; set back to true when
     * the Google button's 400 ms animation ends, or at once by resetScreenToOriginal.
     */
    private boolean clickable = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_animation);
        Util.makePermissionCall(this , 1);
        // The static flag is cleared after the event store is wiped, so a later onCreate in the
        // same process skips the wipe.
        if(DialsApplication.IS_MIGRATION_NEEDED) {
            EventRealm.clearAll(SplashScreenAnimationActivity.this);
            DialsApplication.IS_MIGRATION_NEEDED = false;
        }

        FlurryUtil.EventWithProperties("Onboarding", "screen name", "Onboarding");/* Flurry tracking */

        // A missing or empty status counts as 1. Example: on first launch nothing is stored, so
        // status 1 clears every shared preference and stores "2", and the next launch takes the
        // branch that clears the event, calendar and user stores.
        String loginStatusFromSharedPref = SharedPrefs.getSharedPref(SplashScreenAnimationActivity.this, SharedPrefs.Keys.LOGIN_FLOW_STATUS);
        int loginFlowStatus;
        if (StringUtils.isNotEmpty(loginStatusFromSharedPref)) {
            loginFlowStatus = Integer.parseInt(loginStatusFromSharedPref);
        } else loginFlowStatus = 1;

        if (loginFlowStatus == 1) {
            SharedPrefs.deleteAllFromSharedPref(getApplicationContext());
            SharedPrefs.putSharedPref(SplashScreenAnimationActivity.this,SharedPrefs.Keys.LOGIN_FLOW_STATUS,"2");
        } else if (loginFlowStatus == 2) {
            EventRealm.clearAll(SplashScreenAnimationActivity.this);
            CalendarRealm.clearAll();
            UserRealm.clearAll();
        } else if (loginFlowStatus == 3) {
            // Status 3 skips onboarding; the fromWidget flag is passed on only when the launching
            // intent has extras and the flag is true.
            Intent i = new Intent(this, MainDialActivity.class);
            if(getIntent().getExtras()!=null && getIntent().getBooleanExtra("fromWidget", false)){
                i.putExtra("fromWidget", true);
            }
            startActivity(i);
            finish();
        }

        btn_email = (ImageButton) findViewById(R.id.btn_email);
        btn_google = (ImageButton) findViewById(R.id.btn_google);
        btnLoginb = (ImageButton) findViewById(R.id.btnLoginb);
        loginCloseButton = (ImageButton) findViewById(R.id.loginCloseButton);
        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        textViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        loginOrDivivder = (DialsTextView) findViewById(R.id.loginOrDivivder);
        textViewLoginHint = (DialsTextView) findViewById(R.id.textViewLoginHint);

        // Google sign-in first snaps the panel back to its closed layout, then starts account
        // picking.
        btn_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.LogEvent("Signup_Google");/* Flurry tracking */
                resetScreenToOriginal();
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.signin_google_analytics));
                checkGoogleConnections();
            }
        });
    }

    /**
     * Expands the sign-in panel: the email, Google, close and divider views are made visible at
     * zero alpha and faded in, and the start button and hint are removed. Each view moves by a
     * dimension resource that collapse and resetScreenToOriginal apply with the opposite sign, so
     * these offsets must stay paired or views drift after each cycle.
     */
    public void open(View view) {
        if (clickable) {

            FlurryUtil.LogEvent("Start");/* Flurry tracking */
            FlurryUtil.EventWithProperties("Select_Sign_In", "screen name", "Select_Sign_In");/* Flurry tracking */
            clickable = false;
            isCollapsing = false;

            btn_email.setAlpha(0f);
            btn_google.setAlpha(0f);
            loginCloseButton.setAlpha(0f);
            loginOrDivivder.setAlpha(0f);

            btn_email.setVisibility(View.VISIBLE);
            btn_google.setVisibility(View.VISIBLE);
            loginCloseButton.setVisibility(View.VISIBLE);
            loginOrDivivder.setVisibility(View.VISIBLE);
            btnLoginb.setVisibility(View.GONE);
            textViewLoginHint.setVisibility(View.GONE);

            textViewWelcome.animate().alpha(0f).setDuration(100);
            btn_email.animate().alpha(1f).setDuration(100);
            loginOrDivivder.animate().translationYBy(-getResources().getDimension(R.dimen.divider_translation)).alpha(1f).setDuration(100);
            loginCloseButton.animate().translationYBy(getResources().getDimension(R.dimen.close_btn_translation)).alpha(1f).setDuration(300);
            imageViewLogo.animate().translationYBy(-getResources().getDimension(R.dimen.logo_translation)).alpha(.1f).setDuration(150);

            // The Google animation is the longest (400 ms against at most 300 ms for the others),
            // so its end marks the whole transition as done. animate() reuses one
            // ViewPropertyAnimator per view, and that animator keeps this listener. The listener
            // therefore also fires when collapse animates this button, which is the case where
            // isCollapsing is true.
            btn_google.animate().translationYBy(-getResources().getDimension(R.dimen.google_btn_translation)).alpha(1f).setDuration(400).setListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isCollapsing) {
                        btn_email.setVisibility(View.GONE);
                        btn_google.setVisibility(View.GONE);
                        loginCloseButton.setVisibility(View.GONE);
                        loginOrDivivder.setVisibility(View.GONE);
                        btnLoginb.setVisibility(View.VISIBLE);
                        textViewLoginHint.setVisibility(View.VISIBLE);
                    }

                    clickable = true;
                }
            });
        }
    }

    /**
     * Reverses open with the same offsets but attaches no listener of its own; the listener that
     * open left on the Google button's animator hides the panel and restores clickable.
     */
    public void collapse(View view) {
        if (clickable) {
            FlurryUtil.EventWithProperties("Cancel", "screen name", "Select_Sign_In");/* Flurry tracking */
            clickable = false;
            isCollapsing = true;

            textViewWelcome.animate().alpha(1f).setDuration(100);
            btn_email.animate().alpha(0f).setDuration(100);
            loginOrDivivder.animate().translationYBy(getResources().getDimension(R.dimen.divider_translation)).alpha(0f).setDuration(100);
            loginCloseButton.animate().translationYBy(-getResources().getDimension(R.dimen.close_btn_translation)).alpha(0f).setDuration(200);
            imageViewLogo.animate().translationYBy(getResources().getDimension(R.dimen.logo_translation)).alpha(1f).setDuration(150);
            btn_google.animate().translationYBy(getResources().getDimension(R.dimen.google_btn_translation)).alpha(0f).setDuration(400);
        }
    }

    /**
     * Applies the collapse offsets with zero duration and sets the closed visibility directly, so
     * the start layout is in place at once; it also re-enables clicks without waiting for any
     * listener.
     */
    private void resetScreenToOriginal() {
        clickable = true;


        textViewWelcome.animate().alpha(1f).setDuration(0);
        btn_email.animate().alpha(0f).setDuration(0);
        loginOrDivivder.animate().translationYBy(getResources().getDimension(R.dimen.divider_translation)).alpha(0f).setDuration(0);

        btn_google.animate().translationYBy(getResources().getDimension(R.dimen.google_btn_translation)).alpha(0f).setDuration(0);
        loginCloseButton.animate().translationYBy(-getResources().getDimension(R.dimen.close_btn_translation)).alpha(0f).setDuration(0);
        imageViewLogo.animate().translationYBy(getResources().getDimension(R.dimen.logo_translation)).alpha(1f).setDuration(0);

        btn_email.setVisibility(View.GONE);
        btn_google.setVisibility(View.GONE);
        loginCloseButton.setVisibility(View.GONE);
        loginOrDivivder.setVisibility(View.GONE);
        btnLoginb.setVisibility(View.VISIBLE);
        textViewLoginHint.setVisibility(View.VISIBLE);
    }

    public void openLoginScreen(View view) {
        FlurryUtil.LogEvent("Signup_Email");/* Flurry tracking */
        resetScreenToOriginal();
        Intent intent = new Intent(SplashScreenAnimationActivity.this, LoginActivity.class);
        startActivity(intent);
        // overridePendingTransition has to come right after startActivity for the slide to apply
        // to this launch.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        finish();
    }

    private void checkGoogleConnections() {
        // Kept in a field because onActivityResult forwards the picked account to this instance;
        // onActivityResult dismisses the progress dialog only on cancellation results.
        mGoogleLogin = new GoogleLogin(SplashScreenAnimationActivity.this, SplashScreenAnimationActivity.this,true);
        DialsProgressBar.showProgressDialog(this, "", "");
        mGoogleLogin.pickUserAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code, so a cancellation dismisses the dialog even for results not
        // handled below.
        if (resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) {
            DialsProgressBar.dismissProgressDialog(); // Cancel progress dialog when user backs out
        }
        if (requestCode == 1000) { // Account picker returns the selected account name
            if (resultCode == RESULT_OK) {
                if (mGoogleLogin != null) {
                    mGoogleLogin.getUsername(data.getStringExtra("authAccount"), false);
                }
            } else if (resultCode == RESULT_CANCELED) {
                DialsProgressBar.dismissProgressDialog(); // Cancel progress dialog when user hits cancel in account selection
            }
        }
        // Handled like request 1000, except that getUsername receives true instead of false.
        if (requestCode == 31) {
            if (resultCode == RESULT_OK) {
                if (mGoogleLogin != null) {
                    mGoogleLogin.getUsername(data.getStringExtra("authAccount"), true);
                }
            } else if (resultCode == RESULT_CANCELED) {
                DialsProgressBar.dismissProgressDialog(); // Cancel progress dialog when user hits cancel in account selection
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so backing out of onboarding does not return to an earlier screen.
        finishAffinity();
    }

    /**
     * Runs the blacklist check on every resume, not only on creation, so returning to this screen
     * repeats it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Perform version check against the blacklist
        new CheckVersionBlackList(this).execute();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 700:
                if(grantResults!=null) {
                    // Only the first grant result is checked; an empty result array, which Android
                    // delivers when the request is interrupted, also shows the warning.
                    if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        Toast.makeText(SplashScreenAnimationActivity.this, "You might not be able to use all the feature of the App!!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
        }
    }
}
