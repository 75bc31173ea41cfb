/*
 * Tests CalendarRealm against a fresh, uniquely named Realm for each test. Calendars are stored
 * per provider and account and keyed as provider::account::uid, all lower-cased. The tests cover
 * lookups by key, by provider with or without an account, and by uid, as well as the sync and
 * checked updates, a restore, and clearing one account.
 */
package com.telrorex.dials.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrorex.dials.model.beans.dao.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The calendar rows that sync, the preferences and the account screens read and write: keyed by
 * provider, account and uid, found by that key and by provider and account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarRealmTest {

    @Before
    public void openFreshStore() {
        // A random name gives each test an empty store. Setting it as the default is what
        // CalendarRealm's static calls open.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("test-" + UUID.randomUUID()).build());
    }

    private static Calendar calendar(String uid, String name, boolean checked) {
        Calendar calendar = new Calendar();
        calendar.setUid(uid);
        calendar.setDisplayName(name);
        calendar.setChecked(checked);
        return calendar;
    }

    @Test
    public void calendarsAreFoundByKeyAndByProviderAndAccount() {
        // Two accounts share the uid "home". The key includes the account, so both rows exist, for
        // three in all.
        CalendarRealm.storeRealmObject(calendar("Work", "Work", true), "Google", "Ann@Mail.com");
        CalendarRealm.storeRealmObject(calendar("home", "Home", false), "Google", "Ann@Mail.com");
        CalendarRealm.storeRealmObject(calendar("home", "Other", true), "Google", "bob@mail.com");

        // The key is all lower case. The row keeps "Work" as its uid but stores the provider and
        // email lower-cased.
        Calendar work = CalendarRealm.getByPrimaryKey("google::ann@mail.com::work");
        assertEquals("Work", work.getUid());
        assertEquals("google", work.getProvider());
        assertEquals("ann@mail.com", work.getEmail());
        assertTrue(work.isChecked());

        // Mixed-case arguments match the lower-cased rows. A null account matches every account of
        // the provider (3 rows), and a null uid matches every calendar.
        List<Calendar> anns = CalendarRealm.getCalendars("Google", "Ann@Mail.com", null);
        assertEquals(2, anns.size());
        assertEquals(3, CalendarRealm.getCalendars("Google", null, null).size());
        // getCalendar takes provider, then uid, then account.
        assertEquals("Home", CalendarRealm.getCalendar("Google", "home", "Ann@Mail.com").getDisplayName());
        // The account is looked up from the calendar uid "Work" and comes back lower-cased.
        assertEquals("ann@mail.com", CalendarRealm.getEmailByCalendarName("Google", "Work"));

        // Only Ann's two rows go; Bob's "home" remains.
        CalendarRealm.clearCalendarForEmail("Google", "Ann@Mail.com");
        assertTrue(CalendarRealm.getCalendars("Google", "Ann@Mail.com", null).isEmpty());
        assertEquals(1, CalendarRealm.getCalendars("Google", null, null).size());
    }

    @Test
    public void storingAgainReplacesTheRowAndUpdatesStick() {
        CalendarRealm.storeRealmObject(calendar("work", "Work", true), "icloud", "ann@mail.com");
        CalendarRealm.updateFullSyncStatus("icloud", "ann@mail.com", "work", true);
        CalendarRealm.updateSyncToken("icloud", "ann@mail.com", "work", "token-1");
        CalendarRealm.updateCheckedStatus("icloud", "ann@mail.com", "work", false);

        Calendar stored = CalendarRealm.getByPrimaryKey("icloud::ann@mail.com::work");
        assertTrue(stored.isFullSync());
        assertEquals("token-1", stored.getSyncToken());
        assertFalse(stored.isChecked());

        // A new store of the same calendar overwrites every column and resets the full sync.
        CalendarRealm.storeRealmObject(calendar("work", "Work renamed", true), "icloud", "ann@mail.com");
        // Storing again replaces the row instead of adding one. The full-sync flag and the sync
        // token return to their defaults because the new object sets neither.
        List<Calendar> all = CalendarRealm.getCalendars("icloud", "ann@mail.com", null);
        assertEquals(1, all.size());
        assertEquals("Work renamed", all.get(0).getDisplayName());
        assertTrue(all.get(0).isChecked());
        assertFalse(all.get(0).isFullSync());
        assertNull(all.get(0).getSyncToken());

        // Updating a calendar that is not stored creates nothing.
        CalendarRealm.updateCheckedStatus("icloud", "ann@mail.com", "missing", true);
        assertNull(CalendarRealm.getByPrimaryKey("icloud::ann@mail.com::missing"));
    }

    @Test
    public void aCalendarIsNotFoundByAnotherCalendarsLongerUid() {
        // "work2" is stored first, so a prefix or contains match on "work" would also find it.
        // Both getCalendar and the uid filter must match exactly, which leaves one row.
        CalendarRealm.storeRealmObject(calendar("work2", "Work 2", true), "google", "ann@mail.com");
        CalendarRealm.storeRealmObject(calendar("work", "Work", false), "google", "ann@mail.com");

        assertEquals("Work", CalendarRealm.getCalendar("google", "work", "ann@mail.com").getDisplayName());
        assertEquals(1, CalendarRealm.getCalendars("google", "ann@mail.com", "work").size());
    }
}
