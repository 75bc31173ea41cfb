/*
 * Builds a calendar-list request from the API token and user id stored in shared preferences and
 * posts it as a CalendarListRequest on the default EventBus, so the result comes back only through
 * whatever subscribers handle that event.
 */
package com.telrorex.dials.model.util;

import android.content.Context;

import com.telrorex.dials.model.beans.requests.BaseRequest;
import com.telrorex.dials.model.beans.requests.CalendarListRequest;

import org.apache.commons.lang.StringUtils;

import de.greenrobot.event.EventBus;

public final class APIv2Utils
{
    private APIv2Utils()
    {
    }

    public static void requestCalendars(Context context, String provider,
                                        String authToken, String email)
    {
        String token =  SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN);
        String userId =  SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID);
        // Fall back to the stored API token when no auth token is given
        String auth = token;
        // Null, empty and whitespace-only values all count as absent here.
        if(StringUtils.isNotBlank(authToken))
        {
            auth = authToken;
        }

        BaseRequest request = new BaseRequest(userId, provider, token, auth);
        EventBus.getDefault().post(new CalendarListRequest(request, email));
    }
}
