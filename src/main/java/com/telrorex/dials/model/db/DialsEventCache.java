/*
 * Keeps one shared, lazily created LRU cache of Event objects keyed by string, holding at most
 * 5000 entries before the least recently used are evicted. add stores an event under its generated
 * primary key only when its start lies within a window of three months either side of now; other
 * events are dropped without notice. A single "next event" is kept under a reserved key in the
 * same cache, outside that window check, and competes for the same 5000 slots.
 */
package com.telrorex.dials.model.db;

import android.util.LruCache;

import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.util.EventUtils;

import java.util.Calendar;

public class DialsEventCache
{
    // Global LRU cache of events
    private static DialsEventCache sDialsEventCache;
    private LruCache<String, Event> mEventCache;
    private static final int NUM_ENTRIES = 5000;

    private static final String TAG = DialsEventCache.class.getSimpleName();
    private static final boolean DBG = false;

    public static final String NEXT_EVENT_ID = "NEXTEVENT";

    private DialsEventCache()
    {
        mEventCache = new LruCache<>(NUM_ENTRIES);
    }

    /**
     * Builds the cache on first call and returns that same instance on every later call.
     */
    public static DialsEventCache getInstance()
    {
        if( sDialsEventCache == null )
            sDialsEventCache = new DialsEventCache();
        return sDialsEventCache;
    }

    public void add(Event e)
    {
        // Only events starting within three months of now are cached.
        Calendar eventsStoredStartDate = Calendar.getInstance();
        // Calendar is lenient by default, so a negative month rolls back a year: in February, 1 -
        // 3 = -2 becomes November of the previous year once getTimeInMillis normalizes it.
        eventsStoredStartDate.set(Calendar.MONTH, eventsStoredStartDate.get(Calendar.MONTH) - 3);
        Calendar eventsStoredEndDate = Calendar.getInstance();
        eventsStoredEndDate.set(Calendar.MONTH, eventsStoredEndDate.get(Calendar.MONTH) + 3);
        if (EventUtils.betweenExclusive(e.getStart().millis(), eventsStoredStartDate.getTimeInMillis(),
                eventsStoredEndDate.getTimeInMillis()))
        {
            mEventCache.put(e.generatePrimaryKey(), e);
        }
    }

    public void addNextEvent(Event e)
    {
        // Goes in the shared LRU, so it can be evicted like any other entry, after which
        // getNextEvent returns null.
        mEventCache.put(NEXT_EVENT_ID, e);
    }

    public Event getNextEvent()
    {
        return mEventCache.get(NEXT_EVENT_ID);
    }

    public void removeNextEvent()
    {
        mEventCache.remove(NEXT_EVENT_ID);
    }

    public Event get(String primaryKey)
    {
        return mEventCache.get(primaryKey);
    }

    public void remove(String primaryKey)
    {
        mEventCache.remove(primaryKey);
    }

    public void removeAll()
    {
        mEventCache.evictAll();
    }
}
