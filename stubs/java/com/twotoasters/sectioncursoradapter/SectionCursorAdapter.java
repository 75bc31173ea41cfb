/*
 * Stand-in for the SectionCursorAdapter library (com.twotoasters.sectioncursoradapter), which no
 * registry serves. A small working replacement, written from the contacts list's use of it: a
 * CursorAdapter that puts a section row before each run of rows sharing a section.
 */
package com.twotoasters.sectioncursoradapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a cursor's rows into sections. The cursor should be sorted by section: a new section row
 * starts wherever getSectionFromCursor gives a value different from the row before it. The list
 * then holds, for ["Adam", "alice", "Bob"] grouped by first letter: A, Adam, alice, B, Bob.
 * Section rows are not clickable.
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /** For each list position, its section object, or null for a cursor row. */
    private final List<Object> mSections = new ArrayList<>();
    /** For each list position, the cursor position of its row, or -1 for a section row. */
    private final List<Integer> mCursorPositions = new ArrayList<>();

    public SectionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        buildSections();
    }

    /**
     * The section of the row the cursor is on; rows with equal sections are grouped.
     */
    protected abstract Object getSectionFromCursor(Cursor cursor);

    protected abstract View newSectionView(Context context, Object item, ViewGroup parent);

    protected abstract void bindSectionView(View convertView, Context context, int position, Object item);

    protected abstract View newItemView(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void bindItemView(View convertView, Context context, Cursor cursor);

    /**
     * Regroups on every change, including a swapped cursor (swapCursor notifies through here).
     */
    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        buildSections();
        super.notifyDataSetInvalidated();
    }

    private void buildSections() {
        mSections.clear();
        mCursorPositions.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        Object last = null;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Object section = getSectionFromCursor(cursor);
            if (i == 0 || (section == null ? last != null : !section.equals(last))) {
                mSections.add(section);
                mCursorPositions.add(-1);
                last = section;
            }
            mSections.add(null);
            mCursorPositions.add(i);
        }
    }

    private boolean isSection(int position) {
        return mCursorPositions.get(position) < 0;
    }

    @Override
    public int getCount() {
        return mCursorPositions.size();
    }

    @Override
    public Object getItem(int position) {
        return isSection(position) ? mSections.get(position) : super.getItem(mCursorPositions.get(position));
    }

    /**
     * A cursor row keeps its _id; a section row has none and reports -1.
     */
    @Override
    public long getItemId(int position) {
        return isSection(position) ? -1 : super.getItemId(mCursorPositions.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (isSection(position)) {
            Object section = mSections.get(position);
            if (view == null) {
                view = newSectionView(mContext, section, parent);
            }
            bindSectionView(view, mContext, position, section);
        } else {
            Cursor cursor = getCursor();
            cursor.moveToPosition(mCursorPositions.get(position));
            if (view == null) {
                view = newItemView(mContext, cursor, parent);
            }
            bindItemView(view, mContext, cursor);
        }
        return view;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newItemView(context, cursor, parent);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        bindItemView(view, context, cursor);
    }
}
