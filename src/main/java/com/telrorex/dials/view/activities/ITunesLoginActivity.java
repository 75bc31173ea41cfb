/*
 * Signs a user in to iCloud with an email and password, then stores the user and the returned
 * calendars. Tapping sign-in with both fields non-blank shows a progress dialog and starts
 * RequestTask, a Basic-auth GET for that email, and its result picks the next step. A 409 shows a
 * dialog asking for an app-specific password. Any other outcome calls APIv2Utils.requestCalendars,
 * and a parsed plist also feeds makeAccountDetailsCall. The calendar answer arrives through
 * EventBus in onEventMainThread, which stores the user and calendars and leaves the screen;
 * emailID and pass, captured on click, are shared by every later step.
 */
package com.telrorex.dials.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.APIv2Utils;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.DialsHttpException;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.HttpUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

import xmlwise.Plist;

public class ITunesLoginActivity extends KeyboardListernerActivity implements View.OnClickListener {

    private static final String TAG         = ITunesLoginActivity.class.getSimpleName();
    private static final boolean DBG  = false;

    private static final String BASE_URL    = GlobalConfig.ICLOUD_AUTHENTICATE_URL;

    private static final String ACCOUNT_URL = GlobalConfig.ICLOUD_ACCOUNT_SETTINGS_URL;

    /**
     * Marker that RequestTask returns in place of a body when the server answers 409;
     * onPostExecute compares against it to show the app-specific password dialog.
     */
    private static final String FA_USER     = "2FA";

    private EditText email;
    private EditText password;
    /**
     * Trimmed values captured when sign-in is tapped. RequestTask, the calendar request, the
     * stored User and the alias insert all read these fields rather than the EditTexts.
     */
    private String emailID;
    private String pass;

    /**
     * Set from the "fromSettings" extra; when true, going back also opens
     * CalendarSettingsActivity.
     */
    private boolean fromSettings = false;

    private DialsTextView helperTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itunes_login);

        // Add analytics trackers
        FlurryUtil.EventWithProperties("iCloud", "screen name", "iCloud");
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.icloud_login_screen_analytics));

        // Registration is what lets onEventMainThread receive the CalendarListResponse; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        initialize();

        attachKeyboardListeners(R.id.itunes_login_parentView);

        // A failure while building the linked helper text is only logged, so the login screen
        // still opens.
        try {
            alterColorAndText(helperTextView);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

        Intent intent = getIntent();
        if(intent != null){
            fromSettings = intent.getBooleanExtra("fromSettings", false);
        }

    }


    private void initialize() {
        email = (EditText) findViewById(R.id.iCloudemail);
        password = (EditText) findViewById(R.id.iCloudpassword);
        Button signIn = (Button) findViewById(R.id.iCloudloginBtn);
        signIn.setOnClickListener(this);


        ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Adding helper text view
        helperTextView = (DialsTextView) findViewById(R.id.icloud_helper_tv);

        // Flurry track edit text events
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FlurryUtil.EventWithProperties("enter_email", "screen name", "iCloud");
            }
        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FlurryUtil.EventWithProperties("enter_password", "screen name", "iCloud");
            }
        });

    }



    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.iCloudloginBtn :

                FlurryUtil.EventWithProperties("Sign_In", "screen name", "iCloud");

                // Both trimmed fields must be non-blank; otherwise the click only records the
                // analytics event and no request is sent.
                if(!(StringUtils.isBlank(email.getText().toString().trim())) && !(StringUtils.isBlank(password.getText().toString().trim()))) {

                    emailID = email.getText().toString().trim();
                    pass = password.getText().toString().trim();

                    // Making the login call
                    makeLoginCall();
                }

                break;
            default: break;

        }

    }



    /*
    * Method for making login call, and 2FA
    * */
    private void makeLoginCall(){

        // The dialog stays up across the requests and is dismissed in the 409 branch of
        // RequestTask, in onEventMainThread or in onDestroy.
        DialsProgressBar.showProgressDialog(this, "", "");

        RequestTask requestTask = new RequestTask();
        // The email becomes the final path segment of the authenticate URL.
        requestTask.execute(BASE_URL+"/"+emailID);
    }


    /**
     * The calendar list is fetched with the password and email, and the answer comes back as a
     * CalendarListResponse event handled in onEventMainThread.
     */
    private void makeRequestCalendarCall(){
        APIv2Utils.requestCalendars(this, "icloud", pass, emailID);
    }


    public void callWebView() {
        Uri uri = Uri.parse("https://support.apple.com/en-us/HT204397");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * Fetches account settings, sending auth (the "id:token" string from fetchAuthTokens) as Basic
     * credentials, and stores the account's alias for this email.
     */
    private void makeAccountDetailsCall(final String auth){

        AsyncTask<Void, Void,String> task = new AsyncTask<Void, Void , String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";

                try{
                    // format("%s", auth) leaves auth unchanged, so the whole id:token pair is
                    // Base64-encoded without line breaks.
                    String authStringEnc = "Basic "+ Base64.encodeToString(String.format("%s", auth).getBytes(), Base64.NO_WRAP);
                    HashMap<String, String> headerMap = new HashMap<>();
                    headerMap.put("Authorization", authStringEnc);
                    result = HttpUtil.makeGETCall(ACCOUNT_URL, headerMap);

                }catch(DialsHttpException ex){
                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                }
                catch (Exception ex){
                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                }

                // On any failure an empty string is passed on, and any exception while parsing it
                // in onPostExecute is caught and printed.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {

                    Object list = Plist.objectFromXml(result);
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) list;
                    // The alias is stored only when the response has an appleAccountInfo
                    // dictionary; a missing iCloudAppleIdAlias key throws inside the try and is
                    // caught.
                    if(responseMap.get("appleAccountInfo") != null){
                        HashMap<String, Object> accountInfoMap = (HashMap<String, Object>) responseMap.get("appleAccountInfo");
                        String userAlias = accountInfoMap.get("iCloudAppleIdAlias").toString();
                        UserRealm.insertiCloudAlias("icloud", emailID, userAlias);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        };

        task.execute(new Void[0]);
    }


    /**
     * Walks the top-level values of the plist dictionary for nested maps holding mmeAuthToken or
     * dsPrsID and joins them as "dsPrsID:mmeAuthToken", so 12345 and "tok" give "12345:tok". It
     * returns an empty string if either part is missing or parsing throws.
     */
    private String fetchAuthTokens(String result){
        String authToken = "";

        try {

            Object list = Plist.objectFromXml(result);
            HashMap<String, Object> responseMap = (HashMap<String, Object>) list;
            Object[] values = responseMap.values().toArray();
            Long dsids = null;
            String mmeAuthToken = null;
            for (Object o : values) {
                // Each nested map is checked for the token first, so a map holding both keys
                // supplies only the token, and the id must come from a different map.
                if (o instanceof HashMap) {
                    HashMap<String, Object> submap = (HashMap<String, Object>) o;
                    if (submap.containsKey("mmeAuthToken")) {
                        mmeAuthToken = submap.get("mmeAuthToken")
                                .toString();

                    } else if (submap.containsKey("dsPrsID")) {
                        // The parser may give the id as Integer or Long; an Integer is widened
                        // through its string form so both end up as a Long.
                        if(submap.get("dsPrsID") instanceof Integer)
                            dsids = Long.valueOf(submap.get("dsPrsID").toString());
                            else
                        dsids =  (Long)submap.get("dsPrsID");

                    }
                }

            }
            if (dsids != null && mmeAuthToken != null) authToken = dsids + ":" + mmeAuthToken;

       } catch (Exception e) {
                e.printStackTrace();
                 }

        return authToken;
    }


    /**
     * Builds the local User from the captured email and password, plus the name and phone already
     * kept in shared preferences.
     */
    private void storeUserInRealm(){
        User user = new User();
        user.setEmail(emailID);
        user.setAuthkey(pass);
        user.setProvider("icloud");
        user.setFirstName(SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME));
        user.setLastName(SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME));
        user.setPhone(SharedPrefs.getSharedPref(this, SharedPrefs.Keys.PHONE_NUMBER));

        UserRealm.storeRealmObject(user);
    }


    /**
     * Runs on the main thread for each CalendarListResponse posted on the default EventBus. On
     * error the dialog is dismissed and an error is shown, leaving the user here to retry;
     * otherwise the user is saved before the calendars.
     */
    public void onEventMainThread(CalendarListResponse calendarListResponse) {
        if(calendarListResponse.hasError()) {
            // Error dialog
            DialsProgressBar.dismissProgressDialog();
            Util.showDialog(this, "An error occurred. Make sure you set the right email and password.", "OK", Constants.ERROR);
        } else {
            // Store the user
            storeUserInRealm();

            Log.d("Setting Screen:", "APIv2: List of User Calender responses: " + String.valueOf(calendarListResponse.getCalendars()));

            // Store the calendars in the phone
            if (calendarListResponse != null && calendarListResponse.getCalendars() != null && calendarListResponse.getProviderName().equals("icloud")) {
                for (Calendar calendar : calendarListResponse.getCalendars().values()) {
                    CalendarRealm.storeRealmObject(calendar, "icloud", emailID);
                }
                Log.d("Insert", "Done");
            }

            // Leaving goes through onBackPressed, which may open CalendarSettingsActivity and then
            // finishes this activity.
            onBackPressed();
            DialsProgressBar.dismissProgressDialog();
        }

    }


    /**
     * Sets the helper text as spannable and makes only the trailing " Tap Here" part clickable; it
     * opens the link resource in a viewer and is drawn in a fixed color without underline.
     */
    private void alterColorAndText(DialsTextView textView) {

        // linkify the text hyperlink
        String termsUseFirst = "We never store your iCloud credentials or send it to our servers. For more information on why Dials is committed to security.";
        String termsUseSencond = " Tap Here";

        textView.setText(termsUseFirst + termsUseSencond, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Spannable mySpannable = (Spannable) textView.getText();

        // The span covers exactly the second string: if the first string has length n, the span
        // runs from n to n+9, since " Tap Here" is 9 characters.
        int secondTextIndex = termsUseFirst.length();
        int secondTextIndexEnd = secondTextIndex + termsUseSencond.length();

        mySpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(getResources().getString(R.string.icloud_tap_here_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.parseColor("#00CEEA"));
                blueColor.updateDrawState(ds);
                ds.setUnderlineText(false);

            }
        }, secondTextIndex, secondTextIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // to highlight

    }


    /**
     * Helper text is hidden while the keyboard is up and shown again when it closes; these
     * callbacks come from KeyboardListernerActivity after attachKeyboardListeners.
     */
    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        helperTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        helperTextView.setVisibility(View.INVISIBLE);
    }


    public class RequestTask extends AsyncTask<String, String, String> {

        private boolean error = false;

        @Override
        protected String doInBackground(String... uri) {
            String responseString = null;
            try {

                // Credentials are sent as Basic "email:password", Base64-encoded without line
                // wrapping.
                String authStringEnc = "Basic "+ Base64.encodeToString(String.format("%s:%s", emailID, pass).getBytes(), Base64.NO_WRAP);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", authStringEnc);
                responseString = HttpUtil.makeGETCall(uri[0], headerMap);

            } catch(DialsHttpException ex){
               // A 409 is turned into the FA_USER marker; any other HTTP error or exception leaves
               // the result null.
               if(ex.getHttpCode() == 409){
                   responseString = FA_USER;
               }
                error = true;
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } catch (Exception ex){
                error = true;
                responseString = null;
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // The account email is saved before branching, and the 409 branch clears it again
            // along with the auth key.
            SharedPrefs.putSharedPref(ITunesLoginActivity.this, SharedPrefs.Keys.ICLOUD_ACCOUNT, emailID);

            // rest of the data flow
            if (result != null && result.equals(FA_USER)) {
                Log.d("iTunes: ","2FA");
                DialsProgressBar.dismissProgressDialog();
                password.setText("");
                DialsAlertDialog.show(ITunesLoginActivity.this, "Two-Step Verification", "In order to connect Dials with iCloud, " +
                        "you need to generate an app-specific password that allows you to sign in securely.", "Later", "Generate App-Specific Password");
                SharedPrefs.putSharedPref(ITunesLoginActivity.this, SharedPrefs.Keys.ICLOUD_AUTH_KEY, "");
                SharedPrefs.putSharedPref(ITunesLoginActivity.this, SharedPrefs.Keys.ICLOUD_ACCOUNT, "");
            }
            else if(result != null){
                    // On a normal response the calendar request is made, and the account details
                    // call runs only if both the id and the token were found.
                    String authKey = fetchAuthTokens(result);
                    makeRequestCalendarCall();
                    if (StringUtils.isNotBlank(authKey)) {
                        makeAccountDetailsCall(authKey);
                    }
                }
                else{
                    // A null result, meaning any failure other than 409, still goes on to the
                    // calendar request.
                    makeRequestCalendarCall();
                }

            }


    } // end of RequestTask



   private void goBackToCalendarSettingsScreen(){

        Intent intent = new Intent(this, CalendarSettingsActivity.class);
        startActivity(intent);
    }


    /**
     * Logs the back event and, when the screen was opened from settings, starts
     * CalendarSettingsActivity before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        FlurryUtil.EventWithProperties("Back", "screen name", "iCloud");

        if(fromSettings == true){
            goBackToCalendarSettingsScreen();
        }
        finish();
    }


    /**
     * Unregisters from EventBus and dismisses any progress dialog still shown by an unfinished
     * request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DialsProgressBar.dismissProgressDialog();
    }






}
