package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.UserName;
import com.telrorex.dials.model.beans.requests.UserFirstLastNameRequest;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * Activity for capturing users first name and last name
 */
public class NameCapturingScreenActivity extends Activity {

    /**
     * True when the ISSETTING extra is set. It decides the button label, the login-flow step,
     * where Next goes and what Back does.
     */
    private static final String TAG = NameCapturingScreenActivity.class.getSimpleName();
    private static final boolean DBG = false;

    private boolean isSettingFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_capturing_screen);

        FlurryUtil.EventWithProperties("Enter_Your_Name", "screen name", "Enter_Your_Name");

        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.name_capture_screen_analytics));


        // for handling server response
        EventBus.getDefault().register(this);

        final EditText firstNameEt = (EditText) findViewById(R.id.first_et);
        final EditText lastNameEt = (EditText) findViewById(R.id.last_et);
        final ImageView upButton = (ImageView) findViewById(R.id.login_up_icon);

        final DialsTextView termsText = (DialsTextView) findViewById(R.id.name_screen_agree_tv_white);
        final Button nameCaptureScreenNextButton = (Button) findViewById(R.id.frst_lst_next_btn);

        // A missing extra leaves the onboarding flow in effect.
        if (getIntent() != null) {
            isSettingFlow = getIntent().getBooleanExtra("ISSETTING", false);
        }

        // Only the onboarding flow records step 3 in LOGIN_FLOW_STATUS. Editing from settings
        // leaves the saved step untouched.
        if (!isSettingFlow) {
            // at this point persist login flow. next window to be shown login_flow will be 3
            SharedPrefs.putSharedPref(NameCapturingScreenActivity.
                            this, SharedPrefs.Keys.LOGIN_FLOW_STATUS,
                    "3");
        } else {
            nameCaptureScreenNextButton.setText(R.string.save_changes);
        }

        Util.setDialsFontRegular(this, nameCaptureScreenNextButton);

        final DialsTextView title = (DialsTextView) findViewById(R.id.login_screen_title_tv);
        title.setText(R.string.enter_your_name);


        //retrieve the first name and last name from shredprefernce and store it in a String.
        final String firstNameAlreadyStored = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME);

        final String lastNameAlreadyStored = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME);

        alterColorAndText(termsText);

        // setFilters replaces any filters already on the fields. The filters are set before the
        // stored names are filled in, so prefilled text is upper-cased too.
        firstNameEt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameEt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Only non-blank stored values prefill a field.
        if (!StringUtils.isBlank(firstNameAlreadyStored)) {
            firstNameEt.setText(firstNameAlreadyStored);
        }

        if (!StringUtils.isBlank(lastNameAlreadyStored)) {
            lastNameEt.setText(lastNameAlreadyStored);
        }

        /***** Log Event added to get a count when the user is entering the first name on the login window.** ** */


        firstNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // This fires on every focus change, gained or lost, so one visit to the field can log
            // twice.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FlurryUtil.LogEvent("First_Name");
            }
        });

        lastNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FlurryUtil.LogEvent("Last_Name");
            }
        });


        /***** Log Event added to get a count when the user is orientating back using the back arrow.** ** */


        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameCaptureScreenNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Logged on every tap, before validation, so failed attempts are counted too.
                FlurryUtil.LogEvent("Start_Using");
                // On failure the check has already shown a dialog, and nothing is saved or sent.
                if (checkForNullAndMimimumCharacters(firstNameEt, lastNameEt)) {
                    // Trimmed the same way as in the check, so the stored value is what passed the
                    // 50-character limit.
                    final String firstName = firstNameEt.getText().toString().trim();
                    final String lastName = lastNameEt.getText().toString().trim();
                    //persist the first name and last name into shared pref.
                    SharedPrefs.putSharedPref(NameCapturingScreenActivity.this, SharedPrefs.Keys.FIRST_NAME, firstName);

                    SharedPrefs.putSharedPref(NameCapturingScreenActivity.this, SharedPrefs.Keys.LAST_NAME, lastName);


                    //send the updated first and last name to the server
                    updateFirstAndLastName(NameCapturingScreenActivity.this, firstName, lastName);

                    DialsApplication.getInstance().trackEvent("NAME_CAPTURE_DONE");
                }
            }
        });
    }


    /**
     * Method to set different color for the terms and of service
     */
    private void alterColorAndText(final DialsTextView textView) {
        // Span offsets come from the two separate strings. Example: a 30-character lead-in and a
        // 16-character link text colour characters 30 to 46.
        final String termsFirst = getString(R.string.by_continuing_you_agree_to_our);
        final String termsSecond = getString(R.string.terms_of_service);
        // The SPANNABLE buffer type is what lets the cast to Spannable below succeed.
        textView.setText(termsFirst + termsSecond, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        final int start = termsFirst.length();
        final int end = start + termsSecond.length();
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00CEEA")), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // changing the color for the sub string also
        Util.alterColorAndText(NameCapturingScreenActivity.this, textView, termsFirst, termsSecond, getString(R.string.icloud_tap_here_link));
    }

    /**
     * Method which sends an request to the server to register the userName with the server.
     *
     * @param context   Context to access the SP
     * @param firstName u First name
     * @param lastName  Last Name
     */
    private void updateFirstAndLastName(final Context context, final String firstName, final String lastName) {


        //sending user name request to the server
        final UserName userName = new UserName();
        userName.setFirstName(firstName);
        userName.setLastName(lastName);
        userName.setPhone(SharedPrefs.getSharedPref(context, SharedPrefs.Keys.
                PHONE_NUMBER));

        // Uid and token are read from shared prefs. The reply is handled in
        // onEventMainThread(LoginResponse).
        final UserFirstLastNameRequest userFirstLastNameRequest = new UserFirstLastNameRequest();
        userFirstLastNameRequest.setUid(SharedPrefs.
                getSharedPref(context, SharedPrefs.Keys.USER_ID));
        userFirstLastNameRequest.setAuthorization(SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN));
        userFirstLastNameRequest.setUserName(userName);
        // Dismissed by onEventMainThread(LoginResponse) or onDestroy, whichever runs first.
        DialsProgressBar.showProgressDialog(NameCapturingScreenActivity.this, "", "");
        EventBus.getDefault().post(userFirstLastNameRequest);
    }

    /**
     * This method checks that the EditText fields are not empty
     * and are not longer than 50 characters.
     *
     * @param firstNameEt First Name Edit Text
     * @param lastNameEt  Lase Name Edit Text
     */
    private Boolean checkForNullAndMimimumCharacters(final EditText firstNameEt, EditText lastNameEt) {
        // Checks run on trimmed text, so whitespace-only input counts as empty and surrounding
        // spaces do not count toward 50.
        final String firstName = firstNameEt.getText().toString().trim();
        final String lastName = lastNameEt.getText().toString().trim();

        boolean result = false;
        if (!StringUtils.isBlank(firstName) && !StringUtils.isBlank(lastName)) {
            // Only one dialog is shown per tap, and first-name problems are reported before
            // last-name ones. Example: 51-character first and last names produce only the
            // first-name dialog.
            if ((firstName.length() <= 50) && lastName.length() <= 50) {
                result = true;
            } else if ((firstName.length() > 50)) {
                Util.showDialog(this, "First name " + getString(R.string.cannot_more_than_50), getString(R.string.ok),
                        Constants.ERROR);
            } else if (lastName.length() > 50) {
                Util.showDialog(this, "Last name " + getString(R.string.cannot_more_than_50), getString(R.string.ok),
                        Constants.ERROR);
            }

        } else {
            if (StringUtils.isBlank(firstNameEt.getText().toString().trim())) {
                Util.showDialog(this, getString(R.string.first_name_cannot_be_empty), getString(R.string.ok), Constants.ERROR);
            } else if (StringUtils.isBlank(lastNameEt.getText().toString().trim())) {
                Util.showDialog(this, getString(R.string.last_name_cannot_be_empty), "OK", Constants.ERROR);
            }
        }

        return result;
    }


    /**
     * Method to receive response from the server for login call
     *
     * @param loginResponse Response can be the error from the server or can be a success
     */
    public void onEventMainThread(LoginResponse loginResponse) {
        // Dismissed before the result is inspected, so it closes on both error and success.
        DialsProgressBar.dismissProgressDialog();
        if (loginResponse.hasError()) {
            Util.showDialog(this,
                    new StringBuilder().append("Cannot login ").append(loginResponse.getCode()).append("\n").append
                            (loginResponse.err == null ? "(no info)" : loginResponse.err).toString
                            (), getString(R.string.dismiss), Constants.ERROR);
        } else {
            // On success the server's names overwrite the ones just saved locally.
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.FIRST_NAME, loginResponse.getFirstName());
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.LAST_NAME, loginResponse.getLastName());
            goToNextScreen();
        }
    }

    /**
     * Opens the next screen once the server has replied and closes this one.
     */
    private void goToNextScreen() {
        //Animation for the next screen
        overridePendingTransition(R.anim.pull_in_right,
                R.anim.push_out_left);

        //Value for next screen
        Intent intent;
        if (isSettingFlow) {
            intent = new Intent(NameCapturingScreenActivity.this, SettingsActivity.class);
        } else {
            intent = new Intent(NameCapturingScreenActivity.this, MainDialActivity.class);
        }
        // CLEAR_TOP closes any activities sitting above an existing instance of the
        // target in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // Finishing leads to onDestroy, which unregisters from the event bus.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a progress dialog still showing from the update request before the window goes
        // away.
        DialsProgressBar.dismissProgressDialog();
        EventBus.getDefault().unregister(this);
    }


    /**
     * To track back button click press
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FlurryUtil.EventWithProperties("Back", "screen name", "Enter_Your_Name");
        // Onboarding returns to the calendar import step explicitly, while from settings the
        // screen just closes.
        if (!isSettingFlow) {
            Intent intent = new Intent(NameCapturingScreenActivity
                    .this, ImportCalendarsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        finish();
    }
}
