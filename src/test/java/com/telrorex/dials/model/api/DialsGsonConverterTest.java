/*
 * Checks that DialsGsonConverter, given a Retrofit TypedString body and a Map type, reads an empty
 * conversation string as a key that is present but holds null, and reads the other fields
 * unchanged.
 */
package com.telrorex.dials.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import retrofit.mime.TypedString;

/**
 * The converter every DialsAPI answer goes through: an empty conversation becomes null, the rest
 * of the body is read as sent, across line breaks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialsGsonConverterTest {

    @Test
    public void emptyConversationIsReadAsNullAndTheRestAsSent() throws Exception {
        DialsGsonConverter converter = new DialsGsonConverter(new Gson());
        // Line breaks sit between the fields, so the body has to be read across lines. The
        // anonymous TypeToken keeps the generic Map type for Gson.
        Map<String, Object> body = (Map<String, Object>) converter.fromBody(
                new TypedString("{\"id\":\"c1\",\n\"conversation\":\"\",\n\"name\":\"Lunch\"}"),
                new TypeToken<Map<String, Object>>() { }.getType());

        // containsKey together with assertNull tells a key mapped to null apart from a key that
        // was dropped.
        assertTrue(body.containsKey("conversation"));
        assertNull(body.get("conversation"));
        assertEquals("c1", body.get("id"));
        assertEquals("Lunch", body.get("name"));
    }
}
