/*
 * Backs a list of all-day events, binding each Event to a row with a type-coloured marker, a
 * title, a slide-out delete button and three round buttons for notes, chat and summary. setData
 * replaces the adapter's own list, getView reads from it by position, and row ids equal positions.
 * Every touchable child routes its touches through preventTouchTheft so the enclosing scrolling
 * view does not take over a gesture midway, and each of those listeners returns false so clicks
 * and the slide still work. Deleting asks for confirmation first, then hides the all-day list,
 * marks the event on MainDialController and posts a delete request on the EventBus.
 */
package com.telrorex.dials.view.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.activities.EventNotesActivity;
import com.telrorex.dials.view.activities.EventSummaryActivity;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.containers.MainDialContainer;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.SlideableLinearLayout;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AllDayTasksAdapter extends BaseAdapter
{
	/**
	 * The adapter's own copy of the events; setData copies entries in, so later changes to the
	 * caller's list do not show until setData is called again.
	 */
	private final List<Event> mData = new ArrayList<>();
	private final boolean mEnableTouchListeners;

	public AllDayTasksAdapter() {
		mEnableTouchListeners = true;
	}

	public void setData(List<Event> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return mData.size();
	}

	@Override public Event getItem(int position) {
		return mData.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	/**
	 * This method will be called in the onTouch(.) method of the list item views,
	 * keeping the parent from intercepting the touch until it ends.
	 */
	private void preventTouchTheft(final RelativeLayout view, final android.view.MotionEvent motionEvent) {
		// Called on every touch event, not just the first, so the request is asserted again
		// throughout the gesture; only ACTION_UP releases it, and masking with ACTION_MASK strips
		// the pointer index so multi-touch action codes still compare correctly.
		view.getParent().requestDisallowInterceptTouchEvent(true);
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				view.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
	}

	@Override public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_day_item, parent, false);
		}

		final RelativeLayout allDayTaskDelete = (RelativeLayout) convertView.findViewById(R.id.all_day_task_delete);

		final Event item = getItem(position);
		final View eventType = convertView.findViewById(R.id.all_day_task_type);
		int color = 0;
		// Event types 1, 2 and 3 map to red, yellow and green; the colour is applied as a SRC_ATOP
		// filter, so it tints the marker's existing background shape rather than replacing it.
		if(item.getEventType() == 1){
			color = R.color.red;
		} else if(item.getEventType() == 2){
			color = R.color.yellow;
		} else if(item.getEventType() == 3) {
			color = R.color.green;
		}
		Drawable d = eventType.getBackground();
		d.setColorFilter(parent.getContext().getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);

		final DialsTextView delete = (DialsTextView) convertView.findViewById(R.id.all_day_task_delete_button);
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view) {
				// Runs only when the user confirms; the list is hidden and the key is handed to
				// toBeDeleted before the delete request is built and posted, and the primary key
				// is generated again for the request.
				DialogInterface.OnClickListener deleteAllDayEventOnClickListener = new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which) {
						MainDialController controller = MainDialController.getInstance();
						((MainDialContainer) controller.getContainer()).hideAllDayList();
						controller.toBeDeleted(item.generatePrimaryKey());

						RequestMaker requestMaker = new RequestMaker(parent.getContext());
						NewEventRequest eventDeleteRequest = requestMaker.buildDeleteRequestForEvent(item.generatePrimaryKey() , item.getProviderName(), item.getCalendarName());
						EventBus.getDefault().post(eventDeleteRequest);
					}
				};
				// A non-empty recurrence rule means the event repeats, so the header warns that
				// every occurrence is deleted, not just this one.
				String s = StringUtils.isNotEmpty(item.getRrule())
						? parent.getContext().getString(R.string.delete_all_repeating_events)
						: parent.getContext().getString(R.string.delete_this_event);
				DialsAlertDialog.show(parent.getContext(),
						/* header */  s,
						/* message */ parent.getContext().getString(R.string.delete_event_for_sure),
						/* yes */     "YES", "NO",
						/* handler */ deleteAllDayEventOnClickListener,
						/* cancelable */  true);
			}
		});

		final TextView title = (TextView) convertView.findViewById(R.id.all_day_task_title);
		title.setText(item.getEventName());
		// Returning false leaves the event unconsumed, so the title still gets its normal touch
		// handling after the parent has been told not to intercept.
		title.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event) {
				preventTouchTheft(allDayTaskDelete, event);
				return false;
			}
		});

		final SlideableLinearLayout slider = (SlideableLinearLayout) convertView.findViewById(R.id.all_day_task_layout);
		// Rows are recycled through convertView, so the slider is re-bound to this row's delete
		// button on every getView call.
		slider.reinitialize(delete);
		slider.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event) {
				preventTouchTheft(allDayTaskDelete, event);
				return false;
			}
		});

		final String fNotes = item.getNotes();
		final RotatableEvent notes = (RotatableEvent) convertView.findViewById(R.id.all_day_task_notes);
		notes.setEventType(Constants.BUTTON_NOTES);
		notes.setDrawArrow(false);
		notes.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), EventNotesActivity.class);
				// Notes travel as a plain string extra under the key notes, captured when the row
				// is bound.
				intent.putExtra("notes", fNotes);
				parent.getContext().startActivity(intent);
			}
		});
		notes.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event) {
				preventTouchTheft(allDayTaskDelete, event);
				return false;
			}
		});

		final RotatableEvent chat = (RotatableEvent) convertView.findViewById(R.id.all_day_task_chat);
		chat.setEventType(Constants.BUTTON_CHAT);
		chat.setDrawArrow(false);
		chat.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v) {
				// Event chat is disabled for events without attendees or in shared calendars
				if (item.getAttendees().isEmpty() || CalendarRealm.isCalendarShared(item.getProviderName(), item.getCalendarName(), item.getEmail())) {
					Util.showDialog(parent.getContext(), "There are no attendees for this event!", "OK", Constants.WARNING);
				} else {
					Intent intent = new Intent(parent.getContext(), EventChatActivity.class);
					// The whole Event is passed as an Intent extra, so it has to be Parcelable or
					// Serializable.
					intent.putExtra("event", item);
					parent.getContext().startActivity(intent);
				}
			}
		});
		chat.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event) {
				preventTouchTheft(allDayTaskDelete, event);
				return false;
			}
		});

		final RotatableEvent summary = (RotatableEvent) convertView.findViewById(R.id.all_day_task_summary);
		summary.setEventType(Constants.BUTTON_SUMMARY);
		summary.setDrawArrow(false);
		summary.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), EventSummaryActivity.class);
				// Started for a result with request code 7 through MainDialActivity, so the list's
				// context must be that activity or the cast throws.
				intent.putExtra("eventView", item);
				((MainDialActivity) parent.getContext()).startActivityForResult(intent, 7);
			}
		});
		summary.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event) {
				preventTouchTheft(allDayTaskDelete, event);
				return false;
			}
		});

		return convertView;
	}
}
