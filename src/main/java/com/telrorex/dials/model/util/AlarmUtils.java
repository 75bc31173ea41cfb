/*
 * Maps the alarm option labels shown to users to lead times in minutes, filled once in a static
 * block when the class loads.
 */
package com.telrorex.dials.model.util;

import java.util.HashMap;
import java.util.Map;

public final class AlarmUtils {

    /**
     * A plain HashMap, so iterating it does not follow the order of the puts below.
     */
    public static final Map<String, Integer> ALARM_TIME_MAP = new HashMap<String, Integer>();
    public static final String DEFAULT_VALUE_STRING = "10 MIN BEFORE";
    public static final int DEFAULT_VALUE_INT = 10;
    private AlarmUtils() {
    }

    static {
        // -1 marks no alarm; every other entry is a non-negative minute count.
        ALARM_TIME_MAP.put("NO ALARMS", -1);
        ALARM_TIME_MAP.put("AT TIME OF EVENT", Constants.AT_TIME_OF_EVENT);
        ALARM_TIME_MAP.put("1 MIN BEFORE", Constants.BEFORE_1_MIN);
        ALARM_TIME_MAP.put("5 MIN BEFORE", Constants.BEFORE_5_MIN);
        ALARM_TIME_MAP.put(DEFAULT_VALUE_STRING, DEFAULT_VALUE_INT);
        ALARM_TIME_MAP.put("30 MIN BEFORE", Constants.BEFORE_30_MIN);
        ALARM_TIME_MAP.put("1 HOUR BEFORE", Constants.BEFORE_60_MIN);
        ALARM_TIME_MAP.put("1.5 HOURS BEFORE", Constants.BEFORE_90_MIN);
        ALARM_TIME_MAP.put("2 HOURS BEFORE", Constants.BEFORE_120_MIN);
    }

}
