/*
 * Lists chat channels as notification rows, each showing the channel name, its last message and
 * that message's month and day. Every row looks up the channel's Event in EventRealm, uses it to
 * colour the icon by event type, and opens EventChatActivity for it on click, falling back to a
 * toast when no event with a primary key is found. Rows where the current user's member entry has
 * no unread messages are drawn in grey. The list passed to the constructor is the backing data,
 * and getView reads it directly by position.
 */
package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Channel;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.Members;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.FontManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class ChannelArrayAdapter extends ArrayAdapter<Channel>
{
	private static final boolean DBG = false;

	private static final String TAG = ChannelArrayAdapter.class.getSimpleName();

	private final Context context;

	private final List<Channel> channels;

	public ChannelArrayAdapter(Context context, int resource, List<Channel> objects) {
		super(context, resource, objects);
		this.context = context;
		this.channels = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated with a null root, so layout params from the list are not applied to the
			// row.
			v = LayoutInflater.from(context).inflate(R.layout.notification_item, null);
		}
		// message_icon
		View iv = v.findViewById(R.id.notification_icon);
		DialsTextView messageName = (DialsTextView) v.findViewById(R.id.notification_alert_name);
		DialsTextView messageText = (DialsTextView) v.findViewById(R.id.notification_alert_text);
		DialsTextView messageTime = (DialsTextView) v.findViewById(R.id.notification_alert_time);
		// The first time a view is bound, its original text colours are saved in the tag;
		// restoring them on every bind undoes the grey a recycled row may carry from a read
		// channel.
		if (v.getTag() == null) {
			v.setTag(new ColorStateList[] { messageName.getTextColors(), messageText.getTextColors(), messageTime.getTextColors() });
		}
		ColorStateList[] defaultColors = (ColorStateList[]) v.getTag();
		messageName.setTextColor(defaultColors[0]);
		messageText.setTextColor(defaultColors[1]);
		messageTime.setTextColor(defaultColors[2]);

		Typeface typeFace = FontManager.getInstance().getFont(context.getResources().getString(R.string.font_proxima_nova_sbold_path));
		if(typeFace != null) {
			messageName.setTypeface(typeFace);
			messageTime.setTypeface(typeFace);
		}

		final Channel channel = channels.get(position);
		// Read before the type branches; this type decides which text and click listener the row
		// gets.
		final String alertType = channel.getLastMessage().getType();

		final Event thisEvent = EventRealm.getEventByID(channel.getEventId());

		messageName.setText(channel.getName().toUpperCase());
		messageTime.setText(getDate(channel.getLastMessage().getUpdatedAt()));

		String currentUserId = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID);
		// The stored user id is matched case-insensitively, and a member with a null user is
		// skipped.
		for (Members m : channel.getMembers())
		{
			if (m.getUser() != null && StringUtils.equalsIgnoreCase(m.getUser().get_id(), currentUserId) && m.getUnreadCount() == 0)
			{
				messageName.setTextColor(Color.parseColor("#747774"));
				messageText.setTextColor(Color.parseColor("#747774"));
				messageTime.setTextColor(Color.parseColor("#747774"));
			}
		}

		// Only "message" and "action" types get text and a click listener. Any other type leaves
		// the text empty and the row without a listener.
		messageText.setText("");
		// Clearing the text and listener first matters for recycled rows, which would otherwise
		// keep the previous channel's click target.
		v.setOnClickListener(null);
		if (alertType.equalsIgnoreCase("message"))
		{
			if (channel.getLastMessage() != null && StringUtils.isNotBlank(channel.getLastMessage().getText()))
			{
				// Message text is shown in lower case.
				messageText.setText(channel.getLastMessage().getText().toLowerCase());

				v.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (thisEvent != null && thisEvent.generatePrimaryKey() != null)
						{
							Intent intent = new Intent(context, EventChatActivity.class);
							intent.putExtra("event", thisEvent);
							intent.putExtra("fromNotification", true);
							context.startActivity(intent);
						}
						else
						{
							Toast.makeText(context, context.getResources().getString(R.string.event_inaccessible_toast), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
		else if (alertType.equalsIgnoreCase("action"))
		{
			// Last message with action may have user attribute set as null
			if (channel.getLastMessage().getUser() != null && StringUtils.isNotBlank(channel.getLastMessage().getUser().getFirstName()) && StringUtils.isNotBlank(channel.getLastMessage().getText()))
			{
				// An action is shown as the sender's first name followed by the action text.
				messageText.setText(channel.getLastMessage().getUser().getFirstName() + " " + channel.getLastMessage().getText());

				v.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (thisEvent != null && thisEvent.generatePrimaryKey() != null)
						{
							Intent intent = new Intent(context, EventChatActivity.class);
							intent.putExtra("event", thisEvent);
							intent.putExtra("fromNotification", true);
							context.startActivity(intent);
						}
						else
						{
							Toast.makeText(context, context.getResources().getString(R.string.event_inaccessible_toast), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}


		if (thisEvent != null)
		{
			// The colour comes from the EventType matching the event's type code.
			int d = EventType.getByCode(thisEvent.getEventType()).getColor();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				iv.setBackgroundColor(d);
			}
			else
			{
				iv.setBackgroundColor(d);
			}

		}

		return v;
	}

	private String getDate(String date)
	{
		String s;
		try
		{
			// Parses a UTC timestamp of the form year-month-day, T,
			// hours:minutes:seconds.milliseconds, Z; the first 24 characters cover exactly that
			// pattern, so anything after it is dropped before parsing.
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dateNew = formatter.parse(date.substring(0, 24));
			// The output is a two-digit month and day, formatted in the device's default time
			// zone.
			SimpleDateFormat FORMATTER = new SimpleDateFormat("MM/dd");
			s = FORMATTER.format(dateNew);
		} catch (ParseException ex)
		{
			LogUtils.LOGE(TAG, ex.getMessage(), ex);
			s = "";
		}
		return s;
	}
}
