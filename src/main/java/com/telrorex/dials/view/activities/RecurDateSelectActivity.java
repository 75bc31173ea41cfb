/*
 * Collects an optional end date for a repeating event as separate year, month and day fields, or a
 * switch meaning it repeats forever, and returns the choice to the screen that started it for a
 * result. An incoming repeatEnd string pre-fills the fields. Focus loss and the Done button both
 * run prefixZeroForEditText and correctAndSetYear, so month and day become two digits and the year
 * falls in range. Done sends back repeatType unchanged and repeatEnd as year, month and day
 * joined, as an empty string when the switch is on, or as null when any field is empty.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.InputFilterMinMax;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class RecurDateSelectActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recur_date_select_activity_layout);

		final ImageView upIcon=(ImageView) findViewById(R.id.up_icon_recur_never_or_date);
		upIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		
		final String repeatType=intent.getStringExtra("repeatType");
		final String repeatEnd=intent.getStringExtra("repeatEnd");

		final EditText recurYear=(EditText) findViewById(R.id.recur_year);
		final EditText recurMonth=( EditText) findViewById(R.id.recur_month);
		final EditText recurDay=(EditText) findViewById(R.id.recur_day);

		recurMonth.setFilters(new InputFilter[]{ new InputFilterMinMax(0,12)});
		recurDay.setFilters(new InputFilter[]{ new InputFilterMinMax(0, 31)});

		final Switch foreverOnOffSwitch=(Switch) findViewById(R.id.forever_on_off_switch);
		TextView doneButton=(TextView) findViewById(R.id.done_btn_recur_never_or_date);

		foreverOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				// Turning forever on disables and empties all three fields, so Done then sends an
				// empty repeatEnd. Turning it off only re-enables the fields and leaves them
				// empty.
				recurYear.setEnabled(!isChecked);
				recurMonth.setEnabled(!isChecked);
				recurDay.setEnabled(!isChecked);

				if(isChecked) {
					recurYear.setText("");
					recurMonth.setText("");
					recurDay.setText("");
				}

			}
		});

		recurMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Padding runs when the month field loses focus, so a typed 3 becomes 03 before
				// the user moves on.
				if (!hasFocus) {

					prefixZeroForEditText(recurMonth);
				}
			}
		});

		recurDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					prefixZeroForEditText(recurDay);
				}
			}
		});

		recurYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The year is corrected only while the field is enabled, so a field disabled by
				// the forever switch stays empty.
				if (!hasFocus && recurYear.isEnabled()) {
					correctAndSetYear(recurYear);

				}

			}
		});

		// repeatEnd is expected as yyyyMMdd
		if( StringUtils.isNotBlank(repeatEnd) && !repeatEnd.equals("0")  && repeatEnd.length()>=8 ) {

			// Fixed substrings read four year digits, two month digits and two day digits. Month
			// digits 03 parse to 3, are shown as 3, and are padded back to 03 below.
			int year = Integer.parseInt(repeatEnd.substring(0,4));
			int month = Integer.parseInt(repeatEnd.substring(4,6));
			int day = Integer.parseInt(repeatEnd.substring(6,8));

			// The fields are enabled before padding and year correction because
			// prefixZeroForEditText skips disabled fields and correctAndSetYear treats them
			// differently.
			recurYear.setEnabled(true);
			recurMonth.setEnabled(true);
			recurDay.setEnabled(true);

			recurYear.setText(String.valueOf(year));
			recurMonth.setText(String.valueOf(month));
			recurDay.setText(String.valueOf(day));

			prefixZeroForEditText(recurMonth);
			prefixZeroForEditText(recurDay);
			correctAndSetYear(recurYear);

			// A stored end date means the event is not repeating forever. If the switch was on,
			// unchecking it fires the listener, which re-enables the fields.
			foreverOnOffSwitch.setChecked(false);

		}

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent=new Intent();

				prefixZeroForEditText(recurMonth);
				prefixZeroForEditText(recurDay);
				// Year correction runs here only on non-empty text, because on an empty enabled
				// field correctAndSetYear would fill in the current year and make an incomplete
				// date look complete.
				if(StringUtils.isNotEmpty(recurYear.getText().toString())) {
					correctAndSetYear(recurYear);
				}

				boolean allFieldsAreFilled=StringUtils.isNotEmpty(recurMonth.getText().toString())&&StringUtils.isNotEmpty(recurDay.getText().toString())&&
						StringUtils.isNotEmpty(recurYear.getText().toString());

				// Padded month and day make the result eight characters long for a four-digit
				// year, for example a four-digit year followed by 07 and 09. That is the length
				// RepeatSelectActivity checks.
				String repeatEndValue=allFieldsAreFilled?recurYear.getText().toString()+recurMonth.getText().toString()+recurDay.getText().toString():null;

				// Forever takes priority over typed fields. RepeatSelectActivity turns both the
				// empty string and null into 0.
				intent.putExtra("repeatEnd", foreverOnOffSwitch.isChecked()?"":repeatEndValue);
				intent.putExtra("repeatType",repeatType);

				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	private void prefixZeroForEditText(EditText editText){

		// Only enabled fields holding a single non-blank character after trimming are padded: 7
		// becomes 07, while 12 and empty text are left alone.
		if(editText.isEnabled()&& StringUtils.isNotBlank(editText.getText().toString())
				&& editText.getText().toString().trim().length() < 2) {
			String monthText = editText.getText().toString().trim();
			String zeroConcatinatedString = "0" + monthText;
			editText.setText(zeroConcatinatedString);
		}
	}

	// Keeps the year between the current year and a hundred years ahead
	private void correctAndSetYear(EditText recurYearEt){

		Calendar calendar=Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// An enabled empty field is filled with the current year. The upper clamp applies only to
		// enabled fields with at least two characters, so with current year C a typed C+150
		// becomes C+100.
		int maxYears=currentYear+100;

		// A year of any length below the current year is raised. parseInt throws on text that is not a number.
		if ((recurYearEt.isEnabled() && recurYearEt.getText().length() < 1) ||
				(recurYearEt.getText().length() > 0 && Integer.parseInt(recurYearEt.getText().toString()) < currentYear))
			recurYearEt.setText(String.valueOf(currentYear));
		else if (recurYearEt.isEnabled() && recurYearEt.getText().length() > 1 && Integer.parseInt(recurYearEt.getText().toString()) > maxYears)
			recurYearEt.setText(String.valueOf(maxYears));
	}

	@Override
	protected void onResume() {
		// Registers this screen with DialsApplication as the current activity while it is visible;
		// onStop hands it to clearReferences.
		DialsApplication.getInstance().setCurrentActivity(this);
		super.onResume();
	}




	@Override
	protected void onStop() {
		DialsApplication.getInstance().clearReferences(this);
		super.onStop();
	}

}
