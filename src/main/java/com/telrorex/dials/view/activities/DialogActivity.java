/*
 * Shows a yes/no or single-button confirmation built from intent extras and returns the request's
 * details to the caller through setResult. The caller supplies id, action, title and button
 * labels. Depending on the action, it also supplies provider and calendar names or a parcelable
 * contact. Confirming finishes with RESULT_OK and an intent that echoes id and action plus that
 * action's extra data; in two-button mode the no button just finishes.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.view.dao.ContactView;

import org.apache.commons.lang.StringUtils;

public class DialogActivity extends Activity {
	
	/**
	 * Filled only for the removecontact action and handed back unchanged in the result.
	 */
	private ContactView mContact;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        
        if (intent != null) {
	        final String mId = intent.getStringExtra("id");
	        final String mAction = intent.getStringExtra("action");
			final String mProviderName = intent.getStringExtra("provider");
			final String mCalendarName = intent.getStringExtra("calendar");
			
			if (mAction.equals("removecontact")) {
		        mContact = intent.getParcelableExtra("contact");
			}
	        
           //hide the header text
            TextView dialogHeader = (TextView) findViewById(R.id.alert_header);
            dialogHeader.setVisibility(View.GONE);
	        String title = intent.getStringExtra("title");
	        
	        // Setup the Message Textview
	        TextView tvTitle = (TextView)findViewById(R.id.alert_message_new);
	        // A blank title leaves the layout's message text in place.
	        if (!StringUtils.isBlank(title)){		
		        tvTitle.setText(title);
		        tvTitle.invalidate();
	        }
	        
	        // Setup the Yes and No buttons
	        TextView yesButton = (TextView) findViewById(R.id.alert_yes);
	        TextView noButton = (TextView) findViewById(R.id.alert_no);
	        
	        final String yesButtonText = intent.getStringExtra("yesButton");
	        final String noButtonText = intent.getStringExtra("noButton");
	        
	        // Labels are replaced only when non-blank; otherwise the layout's own button text
	        // stays.
	        if (StringUtils.isNotBlank(yesButtonText)) {
				String yesBtnString = StringUtils.isNotBlank(yesButtonText) 
						? yesButtonText : "YES";
				yesButton.setText(yesBtnString);
		        yesButton.invalidate();
	        }
	        if (StringUtils.isNotBlank(noButtonText)) {
				String noBtnString = StringUtils.isNotBlank(noButtonText) 
						? noButtonText : "NO";
				noButton.setText(noBtnString);
		        noButton.invalidate();
	        }
	        
	        // Single-button mode: with no no-label, the yes button is hidden and the no button
	        // becomes the confirm button, taking the yes label. A whitespace-only no-label is not
	        // empty, so it gives two buttons showing the layout's no text.
	        if (StringUtils.isEmpty(noButtonText)) {
	        		yesButton.setVisibility(View.GONE);
	        		if (StringUtils.isNotBlank(yesButtonText)) {
	    				noButton.setText(yesButtonText);
	    				noButton.invalidate();	        			
	        		}
		        noButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            		Intent intent = new Intent();
		            		intent.putExtra("id", mId);
		            		intent.putExtra("action", mAction);
		            		// Provider and calendar are returned only for delete, and only when
		            		// both are non-blank.
		            		if (mAction.equals("delete") && !StringUtils.isBlank(mProviderName) && !StringUtils.isBlank(mCalendarName)) {
    							intent.putExtra("provider", mProviderName);
    							intent.putExtra("calendar", mCalendarName);
		            		} 
							else if (mAction.equals("removecontact")) {
		    		        	  intent.putExtra("contact", (Parcelable) mContact);
		    		        }
                            setResult(RESULT_OK, intent);
                            finish();
		            }
		        });
	        } else {
		        yesButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {  	            	
    	            	Intent intent = new Intent();
	        			intent.putExtra("id", mId);
	        			intent.putExtra("action", mAction);
	        			if (mAction.equals("delete") && !StringUtils.isBlank(mProviderName) && !StringUtils.isBlank(mCalendarName)) {
	    					intent.putExtra("provider", mProviderName);
	    					intent.putExtra("calendar", mCalendarName);
	        			} 
						else if (mAction.equals("removecontact")) {
	    		        	  intent.putExtra("contact", (Parcelable) mContact);
	    		          }
                        setResult(RESULT_OK, intent);
                        finish();
		            }
		        });
		        noButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Finishing without setResult returns RESULT_CANCELED to the caller.
		            	finish();
		            }
		        });
	        }
        }
    }
}
