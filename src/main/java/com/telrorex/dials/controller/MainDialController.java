/*
 * Drives the main dial from EventBus messages. DisplayDay requests become DialManager navigation
 * calls and usually refresh the MainDialContainer. A successful DeleteEventResponse removes the
 * paired event from Realm on a background task and queues a DeleteEventViewRequest. Queued view
 * events are posted only while a container is attached and its MainDial is registered on the bus,
 * and a MainDialEvent reporting the dial is up flushes them. One shared instance keeps the
 * container, the pending deletion ids and the queue across screens.
 */
package com.telrorex.dials.controller;

import android.os.AsyncTask;

import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.responses.DeleteEventResponse;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.PushResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.containers.MainDialContainer;
import com.telrorex.dials.view.events.ApplicationContextEvent;
import com.telrorex.dials.view.events.DeleteEventViewRequest;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.events.MainDialEvent;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.dials.MainDial;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Controller for the {@link MainDial}
 */

public class MainDialController {

    private static final boolean DBG = false;
    private static final String TAG = MainDialController.class.getSimpleName();
    /**
     * Created on the first getInstance call and never reset, so its bus registration stays in
     * place.
     */
    private static MainDialController sController;
    private Container mContainer;
    private boolean mLeanDial;

    /**
     * Ids of deletions awaiting a server reply, in request order; each DeleteEventResponse
     * consumes the last one.
     */
    private final ArrayList<String> mToBeDeleted = new ArrayList<>();
    /**
     * Bus events held back until a registered MainDial can receive them.
     */
    private final ArrayList<Object> mQueuedEvents = new ArrayList<>();

    /**
     * Private so instances come only from getInstance; registering here lets the instance receive
     * bus events from first use onward.
     */
    private MainDialController() {
        EventBus.getDefault().register(this);
    }

    public static MainDialController getInstance() {
        if (sController == null) {
            sController = new MainDialController();
        }
        return sController;
    }

    public void setContainer(Container container) {
        mContainer = container;
    }

    public void setLeanDial(boolean value) {
        mLeanDial = value;
    }

    public boolean getLeanDial() {
        return mLeanDial;
    }

    /**
     * While no container is set, DisplayDay and PushResponse events are ignored and queued events
     * stay held.
     */
    public void releaseContainer() {
        mContainer = null;
    }

    public Container getContainer() {
        return mContainer;
    }

    public void onEventMainThread(DisplayDay message) {
        MainDialContainer mac = (MainDialContainer) mContainer;

        if (mContainer != null) {

            // Each listed request type maps to exactly one DialManager navigation call; values not
            // listed skip navigation but may still refresh below.
            switch (message.getRequestType()) {
                case SyncToToday:
                    DialManager.getInstance().syncToToday(message.getCallingEntity(), message.getRequestedDate());
                    break;
                case SpecificDay:
                    DialManager.getInstance().flipToSpecificDate(message.getRequestedDate(), message.isPm(), message.getCallingEntity());
                    break;
                case EarlierInTheSameDay:
                    DialManager.getInstance().flipEarlier();
                    break;
                case LaterInTheSameDay:
                    DialManager.getInstance().flipLater();
                    break;
                case OneDayEarlier:
                    DialManager.getInstance().flipToEarlierDate();
                    break;
                case OneDayLater:
                    DialManager.getInstance().flipToLaterDate();
                    break;
                case ToAM:
                    DialManager.getInstance().flipToAM();
                    break;
                case ToPM:
                    DialManager.getInstance().flipToPM();
                    break;
            }
            // Because && binds tighter than ||, the refresh runs in four cases: the caller is
            // backToToday or a date selection, there is no MainDial, or the dial is outside event
            // details with the calendar closed. For example, a LaterInTheSameDay request from
            // another caller while details are shown skips the refresh.
            if (StringUtils.equalsIgnoreCase(message.getCallingEntity(), "backToToday")
                    || StringUtils.equalsIgnoreCase(message.getCallingEntity(), "requestedDate item selected")
                    || mac.mMainDial == null
                    || mac.mMainDial.getViewMode() != MainDial.ViewMode.EventDetails
                    && !mac.getCalendarManager().mPositionReportingLinearLayout.getCalendarOpen()) {
                mac.resetCalendar();
                mac.setData(message.getCallingEntity(), message.getId());
            }
        }
    }

    public void onEventMainThread(EventResponse[] message) {
    }

    /**
     * Call once per delete request, before its response arrives, so the response handler can pair
     * the two.
     */
    public void toBeDeleted(String id) {
        mToBeDeleted.add(id);
    }

    public void onEventMainThread(DeleteEventResponse message) {
        ApplicationContextEvent ace = EventBus.getDefault().getStickyEvent(ApplicationContextEvent.class);

        // On error the progress dialog closes; if a context is available, an error dialog is shown
        // and the method returns with the pending id left in the list.
        boolean err = message.hasError();
        if (err) {
            DialsProgressBar.dismissProgressDialog();
            if (ace != null) {
                Util.showDialog(ace.getmContext(),
                        "Server Error " + message.getMessage() + "\nPlease try again later",
                        "Dismiss", Constants.ERROR);
                return;
            }
        }
        // pair this response with the most recently requested deletion
        int size = mToBeDeleted.size();
        // With no pending id the response is ignored. With two deletions outstanding, e.g. ids A
        // then B, the first reply consumes B.
        if (size != 0) {
            String id = mToBeDeleted.remove(size -1);
            // The id is removed even when the reply carries message or err text; in that case
            // nothing further happens.
            if (StringUtils.isBlank(message.getMessage()) &&
                    StringUtils.isBlank(message.err)) {

                Event thisEvent = EventRealm.getEvent(id);
                if (thisEvent != null) {
                    Event[] ev = {thisEvent};
                    // The Realm delete runs off the main thread, and the dial is refreshed
                    // afterwards in onPostExecute.
                    new EventAsynTask().execute(ev);
                }

                // Queued rather than posted, so the view request waits if the MainDial is not yet
                // registered.
                queueEvent(new DeleteEventViewRequest(id));
            }

        }
    }

    private void queueEvent(Object obj) {
        mQueuedEvents.add(obj);
        sendEventsIfPossible();
    }

    /**
     * Posts every queued event in order only when a MainDial from the attached container is
     * registered; otherwise the queue is kept for a later attempt.
     */
    private void sendEventsIfPossible() {
        if (mQueuedEvents.size() == 0) {
            return;
        }
        if (mContainer != null) {
            MainDial md = ((MainDialContainer) mContainer).getMainDial();

            if (EventBus.getDefault().isRegistered(md)) {
                Iterator<Object> i = mQueuedEvents.iterator();
                while (i.hasNext()) {
                    Object o = i.next();
                    EventBus.getDefault().post(o);
                    // Removing through the iterator clears each entry as it is posted without a
                    // ConcurrentModificationException.
                    i.remove();
                }
            }
        }
    }

    /**
     * Dial-up notifications are the retry point for events queued while the dial was unregistered.
     */
    public void onEventMainThread(MainDialEvent mainDialEvent) {
        if (mainDialEvent.isUp()) {
            if (mQueuedEvents.size() > 0) {
                sendEventsIfPossible();
            }
        }
    }

    public void onEventMainThread(PushResponse pushResponse) {
        MainDialContainer mdc = (MainDialContainer) mContainer;
        if (mdc != null) {
            mdc.makePushLayoutVisible(pushResponse);
        }
    }

    /**
     * Reads the sticky context when created, deletes the event in the background, then on the main
     * thread redraws all-day tasks and flips to DialManager's correct time with isPm false.
     */
    private class EventAsynTask extends AsyncTask<Event, Void, Void> {
        ApplicationContextEvent ace = EventBus.getDefault().getStickyEvent(
                ApplicationContextEvent.class);

        @Override
        protected Void doInBackground(Event... params) {
            // Only the first event is deleted; the caller passes a one-element array.
            EventRealm.deleteEventByPrimaryKey(ace.getmContext(),
                    params[0].generatePrimaryKey());
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (mContainer != null) {
                ((MainDialContainer) mContainer).setupAllDayTasks();
                DialManager.getInstance().flipToSpecificDate(DialManager.getInstance().getCorrectTime(), false,
                        "delete event");
            }
            // Dismissed even when no container is attached any more.
            DialsProgressBar.dismissProgressDialog();
            super.onPostExecute(aVoid);
        }
    }

}
