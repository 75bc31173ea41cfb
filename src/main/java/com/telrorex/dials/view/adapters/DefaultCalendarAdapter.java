/*
 * Lists calendars for choosing a single default, drawing each row from visible_calendar_list_item.
 * Rows whose provider is DUMMY_HEADER act as group headers: they are greyed, have no checkbox and
 * show the account email. For ordinary rows the checkbox comes from the stored default key, not
 * from each calendar's checked flag, so refreshSelection must update that key for a new choice to
 * show after the next redraw. refreshSelection also writes the key into the hosting
 * NewDefaultCalendarActivity, so the adapter must be built with that activity as its context.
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
import com.telrorex.dials.view.activities.NewDefaultCalendarActivity;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultCalendarAdapter extends BaseAdapter {
    private final List<Calendar> mListOfCustomCalendars;
    /**
     * Key of the current default, compared case-insensitively with Calendar.generateKey() when a
     * row is bound.
     */
    private String defaultCalendarSelected;
    private final Context mContext;

    public DefaultCalendarAdapter(Context context, List<Calendar> listOfCustomCalendars, String defaultCalendar) {
        mListOfCustomCalendars = listOfCustomCalendars;
        mContext = context;
        defaultCalendarSelected = defaultCalendar;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so header styling
        // from an earlier row is never carried over.
        View v = LayoutInflater.from(mContext).inflate(R.layout.visible_calendar_list_item, parent, false);

        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        Calendar calendarItem = mListOfCustomCalendars.get(position);

        // Every detail field starts hidden and only the header branch shows the email again, so
        // ordinary rows display just the name and the checkbox.
        holder.providerNameTv.setVisibility(View.GONE);
        holder.calendarNameTv.setVisibility(View.GONE);
        holder.emailTv.setVisibility(View.GONE);
        holder.calendarUidTv.setVisibility(View.GONE);

        holder.calendarDisplayName.setText(calendarItem.getDisplayName());
        holder.calendarDisplayName.setAllCaps(true);
        holder.calendarDisplayName.setBackgroundColor(Color.TRANSPARENT);
        // This is an exact, case-sensitive match, while refreshSelection ignores case;
        // getProvider() must not return null here.
        if (mListOfCustomCalendars.get(position).getProvider().equals("DUMMY_HEADER")) {
            holder.calendarCheckbox.setChecked(false);
            holder.calendarCheckbox.setVisibility(View.GONE);
            holder.providerNameTv.setText("DUMMY_HEADER");
            holder.emailTv.setVisibility(View.VISIBLE);
            // An email containing the dialsapp_email_ending string is blanked, so only other
            // addresses appear under a header.
            holder.emailTv.setText((calendarItem.getEmail().contains(mContext.getString(R.string.dialsapp_email_ending)))
                    ? "" : calendarItem.getEmail());
            holder.calendarUidTv.setText(calendarItem.getUid());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.emailTv.getLayoutParams();
            // The params are changed in place on the freshly inflated row, so a weight of 1 gives
            // the email the spare width once the row is laid out.
            params.weight = 1;
            holder.calendarDisplayName.setTextColor(mContext.getResources().getColor(R.color.dim_gray));
            holder.visibleCalendarDots.setVisibility(View.GONE);
            holder.visibleCalendarLinearLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.dim_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Every row whose key matches the stored key, ignoring case, is checked; if no key
            // matches, no checkbox is checked.
            holder.calendarCheckbox.setChecked(StringUtils.equalsIgnoreCase(calendarItem.generateKey(), this.defaultCalendarSelected));
            holder.providerNameTv.setText(calendarItem.getProvider());
            holder.calendarNameTv.setText(calendarItem.getUid());
            holder.emailTv.setText(calendarItem.getEmail());
            holder.calendarUidTv.setText(calendarItem.getUid());
        }

        return v;
    }

    public void refreshSelection(int selectedItem) {
        // Clears the checked flag on every calendar first, so at most one flag stays set.
        for (int i = 0; i < mListOfCustomCalendars.size(); i++) {
            mListOfCustomCalendars.get(i).setChecked(false);
        }
        // selectedItem must be a valid index. Picking a header leaves every flag cleared but keeps
        // the previous key, so getView still draws the old default as checked.
        if (!StringUtils.equalsIgnoreCase(mListOfCustomCalendars.get(selectedItem).getProvider(), "DUMMY_HEADER")) {
            mListOfCustomCalendars.get(selectedItem).setChecked(true);
            this.defaultCalendarSelected = mListOfCustomCalendars.get(selectedItem).generateKey();
            ((NewDefaultCalendarActivity)mContext).defaultCalendarSelected = mListOfCustomCalendars.get(selectedItem).generateKey();
        }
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
