/*
 * Backs a popup list of connected calendars in which some entries act as group headers, marked by
 * the provider value DUMMY_HEADER. getView builds a fresh row on each call and fills in the
 * display name, uid, provider and email. It then styles the row either as a header, with its email
 * shown and no check box, or as a regular calendar with a divider. The check box mirrors the
 * entry's checked flag, and resetAllvalues turns those flags into a single selection.
 * resetAllvalues does not notify the list, so the caller must refresh the view afterwards to see
 * the change.
 */
package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.List;

public class ConnectedCalendarPopupAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; resetAllvalues changes the Calendar objects in it directly.
     */
    private final List<Calendar> mListOfCalendars;
    private final Context mContext;

    public ConnectedCalendarPopupAdapter(Context context, List<Calendar> listOfCalendars) {
        this.mContext = context;
        this.mListOfCalendars = listOfCalendars;
    }

    @Override
    public int getCount() {
        return this.mListOfCalendars.size();
    }

    @Override
    public Object getItem(int i) {
        return this.mListOfCalendars.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Resources mResources = mContext.getResources();
        View eachCalendarorHearder = null;
        MyViewHolder mViewHolder;

        // Get new view
        eachCalendarorHearder = LayoutInflater.from(mContext).inflate(R.layout.each_calendar_row, viewGroup, false);
        // Store MyViewHolder in view tag
        mViewHolder = new MyViewHolder(eachCalendarorHearder);
        // A fresh row is inflated every time and the recycled view argument is not used, so every
        // style below is set from scratch; the holder stored in the tag is not read back here.
        eachCalendarorHearder.setTag(mViewHolder);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewHolder.eachCalendarDisplayName.getLayoutParams();
        // =======================================================================
        // Get my calendar names
        // =======================================================================
        mViewHolder.eachCalendarDisplayName.setText(mListOfCalendars.get(i).getDisplayName());
        // Uid, provider and email are written into views hidden just below for every row; only
        // header rows show the email again.
        mViewHolder.eachCalendarName.setText(mListOfCalendars.get(i).getUid());
        mViewHolder.eachProvider.setText(mListOfCalendars.get(i).getProvider());
        mViewHolder.eachEmail.setText(mListOfCalendars.get(i).getEmail());

        mViewHolder.eachCalendarName.setVisibility(View.GONE);
        mViewHolder.eachProvider.setVisibility(View.GONE);
        mViewHolder.eachEmail.setVisibility(View.GONE);

        // Header rows are recognised only by this exact, case-sensitive provider value.
        if (mListOfCalendars.get(i).getProvider().equals("DUMMY_HEADER")) {

            // ==================================================
            // Handling row color
            // ==================================================
            eachCalendarorHearder.setBackground(mContext.getResources().getDrawable(R.color.white));
            // ==================================================
            // Handling margins
            // ==================================================
            float pxMargin = mResources.getDimension(R.dimen.list_item_padding);
            // =======================================================================
            // Calendar header
            // =======================================================================
            mViewHolder.eachCheckBox.setVisibility(View.GONE);
            mViewHolder.eachEmail.setVisibility(View.VISIBLE);
            // A header shows its email unless the email contains the marker string checked here,
            // in which case the email text is left empty.
            mViewHolder.eachEmail.setText(!mListOfCalendars.get(i).getEmail().contains("@dialsapp") ? mListOfCalendars.get(i).getEmail() : "");

            ((LinearLayout.LayoutParams) mViewHolder.eachEmail.getLayoutParams()).weight = 1.0f;
            // ===========================================================================
            // Hide the spacers that disturb the adapter view's layout
            // ==========================================================================
            mViewHolder.eachExtraSpacerLinearLayout.setVisibility(View.GONE);
            // Headers drop the spacer and divider so they sit flush above their calendars.
            mViewHolder.itemDivider.setVisibility(View.GONE);
            // =============================================================
            // TextView layout alignment
            // =============================================================
            mViewHolder.eachCalendarDisplayName.setPadding((int) pxMargin, 0, 0, 0);
            // Header names get only left padding and black text, unlike regular rows in the other
            // branch.
            mViewHolder.eachCalendarDisplayName.setTextColor(Color.BLACK);
        } else {
            // ==================================================
            // Handling margins
            // ==================================================
            float pxMargin = mResources.getDimension(R.dimen.list_item_padding_small);
            // Left padding uses the small dimension and top and bottom use the regular one, which
            // gives regular rows more height than headers.
            float pxMarginTopBottom = mResources.getDimension(R.dimen.list_item_padding);
            // =======================================================================
            // Regular Calendars
            // =======================================================================
            mViewHolder.itemDivider.setVisibility(View.VISIBLE);
            // TextView layout alignment
            mViewHolder.eachCalendarDisplayName.setPadding((int) pxMargin, (int) pxMarginTopBottom, 0, (int) pxMarginTopBottom);
        }

        // =========================================================================================================
        // Handle check boxes
        // =========================================================================================================

        if (mListOfCalendars.get(i).isChecked()) {
            // Set in both branches so the check box always follows the model, including on headers
            // where it is hidden.
            mViewHolder.eachCheckBox.setChecked(true);
        } else {
            mViewHolder.eachCheckBox.setChecked(false);
        }

        return eachCalendarorHearder;
    }

    public void resetAllvalues(int selectedItem) {

        // Clearing every entry, headers included, before checking one leaves at most one calendar
        // checked. A selectedItem outside the list throws IndexOutOfBoundsException after the
        // flags have already been cleared.
        for (int i = 0; i < mListOfCalendars.size(); i++) {
            mListOfCalendars.get(i).setChecked(false);
        }
        mListOfCalendars.get(selectedItem).setChecked(true);
    }

    /**
     * Caches the row's child views, found once per inflated row.
     */
    private static class MyViewHolder {
        final DialsTextView eachCalendarName;
        final DialsTextView eachProvider;
        final DialsTextView eachCalendarDisplayName;
        final CheckBox eachCheckBox;
        final LinearLayout eachExtraSpacerLinearLayout;
        final View itemDivider;
        final DialsTextView eachEmail;

        public MyViewHolder (View item) {
            eachCalendarName = (DialsTextView) item.findViewById(R.id.each_calendar_uid_tv);
            eachProvider = (DialsTextView) item.findViewById(R.id.each_provider_tv);
            eachCalendarDisplayName = (DialsTextView) item.findViewById(R.id.each_calendar_display_name_tv);
            eachCheckBox = (CheckBox) item.findViewById(R.id.oncreate_calendar_selected_toggle_button);
            eachExtraSpacerLinearLayout = (LinearLayout) item.findViewById(R.id.extra_spacer_linear_layout);
            itemDivider = item.findViewById(R.id.user_profile_name_divider);
            eachEmail = (DialsTextView) item.findViewById(R.id.each_email_tv);

        }

    }

}
