package com.telrorex.dials.model.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain blocking HTTP calls for the places that do not go through Retrofit. Run them off the
 * main thread.
 */
public final class HttpUtil {

    private static final int TIMEOUT_MILLIS = 35000;

    private HttpUtil() {
    }

    /**
     * GETs the URL with the given request headers (null for none) and returns the body as UTF-8
     * text.
     *
     * @throws DialsHttpException when the status is 400 or above; it carries the status code
     * @throws IOException        when the server cannot be reached or the body cannot be read
     */
    public static String makeGETCall(String url, Map<String, String> headers) throws IOException, DialsHttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream error = connection.getErrorStream();
                throw new DialsHttpException(code, error == null ? connection.getResponseMessage() : read(error));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
