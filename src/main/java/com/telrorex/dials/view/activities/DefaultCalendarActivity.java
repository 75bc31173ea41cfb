/*
 * Shows one row per connected account calendar and lets the user pick the default one, saving the
 * choice to shared preferences when the screen is left by back. onCreate starts from the stored
 * key. It falls back to the built-in dialsapp calendar's key when the stored key is blank or
 * CalendarRealm no longer finds it. For each supported provider it asks getCalendarsForProvider
 * for calendars, and setUp inflates a row per calendar and records it in mIndex under the
 * calendar's generated key. Row taps call select, which recolors every row in mIndex, and
 * onBackPressed persists defaultCalendarSelected.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DefaultCalendarActivity extends Activity {

	/**
	 * Generated key of the current choice; onBackPressed writes this value back to preferences.
	 */
	private String defaultCalendarSelected;

	/**
	 * Row views keyed by Calendar.generateKey(); select walks this map to recolor rows, so a key
	 * added twice keeps only the last row.
	 */
	private HashMap<String, RelativeLayout> mIndex = new HashMap<String, RelativeLayout>();

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_calendar);

		final String firstName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME);
		final String lastName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME);
		final String fullName = (firstName + " " + lastName);
		
		final String dialsDefaultEmail = SharedPrefs.getSharedPref(this,
				SharedPrefs.Keys.DIALS_INTERNAL_EMAIL);
		
		String calendarFromSharedPref = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED);
		
		// A stored key that no longer resolves to a calendar is dropped, so the built-in calendar
		// is used instead.
		if(CalendarRealm.getByPrimaryKey(calendarFromSharedPref) == null){
			calendarFromSharedPref = null;
		}

        //get the built-in calendar
        final Calendar dialsCalendar = CalendarRealm.getCalendar("dialsapp", null, dialsDefaultEmail);

        //default to built-in calendar if not set
        if(!StringUtils.isNotBlank(calendarFromSharedPref)){
            // Reached when the preference is missing or blank, or was dropped above.
            calendarFromSharedPref =  dialsCalendar.generateKey();
        }

		defaultCalendarSelected = calendarFromSharedPref;

		final LayoutInflater layoutInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout allAccountsLinearLayout = (LinearLayout) findViewById(R.id.all_accounts_linear_layout);

		ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
		final DialsTextView txtTitle = (DialsTextView) findViewById(R.id.main_title);
		txtTitle.setText(getResources().getString(
				R.string.default_calendar));
		
		
		// Rows are added in the order of GlobalConfig.SUPPORTED_PROVIDERS, then in the order
		// returned for each provider.
		for(String provider : GlobalConfig.SUPPORTED_PROVIDERS){
			
			final List<Calendar> dialsAccounts = getCalendarsForProvider(provider);
			
			for(final Calendar calendar : dialsAccounts){
				setUp(allAccountsLinearLayout, layoutInflator, provider,
						calendar, fullName);
			}
			
		}


        // Highlights the starting row only if a row with that key was built; otherwise no row is
        // highlighted until the user taps one.
        for (Map.Entry<String, RelativeLayout> pair : mIndex.entrySet()) {

            if (pair.getKey().equals(this.defaultCalendarSelected)) {
				select(pair.getKey());
				break;
			}

		}

		upIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});


	}

	/**
	 * Collects at most one calendar per stored user of the provider. For google it takes the first
	 * calendar whose display name equals the user's email, ignoring case; for any other provider
	 * it takes the first calendar returned. A user with no match adds nothing, and a null user
	 * list yields an empty list.
	 */
	private List<Calendar> getCalendarsForProvider(String provider){
		
		List<User> users = UserRealm.getUsers(provider);
		
		List<Calendar> listOfAccounts = new ArrayList<Calendar>();

		if(users != null) {
			for(User user : users){

				List<Calendar> calendarList = CalendarRealm.getCalendars(provider, user.getEmail(), null);

				/**
				 * Hack for google:
				 *
				 * Means that we only add the calendar if the Account Display Name matches the user's email
				 */
				for (Calendar cal : calendarList){
					if (StringUtils.equalsIgnoreCase(provider, "google")) {
						if (StringUtils.equalsIgnoreCase(cal.getDisplayName(), user.getEmail())) {
							listOfAccounts.add(cal);
							break;
						}
					} else {
						listOfAccounts.add(cal);
						break;
					}

				}

			}
		}
		
		return listOfAccounts;
	}

	private void setUp(LinearLayout allAccountsLinearLayout, LayoutInflater layoutInflator, String provider, final Calendar calendar, final String fullName) {
		Drawable rowImage;

		// The provider picks the row icon; anything other than google or icloud, such as dialsapp,
		// gets the app logo.
		if (provider.equals("google")) {
			rowImage = getResources()
					.getDrawable(R.drawable.google_account);
		} else if (provider.equals("icloud")) {
			rowImage = getResources().getDrawable(
					R.drawable.icloud_add_account);
		} else {
			rowImage = getResources().getDrawable(
					R.drawable.dials_account_logo);
		}

		RelativeLayout eachAccountLayout = (RelativeLayout) layoutInflator
				.inflate(R.layout.default_calendar_single_row,
						null);
		ImageView providerImageView = (ImageView) eachAccountLayout
				.findViewById(R.id.default_cal_single_row_img_view);
		DialsTextView accountNameTxtView = (DialsTextView) eachAccountLayout
				.findViewById(R.id.default_cal_single_row_acc_name_tv);

		providerImageView.setImageDrawable(rowImage);
		// Built-in dialsapp rows show the first and last name from preferences, joined by a space,
		// instead of an email.
		accountNameTxtView.setText(StringUtils.equalsIgnoreCase(provider,"dialsapp") ? fullName :
				calendar.getEmail());

		mIndex.put(calendar.generateKey(), eachAccountLayout);

		allAccountsLinearLayout.addView(eachAccountLayout);

		eachAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key is regenerated on tap and must equal the key stored in mIndex above for
				// the row to highlight.
				select(calendar.generateKey());
			}
		});
		
	}

	/**
	 * Makes which the current choice and recolors every row. The matching row gets cyan text and a
	 * cyan MULTIPLY tint on its icon; all others get white text and a white SRC_ATOP tint. A key
	 * not in mIndex leaves every row white but still becomes the value saved on back.
	 */
	private void select(String which) {


        this.defaultCalendarSelected = which;


        for (Map.Entry<String, RelativeLayout> pair : mIndex.entrySet()) {

			if (pair.getKey().equals(this.defaultCalendarSelected)) {
				((ImageView) pair
						.getValue()
						.findViewById(
								R.id.default_cal_single_row_img_view))
						.setColorFilter(new PorterDuffColorFilter(
								getResources().getColor(R.color.cyan), PorterDuff.Mode.MULTIPLY));

				((DialsTextView) pair
						.getValue()
						.findViewById(
								R.id.default_cal_single_row_acc_name_tv))
						.setTextColor(getResources().getColor(
								R.color.cyan));
			} else {
				((ImageView) pair
						.getValue()
						.findViewById(
								R.id.default_cal_single_row_img_view))
						.setColorFilter(new PorterDuffColorFilter(
								getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));

				((DialsTextView) pair
						.getValue()
						.findViewById(
								R.id.default_cal_single_row_acc_name_tv))
						.setTextColor(getResources().getColor(
								R.color.white));
			}

		}

	}

	@Override
	public void onBackPressed() {


		super.onBackPressed();

		// Runs after the superclass call has begun finishing the activity, so the choice is saved
		// as the screen closes; only leaving through back or the up icon stores it.
		SharedPrefs.putSharedPref(this,
                SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED, defaultCalendarSelected);



	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen with the application object; onStop clears the reference again.
		DialsApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		DialsApplication.getInstance().clearReferences(this);
	}

}
