/*
 * Shows one contact's phone numbers and email addresses as tappable rows, then returns the ones
 * the user picks as an attendee to the calling activity. onCreate reads the contact and the
 * calendar mode from the launching intent and deep-copies the contact. It then builds the header
 * and every row in code. The copy is the only selection state: row taps add or remove its entries,
 * and the end of onCreate prunes it to match the initial check marks. The add button checks the
 * copy against the calendar mode before sending it back under the same extra key, and onResume and
 * onStop register and clear this activity with the application object.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.PhoneInfo;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.ArrayList;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

public class ContactDetailsActivity extends Activity {
    /**
     * Key for both the incoming contact extra and the contact placed in the result intent.
     */
    private static final String CONTACT_EXTRA = "contact";
    private static final String TITLE_EXTRA = "title";
    private static final String TAG = ContactDetailsActivity.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * Result extra that is set to true only when the user accepts the dialog's offer to create the
     * event on Dials instead.
     */
    public static final String DEFAULT_TO_DIALS = "defaultToDials";
    /**
     * True when the event targets the internal calendar: phone rows then start checked and email
     * rows unchecked, and the reverse when false. Read from the internalCal extra, defaulting to
     * true.
     */
    private boolean INTERNAL_CALENDAR = true;
    /**
     * Read from the createOrEditFlow extra. Values 1 and 2 pick the two dialogs shown when an
     * external-calendar event has no email chosen; any other value, including the default -1,
     * shows nothing in that case.
     */
    private int CREATE_OR_EDIT_FLOW = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        Intent intent = getIntent();

        if (intent==null){
            finish();
        }else {
            INTERNAL_CALENDAR = intent.getBooleanExtra("internalCal",true);
            CREATE_OR_EDIT_FLOW = intent.getIntExtra("createOrEditFlow",-1);
        }
        // Every phone of the contact in display order, filled by the phone loop below; the flow-1
        // dialog uses its first entry.
        final ArrayList<PhoneInfo> phoneNumbersList = new ArrayList<PhoneInfo>();
        final ContactView contact = intent.getParcelableExtra(CONTACT_EXTRA);
        // Deep copy made through Java serialization, so row toggles edit this copy while contact
        // keeps the full lists the rows are built from. The copy starts with every number and
        // email and is pruned to the checked ones near the end of onCreate.
        final ContactView contactToBePassedBack = (ContactView)SerializationUtils.clone(contact);



        DialsTextView eventTitle = (DialsTextView)findViewById(R.id.add_event_title);
        eventTitle.setText(R.string.edit_selected);


        LinearLayout contactArea = (LinearLayout)findViewById(R.id.contact_area);
        //draw image rounded
        int size = (int)getResources().getDimension(R.dimen.contact_extra_size_large);
        // Square view of contact_extra_size_large that shows the rounded photo; when the contact
        // has no uri, thumbnail stays null and only the display name is passed to the helper.
        DialsTextView thumbnailTV = new DialsTextView(this);
        LinearLayout.LayoutParams thumbLP = new LinearLayout.LayoutParams(size,size);
        thumbLP.setMargins(0,0,0,5);
        Drawable thumbnail = null;
        if (contact.uri!=null){
            Uri uri = Uri.parse(contact.uri);
            thumbnail = ContactUtils.createRoundedContact(this,uri,size);
        }
        ContactUtils.createContactThumbnailForContactDetailScreen(this,thumbnailTV,thumbnail,contact.displayName);

        contactArea.addView(thumbnailTV,thumbLP);


        LinearLayout.LayoutParams normalLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalLp.setMargins(0,0,0,0);
        DialsTextView contactName = new DialsTextView(this);
        contactName.setTextColor(getResources().getColor(R.color.white));
        contactName.setText(contact.displayName);
        contactArea.addView(contactName,normalLp);


        DialsTextView done = (DialsTextView)findViewById(R.id.add_event_done);
        done.setText(getResources().getString(R.string.add));
        // The header's done button is hidden; the result is sent from contact_detail_add_btn
        // instead.
        done.setVisibility(View.GONE);



        DialsTextView contactDetailAddBtn = (DialsTextView)findViewById(R.id.contact_detail_add_btn);
        contactDetailAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An external-calendar event needs at least one email, since the dialogs say phone
                // attendees are Dials-only. The test reads the copy, so it reflects what is
                // checked right now, not what the contact has.
                if(!INTERNAL_CALENDAR && contactToBePassedBack.email.size()<1){
                    // Flow 1 offers to switch the event to Dials; flow 2 only explains that an
                    // email is needed and passes no action listener.
                    if(CREATE_OR_EDIT_FLOW== 1) {
                        DialogInterface.OnClickListener useDialsCalOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (phoneNumbersList.isEmpty()) {
                                    // The contact has no phone number to add, so the dialog
                                    // just closes and the user can pick an email again.
                                    DialsAlertDialog.dialog.dismiss();
                                    return;
                                }
                                // Switching to Dials adds the contact's first number to the
                                // selection, so the result carries a phone attendee even though
                                // phone rows start unchecked in this mode. Example: numbers A and
                                // B, nothing checked: the result holds A plus DEFAULT_TO_DIALS set
                                // to true.
                                contactToBePassedBack.phone.add(phoneNumbersList.get(0));

                                DialsAlertDialog.dialog.dismiss();

                                Intent intent = new Intent();
                                intent.putExtra(CONTACT_EXTRA,(Parcelable) contactToBePassedBack);
                                intent.putExtra(DEFAULT_TO_DIALS,true);
                                setResult(RESULT_OK, intent);
                                // onBackPressed is not overridden here, so it finishes the
                                // activity and the result set just above reaches the caller.
                                onBackPressed();

                            }
                        };
                        DialsAlertDialog.show(ContactDetailsActivity.this, "D\'OH!","Adding an attendee by phone number is a Dials Calendar exclusive. You are creating this event to a " +
                                "" +
                                "Google calendar." + " \n  \n" +
                                        " Please choose an email address or change this to a Dials event. \n "+"" +
                                        " \n Y" +
                                        "ou can change your default calendar in Settings", "Create event on Dials",
                                getString(R.string.close), useDialsCalOnClickListener, R.layout.contact_validation_alert_dialog);
                    }else if(CREATE_OR_EDIT_FLOW== 2){
                        DialsAlertDialog.show(ContactDetailsActivity.this, getString(R.string.email_required),"Adding an attendee by phone number is a Dials Calendar exclusive. This event was created on your default Google calendar."
                                        + " \n  \n" + " Please choose an email address." + " \n  \n" + " (Psst.. you can change your default calendar in Settings)",
                                null,
                                getString(R.string.close),
                                null,
                                R.layout.contact_validation_alert_dialog);

                    }

                }else if(contactToBePassedBack.phone.size()<1&&contactToBePassedBack.email.size()<1) {
                    // Reached when nothing at all is checked, in internal mode or in external mode
                    // with an email required but absent checks already passed; the screen stays
                    // open.
                    Util.showDialog(ContactDetailsActivity.this, "Select phone number or email","OK",Constants.ERROR);
                } else {
                    // At least one entry is checked and the mode rule holds, so the pruned copy is
                    // returned as the chosen attendee.
                    Intent intent = new Intent();
                    intent.putExtra(CONTACT_EXTRA,(Parcelable) contactToBePassedBack);
                    setResult(RESULT_OK, intent);
                    onBackPressed();

                }
            }
        });



        //Layout Params
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.contact_spacer));


        //EMAIL AND PHONE NUMBERS
        LinearLayout contentArea = (LinearLayout)findViewById(R.id.contact_content_area);
        // Blank text view of contact_spacer height, used as a vertical gap before, between and
        // after rows.
        DialsTextView spacer = new DialsTextView(this);
        contentArea.addView(spacer, spacerLp);

        /*Phone*/
        RadioGroup.LayoutParams checkBoxLayoutParams = new RadioGroup.LayoutParams(size/2,size/2);
        // Phones whose check mark starts invisible; they are removed from the copy once all rows
        // exist.
        final ArrayList<PhoneInfo> notSelectedPhoneInfos = new ArrayList<PhoneInfo>();
        if(contact.phone!=null){
            for (final PhoneInfo phoneInfo:contact.phone){
                DialsTextView type = new DialsTextView(this);
                type.setTextColor(getResources().getColor(R.color.white));
                type.setText(phoneInfo.type);
                type.setBackgroundColor(getResources().getColor(R.color.phone_type));
                contentArea.addView(type,lp);



                final DialsTextView phone = new DialsTextView(this);
                phone.setTextColor(getResources().getColor(R.color.cyan));
                phone.setText(phoneInfo.phoneNumber);
                // Every row reuses the same ids. The click handlers look them up with
                // v.findViewById on the tapped row, so each search stays inside that row and finds
                // its own views.
                phone.setId(R.id.email_or_ph_tv);
                phoneNumbersList.add(phoneInfo);


                final RelativeLayout.LayoutParams phoneLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                phoneLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


                final RelativeLayout eachRowLayout = new RelativeLayout(this);
                eachRowLayout.setMinimumWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
                eachRowLayout.setMinimumHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                eachRowLayout.addView(phone, phoneLp);

                // Hidden copy of the phone type kept in the row, so the click handler can rebuild
                // a PhoneInfo from the row's views alone.
                DialsTextView phoneTypeToBeEmbedded = new DialsTextView(ContactDetailsActivity.this);
                phoneTypeToBeEmbedded.setText(phoneInfo.type);
                phoneTypeToBeEmbedded.setId(R.id.phone_type);
                phoneTypeToBeEmbedded.setVisibility(View.GONE);
                eachRowLayout.addView(phoneTypeToBeEmbedded, phoneLp);


                RelativeLayout.LayoutParams phoneCheckParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                phoneCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

                checkBoxLayoutParams.gravity = Gravity.RIGHT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    checkBoxLayoutParams.setMarginStart(5);
                }
                final ImageView phoneCheckImageView = new ImageView(ContactDetailsActivity.this);
                phoneCheckImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_box_check_mark));
                phoneCheckImageView.setId(R.id.contact_detail_phone_image_view);
                // The initial check state comes from the calendar mode: a visible mark means
                // selected, which is the case for the internal calendar.
                phoneCheckImageView.setVisibility(INTERNAL_CALENDAR ? View.VISIBLE : View.INVISIBLE);

                // An unchecked row's phone is queued for pruning from the copy.
                if(phoneCheckImageView.getVisibility()== View.GONE||phoneCheckImageView.getVisibility()== View.INVISIBLE) {
                    notSelectedPhoneInfos.add(phoneInfo);
                }
                phoneCheckImageView.setLayoutParams(phoneCheckParams);
                eachRowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView phoneClickedImageView = (ImageView)v.findViewById(R.id.contact_detail_phone_image_view);
                        String phoneNumberClicked = ((TextView)v.findViewById(R.id.email_or_ph_tv)).getText().toString();
                        String phoneTypeClicked = ((TextView)v.findViewById(R.id.phone_type)).getText().toString();
                        PhoneInfo phoneInfoClicked = new PhoneInfo(phoneNumberClicked,phoneTypeClicked);
                        // Toggles the check mark; its new visibility decides whether this tap
                        // selects or deselects the number.
                        phoneClickedImageView.setVisibility(phoneClickedImageView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                        if(phoneClickedImageView.getVisibility()== View.GONE||phoneClickedImageView.getVisibility()== View.INVISIBLE) {
                            // On deselect, the copy is scanned for entries whose number equals the
                            // tapped text and the last match is removed. Matching is by number
                            // only, so the type plays no part.
                            PhoneInfo tempPhoneInfoList = null;
                            for (PhoneInfo eachPhoneInfo : contactToBePassedBack.phone) {
                                if (StringUtils.equals(eachPhoneInfo.phoneNumber, phoneNumberClicked)) {
                                    tempPhoneInfoList = eachPhoneInfo;
                                }
                            }
                            contactToBePassedBack.phone.remove(tempPhoneInfoList);
                        }else if(phoneClickedImageView.getVisibility()== View.VISIBLE){
                            // On select, a new PhoneInfo built from the row's number and type text
                            // is appended to the copy, not the contact's own object.
                            contactToBePassedBack.phone.add(phoneInfoClicked);
                        }
                        LogUtils.LOGD("contactToBePassedBack_phone",contactToBePassedBack.phone.size()+"");
                        LogUtils.LOGD("contactToBePassedBack_email", contactToBePassedBack.email.size() + "");

                    }
                });
                eachRowLayout.addView(phoneCheckImageView);

                contentArea.addView(eachRowLayout, lp);

                DialsTextView spacer1 = new DialsTextView(this);
                contentArea.addView(spacer1, spacerLp);

            }
        }


        /*Email*/
        final ArrayList<String> notSelectedEmails = new ArrayList<String>();
        // Email rows mirror the phone rows but start in the opposite state: checked only when the
        // event goes to an external calendar.
        if(contact.email!=null){
            for (final String email:contact.email){
                DialsTextView type = new DialsTextView(this);
                type.setTextColor(getResources().getColor(R.color.white));
                type.setText(getResources().getString(R.string.small_email));
                type.setBackgroundColor(getResources().getColor(R.color.email_type));
                contentArea.addView(type,lp);

                final DialsTextView emailAddress = new DialsTextView(this);
                emailAddress.setTextColor(getResources().getColor(R.color.cyan));
                emailAddress.setText(email);
                emailAddress.setId(R.id.email_or_ph_tv);


                final RelativeLayout.LayoutParams emailLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                emailLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


                final RelativeLayout eachRowLayout = new RelativeLayout(this);
                eachRowLayout.setMinimumWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
                eachRowLayout.setMinimumHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                eachRowLayout.addView(emailAddress, emailLp);

                checkBoxLayoutParams.gravity = Gravity.RIGHT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    checkBoxLayoutParams.setMarginStart(5);
                }
                RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                final ImageView emailImageView = new ImageView(ContactDetailsActivity.this);
                emailImageView.setId(R.id.contact_detail_email_image_view);
                emailImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_box_check_mark));
                emailImageView.setVisibility(INTERNAL_CALENDAR ? View.INVISIBLE : View.VISIBLE);

                // Unchecked emails are queued for pruning, like the phones above.
                if(emailImageView.getVisibility()== View.GONE||emailImageView.getVisibility()== View.INVISIBLE) {
                    notSelectedEmails.add(email);
                }
                emailImageView.setLayoutParams(checkParams);
                eachRowLayout.addView(emailImageView);

                eachRowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView emailClickedImageView = (ImageView)v.findViewById(R.id.contact_detail_email_image_view);
                        String emailText = ((TextView)v.findViewById(R.id.email_or_ph_tv)).getText().toString();
                        // Same toggle as the phone rows: a deselect removes the last equal string
                        // from the copy, and a select appends the row's text.
                        emailClickedImageView.setVisibility(emailClickedImageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        if(emailClickedImageView.getVisibility()== View.INVISIBLE) {
                            String tempEmailList = null;
                            for (String eachEmail : contactToBePassedBack.email) {
                                if (StringUtils.equals(eachEmail, emailText)) {
                                    tempEmailList = eachEmail;
                                }
                            }
                            contactToBePassedBack.email.remove(tempEmailList);
                        }else if(emailClickedImageView.getVisibility()== View.VISIBLE){
                            contactToBePassedBack.email.add(emailText);
                        }


                        LogUtils.LOGD("contactToBePassedBack_phone", contactToBePassedBack.phone.size() + "");
                        LogUtils.LOGD("contactToBePassedBack_email", contactToBePassedBack.email.size() + "");
                    }
                });
                contentArea.addView(eachRowLayout, lp);


                DialsTextView spacer1 = new DialsTextView(this);
                contentArea.addView(spacer1, spacerLp);
            }
        }


        // Prunes the copy so it matches the initial check marks. Example: two phones and one email
        // with internalCal true leave both phones and no email; with internalCal false they leave
        // the email and no phones. Phone removal here relies on PhoneInfo equality, while the row
        // handlers compare numbers as strings.
        contactToBePassedBack.email.removeAll(notSelectedEmails);
        contactToBePassedBack.phone.removeAll(notSelectedPhoneInfos);

        //Force a redraw and re-layout of the rows added above.
        contentArea.invalidate();
        contentArea.requestLayout();

        ImageView upIcon = (ImageView)findViewById(R.id.up_icon);
        // The up icon is hidden, so the screen is left through cancel, add or back.
        upIcon.setVisibility(View.GONE);

        DialsTextView cancelButton = (DialsTextView)findViewById(R.id.contact_detail_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without setResult, so the caller gets the default canceled result
                // and the copy is discarded.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        DialsApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the setCurrentActivity call in onResume, handing this instance back to the
        // application once the screen is no longer visible.
        DialsApplication.getInstance().clearReferences(this);
    }
}
