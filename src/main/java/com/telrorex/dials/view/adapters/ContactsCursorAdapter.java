/*
 * Feeds a sectioned list of contacts from a cursor. The base adapter groups rows by the
 * upper-cased first letter of each display name, and this class inflates and binds the section and
 * item views. Selection is a set of display names that only setSelected changes, and each change
 * rebinds every visible row so the backgrounds are repainted. Tapping a row does not touch that
 * set; it posts a select or deselect event on the default EventBus, depending on whether the name
 * is currently in the set.
 */
package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.view.activities.ContactsActivity;
import com.telrorex.dials.view.events.DeselectContact;
import com.telrorex.dials.view.events.SelectContact;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.twotoasters.sectioncursoradapter.SectionCursorAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class ContactsCursorAdapter extends SectionCursorAdapter {
    private static final String TAG = ContactsCursorAdapter.class.getSimpleName();
    private static final boolean DBG = false;

    private final LayoutInflater mLayoutInflater;
    /**
     * Display names of selected contacts, keyed by name rather than id, so two contacts with the
     * same display name share one selection state.
     */
    private final Set<String> mSelected = new HashSet<>();
    /**
     * Thumbnail edge in pixels, read once from the contact_size dimension and truncated to int.
     */
    private final int mThumbSize;

    public ContactsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);
        mThumbSize = (int)context.getResources().getDimension(R.dimen.contact_size);
    }

    @Override
    protected Object getSectionFromCursor(Cursor c) {
        // The display name column must hold a non-null, non-empty value, because its first
        // character is taken directly; for example "alice" becomes section "A".
        int columnIndex = c.getColumnIndex(
                ContactsActivity.DISPLAY_NAME);
        String name = c.getString(columnIndex);
        return name.toUpperCase().substring(0, 1);
    }

    public void setSelected(String displayName, boolean selected) {
        if(selected) {
            mSelected.add(displayName);
        } else {
            mSelected.remove(displayName);
        }
        // Rebinds the visible rows so bindItemView picks up the new background colour.
        notifyDataSetChanged();
    }

    @Override
    public void bindItemView(View view, final Context context, final Cursor cursor) {
        final String id = cursor.getString(cursor.getColumnIndex("_id"));

        // Set the name
        TextView name = (TextView) view.findViewById(R.id.contact_name);
        final String displayName = cursor.getString(cursor.getColumnIndex(
                ContactsActivity.DISPLAY_NAME));
        name.setText(displayName);

        // Set the thumbnail
        final DialsTextView tv = (DialsTextView)view.findViewById(R.id.contact_thumbnail);

        Drawable thumbnail = null;
        final String thumbUri = cursor.getString(cursor.getColumnIndex(
                "photo_thumb_uri"));

        // Without a photo URI the drawable stays null and is passed to createContactThumbnail as
        // it is, together with the display name.
        if(thumbUri != null) {
            Uri uri = Uri.parse(thumbUri);
            thumbnail = ContactUtils.createRoundedContact(context, uri, mThumbSize);
        }

        ContactUtils.createContactThumbnail(context, tv, thumbnail, displayName);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbSize, mThumbSize);
        lp.setMargins(0, 0, (int)context.getResources().getDimension(R.dimen.contact_margin) , 0);

        // Set the background if its already selected
        boolean selected = mSelected.contains(displayName);
        // The background is set in both branches because rows are recycled; otherwise a reused row
        // could keep the previous contact's highlight.
        if(selected) {
            view.setBackgroundColor(context.getResources().getColor(R.color.selected_contact));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        // Handle the click events
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the contact was selected, then deselect it
                if(mSelected.contains(displayName)) {
                    EventBus.getDefault().post(new DeselectContact(id, displayName));
                } else {
                    // The select event carries the thumbnail view itself and the raw URI string,
                    // which may be null.
                    EventBus.getDefault().post(new SelectContact(id, thumbUri, displayName, tv));
                }
            }
        });
    }

    @Override
    public void bindSectionView(View view, Context context, int position, Object item) {
        // Section objects are the one-letter Strings returned by getSectionFromCursor, so this
        // cast holds for every section row.
        String thisTitle = (String)item;
        TextView title = (TextView) view.findViewById(R.id.contact_section_title);
        title.setText(thisTitle);
    }

    @Override
    public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.contact_item, parent, false);
    }

    @Override
    public View newSectionView(Context context, Object item, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.contact_section, parent, false);
    }
}
