package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.click;
import static com.telrorex.dials.AppRun.dialogMessage;
import static com.telrorex.dials.AppRun.text;
import static com.telrorex.dials.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start and onboarding, from the launcher to the main dial, each run on
 * the real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    /**
     * Both sign-up fields get this value, and it is long enough to pass the seven-character
     * minimum that the short-password case trips; `stored` later checks that it never lands in the
     * preferences.
     */
    private static final String PASSWORD = "secret12";

    private Application app;
    /**
     * Holds every controller opened in one test, through `launch` or `next`; JUnit makes a new
     * instance for each test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before any test body runs, because `pref`, `stored` and the account helpers all read
        // from this application.
        app = RuntimeEnvironment.getApplication();
        AppRun.grantPermissions();
    }

    /** Starts a screen with this intent; the screens that finished are destroyed, as Android does. */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        AppRun.destroyFinished(screens);
        return AppRun.open(screens, type, intent);
    }

    /** The launcher activity, started as the launcher starts it. */
    private SplashScreenAnimationActivity start() {
        return launch(SplashScreenAnimationActivity.class, null);
    }

    /** The screen the given one started, which must be of this class, started with its intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits because a screen may start the next activity only after background work, not
        // inside the click; `peek` leaves the intent in place so `AppRun.next` can still take it.
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(screens, from, type, true);
    }

    private String pref(SharedPrefs.Keys key) {
        return SharedPrefs.getSharedPref(app, key);
    }

    /** Whether a stored preference holds this text. */
    private boolean stored(String text) {
        // Reads the whole "DialsPrefs" file and matches the text against every stored value
        // exactly, so a value anywhere in the file is caught whatever its key.
        return app.getSharedPreferences("DialsPrefs", Context.MODE_PRIVATE).getAll().containsValue(text);
    }

    /** Welcome screen, start, email: the sign-in screen. */
    private LoginActivity loginScreen() {
        SplashScreenAnimationActivity welcome = start();
        // The first button shows the email and Google choices (as the first test asserts), and the
        // email choice leads to the sign-in screen.
        click(welcome, R.id.btnLoginb);
        click(welcome, R.id.btn_email);
        return next(welcome, LoginActivity.class);
    }

    /** Creates an account with this email on the sign-in screen: the phone screen follows. */
    private VerifyActivity createAccount(String email) {
        LoginActivity login = loginScreen();
        // Switches the sign-in screen to account creation, where the password is typed a second
        // time; plain sign-in types it only once.
        click(login, R.id.createText);
        type(login, R.id.email, email);
        type(login, R.id.password, PASSWORD);
        type(login, R.id.reenter_password_et, PASSWORD);
        click(login, R.id.loginBtn);
        return next(login, VerifyActivity.class);
    }

    /** A new account whose phone (US, typed as dialled) is verified: the import screen follows. */
    private ImportCalendarsActivity phoneVerified(String email) {
        VerifyActivity verify = createAccount(email);
        String phone = AppRun.uniquePhone();
        // Dropping the first two characters leaves the number as dialled locally: a US
        // "+16505550101" is typed as "6505550101", and the app is expected to store the full form.
        type(verify, R.id.verify_number, phone.substring(2));
        click(verify, R.id.verify_button);
        // Once the stored number equals the full form, the code request has gone out, so
        // `lastCodeSentTo` has a code to read.
        AppRun.waitFor(() -> phone.equals(pref(SharedPrefs.Keys.PHONE_NUMBER)));
        // The same field takes the code on the second press of the same button.
        type(verify, R.id.verify_number, AppRun.lastCodeSentTo(phone));
        click(verify, R.id.verify_button);
        return next(verify, ImportCalendarsActivity.class);
    }

    /** A Google account with its token on the device, as the device's account settings add it. */
    private Account googleAccountOnDevice() {
        Account account = new Account("dana.lee@example.com", GoogleLogin.ACCOUNT_TYPE);
        shadowOf(AccountManager.get(app)).addAccount(account);
        // The token is set under the type the app asks for, so the sign-up test can expect this
        // exact token in `GOOGLE_AUTH_KEY`.
        AccountManager.get(app).setAuthToken(account, GoogleLogin.AUTH_TOKEN_TYPE, "google-token-dana-lee");
        return account;
    }

    /** Answers the account picker the screen opened with this account, as the picker does. */
    private void pickAccount(Activity screen, Account account) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Checks that the request code the screen passed matches, so the handed-back result
        // reaches the screen's account-picker branch.
        assertEquals(1000, picker.requestCode);
        // Delivers the result to the screen as the platform picker would: `RESULT_OK` with the
        // chosen account's name as the extra.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
    }

    /** The first start shows the welcome screen; once onboarded, the start goes to the dial. */
    @Test
    public void startShowsWelcomeThenTheMainDialOnceOnboarded() {
        SplashScreenAnimationActivity welcome = start();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnLoginb).getVisibility());
        click(welcome, R.id.btnLoginb);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_email).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_google).getVisibility());
        // Revealing the sign-in choices starts no screen; only a choice does.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        AppRun.onboard(AppRun.serverUser("Ann", "Lee"));
        SplashScreenAnimationActivity again = start();
        // Once the user is onboarded, the splash finishes itself and goes straight to the main
        // dial instead of showing the welcome buttons.
        assertTrue(again.isFinishing());
        next(again, MainDialActivity.class);
    }

    /** Create an account (a short password is refused first), then sign in with it. */
    @Test
    public void createAnAccountThenSignInWithIt() {
        // The random part gives every run a new address, so the creation never meets an account
        // that already exists.
        String email = "ann." + AppRun.unique() + "@example.org";
        LoginActivity login = loginScreen();
        click(login, R.id.createText);
        type(login, R.id.email, email);
        type(login, R.id.password, "short");
        type(login, R.id.reenter_password_et, "short");
        click(login, R.id.loginBtn);
        // "short" has five characters, under the minimum, so the app shows this dialog and starts
        // no screen.
        assertEquals("Password should be of minimum \n 7 characters", dialogMessage());

        // The fields are retyped on the same sign-in screen, after the refusal.
        type(login, R.id.password, PASSWORD);
        type(login, R.id.reenter_password_et, PASSWORD);
        click(login, R.id.loginBtn);
        next(login, VerifyActivity.class);
        assertFalse(stored(PASSWORD));
        String userId = pref(SharedPrefs.Keys.USER_ID);
        // Signing in on the server with the same credentials returns the id that the app stored,
        // so the local user and the server account are one.
        assertEquals(userId, AppRun.login(email, PASSWORD).get("id").getAsString());

        // Logs out so that the following start goes through sign-in again; the same `USER_ID`
        // afterwards shows the same account came back.
        Util.doLogout(app);
        LoginActivity signIn = loginScreen();
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, PASSWORD);
        click(signIn, R.id.loginBtn);
        next(signIn, VerifyActivity.class);
        assertEquals(userId, pref(SharedPrefs.Keys.USER_ID));
    }

    /** Sign up with the Google account on the device; its phone then makes the Dials user. */
    @Test
    public void signUpWithGoogle() {
        Account account = googleAccountOnDevice();
        SplashScreenAnimationActivity welcome = start();
        click(welcome, R.id.btnLoginb);
        click(welcome, R.id.btn_google);
        pickAccount(welcome, account);
        VerifyActivity verify = next(welcome, VerifyActivity.class);
        // The token added to the device account reaches the app's preferences during sign-up.
        assertEquals("google-token-dana-lee", pref(SharedPrefs.Keys.GOOGLE_AUTH_KEY));

        String phone = AppRun.uniquePhone();
        type(verify, R.id.verify_number, phone.substring(2));
        click(verify, R.id.verify_button);
        AppRun.waitFor(() -> phone.equals(pref(SharedPrefs.Keys.PHONE_NUMBER)));
        // The Dials user made from the verified phone takes the Google account's email as its
        // internal email.
        assertEquals(account.name, pref(SharedPrefs.Keys.DIALS_INTERNAL_EMAIL));
        assertEquals("Dana", pref(SharedPrefs.Keys.FIRST_NAME));
    }

    /** A country from the list, a number not valid there, the number, a wrong code, resend, a call, the right code. */
    @Test
    public void verifyThePhone() {
        VerifyActivity verify = createAccount("bo." + AppRun.unique() + "@example.org");
        click(verify, R.id.verify_country_rel_layout);
        CountriesListActivity countries = next(verify, CountriesListActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.list_countries);
        int row = 0;
        // Scans the rows until one's text matches exactly; a country missing from the list ends
        // the loop only with an error.
        while (!"United Kingdom +44".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        // Clicking the row's view chooses the country; the list screen finishes and the verify
        // screen shows the choice.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(countries.isFinishing());
        assertEquals("United Kingdom +44", text(verify, R.id.verify_country_tv));

        // Seven digits, shorter than a full UK mobile number, so the app answers with the
        // invalid-number dialog instead of sending a code.
        type(verify, R.id.verify_number, "0740012");
        click(verify, R.id.verify_button);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
        assertEquals("Invalid mobile number.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Six random digits from 100000 to 999999; the local form "07400…" loses its leading 0 in
        // the international "+447400…", which is the form the app stores.
        String digits = String.valueOf(100000 + (int) (Math.random() * 900000));
        String phone = "+447400" + digits;
        type(verify, R.id.verify_number, "07400" + digits);
        click(verify, R.id.verify_button);
        AppRun.waitFor(() -> phone.equals(pref(SharedPrefs.Keys.PHONE_NUMBER)));
        // After the code is sent, the button reads as the verify action, so the next press checks
        // a code.
        assertEquals(app.getString(R.string.verify), text(verify, R.id.verify_button));

        // Chooses whichever of the two codes differs from the one sent, so the attempt is surely
        // wrong.
        String wrong = AppRun.lastCodeSentTo(phone).equals("0000") ? "1111" : "0000";
        type(verify, R.id.verify_number, wrong);
        click(verify, R.id.verify_button);
        AppRun.waitFor(() -> verify.findViewById(R.id.verify_error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.invalid_code), text(verify, R.id.verify_error));

        // This link asks for the code again; the error line then reports that it was resent.
        click(verify, R.id.verify_terms);
        AppRun.waitFor(() -> text(verify, R.id.verify_error).equals(app.getString(R.string.resend_done)));
        click(verify, R.id.verify_terms_Voice_Call);
        // `substring(1)` drops the plus, which the query carries as `%2B`; the outbox's last entry
        // for the number must be a call.
        AppRun.waitFor(() -> "call".equals(AppRun.server("GET", "/outbox?phone=%2B" + phone.substring(1), null, null)
                .getAsJsonObject().get("kind").getAsString()));
        // The code from the voice call is the last one sent, so it is the one that verifies.
        type(verify, R.id.verify_number, AppRun.lastCodeSentTo(phone));
        click(verify, R.id.verify_button);
        next(verify, ImportCalendarsActivity.class);
        assertNotNull(pref(SharedPrefs.Keys.PHONE_NUMBER_VERIFIED));
    }

    @Test
    public void countryListKeepsHyphenatedNames() {
        // Built alone, outside the flow, because only the list's rows matter here.
        ListView list = (ListView) Robolectric.buildActivity(CountriesListActivity.class).setup().get()
                .findViewById(R.id.list_countries);
        List<Object> rows = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            rows.add(list.getAdapter().getItem(row));
        }
        // Checks a hyphenated name and a four-digit dialling code, both of which come through into
        // the rows whole.
        assertTrue(rows.contains("Guinea-Bissau +245") && rows.contains("Anguilla +1264"));
    }

    /** iCloud, after a wrong password and a two-step account's dialog; its calendars land. */
    @Test
    public void connectICloud() {
        ImportCalendarsActivity importScreen = phoneVerified("cy." + AppRun.unique() + "@example.org");
        click(importScreen, R.id.icloud_img_vw);
        ShadowActivity.IntentForResult login = shadowOf(importScreen).getNextStartedActivityForResult();
        // Opened by hand from the intent the import screen started for a result, so that result
        // can be handed back to it later.
        ITunesLoginActivity icloud = launch(ITunesLoginActivity.class, login.intent);

        type(icloud, R.id.iCloudemail, "sam.ortiz@example.net");
        type(icloud, R.id.iCloudpassword, "wrong-password");
        click(icloud, R.id.iCloudloginBtn);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
        assertEquals("An error occurred. Make sure you set the right email and password.", dialogMessage());
        // A refused password is not kept in the preferences either.
        assertFalse(stored("wrong-password"));

        type(icloud, R.id.iCloudemail, "kim.park@example.net");
        type(icloud, R.id.iCloudpassword, "harbour-lights");
        click(icloud, R.id.iCloudloginBtn);
        // This account gets the two-step dialog instead of a sign-in.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Two-Step Verification".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        type(icloud, R.id.iCloudemail, "sam.ortiz@example.net");
        type(icloud, R.id.iCloudpassword, "sunrise-2024");
        click(icloud, R.id.iCloudloginBtn);
        // With right credentials the screen finishes once the calendars are saved, and the stored
        // calendar keeps its display name.
        AppRun.waitFor(icloud::isFinishing);
        assertEquals("Work", CalendarRealm.getCalendar("icloud", "work", "sam.ortiz@example.net").getDisplayName());
        // The result is cancelled, yet the checkmark is expected to show, so it follows the
        // calendars already stored rather than the result code.
        shadowOf(importScreen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, importScreen.findViewById(R.id.icloud_checkmark).getVisibility());
    }

    /** Google's calendars while onboarding, then skip on to the name. */
    @Test
    public void connectGoogleThenSkip() {
        Account account = googleAccountOnDevice();
        ImportCalendarsActivity importScreen = phoneVerified("di." + AppRun.unique() + "@example.org");
        click(importScreen, R.id.google_img_vw);
        pickAccount(importScreen, account);
        // Waits, because the calendars arrive after the picker's result and only then does the
        // checkmark show.
        AppRun.waitFor(() -> importScreen.findViewById(R.id.google_checkmark).getVisibility() == View.VISIBLE);
        assertEquals("Team offsite", CalendarRealm.getCalendar("google", "team-offsite@group.example.com",
                account.name).getDisplayName());

        click(importScreen, R.id.skip_ic_tv);
        next(importScreen, NameCapturingScreenActivity.class);
    }

    /** The name reaches the server, the flow is done ("3") and the main dial follows. */
    @Test
    public void enterTheNameThenTheMainDial() {
        String email = "ed." + AppRun.unique() + "@example.org";
        ImportCalendarsActivity importScreen = phoneVerified(email);
        click(importScreen, R.id.skip_ic_tv);
        NameCapturingScreenActivity name = next(importScreen, NameCapturingScreenActivity.class);
        // The flow status already reads "3" when the name screen opens, before any name is sent.
        assertEquals("3", pref(SharedPrefs.Keys.LOGIN_FLOW_STATUS));
        type(name, R.id.first_et, "Eda");
        type(name, R.id.last_et, "Moss");
        click(name, R.id.frst_lst_next_btn);
        next(name, MainDialActivity.class);

        // The name reaches the server after the dial opens, so the test waits for it; the server
        // and the stored first name both hold it in upper case.
        AppRun.waitFor(() -> "MOSS".equals(AppRun.login(email, PASSWORD).get("lastName").getAsString()));
        assertEquals("EDA", pref(SharedPrefs.Keys.FIRST_NAME));
    }
}
