package com.telrorex.dials.model.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.activities.VerifyActivity;
import com.telrorex.dials.view.events.ScreenPulled;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * Google sign-in through Android's AccountManager: the user picks a Google account on the device,
 * and the account's OAuth token for the calendar scope is what the Dials server is given.
 * <p/>
 * The picker returns to the activity's onActivityResult with request code 1000; when the account
 * first needs the user's consent for the scope, that screen returns with request code 31. Both
 * hand the account name ({@link AccountManager#KEY_ACCOUNT_NAME}) back to {@link #getUsername}.
 * <p/>
 * With a token, sign-up (the welcome screen) stores it as GOOGLE_AUTH_KEY, marks the Google login
 * (LOGGEDIN_VALUE 100) and goes on to phone verification; otherwise the account is connected as a
 * calendar account and its calendars are requested. Token callbacks run on the main thread.
 */
public class GoogleLogin {

    private static final String TAG = GoogleLogin.class.getSimpleName();
    private static final boolean DBG = false;

    /** Account type of Google accounts in AccountManager. */
    public static final String ACCOUNT_TYPE = "com.google";

    /** Token type asked of AccountManager: OAuth2 for the calendar and the account's email. */
    public static final String AUTH_TOKEN_TYPE =
            "oauth2:https://www.googleapis.com/auth/calendar https://www.googleapis.com/auth/userinfo.email";

    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final int REQUEST_CODE_RECOVER = 31;

    /** Value of Constants.LOGGEDIN_VALUE after a Google sign-up (an email login sets 101). */
    private static final int LOGGEDIN_GOOGLE = 100;

    private final Activity mActivity;
    private final Context mContext;
    private final boolean mIsSignUp;

    /** Account chosen last, used when the consent screen's result carries no account name. */
    private String mAccountName;

    /**
     * @param activity the screen whose onActivityResult takes the picker's answer; null from a
     *                 service, which only refreshes tokens
     * @param context  context for AccountManager and the stores
     * @param isSignUp true on the welcome screen, where the Google account signs the user up
     */
    public GoogleLogin(Activity activity, Context context, boolean isSignUp) {
        mActivity = activity;
        mContext = context;
        mIsSignUp = isSignUp;
    }

    /**
     * Opens the system account picker for Google accounts; its answer comes back to the activity
     * with request code 1000.
     */
    @SuppressWarnings("deprecation")
    public void pickUserAccount() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                false, null, null, null, null);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * Gets the token of the chosen account and goes on with it (see the class comment).
     *
     * @param accountName   the account's name (its email), as the picker returned it; null after
     *                      the consent screen means the account chosen before
     * @param afterRecovery true when the user has just been through the consent screen, so a
     *                      second request for consent is not started again but reported
     */
    public void getUsername(final String accountName, final boolean afterRecovery) {
        if (accountName != null) {
            mAccountName = accountName;
        }
        final Account account = findAccount(mAccountName);
        if (account == null) {
            fail("No Google account " + mAccountName + " on this device");
            return;
        }
        AccountManager.get(mContext).getAuthToken(account, AUTH_TOKEN_TYPE, null, false,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle result = readResult(future);
                        if (result == null) {
                            return;
                        }
                        Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
                        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                        if (consent != null) {
                            if (mActivity != null && !afterRecovery) {
                                mActivity.startActivityForResult(consent, REQUEST_CODE_RECOVER);
                            } else {
                                fail("Dials was not allowed to use the Google account " + account.name);
                            }
                        } else if (StringUtils.isBlank(token)) {
                            fail("No Google token for " + account.name);
                        } else {
                            onToken(account.name, token);
                        }
                    }
                }, null);
    }

    /**
     * Gets the current token of a Google user already connected, stores it on the user and then
     * either saves the event being added (tag "AddEventActivity": ScreenPulled) or asks for the
     * user's Google calendars (any other tag).
     */
    public void refreshTokenForGoogleUser(final Context context, final User user, final String tag) {
        final Account account = user == null ? null : findAccount(user.getEmail());
        if (account == null) {
            LogUtils.LOGE(TAG, "No Google account on this device for " + (user == null ? null : user.getEmail()) + " (" + tag + ")");
            DialsProgressBar.dismissProgressDialog();
            return;
        }
        AccountManager.get(context).getAuthToken(account, AUTH_TOKEN_TYPE, null, false,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle result = readResult(future);
                        if (result == null) {
                            return;
                        }
                        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                        if (StringUtils.isBlank(token)) {
                            LogUtils.LOGE(TAG, "No Google token for " + account.name + " (" + tag + ")");
                            DialsProgressBar.dismissProgressDialog();
                            return;
                        }
                        UserRealm.insertAuthKey("google", user.getEmail(), token);
                        if (StringUtils.equals(tag, "AddEventActivity")) {
                            EventBus.getDefault().post(new ScreenPulled());
                        } else {
                            APIv2Utils.requestCalendars(context, "google", token, user.getEmail());
                        }
                    }
                }, null);
    }

    /**
     * What a token leads to. Both paths keep the account in UserRealm as a "google" user with the
     * token as its auth key, which the main dial and the sync service refresh and ask calendars for.
     */
    private void onToken(String accountName, String token) {
        User user = new User();
        user.setEmail(accountName);
        user.setAuthkey(token);
        user.setProvider("google");
        user.setFirstName(SharedPrefs.getSharedPref(mContext, SharedPrefs.Keys.FIRST_NAME));
        user.setLastName(SharedPrefs.getSharedPref(mContext, SharedPrefs.Keys.LAST_NAME));
        user.setPhone(SharedPrefs.getSharedPref(mContext, SharedPrefs.Keys.PHONE_NUMBER));
        UserRealm.storeRealmObject(user);

        if (mIsSignUp) {
            // VerifyActivity sends this token to create the Dials user once the phone is entered.
            SharedPrefs.putSharedPref(mContext, SharedPrefs.Keys.GOOGLE_AUTH_KEY, token);
            Constants.LOGGEDIN_VALUE = LOGGEDIN_GOOGLE;
            DialsProgressBar.dismissProgressDialog();
            mActivity.startActivity(new Intent(mActivity, VerifyActivity.class));
            mActivity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            mActivity.finish();
        } else {
            // The answer, a CalendarListResponse, is taken by the screen that started the login.
            APIv2Utils.requestCalendars(mContext, "google", token, accountName);
        }
    }

    /** The Google account of that name on the device, or null. */
    private Account findAccount(String name) {
        for (Account account : AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE)) {
            if (StringUtils.equalsIgnoreCase(account.name, name)) {
                return account;
            }
        }
        return null;
    }

    /** The future's bundle, or null (reported) when AccountManager failed or was cancelled. */
    private Bundle readResult(AccountManagerFuture<Bundle> future) {
        try {
            return future.getResult();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            fail("The Google account could not be used: " + ex.getMessage());
            return null;
        }
    }

    /** Ends a failed login: the progress dialog goes and, on a screen, the reason is shown. */
    private void fail(String message) {
        LogUtils.LOGE(TAG, message);
        DialsProgressBar.dismissProgressDialog();
        if (mActivity != null) {
            Util.showDialog(mActivity, message, "OK", Constants.ERROR);
        }
    }
}
