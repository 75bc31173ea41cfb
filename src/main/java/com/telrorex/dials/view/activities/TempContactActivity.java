/*
 * Form for entering a temporary attendee by first name, last name, email and phone, with a live
 * thumbnail preview built from the typed names. Each name change is pushed into a BehaviorSubject
 * whose subscriber rebuilds the preview. The preview area is hidden while the soft keyboard is
 * shown. The Done key on the phone field and the add button run the same validation, which returns
 * the cleaned values to the caller through setResult and finishes.
 */
package com.telrorex.dials.view.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.PhoneNumberUtils;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.PhoneInfo;
import com.telrorex.dials.view.util.BaseTextWatcher;
import com.telrorex.dials.view.widgets.DialsEditText;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import rx.Subscriber;
import rx.subjects.BehaviorSubject;

public class TempContactActivity extends KeyboardListernerActivity implements View.OnClickListener {


    private final static String TAG = TempContactActivity.class.getSimpleName();
    private final static boolean DBG = false;

    /**
     * Preview container; its only child is the thumbnail view, which is cleared and rebuilt when
     * the names change.
     */
    private LinearLayout tempContactArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_contact);

        tempContactArea = (LinearLayout) findViewById(R.id.temp_contact_area);
        DialsEditText mFirstName = (DialsEditText) findViewById(R.id.tmp_scr_first_name_et);
        DialsEditText mLastName = (DialsEditText) findViewById(R.id.tmp_scr_last_name_et);
        DialsEditText mEmail = (DialsEditText) findViewById(R.id.tmp_scr_email_et);
        DialsEditText mPhone = (DialsEditText) findViewById(R.id.tmp_scr_phone_et);

        attachKeyboardListeners(R.id.temp_contact_main_view);

        // Returns true only for the Done action, so other editor actions keep their default
        // handling.
        mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSend(mFirstName, mLastName, mEmail, mPhone);
                    handled = true;
                }
                return handled;
            }
        });

        // A BehaviorSubject created with an initial value replays it to each new subscriber, so
        // the subscriptions below draw the preview from the fields' current text right away.
        BehaviorSubject<String> firstNameBehaved = BehaviorSubject.create(mFirstName.getText().toString());
        BehaviorSubject<String> lastNameBehaved = BehaviorSubject.create(mLastName.getText().toString());

        firstNameBehaved.subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                // Every first-name change redraws the preview, reading the other fields fresh from
                // their views.
                tempContactArea.removeAllViews();
                ContactView tempContactView = createContactView(s, mLastName.getText().toString().trim(), mEmail.getText().toString().trim(), mPhone.getText().toString().trim());
                setUpTempContactArea(tempContactArea, tempContactView);
            }
        });

        lastNameBehaved.subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                ContactView tempContactView = createContactView(mFirstName.getText().toString(), s, mEmail.getText().toString().trim(), mPhone.getText().toString().trim());
                // Last-name changes redraw only when the field holds exactly one non-blank
                // character: typing "S" redraws, "Sm" does not. The initial empty value therefore
                // draws nothing.
                if (!StringUtils.isBlank(s) && s.length() == 1) {
                    tempContactArea.removeAllViews();
                    setUpTempContactArea(tempContactArea, tempContactView);
                }
            }
        });

        observeTextCahnged(mFirstName, firstNameBehaved);
        observeTextCahnged(mLastName, lastNameBehaved);


        DialsTextView done = (DialsTextView) findViewById(R.id.temp_scr_add_attendee_btn);
        done.setText("ADD ATTENDEE");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSend(mFirstName, mLastName, mEmail, mPhone);
            }
        });


        ImageView upIcon = (ImageView) findViewById(R.id.temp_up_icon);
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempContactActivity.this.onBackPressed();
            }
        });

    }

    private void setUpTempContactArea(LinearLayout tempContactArea, ContactView tempContactView) {
        // The dimension is read in pixels and truncated to int; the same value sizes the layout
        // params and the rounded image.
        int size = (int) getResources().getDimension(R.dimen.contact_normal);
        DialsTextView thumbnailTV = new DialsTextView(this);
        LinearLayout.LayoutParams thumbLP = new LinearLayout.LayoutParams(size, size);
        // setMargins takes pixels, so this leaves 14 px below the thumbnail.
        thumbLP.setMargins(0, 0, 0, 14);

        Drawable thumbnail = null;
        // createContactView always sets uri to null, so for previews built here the thumbnail
        // stays null and the helper gets only the display name alongside it.
        if (tempContactView.uri != null) {
            Uri uri = Uri.parse(tempContactView.uri);
            thumbnail = ContactUtils.createRoundedContact(this, uri, size);
        }
        ContactUtils.createContactThumbnailForContactDetailScreen(this, thumbnailTV, thumbnail, tempContactView.displayName);


        tempContactArea.addView(thumbnailTV, thumbLP);
    }


    /**
     * Builds an unsaved preview contact. The display name joins first and last with a space ("Ann"
     * and "" give "Ann "), and the id is the fixed "-1". The email and phone lists each hold
     * exactly one entry, even an empty one, and the phone is labelled Home.
     */
    private ContactView createContactView(final String firstName, final String lastName, final String email, final String phone) {
        ContactView newContact = new ContactView();
        newContact.displayName = firstName + " " + lastName;
        newContact.id = "-1";

        ArrayList<String> emails = new ArrayList<>();
        emails.add(email);

        newContact.email = emails;

        ArrayList<PhoneInfo> phones = new ArrayList<>();
        PhoneInfo pi = new PhoneInfo(phone, "Home");

        phones.add(pi);
        newContact.phone = phones;
        newContact.uri = null;
        return newContact;
    }

    @Override
    public void onClick(View v) {

    }

    /*
     * Requires a first and last name, plus a valid email or phone number
     * */
    private void validateAndSend(DialsEditText mFirstName, DialsEditText mLastName, DialsEditText mEmail, DialsEditText mPhone) {
        // Checks run in order (first name, last name, then contacts), and only the first failure
        // is reported. A name passes when validateOneWord returns non-null. The email is dropped
        // unless it matches Patterns.EMAIL_ADDRESS, and the phone is used only as returned by
        // validateAndFormatUSNumber. One valid contact is enough, so the result may carry a null
        // email or a null phone.
        String fName = com.telrorex.dials.model.util.StringUtils.validateOneWord(mFirstName.getText().toString().trim());
        String lName = com.telrorex.dials.model.util.StringUtils.validateOneWord(mLastName.getText().toString().trim());
        String email = mEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email = null;
        }
        String phone = PhoneNumberUtils.validateAndFormatUSNumber(mPhone.getText().toString());

        if (fName == null) {
            warnFailedValidation("first name");
        } else if (lName == null) {
            warnFailedValidation("last name");
        } else if (email == null && phone == null) {
            warnFailedValidation("email and phone");
        } else {
            Intent intent = new Intent();
            intent.putExtra("first_name", fName);
            intent.putExtra("last_name", lName);
            intent.putExtra("email", email);
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void warnFailedValidation(String whichField) {
        // Gives titles such as "Invalid last name" or "Invalid email and phone".
        String title = "Invalid " + whichField;
        String button = "Try again";
        Util.showDialog(TempContactActivity.this, title, button, Constants.WARNING);
    }

    /**
     * Used for both name fields despite the parameter name. A BehaviorSubject delivers onNext on
     * the calling thread, so the preview updates inside the text-change callback.
     */
    private void observeTextCahnged(EditText editText, final BehaviorSubject<String> firstNameBehaved) {
        editText.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                firstNameBehaved.onNext(s.toString());
            }
        });
    }


    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        // The preview is visible only while the keyboard is hidden; onShowKeyboard below removes
        // it from the layout.
        tempContactArea.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        tempContactArea.setVisibility(View.GONE);
    }
}
