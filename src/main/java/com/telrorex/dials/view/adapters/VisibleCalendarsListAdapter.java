/*
 * Lists calendars with a checkbox each, drawing rows from visible_calendar_list_item. Rows whose
 * provider is DUMMY_HEADER act as greyed group headers with no checkbox, showing the account
 * email. Other rows show the display name and a checkbox that mirrors the calendar's own checked
 * flag. The adapter reads that flag on every bind and never writes it, so code that changes a flag
 * through the public list must redraw the list to show it.
 */
package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.List;

public class VisibleCalendarsListAdapter extends BaseAdapter {
    /**
     * Public so callers can reach the calendar objects the rows are drawn from; an index into this
     * list is the adapter position.
     */
    public final List<Calendar> mListOfCustomCalendars;
    private final Context mContext;

    public VisibleCalendarsListAdapter(Context context, List<Calendar> listOfCustomCalendars) {
        mListOfCustomCalendars = listOfCustomCalendars;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mListOfCustomCalendars.size();
    }

    @Override
    public Object getItem(int position) {
        return mListOfCustomCalendars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so one row's header styling never carries into
        // another.
        View v = LayoutInflater.from(mContext).inflate(R.layout.visible_calendar_list_item, parent, false);

        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        Calendar calendarItem = mListOfCustomCalendars.get(position);

        // Detail fields start hidden; only the header branch shows the email again.
        holder.providerNameTv.setVisibility(View.GONE);
        holder.calendarNameTv.setVisibility(View.GONE);
        holder.emailTv.setVisibility(View.GONE);
        holder.calendarUidTv.setVisibility(View.GONE);

        holder.calendarDisplayName.setText(calendarItem.getDisplayName());
        holder.calendarDisplayName.setAllCaps(true);
        holder.calendarDisplayName.setBackgroundColor(Color.TRANSPARENT);
        // This is a case-sensitive match on the provider, which must not be null.
        if (mListOfCustomCalendars.get(position).getProvider().equals("DUMMY_HEADER")) {
            holder.calendarCheckbox.setChecked(false);
            holder.calendarCheckbox.setVisibility(View.GONE);
            holder.providerNameTv.setText("DUMMY_HEADER");
            holder.emailTv.setVisibility(View.VISIBLE);
            // An email containing the dialsapp_email_ending string is shown blank under a header.
            holder.emailTv.setText((calendarItem.getEmail().contains(mContext.getString(R.string.dialsapp_email_ending)))
                    ? "" : calendarItem.getEmail());
            holder.calendarUidTv.setText(calendarItem.getUid());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.emailTv.getLayoutParams();
            // The params are changed in place on the fresh row, so the email takes the row's free
            // width once laid out.
            params.weight = 1;
            holder.calendarDisplayName.setTextColor(mContext.getResources().getColor(R.color.dim_gray));
            holder.visibleCalendarDots.setVisibility(View.GONE);
            holder.visibleCalendarLinearLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.dim_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            // The checkbox reflects the calendar's flag at bind time; ticking the box on screen
            // does not write back to the calendar here.
            holder.calendarCheckbox.setChecked(calendarItem.isChecked());
            holder.providerNameTv.setText(calendarItem.getProvider());
            holder.calendarNameTv.setText(calendarItem.getUid());
            holder.emailTv.setText(calendarItem.getEmail());
            holder.calendarUidTv.setText(calendarItem.getUid());
        }

        return v;
    }

    // Static inner class to cache TextView, ImageView
    static class ViewHolder {
        final DialsTextView calendarNameTv;
        final DialsTextView providerNameTv;
        final DialsTextView emailTv;
        final DialsTextView calendarUidTv;
        final DialsTextView calendarDisplayName;
        final CheckBox calendarCheckbox;
        final ImageView visibleCalendarDots;
        final LinearLayout visibleCalendarLinearLayout;

        /**
         * Each child is looked up once from the inflated row, so every one of these ids must exist
         * in visible_calendar_list_item.
         */
        public ViewHolder(View item) {
            calendarNameTv = (DialsTextView) item.findViewById(R.id.visible_calendar_name);
            providerNameTv = (DialsTextView) item.findViewById(R.id.visible_provider);
            emailTv = (DialsTextView) item.findViewById(R.id.visible_email);
            calendarUidTv = (DialsTextView) item.findViewById(R.id.visible_calendar_uid);
            calendarDisplayName = (DialsTextView) item.findViewById(R.id.visible_display_name);
            calendarCheckbox = (CheckBox) item.findViewById(R.id.visible_calendar_checkbox);
            visibleCalendarDots = (ImageView) item.findViewById(R.id.visible_cal_dots);
            visibleCalendarLinearLayout = (LinearLayout) item.findViewById(R.id.each_visible_calendar_row);
        }
    }
}
