/*
 * Builds Retrofit REST adapters over OkHttp for the Dials backend and exposes one typed service
 * interface for login, account, SMS verification, channel messaging and calendar event calls. Each
 * instance is wired by one of two constructors. The one-argument form builds the main client
 * against the API base URL, and the two-argument form builds the channel client against the
 * channel base URL; only the matching getter returns a non-null service. Both adapters parse JSON
 * through DialsGsonConverter with the Gson from GSONUtils, and both OkHttp clients write to one
 * static disk cache that GoogleMapsAPIClient also uses.
 */
package com.telrorex.dials.model.api;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.ICS;
import com.telrorex.dials.model.beans.dao.SendText;
import com.telrorex.dials.model.beans.dao.UserName;
import com.telrorex.dials.model.beans.requests.CreateUserRequest;
import com.telrorex.dials.model.beans.requests.LoginRequest;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.beans.responses.ChannelResponse;
import com.telrorex.dials.model.beans.responses.ConversationResponse;
import com.telrorex.dials.model.beans.responses.DeleteEventResponse;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.ForgotPasswordResponse;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.beans.responses.MarkMessageResponse;
import com.telrorex.dials.model.beans.responses.NewMessageResponse;
import com.telrorex.dials.model.beans.responses.ResendSMSResponse;
import com.telrorex.dials.model.beans.responses.SyncEventResponse;
import com.telrorex.dials.model.beans.responses.VerifyResponse;
import com.telrorex.dials.model.beans.responses.VoiceCallResponse;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public class DialsAPIClient {

    /**
     * Size limit handed to the shared OkHttp Cache; only the first call to getSharedCache creates
     * the cache, so every client built here and in GoogleMapsAPIClient is bounded by this one
     * value.
     */
    private static final int CACHE_SIZE = 500;

    /**
     * Main-backend adapter, service and HTTP client, filled only by the one-argument constructor;
     * they stay null on an instance built with the channel constructor.
     */
    private RestAdapter mRestAdapter;
    private DialsRetrofitServicev2 mRestClient;
    private OkHttpClient mOkHttpClient;

    /**
     * Channel adapter, service and HTTP client, filled only by the two-argument constructor.
     */
    private RestAdapter mRestAdapterChannel;
    private DialsRetrofitServicev2 mRestClientChannel;
    private OkHttpClient mOkHttpChannel;

    private static Cache sCache;

    /**
     * Lazily creates one process-wide Cache in the app's cache directory and returns that same
     * object on every later call. It is synchronized so that two clients built on different
     * threads cannot each create a Cache over the same directory. The Context is read only on the
     * first call.
     */
    static synchronized Cache getSharedCache(Context context) {
        if (sCache == null) {
            sCache = new Cache(new File(context.getCacheDir(), "DialsHTTPCache"), CACHE_SIZE);
        }
        return sCache;
    }

    /**
     * Builds only the main-backend service; getClientChannel stays null on this instance.
     */
    public DialsAPIClient(Context context) {
        mRestClient = getRestAdapter(context).create(DialsRetrofitServicev2.class);
    }

    /**
     * Returns null when the instance was built with the two-argument constructor.
     */
    public DialsRetrofitServicev2 getClient() {
        return mRestClient;
    }

    /**
     * Configures an OkHttp client with the shared cache and 35-second connect and read timeouts,
     * then a RestAdapter on the API base URL with logging off and DialsGsonConverter for bodies.
     * The null checks make a second call on the same instance reuse what was built; the
     * constructor is the only caller, so each instance builds once.
     */
    private RestAdapter getRestAdapter(Context context) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            Cache cache = getSharedCache(context);
            mOkHttpClient.setCache(cache);
            mOkHttpClient.setConnectTimeout(35, TimeUnit.SECONDS);
            mOkHttpClient.setReadTimeout(35, TimeUnit.SECONDS);
        }
        if (mRestAdapter == null) {
            // Responses are parsed with whatever configuration GSONUtils gives this Gson instance,
            // wrapped by the conversation rewrite in DialsGsonConverter.
            Gson gson = GSONUtils.getGsonInstance();

            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(GlobalConfig.DIALS_API_BASE_API_URL)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new DialsGsonConverter(gson))
                    .setClient(new OkClient(mOkHttpClient))
                    .build();
        }
        return mRestAdapter;
    }

    public interface DialsRetrofitServicev2 {
        String AUTHORIZATION_TAG = "Authorization";
        String X_CAL_AUTHTOKEN_TAG = "x-cal-authtoken";
        String EMAIL_TAG = "email";
        String PROVIDER_TAG = "provider";
        String USER_ID_TAG = "userId";
        String CALENDAR_NAME_TAG = "calendarName";
        String EVENT_ID_TAG = "eventId";

        @POST("/api/login")
        Observable<LoginResponse> postLoginAsync(@Body LoginRequest loginRequest);

        @POST("/api/users")
        LoginResponse postCreateUser(@Body CreateUserRequest loginRequest);

        @POST("/api/users")
        Observable<LoginResponse> postCreateUserAsync(@Body CreateUserRequest loginRequest);

        /**
         * Updates the user named by uid with the UserName body; the caller passes the full
         * Authorization header value.
         */
        @PUT("/api/users/{uid}")
        Observable<LoginResponse> putCreateUserAsync(
                @Path("uid") String uid,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Body UserName user);

        /**
         * Sends no Authorization header; the fixed vendor Accept header is the only extra header,
         * and the email is appended as the email query parameter.
         */
        @GET("/api/forgotPassword")
        @Headers("Accept: application/vnd.dials.v1+json")
        Observable<ForgotPasswordResponse> forgotPasswordAsync(@Query(EMAIL_TAG) String email);

        @GET("/api/channels")
        Observable<ChannelResponse> getChannelRequestAsync(
                @Header(AUTHORIZATION_TAG) String authorization);

        /**
         * The calendarId argument fills the {calendarName} segment: eventId "e1", provider
         * "google" and calendarId "work" give GET /api/channels/google/work/e1/messages.
         */
        @GET("/api/channels/{provider}/{calendarName}/{eventId}/messages")
        Observable<ConversationResponse> getConversationAsync(
                @Path(EVENT_ID_TAG) String eventId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization);

        @POST("/api/channels/{provider}/{calendarName}/{eventId}/messages")
        Observable<NewMessageResponse> postNewMessageAsync(
                @Path(EVENT_ID_TAG) String eventId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Body SendText sendText);

        /**
         * Same path shape as postNewMessageAsync but ending in /mark, and it also sends a SendText
         * body.
         */
        @POST("/api/channels/{provider}/{calendarName}/{eventId}/mark")
        Observable<MarkMessageResponse> postMarkMessageAsync(
                @Path(EVENT_ID_TAG) String eventId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Body SendText sendText);

        /**
         * Phone and token go in the query string, as /api/verifySMSToken?phone=P&token=T; the two
         * calls below take only the phone.
         */
        @GET("/api/verifySMSToken")
        @Headers("Accept: application/vnd.dials.v1+json")
        Observable<VerifyResponse> getVerifySMSAsync(
                @Query("phone") String phone,
                @Query("token") String token);

        @GET("/api/requestSMSToken")
        @Headers("Accept: application/vnd.dials.v1+json")
        Observable<ResendSMSResponse> resendSMSAsync(
                @Query("phone") String phone);

        @GET("/api/requestCall")
        @Headers("Accept: application/vnd.dials.v1+json")
        Observable<VoiceCallResponse> sendVoiceCallAsync(
                @Query("phone") String phone);

        /**
         * Calendar calls carry two credentials, Authorization for the Dials backend and
         * x-cal-authtoken, plus the email as a query parameter.
         */
        @GET("/api/users/{userId}/calendars/{provider}")
        Observable<CalendarListResponse> getCalendarListAsync(
                @Path(USER_ID_TAG) String userId,
                @Path(PROVIDER_TAG) String provider,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                @Query(EMAIL_TAG) String email);

        /**
         * The JSON array in the response is parsed straight into EventResponse[]; startDate and
         * endDate go unchanged into the query string, so their format is whatever the caller
         * supplies.
         */
        @GET("/api/users/{userId}/calendars/{provider}/{calendarName}/events")
        Observable<EventResponse[]> getEventsAsync(
                @Path(USER_ID_TAG) String userId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                @Query(EMAIL_TAG) String email,
                @Query("startDate") String startDate,
                @Query("endDate") String endDate);

        @GET("/api/users/{userId}/calendars/{provider}/{calendarName}/events/{eventId}")
        Observable<EventResponse> getSingleEventsAsync(
                @Path(USER_ID_TAG) String userId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                @Query(EMAIL_TAG) String email,
                @Path(EVENT_ID_TAG) String eventId);

        /**
         * Takes a syncToken query parameter instead of a date range.
         */
        @GET("/api/users/{userId}/calendars/{provider}/{calendarName}/syncEvents")
        Observable<SyncEventResponse> partialSyncEventAsync(
                @Path(USER_ID_TAG) String userId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                @Query(EMAIL_TAG) String email,
                @Query("syncToken") String syncToken);

        /**
         * Deletes the event at the same URL that getSingleEventsAsync reads.
         */
        @DELETE("/api/users/{userId}/calendars/{provider}/{calendarName}/events/{eventId}")
        Observable<DeleteEventResponse> deleteEventAsync(
                @Path(USER_ID_TAG) String userId,
                @Path(PROVIDER_TAG) String provider,
                @Path(CALENDAR_NAME_TAG) String calendarId,
                @Path(EVENT_ID_TAG) String eventId,
                @Header(AUTHORIZATION_TAG) String authorization,
                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                @Query(EMAIL_TAG) String email);

        /**
         * Creates an event from an ICS body serialized by DialsGsonConverter.
         */
        @POST("/api/users/{userId}/calendars/{provider}/{calendarName}/events")
        Observable<EventResponse> postEventAsync(@Path(USER_ID_TAG) String userId,
                                                 @Path(PROVIDER_TAG) String provider,
                                                 @Path(CALENDAR_NAME_TAG) String calendarId,
                                                 @Header(AUTHORIZATION_TAG) String authorization,
                                                 @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                                                 @Query(EMAIL_TAG) String email,
                                                 @Body ICS ics);

        /**
         * Replaces the event at the eventId URL with the ICS body.
         */
        @PUT("/api/users/{userId}/calendars/{provider}/{calendarName}/events/{eventId}")
        Observable<EventResponse> putEventAsync(@Path(USER_ID_TAG) String userId,
                                                @Path(PROVIDER_TAG) String provider,
                                                @Path(CALENDAR_NAME_TAG) String calendarId,
                                                @Path(EVENT_ID_TAG) String eventId,
                                                @Header(AUTHORIZATION_TAG) String authorization,
                                                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                                                @Query(EMAIL_TAG) String email,
                                                @Body ICS ics);


        /**
         * Appends the action argument as a final path segment, so action "a" on event "e1" gives
         * .../events/e1/a, with a SendText body.
         */
        @PUT("/api/users/{userId}/calendars/{provider}/{calendarName}/events/{eventId}/{action}")
        Observable<EventResponse> putEventAsyncAction(@Path(USER_ID_TAG) String userId,
                                                @Path(PROVIDER_TAG) String provider,
                                                @Path(CALENDAR_NAME_TAG) String calendarId,
                                                @Path(EVENT_ID_TAG) String eventId,
                                                @Header(AUTHORIZATION_TAG) String authorization,
                                                @Header(X_CAL_AUTHTOKEN_TAG) String authToken,
                                                @Query(EMAIL_TAG) String email,
                                                @Path("action") String action,
                                                @Body SendText sendText);
    }

    /**
     * Builds only the channel service, against the channel base URL; the two-argument signature
     * selects this path, and getClient stays null on this instance.
     */
    public DialsAPIClient(Context context, boolean isChannel) {
        mRestClientChannel = getRestAdapterChannel(context).create(DialsRetrofitServicev2.class);
    }

    /**
     * Returns null when the instance was built with the one-argument constructor.
     */
    public DialsRetrofitServicev2 getClientChannel() {
        return mRestClientChannel;
    }

    /**
     * Mirrors getRestAdapter but targets the channel base URL and sets no timeouts on its OkHttp
     * client, so OkHttp's own defaults apply.
     */
    private RestAdapter getRestAdapterChannel(Context context) {
        if (mOkHttpChannel == null) {
            mOkHttpChannel = new OkHttpClient();
            Cache cache = getSharedCache(context);
            mOkHttpChannel.setCache(cache);
        }
        if (mRestAdapterChannel == null) {
            Gson gson = GSONUtils.getGsonInstance();

            mRestAdapterChannel = new RestAdapter.Builder()
                    .setEndpoint(GlobalConfig.DIALS_API_BASE_CHANNEL_URL)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new DialsGsonConverter(gson))
                    .setClient(new OkClient(mOkHttpChannel))
                    .build();
        }
        return mRestAdapterChannel;
    }

}
