package com.telrorex.dials.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telrorex.dials.model.api.DialsAPI;
import com.telrorex.dials.model.api.DialsAPIClient;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.ICS;
import com.telrorex.dials.model.beans.dao.Props;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.events.ApplicationContextEvent;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * The create, edit, answer and delete requests, posted as their callers post them and dispatched
 * by DialsAPI.onEvent to the Dials service; the service is replaced by a recorder of its calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestMakerTest {

    private static final String ME = "me@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object[]> calls = new ArrayList<>();
    private final List<String> methods = new ArrayList<>();
    private DialsAPI api;

    @Before
    public void setUp() throws Exception {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(context).name("request-maker-test").build());
        CalendarRealm.clearAll();
        UserRealm.clearAll();
        EventRealm.clearAll(context);
        SharedPrefs.putSharedPref(context, SharedPrefs.Keys.USER_ID, "u1");
        SharedPrefs.putSharedPref(context, SharedPrefs.Keys.API_TOKEN, "api-token");

        Calendar calendar = new Calendar();
        calendar.setUid("cal1");
        calendar.setDisplayName("Dials");
        calendar.setProvider("dialsapp");
        calendar.setEmail(ME);
        calendar.setChecked(true);
        CalendarRealm.storeRealmObject(calendar, "dialsapp", ME);
        User user = new User();
        user.setProvider("dialsapp");
        user.setEmail(ME);
        user.setAuthkey("cal-token");
        UserRealm.storeRealmObject(user);

        EventBus.getDefault().postSticky(new ApplicationContextEvent(context));
        api = new DialsAPI();
        Field client = DialsAPI.class.getDeclaredField("mDialsAPIClient");
        client.setAccessible(true);
        client.set(api, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DialsAPIClient.DialsRetrofitServicev2.class}, (proxy, method, args) -> {
                    methods.add(method.getName());
                    calls.add(args);
                    return Observable.empty();
                }));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(api);
    }

    @Test
    public void createIsPostedForTheCalendarsAccountWithTheEventAsIcs() throws Exception {
        // A new event, as AddEventContainer makes it, knows no calendar yet.
        Event event = event(null, null);
        event.setProviderName(null);
        event.setCalendarName(null);
        Attendee friend = new Attendee();
        friend.setEmail("friend@example.com");
        event.getAttendees().add(friend);

        EventBus.getDefault().post(new RequestMaker(context).buildRequestForCreateOrEditEvent(data(event), 1, 0));

        assertEquals(Collections.singletonList("postEventAsync"), methods);
        Object[] args = calls.get(0);
        assertArrayEquals(new Object[]{"u1", "dialsapp", "cal1", "api-token", "cal-token", ME}, Arrays.copyOf(args, 6));
        VEvent sent = vevent((ICS) args[6]);
        assertEquals("Lunch", sent.getSummary().getValue());
        assertEquals("cal1", sent.getProperty("X-EVENT-INITIAL-CALENDAR").getValue());
        assertEquals("mailto:" + ME, sent.getOrganizer().getValue());
    }

    @Test
    public void editIsPutUnderTheEventsUid() throws Exception {
        EventBus.getDefault().post(new RequestMaker(context).buildRequestForCreateOrEditEvent(data(event("ev-1", ME)), 2, 0));

        assertEquals(Collections.singletonList("putEventAsync"), methods);
        Object[] args = calls.get(0);
        assertArrayEquals(new Object[]{"u1", "dialsapp", "cal1", "ev-1", "api-token", "cal-token", ME}, Arrays.copyOf(args, 7));
        assertEquals("ev-1", vevent((ICS) args[7]).getUid().getValue());
    }

    @Test
    public void answerPutsTheInvitationWithOnlyTheUsersStatusChanged() throws Exception {
        // An invitation from boss to me and other, as a sync reads it into my calendar.
        Event invite = event("ev-2", "boss@example.com");
        for (String email : new String[]{ME, "other@example.com"}) {
            Attendee attendee = new Attendee();
            attendee.setEmail(email);
            invite.getAttendees().add(attendee);
        }
        Props props = new Props();
        props.setCalendarData(ICSUtils.createICS(context, invite).getRawICSData());
        Data data = new Data();
        data.setProps(props);
        Event received = ICSUtils.parseICSData(context, data, "dialsapp", "cal1", ME, false);

        EventBus.getDefault().post(new RequestMaker(context).buildRequestForCreateOrEditEvent(data(received), 201, 2));

        assertEquals(Collections.singletonList("putEventAsync"), methods);
        Object[] args = calls.get(0);
        assertEquals("ev-2", args[3]);
        PropertyList attendees = vevent((ICS) args[7]).getProperties().getProperties(Property.ATTENDEE);
        List<String> statuses = new ArrayList<>();
        for (Object attendee : attendees) {
            Property p = (Property) attendee;
            statuses.add(p.getValue() + " " + p.getParameter("PARTSTAT").getValue());
        }
        Collections.sort(statuses);
        assertEquals(Arrays.asList("mailto:boss@example.com ACCEPTED", "mailto:" + ME + " TENTATIVE",
                "mailto:other@example.com NEEDS-ACTION"), statuses);
    }

    @Test
    public void deleteNamesTheStoredEventsUidAndSendsNoIcs() {
        Event stored = event("ev-3", ME);
        EventRealm.bulkInsertEvents(context, Collections.singletonList(stored), new HashMap<>());
        RequestMaker requestMaker = new RequestMaker(context);

        EventBus.getDefault().post(requestMaker.buildDeleteRequestForEvent(stored.generatePrimaryKey(), "dialsapp", "cal1"));

        assertEquals(Collections.singletonList("deleteEventAsync"), methods);
        assertArrayEquals(new Object[]{"u1", "dialsapp", "cal1", "ev-3", "api-token", "cal-token", ME}, calls.get(0));

        // MainDial posts nothing for an event that is not stored.
        NewEventRequest unknown = requestMaker.buildDeleteRequestForEvent("dialsapp::cal1::gone::0", "dialsapp", "cal1");
        assertNull(unknown.getEventId());
    }

    private static Event event(String uid, String email) {
        Event event = new Event();
        event.setUID(uid);
        event.setEventName("Lunch");
        event.setEventType(EventType.MEETING.getCode());
        event.setProviderName("dialsapp");
        event.setCalendarName("cal1");
        event.setEmail(email);
        event.setStart(new DialsDateTime(2030, 0, 7, 12, 0, 0));
        event.setEnd(new DialsDateTime(2030, 0, 7, 13, 0, 0));
        event.setRepeatType("NEVER");
        event.setRepeatEnd("0");
        return event;
    }

    private static EventRequestData data(Event event) {
        EventRequestData data = new EventRequestData();
        data.setRequestEvent(event);
        data.setRequestProvider("dialsapp");
        data.setRequestCalendar("cal1");
        return data;
    }

    private static VEvent vevent(ICS ics) throws Exception {
        return (VEvent) new CalendarBuilder().build(new StringReader(ics.getRawICSData())).getComponent("VEVENT");
    }
}
