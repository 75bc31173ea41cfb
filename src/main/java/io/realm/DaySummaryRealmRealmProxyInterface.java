/*
 * Declares a realmGet$ and realmSet$ pair for each day summary field: a string key, a linked
 * CalendarRealm, four int values named by colour, and a boolean flag.
 */
package io.realm;

import com.telrorex.dials.model.db.CalendarRealm;

public interface DaySummaryRealmRealmProxyInterface {
    public String realmGet$key();

    public void realmSet$key(String value);

    public CalendarRealm realmGet$calendar();

    public void realmSet$calendar(CalendarRealm value);

    /**
     * These are primitive ints, so they never hold null.
     */
    public int realmGet$red();

    public void realmSet$red(int value);

    public int realmGet$green();

    public void realmSet$green(int value);

    public int realmGet$cyan();

    public void realmSet$cyan(int value);

    public int realmGet$yellow();

    public void realmSet$yellow(int value);

    public boolean realmGet$consolidateSummary();

    public void realmSet$consolidateSummary(boolean value);
}
