package com.telrorex.dials.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telrorex.dials.model.beans.dao.Calendar;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The default calendar is saved as Calendar.generateKey() and found again with
 * CalendarRealm.getByPrimaryKey, so the bean's key must be the one CalendarRealm stores it under,
 * whatever the case of provider, account and uid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarRealmKeyTest {

    @Test
    public void calendarKeyFindsTheStoredCalendar() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("calendar-key-test").build());

        Calendar calendar = new Calendar();
        calendar.setUid("Work@Group.Example.com");
        calendar.setDisplayName("Work");
        // set as LocalSyncService sets them from the CalendarListResponse
        calendar.setProvider("Google");
        calendar.setEmail("Me@Example.com");
        CalendarRealm.storeRealmObject(calendar, "Google", "Me@Example.com");

        Calendar found = CalendarRealm.getByPrimaryKey(calendar.generateKey());
        assertNotNull(found);
        assertEquals("Work@Group.Example.com", found.getUid());
        // a calendar read back from the store gives the same key again
        assertEquals(calendar.generateKey(), found.generateKey());
        assertNotNull(CalendarRealm.getByPrimaryKey(found.generateKey()));
    }
}
