package com.telrorex.dials.model.util;

/**
 * Where the app's services live. Every address points at the server stand-in (stubs/server) on
 * this machine; its port comes from the system property {@code dials.server.port} (default 8089),
 * read once when this class loads.
 */
public final class GlobalConfig {

    private static final String SERVER_URL =
            "http://127.0.0.1:" + System.getProperty("dials.server.port", "8089");

    /**
     * The Dials REST API. Callers append the full path, "/api/...".
     */
    public static final String DIALS_API_BASE_API_URL = SERVER_URL;

    /**
     * The channel (chat) REST calls and the socket.io connection, on the same server.
     */
    public static final String DIALS_API_BASE_CHANNEL_URL = SERVER_URL;

    /**
     * Calendar providers the app syncs, in the order they are listed.
     */
    public static final String[] SUPPORTED_PROVIDERS = {"dialsapp", "google", "icloud"};

    /**
     * Places text search; the client appends "/textsearch/json".
     */
    public static final String GOOGLE_PLACES_API_URL = SERVER_URL;

    /**
     * iCloud setup: the login call appends "/" and the account email.
     */
    public static final String ICLOUD_AUTHENTICATE_URL = SERVER_URL + "/setup/authenticate";

    public static final String ICLOUD_ACCOUNT_SETTINGS_URL = SERVER_URL + "/setup/get_account_settings";

    /**
     * The JSON file listing the app versions that must update.
     */
    public static final String VERSION_BLACKLIST_URL = SERVER_URL + "/android_prd_app_details.json";

    private GlobalConfig() {
    }
}
