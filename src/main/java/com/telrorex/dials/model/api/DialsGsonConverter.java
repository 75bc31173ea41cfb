/*
 * Extends Retrofit's Gson converter so every response body is read into one string, rewritten
 * where the conversation field is empty, and then parsed by the parent converter. DialsAPIClient
 * installs it on both of its adapters, so the rewrite applies to every Dials backend response.
 */
package com.telrorex.dials.model.api;

import com.telrorex.dials.view.util.LogUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class DialsGsonConverter extends GsonConverter {
    private static final String TAG = DialsGsonConverter.class.getSimpleName();
    private static final boolean DBG = false;

    public DialsGsonConverter(Gson gson) {
        super(gson);
    }

    public DialsGsonConverter(Gson gson, String charset) {
        super(gson, charset);
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
            StringBuilder out = new StringBuilder();
            String line;
            // readLine drops the line breaks, so the lines are joined with nothing between them.
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            body.in().close();
            reader.close();
            // An empty "conversation" string is parsed as null instead
            String newString = out.toString().replaceAll("\"conversation\":\"\"", "\"conversation\":null");
            TypedString ts = new TypedString(newString);
            return super.fromBody(ts, type);
        }catch (IOException ex) {LogUtils.LOGE(TAG, ex.getMessage(), ex); }
        // Reached after a read failure has been logged; the original body goes to the parent
        // converter unchanged.
        return super.fromBody(body, type);
    }
}
