/*
 * Shows an event's notes in a text area and, when the caller allows it, lets the user edit them
 * and return the text. onCreate reads the "notes" and "editable" extras and labels the button ADD
 * NOTE or EDIT. The click handler treats the button's current label as its state: ADD NOTE or EDIT
 * switch the label to DONE and make the field editable through modifyEditText, and DONE returns
 * the text as a RESULT_OK intent under "notes" and goes back. onResume and onStop register and
 * clear this activity with the application singleton.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.view.widgets.DialsEditText;
import com.telrorex.dials.view.widgets.FontManager;

import org.apache.commons.lang.StringUtils;

public class EventNotesActivity extends Activity {

    /**
     * These labels are the whole edit state, because the click handler compares the button's text
     * against these exact strings, so they must stay distinct from each other.
     */
    private static final String ADD_NOTES_LABEL  = "ADD NOTE";
    private static final String EDIT_NOTES_LABEL = "EDIT";
    private static final String DONE_NOTES_LABEL = "DONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_notes);

        final Button notesButton = (Button) findViewById(R.id.notes_Btn);
        final DialsEditText notesTextArea = (DialsEditText) findViewById(R.id.event_notes_et);

        Intent intent = getIntent();
        // Without an intent no listener is attached, so the notes button does nothing.
        if (intent != null) {
            String notes = intent.getStringExtra("notes");
            boolean editable = intent.getBooleanExtra("editable", false);

            // editable defaults to false, so a caller that sends no flag gets a read-only view
            // with the button hidden.
            if (!editable) {
                notesButton.setVisibility(View.GONE);
            }

            // if notes already exists for the event, load the notes and display
            if (StringUtils.isNotBlank(notes)) {
                // Existing notes start read-only, and the field stays non-clickable until EDIT is
                // tapped.
                notesButton.setText(EDIT_NOTES_LABEL);
                notesTextArea.setText(notes);
                notesTextArea.setTypeface(FontManager.getInstance().getFont(getResources().getString(R.string.font_proxima_nova_reg_path)));
                notesTextArea.setClickable(false);
                notesTextArea.setGravity(Gravity.TOP);
            } else {
                notesButton.setText(ADD_NOTES_LABEL);
            }

            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (((Button) view).getText().equals(ADD_NOTES_LABEL)) {
                        notesButton.setText(DONE_NOTES_LABEL);
                        modifyEditText(notesTextArea);

                    } else if (((Button) view).getText().equals(EDIT_NOTES_LABEL)) {
                        notesButton.setText(DONE_NOTES_LABEL);
                        modifyEditText(notesTextArea);
                    } else if (((Button) view).getText().equals(DONE_NOTES_LABEL)) {
                        // Reached only after ADD NOTE or EDIT set the label to DONE. Whatever the
                        // field holds, empty included, is sent back as the result before leaving.
                        notesTextArea.setClickable(false);
                        Intent intent = new Intent();
                        intent.putExtra("notes", notesTextArea.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        onBackPressed();
                    }
                }
            });
        }

        ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Turns the read-only field into an editable one: it enables click, focus and long-press,
     * clears the hint, takes focus and asks the window to keep the soft keyboard shown.
     */
    private void modifyEditText(DialsEditText notesTextArea) {
        notesTextArea.setClickable(true);
        notesTextArea.setFocusable(true);
        notesTextArea.setLongClickable(true);
        notesTextArea.setCursorVisible(true);
        notesTextArea.setHint("");
        notesTextArea.setVisibility(View.VISIBLE);
        notesTextArea.requestFocus();
        notesTextArea.requestFocusFromTouch();
        notesTextArea.setFocusableInTouchMode(true);
        notesTextArea.setGravity(Gravity.TOP | Gravity.LEFT);
        notesTextArea.setTypeface(FontManager.getInstance().getFont(getResources().getString(R.string.font_proxima_nova_reg_path)));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on stop, so the registration follows the activity's visible
        // lifetime.
        DialsApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialsApplication.getInstance().clearReferences(this);
    }
}
