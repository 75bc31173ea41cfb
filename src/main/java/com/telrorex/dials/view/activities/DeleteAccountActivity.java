/*
 * Shows one connected google or icloud account and, after the user confirms, removes everything
 * the app stores for it. The provider and email arrive as intent extras, and onStart fills the
 * icon and email label from them. deleteConfirmed starts CalendarAsynTask, which clears events,
 * calendars and the user record off the main thread and then rebuilds day summaries. It finishes
 * by leaving through onBackPressed to CalendarSettingsActivity.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;

import org.apache.commons.lang.StringUtils;

public class DeleteAccountActivity extends Activity {
	
	private static final boolean DBG = false;

	private static final String TAG = DeleteAccountActivity.class.getSimpleName();


	private DialsTextView accountEmailId;

	/**
	 * Provider and email come from the launching intent; the background deletion uses these
	 * fields, not the displayed label.
	 */
	private String provider;

	private String email;

	private ImageView providerImage;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_delete_account);

        providerImage = (ImageView) findViewById(R.id.signed_in_provider_image);
		accountEmailId = (DialsTextView) findViewById(R.id.signed_in_email_id);

		DialsTextView deleteAccountBtn = (DialsTextView) findViewById(R.id.delete_account_btn);
		DialsTextView txtTitle = (DialsTextView) findViewById(R.id.main_title);
		ImageView upIcon = (ImageView) findViewById(R.id.up_icon);

		Intent intent = getIntent();

		this.provider = intent.getStringExtra("provider");
		this.email = intent.getStringExtra("email");

		txtTitle.setText("CALENDAR SETTINGS");

		upIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		deleteAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                DialogInterface.OnClickListener deleteAccountClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteConfirmed();
                    }
                };

                // The OK listener passed here runs deleteConfirmed.
                DialsAlertDialog.show(DeleteAccountActivity.this, "Are you sure?", "This will delete all of your " + provider.toUpperCase() + " data from Dials!",
                        "OK", getString(R.string.cancel),
                        deleteAccountClickListener, true);

			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Only google and icloud set the label. For any other provider the label keeps its layout
		// text, and that text decides whether deleteConfirmed proceeds.
		if (StringUtils.equalsIgnoreCase(provider, "google")) {
			providerImage.setImageResource(R.drawable.google_account);
			accountEmailId.setText(email);
		} else if (StringUtils.equalsIgnoreCase(provider, "icloud")) {
			providerImage.setImageResource(R.drawable.icloud_add_account);
			accountEmailId.setText(email);
		} 
		
	}
	
	public void deleteConfirmed() {
		
		try {
		
			DialsProgressBar.showProgressDialog(DeleteAccountActivity.this, "", "");
	
			// The displayed email gates deletion. The progress dialog shown above is dismissed on
			// the toast path, and otherwise in onDestroy.
			if (StringUtils.isNotBlank(accountEmailId.getText().toString())) {
				new CalendarAsynTask().execute();
			} else {
				DialsProgressBar.dismissProgressDialog();
				Toast.makeText(DeleteAccountActivity.this, "Account Cannot Be Deleted!", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception ex) {
			DialsProgressBar.dismissProgressDialog();
			LogUtils.LOGE(TAG, ex.getMessage(), ex);
		}
		
	}

	private void goBackToCalendarSettingsScreen() {
		Intent intent = new Intent(this, CalendarSettingsActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also opens CalendarSettingsActivity and finishes this screen, so a completed
		// deletion lands the user on calendar settings.
		goBackToCalendarSettingsScreen();
		finish();
	}

	private class CalendarAsynTask extends AsyncTask<Calendar, Void, Void>{
		
		@Override
		protected Void doInBackground(Calendar... cal) {

            // Events go first, then calendars and the user; day summaries are recreated only after
            // all three deletes have run.
            EventRealm.deleteEventsForEmail(DeleteAccountActivity.this, provider, email);
            CalendarRealm.clearCalendarForEmail(provider, email);
			UserRealm.clearUserForEmail(provider, email);

            EventRealm.recreateDaySummaryForAllDays();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread once the deletes finish and leaves through the same back
			// path as the up icon.
			onBackPressed();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog that deleteConfirmed leaves showing when the task starts.
		DialsProgressBar.dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		DialsApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		DialsApplication.getInstance().clearReferences(this);
	}

}
