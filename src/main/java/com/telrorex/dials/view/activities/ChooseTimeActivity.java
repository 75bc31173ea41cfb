/*
 * Hosts the choose-time screen. The layout's container is seeded from the launching intent's start
 * time, end time, all-day flag (false when absent) and title, and only then handed to a
 * ChooseTimeController. onDestroy tears down the container before the controller. onResume and
 * onStop register and clear this activity as the application's current one.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.ChooseTimeController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.view.containers.ChooseTimeContainer;
import com.telrorex.dials.view.interfaces.Container;

public class ChooseTimeActivity extends Activity {
	
	/** debug switch */
	private static final boolean DBG = false;
	private static final String TAG = ChooseTimeActivity.class.getSimpleName();
	
	private ChooseTimeController mController;
	private Container mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The controller is built before super.onCreate, so it exists before any view is set up.
        mController = new ChooseTimeController();
        
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_time);
		
		// The view with id container is used both as a Container and as a ChooseTimeContainer, so
		// the layout must supply a ChooseTimeContainer there.
		mContainer = (Container)findViewById(R.id.container);
		
		initializeView();
		
		Intent intent = getIntent();
		if (intent != null) {
			((ChooseTimeContainer) mContainer).setInitialStartTime((DialsDateTime)intent.getSerializableExtra("startTime"));
			((ChooseTimeContainer) mContainer).setInitialEndTime((DialsDateTime)intent.getSerializableExtra("endTime"));
			((ChooseTimeContainer) mContainer).setAllDay(intent.getBooleanExtra("allDay", false));
			((ChooseTimeContainer) mContainer).setTitle(intent.getStringExtra("title"));
		}
		
		// Setting the container last means the controller receives it with the intent's values
		// already applied.
		mController.setContainer(mContainer);
	}

	private void initializeView() {
		ImageView upIcon = (ImageView)findViewById(R.id.up_icon);
		upIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onDestroy() {
		((ChooseTimeContainer)mContainer).destroy();
		mController.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		FlurryUtil.EventWithProperties("Select_When",
				"screen name", "Select_When");
		DialsApplication.getInstance().setCurrentActivity(this);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		DialsApplication.getInstance().clearReferences(this);
		super.onStop();
	}
}
