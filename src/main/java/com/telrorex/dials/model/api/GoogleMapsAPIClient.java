/*
 * Builds a Retrofit client for the Google Places text search endpoint, on an OkHttp client that
 * writes to the same disk cache as DialsAPIClient. The constructor creates the adapter and service
 * once, and getClient hands out that service. No converter is set, so responses are parsed by
 * Retrofit's default Gson converter rather than DialsGsonConverter, and the conversation rewrite
 * does not apply.
 */
package com.telrorex.dials.model.api;

import android.content.Context;

import com.telrorex.dials.model.beans.google.PlaceResponse;
import com.telrorex.dials.model.util.GlobalConfig;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

public class GoogleMapsAPIClient {

    private RestAdapter mRestAdapter;
    private GoogleMapsRetrofitService mRestClient;
    private OkHttpClient mOkHttpClient;

    public GoogleMapsAPIClient(Context context) {
        mRestClient = getRestAdapter(context).create(GoogleMapsRetrofitService.class);
    }

    public GoogleMapsRetrofitService getClient() {
        return mRestClient;
    }

    /**
     * No timeouts are set here, so OkHttp's defaults apply.
     */
    private RestAdapter getRestAdapter(Context context) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            // Shares DialsAPIClient's cache of the DialsHTTPCache directory.
            Cache cache = DialsAPIClient.getSharedCache(context);
            mOkHttpClient.setCache(cache);
        }
        if (mRestAdapter == null) {
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(GlobalConfig.GOOGLE_PLACES_API_URL)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(mOkHttpClient))
                    .build();
        }
        return mRestAdapter;
    }


    public interface GoogleMapsRetrofitService {

        /**
         * Runs synchronously and blocks the calling thread; each argument becomes one query
         * parameter, so query "cafe" and radius "500" give
         * /textsearch/json?key=K&query=cafe&location=L&radius=500.
         */
        @GET("/textsearch/json")
        PlaceResponse getPlaces(@Query("key") String key,
                                @Query("query") String query,
                                @Query("location") String location,
                                @Query("radius") String radius);
    }
}
