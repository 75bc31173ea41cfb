/*
 * Runs one screen that switches between signing in and creating an account with email and
 * password. The two mode labels call drawLoginLayout or drawCreateLayout, which restyle the views
 * and set createAccountFlag. The main button then validates the trimmed input and, with a progress
 * dialog showing, posts a LoginRequest or CreateUserRequest on EventBus. A LoginResponse delivered
 * on the main thread dismisses the dialog and, on success, saves the id, token and emails to
 * shared preferences and moves on to VerifyActivity. The keyboard callbacks from
 * KeyboardListernerActivity hide the line under the password while the keyboard is up.
 */
package com.telrorex.dials.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.requests.CreateUserRequest;
import com.telrorex.dials.model.beans.requests.LoginRequest;
import com.telrorex.dials.model.beans.responses.ForgotPasswordResponse;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends KeyboardListernerActivity implements View.OnClickListener {
	
	private static final String TAG = LoginActivity.class.getSimpleName();
    static private final boolean DBG = false;

    /**
     * Highlight color for the active mode label and the forgot-password link; the inactive label
     * uses a fixed grey.
     */
    static private final String LOGIN_TEXT_COLOR = "#00CEEA";

    private EditText email;
    private EditText password;
    private EditText reenterPasswordEt;
    private Button loginBtn;
    private DialsTextView createText;
    private DialsTextView loginText;
    private TextView forgotPasswordText;
    /**
     * True in sign-in mode, which is the starting mode, and false after drawCreateLayout;
     * loginClicked chooses which request to build from it.
     */
    private boolean createAccountFlag = true;
    private LinearLayout hideableReenterPwLayout;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

        // Registered here and unregistered in onDestroy, so the response handlers below receive
        // events for the life of this screen.
        EventBus.getDefault().register(this);
        DialsApplication.getInstance().trackScreenView(
                getResources().getString(R.string.login_screen_analytics));
        FlurryUtil.EventWithProperties("Sign_In_Create", "screen name", "Sign_In_Create");

        loginText = (DialsTextView) findViewById(R.id.loginText);
        TextView loginTitle = (TextView)findViewById(R.id.login_screen_title_tv);
        createText = (DialsTextView) findViewById(R.id.createText);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPasswordText);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        reenterPasswordEt = (EditText)findViewById(R.id.reenter_password_et);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        ImageView homeImage = (ImageView)findViewById(R.id.login_up_icon);

        hideableReenterPwLayout = (LinearLayout)findViewById(R.id.hideable_Reenter_ll);

        loginTitle.setText(getResources().getString(R.string.email));


        Util.setDialsFontRegular(this, loginBtn);

        homeImage.setOnClickListener(this);
        createText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // The screen starts in sign-in mode: sign-in hint, highlighted sign-in label and an
        // enabled forgot-password link.
        password.setHint(getResources().getString(R.string.enter_password));

        //highlight login and forgot password text on init
        loginText.setTextColor(Color.parseColor("#00CEEA"));
        forgotPasswordText.setTextColor(Color.parseColor(LOGIN_TEXT_COLOR));

        // Watches the root layout so that onShowKeyboard and onHideKeyboard fire; the base class
        // ignores any second call.
        attachKeyboardListeners(R.id.loginScreenParent);
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.login_up_icon:
                // The up icon goes through the same back handling as the system back key.
                onBackPressed();
                break;
            case R.id.createText:
                drawCreateLayout();
                break;
            case R.id.loginText:
                drawLoginLayout();
                break;
            case R.id.forgotPasswordText:
                forgotPassword();
                break;
            case R.id.loginBtn:
                loginClicked();
                break;
        }
    }

    private void drawCreateLayout() {
        FlurryUtil.EventWithProperties("Sign_In_Or_Create", "sign_in or create", "create");
        FlurryUtil.EventWithProperties("Sign_In_Create 2", "screen name", "Sign_In_Create 2");
        loginText.setTextColor(Color.parseColor("#999999"));
        createText.setTextColor(Color.parseColor(LOGIN_TEXT_COLOR));
        password.setHint(getResources().getString(R.string.choose_a_password));
        // In create mode the forgot-password line is reused as a disabled password-length note, so
        // tapping it no longer opens the reset page.
        forgotPasswordText.setText(getResources().getString(R.string.password_atleast_7_char));
        forgotPasswordText.setTextColor(Color.WHITE);
        forgotPasswordText.setEnabled(false);
        loginBtn.setText(getResources().getString(R.string.create_account));
        createAccountFlag = false;
        //Enable reenter password box && assorted views
        hideableReenterPwLayout.setVisibility(View.VISIBLE);
    }

    private void drawLoginLayout() {
        FlurryUtil.EventWithProperties("Sign_In_Or_Create", "sign_in or create", "sign_in");
        loginText.setTextColor(Color.parseColor(LOGIN_TEXT_COLOR));
        createText.setTextColor(Color.parseColor("#999999"));
        password.setHint(getResources().getString(R.string.enter_password));
        forgotPasswordText.setText(getResources().getString(R.string.forgotPassword));
        forgotPasswordText.setTextColor(Color.parseColor(LOGIN_TEXT_COLOR));
        forgotPasswordText.setEnabled(true);
        loginBtn.setText(getResources().getString(R.string.signin_Word));
        // Returns to sign-in mode, and the re-enter box is hidden again.
        createAccountFlag = true;
        //Disable reenter password box && assorted views
        if (hideableReenterPwLayout.getVisibility() != View.GONE) {
            hideableReenterPwLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Both fields are trimmed before validation and sending, so " abc1234 " is checked and sent as
     * "abc1234". Each validator shows its own error dialog and returns false, and the isNotBlank
     * checks after it repeat rules the validator already enforces. When validation fails, no
     * request is posted and no progress dialog appears.
     */
    private void loginClicked() {
        FlurryUtil.EventWithProperties("Sign_In", "screen name", "Sign_In_Create");
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString().trim();
        if(createAccountFlag){
            if(checkForNullAndMimimumCharactersForLogin(emailText,passwordText)
                    && StringUtils.isNotBlank(emailText) && StringUtils.isNotBlank(passwordText) ) {
                DialsProgressBar.showProgressDialog(this,"","");
                String networkValue = "local";
                LoginRequest request = new LoginRequest();
                request.setNetwork(networkValue);
                request.setEmail(emailText);
                request.setPassword(passwordText);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.email_login_analytics));
                // The progress dialog shown above is dismissed in the LoginResponse handler.
                EventBus.getDefault().post(request);
            }
        }else{
            if(checkForNullAndMimimumCharactersForCreate(emailText, passwordText) &&
                    StringUtils.isNotBlank(emailText) && StringUtils.isNotBlank(passwordText)){
                DialsProgressBar.showProgressDialog(this,"","");
                String networkValue="local";
                CreateUserRequest request=new CreateUserRequest();
                request.setNetwork(networkValue);
                request.setEmail(emailText);
                request.setPassword(passwordText);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.registration_email_analytics));
                EventBus.getDefault().post(request);
            }
        }
    }

    private Boolean checkForNullAndMimimumCharactersForLogin(String emailId, String password){
        String errorString="";
        if((StringUtils.isBlank(emailId) || StringUtils.isBlank(password) || password.length() < 7)){
            if(StringUtils.isBlank(emailId)) {
                errorString = getString(R.string.emailCannotBeEmpty);
            }else if(StringUtils.isBlank(password)) {
                errorString = getString(R.string.passwordCannotBeEmpty);
            }else if(password.length() < 7) {
                errorString = "Password should be of minimum \n 7 characters";
            }
            final String message=errorString;
            Util.showDialog(LoginActivity.this, message,
                    "OK", Constants.ERROR);
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
            Util.showDialog(LoginActivity.this,
                    getString(R.string.invalid_email_address), "OK", Constants.ERROR);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Requires the email, password and re-entered password all to be non-blank, and both passwords
     * to have at least 7 characters, the re-entry measured after trimming. It then checks the
     * email format and that the trimmed re-entry equals the password, so "secret12" against
     * "secret12 " matches. If any blank or length rule fails, the else branch names the first
     * failure in the same order as the condition.
     */
    private Boolean checkForNullAndMimimumCharactersForCreate(String emailId,String password){
        if(StringUtils.isNotBlank(emailId) && StringUtils.isNotBlank(password) && password.length() >= 7 &&
                StringUtils.isNotBlank(reenterPasswordEt.getText().toString()) && reenterPasswordEt.getText().toString().trim().length() >= 7){

            if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                Util.showDialog(LoginActivity.this, getString(R.string.invalid_email_address), "OK", Constants.ERROR);
                return false;
            }

            if(password.equals(reenterPasswordEt.getText().toString().trim())) {
                return true;
            }
            else {
                final String message=getString(R.string.passwordDoesNotMatch);
                Util.showDialog(LoginActivity.this,message,"OK", Constants.ERROR);
                return false;
            }
        }else{
            String errorString="";
            if(StringUtils.isBlank(emailId)) {
                errorString = getString(R.string.emailCannotBeEmpty);
            }else if(StringUtils.isBlank(password)) {
                errorString = getString(R.string.passwordCannotBeEmpty);
            }else if(password.length() < 7) {
                errorString = "Password should be of minimum \n 7 characters";
            }else if(StringUtils.isBlank(reenterPasswordEt.getText().toString())) {
                errorString = getString(R.string.reenter_password) + "\n" + getString(R.string.cannot_be_empty);
            }else if(reenterPasswordEt.getText().toString().trim().length() < 7) {
                errorString = getString(R.string.reenter_password) + "\n should be of minimum \n 7 characters";
            }
            final String message=errorString;
            Util.showDialog(LoginActivity.this,message,
                    "OK", Constants.ERROR);
            return false;
        }
    }

    private void forgotPassword() {
        FlurryUtil.LogEvent("Forgot_Password");
        // Opens the reset link from resources in whatever app handles ACTION_VIEW; no request goes
        // through EventBus and no progress dialog is shown.
        Uri uri=Uri.parse(getResources().getString(R.string.forgotPasswordLink));
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * Dismisses the progress dialog and reports the outcome as an error or info dialog.
     */
    public void onEventMainThread(ForgotPasswordResponse fpresponse) {
        DialsProgressBar.dismissProgressDialog();
        if(fpresponse.hasError()) {
            String error = "Something went wrong please try again";
            Util.showDialog(LoginActivity.this, error, "Dismiss", Constants.ERROR);
        } else {
            String success = "Password sent";
            Util.showDialog(LoginActivity.this, success, "Dismiss", Constants.INFO);
        }
    }

    /**
     * Dismisses the dialog opened by loginClicked. On error only a dialog is shown, and the screen
     * stays in its current mode with the input kept.
     */
    public void onEventMainThread(LoginResponse loginResponse) {

        DialsProgressBar.dismissProgressDialog();
        if (loginResponse.hasError()) {
            Util.showDialog(LoginActivity.this,
                    getString(R.string.invalid_login), "OK", Constants.ERROR);
        } else {

            //Login was successful. Save data in SP now.
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.USER_ID, loginResponse.getId());
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.API_TOKEN, loginResponse.getToken());
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL, loginResponse.getEmail());
            // The typed email is saved trimmed, separately from the internal email that the
            // response returns.
            SharedPrefs.putSharedPref(this, SharedPrefs.Keys.DIALSAPP_EMAIL, email.getText().toString().trim());
            // The password reaches VerifyActivity through this static field rather than through
            // the intent.
            VerifyActivity.dialsappPassword = password.getText().toString().trim();

            Intent verifyLoginIntent = new Intent(LoginActivity.this, VerifyActivity.class);
            Constants.LOGGEDIN_VALUE = 101;
            startActivity(verifyLoginIntent);
            overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            // Finishing keeps this screen off the back stack after a successful sign-in.
            finish();
        }
    }
    
    @Override
    public void onBackPressed(){
		super.onBackPressed();
        FlurryUtil.EventWithProperties("Back", "screen name", "Sign_In_Create");
        // Back returns to SplashScreenAnimationActivity and finishes this screen.
        Intent signIn=new Intent(this,SplashScreenAnimationActivity.class);
        startActivity(signIn);
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
        finish();
	}

    @Override
    public void onDestroy() {
        // Unregistering ends delivery of any response that arrives after the screen is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        // Hides the line below the password while the keyboard is up, whether it shows the reset
        // link or the length note; onHideKeyboard shows it again.
        forgotPasswordText.setVisibility(View.GONE);
    }

    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        forgotPasswordText.setVisibility(View.VISIBLE);
    }
}
