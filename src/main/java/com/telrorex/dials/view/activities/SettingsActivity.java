/*
 * Builds the options screen. On creation it requests permission through Util.makePermissionCall,
 * logs the screen, and fills in the profile name from shared preferences and the installed app
 * version. Each row is wired to another screen: a web view for support or about,
 * SettingPreferencesActivity, CalendarSettingsActivity, NameCapturingScreenActivity, or a logout
 * confirmation. Confirming logout runs Util.doLogout and then closeApp, which finishes the
 * activities sharing this task's affinity. Every onResume also starts a CheckVersionBlackList
 * task.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.CheckVersionBlackList;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.RoundedImageView;
import com.telrorex.dials.view.widgets.DialsTextView;

public class SettingsActivity extends Activity {

    /**
     * Holds the logout dialog returned by DialsAlertDialog.show; it stays null until logout is
     * first tapped.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        Util.makePermissionCall(this,4);
        FlurryUtil.EventWithProperties("Options", "screen name", "Options");
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.setting_screen_analytics));

        final RelativeLayout calendars = (RelativeLayout) findViewById(R.id.cal_set_seg);
        DialsTextView profileName = (DialsTextView) findViewById(R.id.user_profile_name_tv);
        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.user_profile_settings_layout);
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.about_seg);

        String firstName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME);
        String lastName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME);
        // The two stored names are joined with a single space.
        profileName.setText(firstName + " " + lastName);

        RelativeLayout preferences = (RelativeLayout) findViewById(R.id.preference_seg);
        DialsTextView profileEditView = (DialsTextView) findViewById(R.id.profileEdit);
        DialsTextView textViewAppVersion = (DialsTextView) findViewById(R.id.textViewAppVersion);

        try {
            // versionName from the package manager is shown with a v prefix. If the package lookup
            // fails, the stack trace is printed and the label keeps its layout text.
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            textViewAppVersion.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RoundedImageView roundedImageView = (RoundedImageView) findViewById(R.id.user_profile_img);

        // The profile picture is the bundled img_profile drawable, decoded to a bitmap for
        // RoundedImageView.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.img_profile);
        roundedImageView.setImageBitmap(icon);

        RelativeLayout support = (RelativeLayout) findViewById(R.id.support_more_seg);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryUtil.LogEvent("Support");
                Intent intent = new Intent(SettingsActivity.this, com.telrorex.dials.view.activities.WebViewActivity.class);
                // WebViewActivity takes the page address in link and its heading in title; the
                // about row passes the same pair.
                intent.putExtra("link","https://support.example/help_center");
                intent.putExtra("title", getResources().getString(com.telrorex.dials.R.string.support));
                startActivity(intent);
            }
        });

        preferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryUtil.LogEvent("Preferences");
                Intent intent = new Intent(SettingsActivity.this,SettingPreferencesActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
                i.putExtra("link", "http://about.example/");
                i.putExtra("title", getResources().getString(R.string.about));
                SettingsActivity.this.startActivity(i);
            }
        });


        final RelativeLayout logout = (RelativeLayout) findViewById(R.id.settings_logout);


        DialsTextView screenTitle = (DialsTextView) findViewById(R.id.main_title);
        ImageView upIcon = (ImageView) findViewById(R.id.up_icon);


        screenTitle.setText(R.string.options);
        upIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        calendars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCalendarsScreen logs the tap, starts the calendar settings screen and then
                // records a VISIBLE_CALENDAR event.
                showCalendarsScreen();
            }
        });


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutConfirmationDialog();
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNamesScreen();
            }
        });

    }

    private void showCalendarsScreen() {
        FlurryUtil.LogEvent("Calendars");
        Intent intent = new Intent(SettingsActivity.this, CalendarSettingsActivity.class);
        startActivity(intent);
        DialsApplication.getInstance().trackEvent("VISIBLE_CALENDAR");
    }

    private void showNamesScreen() {
        Intent intent = new Intent(this, NameCapturingScreenActivity.class);
        // ISSETTING is set to true for the name screen, and the slide animations are requested
        // before startActivity.
        intent.putExtra("ISSETTING", true);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        startActivity(intent);

    }


    private void showLogoutConfirmationDialog() {

        FlurryUtil.LogEvent("Logout");

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog is dismissed first, then Util.doLogout runs, and closeApp closes the
                // activities.
                dialog.dismiss();

                FlurryUtil.LogEvent("Logout");

                Util.doLogout(SettingsActivity.this);

                closeApp();

            }
        };

        // Log_Out is logged each time the dialog is shown. This is separate from the Logout event
        // logged at the start of this method and again on confirm.
        FlurryUtil.EventWithProperties("Log_Out", "screen name", "Log_Out");

        dialog = DialsAlertDialog.show(SettingsActivity.this, "Logout of Dials?",
                "", "Logout", getResources().getString(R.string.cancel), onClickListener, true);

    }


    @Override
    protected void onResume() {
        super.onResume();
        DialsApplication.getInstance().setCurrentActivity(this);
        // A new CheckVersionBlackList task is executed on every resume, not only the first.
        new CheckVersionBlackList(this).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialsApplication.getInstance().clearReferences(this);
    }

    private void closeApp() {
        DialsApplication.getInstance().trackScreenView("LOGOUT");
        // finishAffinity finishes this activity and every activity below it in the current task
        // that shares its affinity; the LOGOUT screen view is recorded just before.
        finishAffinity();
    }
}
