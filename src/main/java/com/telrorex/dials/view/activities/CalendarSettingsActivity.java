/*
 * Shows the calendar settings screen: the default account label, one tappable row per connected
 * Google or iCloud user, and links to add an account or pick visible calendars. onResume rebuilds
 * the account rows from UserRealm and onStop clears them, so the list reflects accounts added or
 * deleted on other screens. Before the visible-calendars screen opens, the current calendars are
 * saved in a static snapshot. When that screen returns canceled, onActivityResult compares the
 * snapshot with the database and runs CleanUpJob in the background for calendars whose checked
 * state changed.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * => "Calendar Settings" screen
 */
public class CalendarSettingsActivity extends Activity {

	/**
	 * Constants
	 */
	private static final String TAG = CalendarSettingsActivity.class.getSimpleName();
	private static final String CALENDAR_SETTINGS = "CALENDAR SETTINGS";
	private static final boolean DBG = false;

	/**
	 * Members
	 */
	private LinearLayout multipleAccountLayout;
	private LayoutInflater layoutInflater;
	/**
	 * Snapshot of all calendars taken just before the visible-calendars screen opens;
	 * onActivityResult compares it with the database and then sets it back to null.
	 */
	private static List<Calendar> calendars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar_settings);

		FlurryUtil.EventWithProperties("Calendar_Settings",
				"screen name", "Calendar_Settings");

		/**
		 * => Calendar Settings View
		 */
		DialsTextView screenTitle = (DialsTextView) findViewById(R.id.main_title);
		ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
		DialsTextView defaultAccount = (DialsTextView) findViewById(R.id.default_email_tv);
		RelativeLayout visibleCalendars = (RelativeLayout) findViewById(R.id.visible_calendar_section);
		DialsTextView addAccountBtn = (DialsTextView) findViewById(R.id.calendar_done_btn);
		multipleAccountLayout = (LinearLayout) findViewById(R.id.multiple_account_layout);

		// Initialize layout inflater.
		layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		screenTitle.setText(CALENDAR_SETTINGS);
		String dialsEmail = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL);
		String defaultAccountSelected = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED);
		String firstName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME);
		String lastName = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME);
		// Looks up the calendar whose key is stored as the default selection; when none matches,
		// falls back to the "dialsapp" calendar for the internal email.
		Calendar calendar = CalendarRealm.getByPrimaryKey(defaultAccountSelected);
		if (calendar == null) {
			calendar = CalendarRealm.getCalendar("dialsapp", null, dialsEmail);
		}
		final Context activity = this;

		String textToDisplay;
		// A "dialsapp" default shows the user's first and last name, and any other provider shows
		// the calendar email, so a "google" calendar shows its address; the provider check ignores
		// case.
		if (StringUtils.equalsIgnoreCase(calendar.getProvider(),
				"dialsapp")) {
			textToDisplay = firstName + " " + lastName;
		} else {
			textToDisplay = calendar.getEmail();
		}

		if (StringUtils.isNotBlank(textToDisplay)) {
			defaultAccount.setText(textToDisplay);
		} else {
			// When the chosen text is blank, the internal email is shown instead, and an empty
			// label if that is blank too.
			if (StringUtils.isNotBlank(dialsEmail)) {
				defaultAccount.setText(dialsEmail);
			} else {
				defaultAccount.setText("");
			}
		}

		visibleCalendars.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryUtil.LogEvent("Visible_Calendars");
				showVisibleCalendarsScreen(activity);
			}
		});

		addAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryUtil.EventWithProperties("Add_Account",
						"screen name", "Calendar_Settings");
				showAddAccountScreen(activity);
			}
		});
		upIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * => Show "Delete Account" screen
	 */
	private void showDeleteAccountScreen(final Context activityContext, String provider, String email) {
		// Logs the tapped account's email, then opens DeleteAccountActivity with the email and
		// provider as extras; finish() closes this screen so back does not return to it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("screen name", "Calendar_Settings");
		params.put("account name", email);

		FlurryAgent.logEvent("Calendar_Account", params);
		Intent intent = new Intent(activityContext, DeleteAccountActivity.class);
		intent.putExtra("email", email);
		intent.putExtra("provider", provider);
		startActivity(intent);
		finish();
	}

	/**
	 * => Show "Add Account" screen
	 */
	private void showAddAccountScreen(final Context mContext) {

		// Opens AddAccountActivity and closes this screen with finish().
		Intent intent = new Intent(mContext, AddAccountActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * => Show "Visible Calendars" screen
	 */
	private void showVisibleCalendarsScreen(final Context mContext) {
		// The snapshot must be taken before the screen starts so onActivityResult can tell which
		// calendars the user toggled; 16 is the request code onActivityResult checks for.
		calendars = CalendarRealm.getCalendars(null, null, null);
		Intent intent = new Intent(mContext, VisibleCalendarsActivity.class);
		startActivityForResult(intent, 16);
		DialsApplication.getInstance().trackEvent("VISIBLE_CALENDAR");
	}

	@Override
	protected void onResume() {
		super.onResume();

		DialsApplication.getInstance().setCurrentActivity(this);

		/**
		 * => adding connected accounts (Google and iCloud) to Multiple Account Layout
		 */
		multipleAccountLayout.removeAllViewsInLayout();
		// Existing rows are removed first; without this, each resume would append a second copy of
		// every account row. Google rows are added before iCloud rows.
		checkGoogleConnected(this);
		checkICloudConnected(this);
	}

	@Override
	protected void onStop() {
		DialsApplication.getInstance().clearReferences(this);
		super.onStop();

		// Rows are dropped when the screen stops, and onResume inflates them again.
		multipleAccountLayout.removeAllViews();
	}

	/**
	 * => adding connected Google accounts to Multiple Accounts layout.
	 */
	private void checkGoogleConnected(final Context activityContext) {
		List<User> users = UserRealm.getUsers("google");
		for (User user : users) {
			// Each row is inflated without a parent and added to multipleAccountLayout below; the
			// email stored as its tag is what the click handler passes to the delete screen.
			final View row = layoutInflater.inflate(R.layout.multiple_account_row, null);
			ImageView pImg = (ImageView) row.findViewById(R.id.cal_set_provider_acc_image);
			DialsTextView pName = (DialsTextView) row.findViewById(R.id.cal_set_provider_google_name);

			pImg.setImageResource(R.drawable.google_account);
			pName.setText(user.getEmail());
			row.setTag(user.getEmail());
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDeleteAccountScreen(activityContext, "google", row.getTag().toString());
				}
			});
			multipleAccountLayout.addView(row);
		}
	}

	/**
	 * => adding connected iCloud accounts to Multiple Accounts layout
	 */
	private void checkICloudConnected(final Context activityContext) {

		// Builds rows the same way as checkGoogleConnected, but with the iCloud image and "icloud"
		// as the provider sent to the delete screen.
		List<User> users = UserRealm.getUsers("icloud");
		for (User user : users) {
			final View row = layoutInflater.inflate(R.layout.multiple_account_row, null);

			ImageView pImg = (ImageView) row.findViewById(R.id.cal_set_provider_acc_image);
			DialsTextView pName = (DialsTextView) row.findViewById(R.id.cal_set_provider_google_name);

			pImg.setImageResource(R.drawable.icloud_add_account);
			pName.setText(user.getEmail());
			row.setTag(user.getEmail());
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDeleteAccountScreen(activityContext, "icloud", row.getTag().toString());
				}
			});
			multipleAccountLayout.addView(row);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) {
			// Cleanup runs only when the visible-calendars screen ends with RESULT_CANCELED, but
			// the snapshot is cleared whatever the result.
			if (resultCode == Activity.RESULT_CANCELED) {
				try {
					List<Calendar> calendarList = new ArrayList<Calendar>();
					for (Calendar calendarFromUI : calendars) {
						Calendar calendarFromDB = CalendarRealm.getCalendar(calendarFromUI.getProvider(),
								calendarFromUI.getUid(), calendarFromUI.getEmail());
						// A calendar is collected when its checked flag in the database differs
						// from the snapshot, e.g. checked before the screen opened and unchecked
						// now; the database copy is kept because it holds the new state.
						if (calendarFromUI.isChecked() != calendarFromDB.isChecked()) {
							calendarList.add(calendarFromDB);
						}
					}
					if (!calendarList.isEmpty()) {
						// Stores a time seven days before now under LAST_RUN_ALARM_SYNCER as a
						// millisecond string: for a change at time T the value is T minus
						// 604800000 when no daylight-saving shift falls in between.
						java.util.Calendar endDate = java.util.Calendar.getInstance();
						endDate.add(java.util.Calendar.DATE, -7);
						SharedPrefs.putSharedPref(this, SharedPrefs.Keys.LAST_RUN_ALARM_SYNCER, "" + endDate.getTimeInMillis());
						new CleanUpJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								calendarList.toArray(new Calendar[calendarList.size()]));
					}
				} catch (Exception ex) {
					// Any failure while comparing calendars or starting the job is only logged.
					LogUtils.LOGE(TAG, ex.getMessage(), ex);
				}
			}
			calendars = null;
		}
	}

	/**
	 * Background job for calendars whose visibility changed: it rebuilds the day summaries for all
	 * days, then calls EventRealm.disableEvents for each calendar passed in, with its provider,
	 * uid and email and false as the last argument.
	 */
	private class CleanUpJob extends AsyncTask<Calendar, Void, Void> {

		@Override
		protected Void doInBackground(Calendar... calendar) {
			EventRealm.recreateDaySummaryForAllDays();
			for (Calendar calendarFromDB : calendar) {
				EventRealm.disableEvents(CalendarSettingsActivity.this, calendarFromDB.getProvider(),
						calendarFromDB.getUid(), calendarFromDB.getEmail(), false);
			}
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		FlurryUtil.EventWithProperties("Back", "screen name",
				"Calendar_Settings");
		super.onBackPressed();
	}
}
