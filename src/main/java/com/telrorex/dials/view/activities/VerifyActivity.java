/*
 * Runs the two-step phone verification screen. First the user enters a phone number, which is
 * formatted and posted on the EventBus as a CreateUserRequest through a google branch or a local
 * email branch. The LoginResponse handler stores the returned account and switches the same views
 * into code-entry mode. In that mode the one EditText takes the SMS code, Util sends it, and the
 * VerifyResponse handler records the verification time and opens calendar import. The mode field
 * decides what the shared verify button does, and a global layout listener infers keyboard show
 * and hide to swap the terms text and lock icon and to broadcast keyboard events locally.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.CreateUserRequest;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.beans.responses.ResendSMSResponse;
import com.telrorex.dials.model.beans.responses.VerifyResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.PhoneNumberUtils;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.BaseTextWatcher;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.greenrobot.event.EventBus;

/**
 * Must stay registered on the default EventBus from onCreate to onDestroy, because the three
 * onEventMainThread methods are the only way backend results reach this screen.
 */
public class VerifyActivity extends Activity {
    private static final String TAG = VerifyActivity.class.getSimpleName ();
    private static final boolean DBG = false;
    private EditText mPhoneNumber;
    private TextView verifyInstructions;
    private TextView verifyTerms;
    private TextView verifyOR;
    private TextView verifyVoiceCall;
    private TextView verifyButton;
    private TextView errorMessage;
    private RelativeLayout countryCode;
    /**
     * Public and static so the selected country can be read or set from outside this instance; the
     * verify click reads its text as the region for formatting.
     */
    public static TextView countryName;
    /** The email sign-in's password, kept in memory for the user call and never stored. */
    static String dialsappPassword;
    private ImageView verificationProgressBar;
    private View countryNameDivider;
    private ImageView lockIv;
    private enum Mode {PhoneNumber, SmsCode}

    /**
     * Starts as PhoneNumber, and only renderVerifyScreen moves it to SmsCode; nothing here moves
     * it back, so the verify button and focus logging branch on it.
     */
    private Mode mode = Mode.PhoneNumber;
    private ViewGroup rootLayout;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener () {
        @Override
        public void onGlobalLayout() {
            // The root view spans the whole window while rootLayout shrinks when the keyboard
            // takes space. Example: root 1920, layout 1200, contentViewTop 75 gives heightDiff
            // 720, which is above 75, so the keyboard height is 645.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VerifyActivity.this);
            // A difference no larger than the content view's top offset is only window decoration,
            // so it is treated as no keyboard.
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    /**
     * Guards attachKeyboardListeners so the layout listener is added at most once.
     */
    private boolean keyboardListenersAttached = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_verify);
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.phone_number_screen_analytics));
        FlurryUtil.EventWithProperties("Verification","screen name","verification");
        // Registered before any request can be posted, so a response cannot arrive before this
        // subscriber exists.
        EventBus.getDefault().register (this);
        mPhoneNumber = (EditText) findViewById(R.id.verify_number);
        verifyInstructions = (TextView) findViewById(R.id.verify_instructions);
        verifyTerms = (TextView) findViewById(R.id.verify_terms);
        verifyOR = (TextView) findViewById(R.id.verify_terms_or);
        verifyVoiceCall = (TextView) findViewById(R.id.verify_terms_Voice_Call);
        this.verifyButton = (TextView) findViewById(R.id.verify_button);
        errorMessage = (TextView) findViewById(R.id.verify_error);
        countryCode = (RelativeLayout) findViewById(R.id.verify_country_rel_layout);
        countryName = (TextView) findViewById(R.id.verify_country_tv);
        verificationProgressBar = (ImageView) findViewById(R.id.verification_progressbar);
        countryNameDivider = findViewById(R.id.country_name_divider);
        lockIv = (ImageView) findViewById(R.id.lock_iv);
        ImageView upButton = (ImageView) findViewById(R.id.login_up_icon);
        ((TextView) findViewById(R.id.login_screen_title_tv)).setText("VERIFICATION");
        // The OR and voice-call options are hidden until renderVerifyScreen shows them for code
        // entry.
        verifyOR.setVisibility(View.GONE);
        verifyVoiceCall.setVisibility(View.GONE);
        attachKeyboardListeners();
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        mPhoneNumber.addTextChangedListener (new BaseTextWatcher () {
            @Override
            public void onTextChanged (CharSequence charSequence, int start, int before, int count) {
                // The resend callback can turn this text green, so any edit resets it to red and
                // hides it before the next error.
                errorMessage.setTextColor (Color.RED);
                errorMessage.setVisibility (View.INVISIBLE);
            }
        });

        TextView verifyButton = (TextView) findViewById(R.id.verify_button);
        verifyButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                if (mode == Mode.PhoneNumber) {
                    FlurryUtil.LogEvent("Send_Verification");
                    // === If phone number is valid ...
                    if (Util.checkIfNumberIsNotLessThan6(VerifyActivity.this, mPhoneNumber)) {
                        String formattedPhoneNumber;
                        // The country TextView's current text is passed as the region for
                        // formatting the typed number.
                        formattedPhoneNumber = PhoneNumberUtils.validateAndFormatUSNumber(
                                mPhoneNumber.getText().toString(), VerifyActivity.countryName.getText().toString());
                        PhoneNumberUtil.getInstance();
                        // === Send phone number to backend ...
                        if (Constants.LOGGEDIN_VALUE == 100) {
                            DialsProgressBar.showProgressDialog(VerifyActivity.this, "", "");
                            googleMakeUserCall(formattedPhoneNumber);

                        } else {
                            DialsProgressBar.showProgressDialog(VerifyActivity.this, "", "");
                            emailMakeUserCall(formattedPhoneNumber);
                        }
                    }
                } else {
                    FlurryUtil.LogEvent("Verify");
                    InputMethodManager imm = (InputMethodManager) VerifyActivity.this.getSystemService (Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state rather than hiding it
                    // outright.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    DialsProgressBar.showProgressDialog (VerifyActivity.this, "", "");

                    // === Send SMS code to backend; the result arrives in onEventMainThread(VerifyResponse)
                    String sms = mPhoneNumber.getText ().toString ();
                    Util.sendVerificationCode (VerifyActivity.this, sms);
                }
            }
        });
        // === Keep the keyboard shown while entering the number ...
        getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        countryCode.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                FlurryUtil.LogEvent("Country_Code");
                goToCountriesActivity ();
            }
        });

        mPhoneNumber.setOnFocusChangeListener (new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange (View v, boolean hasFocus) {
                // Logs a different Flurry event depending on whether the field is being used for
                // the phone number or for the code.
                if (mode == Mode.PhoneNumber) {
                    FlurryUtil.LogEvent("Enter_Phone");
                } else {
                    FlurryUtil.LogEvent("Enter_verification");
                }
            }

        });
    }

    /**
     * Sends the stored Google auth key as both the access token and the refresh token, under
     * network "google".
     */
    private void googleMakeUserCall(String phoneNumber) {
        CreateUserRequest lr = new CreateUserRequest();
        lr.setNetwork("google");
        String authKey = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.GOOGLE_AUTH_KEY);
        lr.setAccessToken(authKey);
        lr.setRefreshToken(authKey);
        lr.setPhone (phoneNumber);
        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_phone_entry_analytics));
        EventBus.getDefault().post(lr);
    }
    /**
     * Uses network "local" with the stored email and the in-memory password; the response comes
     * back as a LoginResponse.
     */
    private void emailMakeUserCall(String phoneNumber) {
        CreateUserRequest lr = new CreateUserRequest();
        lr.setNetwork("local");
        lr.setEmail(SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DIALSAPP_EMAIL));
        lr.setPassword(dialsappPassword);
        lr.setPhone(phoneNumber);
        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_phone_entry_analytics));
        EventBus.getDefault().post(lr);

    }
    private void goToCountriesActivity() {
        Intent intent = new Intent (VerifyActivity.this, CountriesListActivity.class);
        DialsApplication.getInstance().trackEvent("COUNTRIES_LIST");
        startActivity (intent);
    }

    // === VERIFY CALL BACK
    public void onEventMainThread(VerifyResponse verifyResponse) {
        // Closes the dialog opened by the verify button in code mode.
        DialsProgressBar.dismissProgressDialog ();
        if (!verifyResponse.hasError ()) {
            DialsDateTime now = new DialsDateTime ();
            // The current DialsDateTime's string form is stored as the marker that the phone was
            // verified.
            SharedPrefs.putSharedPref (this, SharedPrefs.Keys.PHONE_NUMBER_VERIFIED, now.toString ());

            // === Hide the keyboard ...
            getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            goToImportCalendarActivity();

        } else {
            // The text colour is left as it was, which is red after any edit to the field.
            TextView errorMessage = (TextView) findViewById (R.id.verify_error);
            errorMessage.setText (getResources ().getString (R.string.invalid_code));
            errorMessage.setVisibility (View.VISIBLE);

        }
    }

    /**
     * Calling finish after starting the import screen keeps back navigation from returning to
     * verification.
     */
    private void goToImportCalendarActivity() {

        Intent intent = new Intent (VerifyActivity.this, ImportCalendarsActivity.class);
        startActivity (intent);
        overridePendingTransition (R.anim.pull_in_right, R.anim.push_out_left);
        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_sms_confirm_analytics));
        finish();
    }

    // === RESEND CALL BACK
    public void onEventMainThread(ResendSMSResponse resendSMSResponse) {
        // No progress dialog is shown for a resend, so none is dismissed here; success is shown in
        // green in the error TextView.
        if (!resendSMSResponse.hasError ()) {
            TextView errorMessage = (TextView) findViewById(R.id.verify_error);
            errorMessage.setTextColor(Color.GREEN);
            errorMessage.setText(getResources().getString(R.string.resend_done));
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            TextView errorMessage = (TextView) findViewById(R.id.verify_error);
            errorMessage.setText(getResources().getString(R.string.resend_code_error));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    // === MAKE USER CALL BACK
    public void onEventMainThread(final LoginResponse lr) {
        DialsProgressBar.dismissProgressDialog();
        if (lr.hasError ()) {
            // Every backend error gets the same fixed dialog text.
            Util.showDialog(this, "Invalid mobile number.", "OK", Constants.ERROR);
        } else {
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.USER_ID, lr.getId());
            // === Store first and last name...
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.FIRST_NAME, lr.getFirstName());
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.LAST_NAME, lr.getLastName());
            // === Store token received from backend ...
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.API_TOKEN, lr.getToken());
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL, lr.getEmail());
            // A null phone leaves any earlier stored PHONE_NUMBER in place.
            if (lr.getPhone() != null) {
                SharedPrefs.putSharedPref(this, SharedPrefs.Keys.PHONE_NUMBER, lr.getPhone());
            }
            // Each calendar in the response's dialsapp map is stored under provider "dialsapp"
            // with the returned email.
            for (Calendar calendar : lr.getDialsapp().getCalendars().values()) {

                CalendarRealm.storeRealmObject(calendar, "dialsapp", lr.getEmail());
            }

            // A local User record for provider "dialsapp" is saved with the same token that was
            // stored as API_TOKEN.
            User user = new User();
            user.setEmail(lr.getEmail());
            user.setAuthkey(lr.getToken());
            user.setProvider("dialsapp");
            user.setFirstName(lr.getFirstName());
            user.setLastName(lr.getLastName());
            user.setPhone(lr.getPhone());
            UserRealm.storeRealmObject(user);

            // The screen switches to code entry only after the account has been stored.
            renderVerifyScreen();
        }
    }

    @Override
    public void onResume () {
        // Focus and a forced keyboard are requested on every resume, including a return from the
        // countries list.
        mPhoneNumber.setFocusableInTouchMode (true);
        mPhoneNumber.requestFocus ();
        InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPhoneNumber, InputMethodManager.SHOW_FORCED);
        super.onResume ();
    }

    /**
     * Reuses the phone-entry views for code entry: it hides the country picker and lock, relabels
     * the button, turns the terms text into a resend link, and shows the voice-call option. It
     * sets the enter_code instructions that onShowKeyboard and onHideKeyboard compare against.
     */
    private void renderVerifyScreen () {
        FlurryUtil.EventWithProperties("Verification_2","screen name","Verification_2");

        verifyInstructions.setText (getResources ().getString (R.string.enter_code));
        verifyInstructions.invalidate ();

        countryCode.setVisibility (View.GONE);
        countryNameDivider.setVisibility (View.GONE);
        lockIv.setVisibility (View.GONE);

        verifyButton.setText (getResources ().getString (R.string.verify));
        verificationProgressBar.setImageResource(R.drawable.verification_bar_stage_2);
        verifyButton.invalidate ();

        verifyTerms.setText(getResources ().getString (R.string.resend_code));
        verifyTerms.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Each tap asks Util for another code; the result arrives in
                // onEventMainThread(ResendSMSResponse).
                Util.resendVerificationCode(VerifyActivity.this);
                FlurryUtil.LogEvent("Resend_Code");
            }
        });
        verifyTerms.setTextColor (Color.parseColor ("#00CEEA"));
        verifyTerms.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 16);
        verifyTerms.invalidate ();

        verifyOR.setVisibility (View.VISIBLE);
        verifyOR.invalidate ();

        verifyVoiceCall.setVisibility (View.VISIBLE);
        verifyVoiceCall.invalidate ();
        verifyVoiceCall.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                // Requests a call and immediately tells the user to wait; no response is awaited
                // here.
                Util.sendVerificationCall(VerifyActivity.this);

                DialsAlertDialog.show (VerifyActivity.this, "OK!", "Please wait for the phone call.", "OK", null);
                FlurryUtil.LogEvent("Send_Voicemail");
            }
        });
        mPhoneNumber.setText ("");
        mPhoneNumber.invalidate ();
        // The mode is switched last, after the views are in code-entry form.
        mode = Mode.SmsCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared only when this activity is finishing and the static field still points at this
        // instance's view, so a view set by a newer instance is kept.
        if (isFinishing() && countryName == findViewById(R.id.verify_country_tv)) {
            countryName = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes to the splash screen when LOGGEDIN_VALUE is 100, otherwise to the login
        // screen, and finishes this activity.
        super.onBackPressed();
        FlurryUtil.EventWithProperties("Back","screen name","verification");
        overridePendingTransition (R.anim.pull_in_left, R.anim.push_out_right);
        if(Constants.LOGGEDIN_VALUE == 100){
            Intent intent = new Intent(VerifyActivity.this,SplashScreenAnimationActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(VerifyActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void onShowKeyboard(int keyboardHeight) {
        // The enter_code text means code mode, where the resend link stays visible over the
        // keyboard; in phone mode the terms are hidden. The lock is always hidden while the
        // keyboard shows.
        if(verifyInstructions.getText().equals(getResources().getString(R.string.enter_code))){
            verifyTerms.setVisibility(View.VISIBLE);
        }
        else{
            verifyTerms.setVisibility(View.GONE);
        }
        lockIv.setVisibility(View.GONE);
    }

    private void onHideKeyboard() {
        // With the keyboard gone the terms always reappear, and the lock returns only in phone
        // mode.
        if(verifyInstructions.getText().equals(getResources().getString(R.string.enter_code))){
            lockIv.setVisibility(View.GONE);

        }
        else{
            lockIv.setVisibility(View.VISIBLE);
        }
        verifyTerms.setVisibility(View.VISIBLE);

    }

    private void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.verifyActivityParent);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }
}
