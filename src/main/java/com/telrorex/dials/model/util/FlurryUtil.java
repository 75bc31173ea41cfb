/*
 * Thin static wrappers that send analytics events to Flurry, either by event name alone or with a
 * single property name and value.
 */
package com.telrorex.dials.model.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtil
{

    public static final String SCREEN_NAME = "screen name";

    public static void EventWithProperties(String eventName, String propertyName, String propertyValue)
    {
        // A new one-entry map is built on each call.
        Map<String, String> params = new HashMap<String, String>();
        params.put(propertyName, propertyValue);
        FlurryAgent.logEvent(eventName, params);
    }

    public static void LogEvent(String eventName)
    {
        FlurryAgent.logEvent(eventName);
    }

}
