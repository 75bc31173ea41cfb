/*
 * Stand-in for the Dials server (not the app): calendars and their events, kept in memory as the
 * ICS the app sends (parsed with ical4j 1.0.6, the version the app writes it with). An event is
 * stored once; every calendar that shows it holds an entry for it: the calendar it was created
 * in, and the "dialsapp" calendar of each attendee who is a Dials user (matched by email or phone
 * in the ATTENDEE lines). Each change stamps the entries with the next value of one clock, which
 * is what sync tokens, ctags and etags count.
 */
package com.telrorex.dials.stubs.server;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.util.CompatibilityHints;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Events {

    static {
        // The app parses its ICS with the same relaxed settings.
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_UNFOLDING, true);
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_OUTLOOK_COMPATIBILITY, true);
        System.setProperty("net.fortuna.ical4j.timezone.update.enabled", "false");
    }

    /** One calendar of one account; ownerId is set on a user's "dialsapp" calendar. */
    static final class Cal {
        String provider;
        String email;
        String uid;
        String displayName;
        String description;
        String ownerId;
        long ctag;
        final Map<String, Entry> entries = new LinkedHashMap<>();

        String url() {
            return "/calendars/" + provider + "/" + email + "/" + uid + "/";
        }

        String href(String eventUid) {
            return url() + eventUid + ".ics";
        }
    }

    /** An event as one calendar shows it: deleted entries are kept to tell syncs about them. */
    static final class Entry {
        Ev ev;
        long seq;
        boolean deleted;
    }

    /** One stored event, shared by the calendars in cals. */
    static final class Ev {
        String uid;
        String ics;
        String etag;
        String creatorId;
        Cal home;
        final Set<Cal> cals = new LinkedHashSet<>();
    }

    private final Accounts accounts;
    private final Channels channels;
    private final Map<String, Cal> cals = new HashMap<>();
    private final Map<String, Ev> events = new HashMap<>();
    private long clock;

    Events(Accounts accounts, Channels channels) {
        this.accounts = accounts;
        this.channels = channels;
    }

    /** The calendar, made empty on first use; provider and email are matched lower-case. */
    Cal cal(String provider, String email, String uid, String displayName, String description) {
        String key = Accounts.lower(provider) + "::" + Accounts.lower(email) + "::" + uid;
        Cal cal = cals.get(key);
        if (cal == null) {
            cal = new Cal();
            cal.provider = Accounts.lower(provider);
            cal.email = Accounts.lower(email);
            cal.uid = uid;
            cal.displayName = displayName;
            cal.description = description;
            cals.put(key, cal);
        }
        return cal;
    }

    /** The user's own calendar. */
    Cal dialsapp(Accounts.User user) {
        Cal cal = cal("dialsapp", user.email, "dialsapp", "Dials", "Your Dials calendar");
        cal.ownerId = user.id;
        return cal;
    }

    Wire.Calendar describe(Cal cal) {
        Wire.Calendar c = new Wire.Calendar();
        c.uid = cal.uid;
        c.displayName = cal.displayName;
        c.description = cal.description;
        c.url = cal.url();
        c.ctag = String.valueOf(cal.ctag);
        c.syncToken = String.valueOf(clock);
        return c;
    }

    Wire.Data data(Cal cal, Entry e) {
        Wire.Data d = new Wire.Data();
        d.UID = e.ev.uid;
        d.href = cal.href(e.ev.uid);
        if (e.deleted) {
            d.status = "DELETED";
        } else {
            d.props = new Wire.Props();
            d.props.calendarData = e.ev.ics;
            d.props.getetag = e.ev.etag;
        }
        return d;
    }

    Entry live(Cal cal, String eventId) {
        Entry e = cal.entries.get(eventId);
        if (e == null || e.deleted) {
            throw new Api.Fail(404, "Event not found");
        }
        return e;
    }

    /**
     * POST: a new event in cal, given a UID if it has none. A UID cal already has is a change
     * (as PUT); one that another calendar's event has is refused.
     */
    Entry post(Cal cal, Accounts.User user, String raw) {
        Calendar ics = parse(raw);
        VEvent ve = vevent(ics);
        if (ve.getUid() == null || ve.getUid().getValue().trim().isEmpty()) {
            ve.getProperties().remove(ve.getUid());
            ve.getProperties().add(new Uid(UUID.randomUUID().toString()));
            raw = ics.toString();
        }
        String uid = ve.getUid().getValue().trim();
        Entry known = cal.entries.get(uid);
        if (known != null && !known.deleted) {
            return put(cal, user, uid, raw);
        }
        if (events.containsKey(uid)) {
            throw new Api.Fail(409, "Another calendar has an event with this UID");
        }
        Ev ev = new Ev();
        ev.uid = uid;
        ev.creatorId = user.id;
        ev.home = cal;
        ev.ics = raw;
        events.put(uid, ev);
        join(ev, cal);
        fanOut(ev, ve);
        touch(ev);
        return cal.entries.get(uid);
    }

    /**
     * PUT: the creator replaces the event (attendees may come and go); anyone else may only
     * answer, so only the PARTSTAT of their own ATTENDEE line is taken from what they sent.
     */
    Entry put(Cal cal, Accounts.User user, String eventId, String raw) {
        Entry e = live(cal, eventId);
        Ev ev = e.ev;
        Calendar sent = parse(raw);
        VEvent sentEvent = vevent(sent);
        if (user.id.equals(ev.creatorId)) {
            ev.ics = raw;
            fanOut(ev, sentEvent);
        } else {
            Calendar stored = parse(ev.ics);
            String answer = null;
            for (Attendee a : attendees(sentEvent)) {
                if (isUser(a, user) && a.getParameter(Parameter.PARTSTAT) != null) {
                    answer = a.getParameter(Parameter.PARTSTAT).getValue();
                }
            }
            boolean found = false;
            for (Attendee a : attendees(vevent(stored))) {
                if (isUser(a, user)) {
                    found = true;
                    if (answer != null) {
                        a.getParameters().remove(a.getParameter(Parameter.PARTSTAT));
                        a.getParameters().add(new PartStat(answer));
                    }
                }
            }
            if (!found) {
                throw new Api.Fail(403, "Only the creator can change this event");
            }
            ev.ics = stored.toString();
        }
        touch(ev);
        return e;
    }

    /** DELETE: the creator deletes the event everywhere; anyone else only from their calendar. */
    void delete(Cal cal, Accounts.User user, String eventId) {
        Entry e = live(cal, eventId);
        Ev ev = e.ev;
        if (user.id.equals(ev.creatorId) || ev.home == cal) {
            for (Cal c : new ArrayList<>(ev.cals)) {
                leave(ev, c);
            }
            events.remove(ev.uid);
            channels.eventDeleted(ev.uid);
        } else {
            leave(ev, cal);
        }
    }

    /** The live events of cal that take place between start and end (ICS date-times). */
    List<Entry> range(Cal cal, String start, String end) {
        List<Entry> found = new ArrayList<>();
        for (Entry e : cal.entries.values()) {
            if (!e.deleted && occursIn(e.ev.ics, start, end)) {
                found.add(e);
            }
        }
        return found;
    }

    /** The changes of cal after the sync token; an unknown token gets the whole calendar. */
    Wire.Sync since(Cal cal, String token) {
        long from = -1;
        try {
            from = Long.parseLong(token.trim());
        } catch (RuntimeException ex) {
            // not one of ours: the whole calendar is sent
        }
        Wire.Sync sync = new Wire.Sync();
        sync.fullSync = from < 0 || from > clock;
        sync.events = new ArrayList<>();
        for (Entry e : cal.entries.values()) {
            if (sync.fullSync ? !e.deleted : e.seq > from) {
                sync.events.add(data(cal, e));
            }
        }
        sync.syncToken = String.valueOf(clock);
        return sync;
    }

    private void join(Ev ev, Cal cal) {
        ev.cals.add(cal);
        Entry e = cal.entries.get(ev.uid);
        if (e == null) {
            e = new Entry();
            cal.entries.put(ev.uid, e);
        }
        e.ev = ev;
        e.deleted = false;
    }

    private void leave(Ev ev, Cal cal) {
        ev.cals.remove(cal);
        Entry e = cal.entries.get(ev.uid);
        e.deleted = true;
        e.seq = ++clock;
        cal.ctag = clock;
    }

    private void touch(Ev ev) {
        clock++;
        ev.etag = "\"" + clock + "-" + Integer.toHexString(ev.ics.hashCode()) + "\"";
        for (Cal c : ev.cals) {
            c.entries.get(ev.uid).seq = clock;
            c.ctag = clock;
        }
    }

    /**
     * Puts the event into the dialsapp calendar of each attendee who is a user, takes it out of
     * those of users no longer invited, and tells the channels who the members are.
     */
    private void fanOut(Ev ev, VEvent ve) {
        Set<Accounts.User> invited = new LinkedHashSet<>();
        boolean hasGuests = false;
        for (Attendee a : attendees(ve)) {
            Accounts.User u = userOf(a);
            if (u != null && u.id.equals(ev.creatorId)) {
                continue;
            }
            Parameter role = a.getParameter(Parameter.ROLE);
            if (role != null && "CHAIR".equalsIgnoreCase(role.getValue())) {
                continue;
            }
            hasGuests = true;
            if (u != null) {
                invited.add(u);
            }
        }
        Set<Cal> keep = new LinkedHashSet<>();
        keep.add(ev.home);
        for (Accounts.User u : invited) {
            Cal c = dialsapp(u);
            keep.add(c);
            if (!ev.cals.contains(c)) {
                join(ev, c);
            }
        }
        for (Cal c : new ArrayList<>(ev.cals)) {
            if (!keep.contains(c)) {
                leave(ev, c);
            }
        }
        String name = ve.getSummary() == null ? "" : ve.getSummary().getValue();
        channels.eventChanged(ev.uid, name, accounts.byId(ev.creatorId), invited, hasGuests);
    }

    private Accounts.User userOf(Attendee a) {
        for (String address : addresses(a)) {
            Accounts.User u = accounts.byAddress(address);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    private boolean isUser(Attendee a, Accounts.User user) {
        Accounts.User u = userOf(a);
        return u != null && u.id.equals(user.id);
    }

    /** The addresses an ATTENDEE line names: its EMAIL and TEL parameters and its mailto. */
    private static List<String> addresses(Attendee a) {
        List<String> found = new ArrayList<>();
        for (String name : new String[]{"EMAIL", "TEL"}) {
            Parameter p = a.getParameter(name);
            if (p != null) {
                found.add(p.getValue());
            }
        }
        if (a.getCalAddress() != null) {
            found.add(a.getCalAddress().getSchemeSpecificPart());
        }
        return found;
    }

    private static List<Attendee> attendees(VEvent ve) {
        List<Attendee> found = new ArrayList<>();
        PropertyList list = ve.getProperties().getProperties(Property.ATTENDEE);
        for (Object o : list) {
            found.add((Attendee) o);
        }
        return found;
    }

    private static Calendar parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            throw new Api.Fail(400, "rawICSData is empty");
        }
        try {
            return new CalendarBuilder().build(new StringReader(raw));
        } catch (Exception ex) {
            throw new Api.Fail(400, "Cannot read the ICS: " + ex.getMessage());
        }
    }

    private static VEvent vevent(Calendar ics) {
        VEvent ve = (VEvent) ics.getComponent(Component.VEVENT);
        if (ve == null) {
            throw new Api.Fail(400, "The ICS has no VEVENT");
        }
        return ve;
    }

    /** True when the event or one of its repeats overlaps [start, end]; no range means all. */
    private static boolean occursIn(String ics, String start, String end) {
        if (start == null || end == null || start.isEmpty() || end.isEmpty()) {
            return true;
        }
        try {
            Period period = new Period(new DateTime(start), new DateTime(end));
            return !vevent(parse(ics)).calculateRecurrenceSet(period).isEmpty();
        } catch (Exception ex) {
            throw new Api.Fail(400, "Bad startDate or endDate: " + ex.getMessage());
        }
    }
}
