/*
 * Bridges the app's event bus and its Retrofit REST clients. Request beans posted on the default
 * EventBus reach the matching onEvent handler here, which checks connectivity and then starts the
 * corresponding asynchronous call on one of two service clients. Results come back through an
 * InternalObserver, which tags event and calendar responses with the provider, calendar and email
 * of the originating request and posts them back onto the bus. Failures become the expected
 * response type carrying an HTTP status and any server error text, and are posted the same way.
 * Offline requests never reach the network: the progress dialog is closed and a toast is shown
 * instead, and the instance handles requests from construction until destroy.
 */
package com.telrorex.dials.model.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.requests.CalendarListRequest;
import com.telrorex.dials.model.beans.requests.ChannelRequest;
import com.telrorex.dials.model.beans.requests.ConversationRequest;
import com.telrorex.dials.model.beans.requests.CreateUserRequest;
import com.telrorex.dials.model.beans.requests.ForgotPasswordRequest;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.requests.GetSingleEventsRequest;
import com.telrorex.dials.model.beans.requests.LoginRequest;
import com.telrorex.dials.model.beans.requests.MarkMessageRequest;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.requests.NewMessageRequest;
import com.telrorex.dials.model.beans.requests.ResendSMSRequest;
import com.telrorex.dials.model.beans.requests.SyncEventRequest;
import com.telrorex.dials.model.beans.requests.UserFirstLastNameRequest;
import com.telrorex.dials.model.beans.requests.VerifyRequest;
import com.telrorex.dials.model.beans.requests.VoiceCallRequest;
import com.telrorex.dials.model.beans.responses.APIv2ErrResponse;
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
import com.telrorex.dials.model.util.NetworkUtil;
import com.telrorex.dials.view.events.ApplicationContextEvent;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class DialsAPI {
    private static final String TAG = DialsAPI.class.getSimpleName();

    private static final boolean DBG = false;

    /**
     * Client from getClient; the user, verification, calendar and event handlers use it.
     */
    private DialsAPIClient.DialsRetrofitServicev2 mDialsAPIClient;

    /**
     * Client built with the extra true flag and taken from getClientChannel; only the channel,
     * conversation and message handlers use it.
     */
    private DialsAPIClient.DialsRetrofitServicev2 mDialsAPIClientChannel;

    /**
     * Application context taken from the sticky event, used for connectivity checks and for the
     * toast's string resource.
     */
    private Context mContext;

    /**
     * One observer per call: it receives the result of a Retrofit observable and republishes it on
     * the EventBus. Because each handler applies observeOn, onNext and onError run on the
     * computation scheduler, so the bus posts are made from that thread rather than the main
     * thread.
     */
    class InternalObserver implements Observer<Object> {
        /**
         * Pre-built instance of the type callers wait for; on failure it is filled with the error
         * text and status code and posted in place of a real response, so subscribers handle
         * success and failure through the same event type.
         */
        private Errorable mExpectedReturnType;
        /**
         * Request context that onNext copies onto results; handlers must set these before
         * subscribe, since onNext reads them on another thread. Fields left unset stay null and
         * are copied as null.
         */
        private String calendarName;
        private String providerName;
        private String email;

        public InternalObserver(Errorable expectedReturnType) {
            this.mExpectedReturnType = expectedReturnType;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // The spinner is closed on every failure path, whether or not the server sent a reply.
            DialsProgressBar.dismissProgressDialog();

            RetrofitError error = (RetrofitError) e;
            Response response = error.getResponse();
            // A null response means the call failed before any HTTP reply arrived, for example on
            // a connection failure, so there is no status, reason or body to log.
            if (response != null) {
                Log.e(TAG, "Retrofit returned error type: " + response.getStatus());
            } else {
                Log.e(TAG, "Retrofit returned a general error");
            }

            if (response != null) {
                LogUtils.LOGE(TAG, "reason: " + response.getReason(), e);
                LogUtils.LOGE(TAG, "url: " + response.getUrl(), e);
                // Reads the whole error body as UTF-8 text and tries to map it to
                // APIv2ErrResponse; only its err value is copied onto the expected return type.
                try {
                    InputStream inputStream = response.getBody().in();
                    String body = readFully(inputStream, "UTF-8");
                    Log.e(TAG, "body: " + body);

                    // The error payload may arrive wrapped in a JSON array
                    if (body.contains("[")) {
                        // Every bracket character is removed, not just an outer pair, so a body of
                        // [{"err":"x"}] becomes {"err":"x"} before parsing.
                        body = body.replace("[", "").replace("]", "");
                    }
                    Gson gson = GSONUtils.getGsonInstance();
                    APIv2ErrResponse errorResponse = gson.fromJson(body, APIv2ErrResponse.class);
                    // Gson returns null for an empty body, in which case err stays unset.
                    if (errorResponse != null) {
                        mExpectedReturnType.err = errorResponse.getErr();
                    }
                } catch (IOException | JsonParseException ex) {
                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                }
                LogUtils.LOGE(TAG, "headers: " + response.getHeaders());
                LogUtils.LOGE(TAG, "status: " + response.getStatus());
            }
            // Example: a 401 reply sets code 401, while a failure with no HTTP reply sets -1, so
            // subscribers can tell the two apart.
            int code = response == null ? -1 : response.getStatus();
            mExpectedReturnType.setCode(code);

            // Each handler creates a fresh response instance for its observer, so the err and code
            // set here belong to this call only.
            EventBus.getDefault().post(mExpectedReturnType);

            LogUtils.LOGE(TAG, e.getMessage(), e);
        }

        @Override
        public void onNext(Object response) {
            // A single event result receives all three context values.
            if (response instanceof EventResponse) {
                ((EventResponse) response).setCalendarName(this.calendarName);
                ((EventResponse) response).setProviderName(this.providerName);
                ((EventResponse) response).setEmail(this.email);

            } else if (response instanceof EventResponse[]) {
                EventResponse[] eventResponses = (EventResponse[]) response;
                if (eventResponses != null && eventResponses.length > 0) {
                    for (EventResponse eventResponse : eventResponses) {
                        eventResponse.setCalendarName(this.calendarName);
                        eventResponse.setProviderName(this.providerName);
                        eventResponse.setEmail(this.email);
                    }
                }
                throw new RuntimeException("JORDAN:: This onNext should not have been called");
            } else if (response instanceof SyncEventResponse) {
                // A partial sync carries a list of events; each element is tagged so every event
                // in the list carries provider, calendar and email.
                List<EventResponse> eventDatas = ((SyncEventResponse) response).getActualEvents();
                for (EventResponse eventResponse : eventDatas) {
                    eventResponse.setProviderName(this.providerName);
                    eventResponse.setCalendarName(this.calendarName);
                    eventResponse.setEmail(this.email);
                }
            } else if (response instanceof CalendarListResponse) {
                ((CalendarListResponse) response).setProviderName(this.providerName);
                ((CalendarListResponse) response).setEmail(this.email);
            }

            // EventBus dispatches on the object's runtime class, so subscribers register for the
            // concrete response type.
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Requires a sticky ApplicationContextEvent to have been posted beforehand; without one
     * getStickyEvent returns null and construction fails. Registration happens here, so request
     * beans posted afterwards start network calls until destroy is called.
     */
    public DialsAPI() {
        Context context = EventBus.getDefault().getStickyEvent(ApplicationContextEvent.class).getmContext();
        EventBus.getDefault().register(this);

        // Two separate DialsAPIClient instances are created: the one-argument form supplies the
        // main service and the form with true supplies the channel service.
        DialsAPIClient dialsAPIClient = new DialsAPIClient(context);
        mDialsAPIClient = dialsAPIClient.getClient();
        dialsAPIClient = new DialsAPIClient(context, true);
        mDialsAPIClientChannel = dialsAPIClient.getClientChannel();
        mContext = context;
    }

    public void initialize() {
    }

    /**
     * Shown whenever a handler finds no network; the text comes from the
     * internet_unavailable_toast resource.
     */
    private void showToast() {
        Toast toast = Toast.makeText(mContext,
                mContext.getResources().getString(R.string.internet_unavailable_toast), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Every handler follows the same pattern: check connectivity, run the call on the IO
     * scheduler, deliver on the computation scheduler, and hand the result to an InternalObserver
     * seeded with the expected response type. Creating a user expects a LoginResponse, as do login
     * and the name update.
     */
    public void onEvent(CreateUserRequest user) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.postCreateUserAsync(user).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new LoginResponse()));
        } else {
            // Offline, no response or error event is posted at all; the dialog and toast are the
            // only feedback, so a subscriber waiting for LoginResponse receives nothing.
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    public void onEvent(LoginRequest request) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.postLoginAsync(request).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new LoginResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Goes through putCreateUserAsync with the user id, authorization and user name, and like
     * login expects a LoginResponse.
     */
    public void onEvent(UserFirstLastNameRequest request) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.putCreateUserAsync(request.getUid(),
                    request.getAuthorization(),
                    request.getUserName()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new LoginResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Sends phone and token; the reply or the failure arrives as a VerifyResponse.
     */
    public void onEvent(VerifyRequest request) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.getVerifySMSAsync(request.getPhone(), request.getToken()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new VerifyResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Only the email is sent; the outcome is posted as a ForgotPasswordResponse.
     */
    public void onEvent(ForgotPasswordRequest request) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.forgotPasswordAsync(request.getEmail())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new InternalObserver(new ForgotPasswordResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Only the phone is sent; the outcome is posted as a ResendSMSResponse.
     */
    public void onEvent(ResendSMSRequest resend) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.resendSMSAsync(resend.getPhone()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new ResendSMSResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Only the phone number is sent; the outcome is posted as a VoiceCallResponse.
     */
    public void onEvent(VoiceCallRequest voiceCall) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClient.sendVoiceCallAsync(voiceCall.getPhoneNumber()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new VoiceCallResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Provider and email are stored on the observer so the returned CalendarListResponse can be
     * tagged with them; the calendar name stays null here.
     */
    public void onEvent(CalendarListRequest calendarListRequest) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            InternalObserver observer = new InternalObserver(new CalendarListResponse());
            observer.providerName = calendarListRequest.getProvider();
            observer.email = calendarListRequest.getEmail();

            mDialsAPIClient.getCalendarListAsync(calendarListRequest.getUserId(),
                    calendarListRequest.getProvider(),
                    calendarListRequest.getAuthorization(),
                    calendarListRequest.getAuthToken(),
                    calendarListRequest.getEmail()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(observer);

        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * All three context values go on the observer before subscribe, since the asynchronous result
     * may arrive at any time after it; the start and end values bound the requested range.
     */
    public void onEvent(GetEventsRequest eventsRequest) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            InternalObserver observer = new InternalObserver(new EventResponse());
            observer.providerName = eventsRequest.getProvider();
            observer.calendarName = eventsRequest.getCalendarName();
            observer.email = eventsRequest.getEmail();
            mDialsAPIClient.getEventsAsync(eventsRequest.getUserId(),
                    eventsRequest.getProvider(),
                    eventsRequest.getCalendarName(),
                    eventsRequest.getAuthorization(),
                    eventsRequest.getAuthToken(),
                    eventsRequest.getEmail(),
                    eventsRequest.getStart(),
                    eventsRequest.getEnd()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(observer);
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Fetches one event by id and expects a single EventResponse, tagged the same way as the
     * ranged fetch.
     */
    public void onEvent(GetSingleEventsRequest eventsRequest) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            InternalObserver observer = new InternalObserver(new EventResponse());
            observer.providerName
                    = eventsRequest.getProvider();
            observer.calendarName = eventsRequest.getCalendarName();
            observer.email = eventsRequest.getEmail();
            mDialsAPIClient.getSingleEventsAsync(eventsRequest.getUserId(),
                    eventsRequest.getProvider(),
                    eventsRequest.getCalendarName(),
                    eventsRequest.getAuthorization(),
                    eventsRequest.getAuthToken(),
                    eventsRequest.getEmail(),
                    eventsRequest.getEventId()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(observer);
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Passes the sync token for a partial sync; the observer expects a SyncEventResponse, whose
     * event list is tagged in onNext.
     */
    public void onEvent(SyncEventRequest eventsRequest) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            InternalObserver observer = new InternalObserver(new SyncEventResponse());
            observer.providerName = eventsRequest.getProvider();
            observer.calendarName = eventsRequest.getCalendarName();
            observer.email = eventsRequest.getEmail();

            mDialsAPIClient.partialSyncEventAsync(eventsRequest.getUserId(),
                    eventsRequest.getProvider(),
                    eventsRequest.getCalendarName(),
                    eventsRequest.getAuthorization(),
                    eventsRequest.getAuthToken(),
                    eventsRequest.getEmail(),
                    eventsRequest.getSynctoken()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(observer);
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * The operation is chosen from the bean's fields: a blank event id (null, empty or whitespace)
     * creates, a set id with ICS data modifies, and a set id with null ICS data deletes. Example:
     * eventId "e1" with rawIcsData null leads to deleteEventAsync. Empty but non-null ICS data
     * with an id still takes the modify path.
     */
    public void onEvent(NewEventRequest newEvent) {
        if (StringUtils.isBlank(newEvent.getEventId())) {
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                // POST == new Event
                InternalObserver observer = new InternalObserver(new EventResponse());
                observer.providerName = newEvent.getProvider();
                observer.calendarName = newEvent.getCalendar();
                observer.email = newEvent.getEmail();
                mDialsAPIClient.postEventAsync(newEvent.getUid(),
                        newEvent.getProvider(),
                        newEvent.getCalendar(),
                        newEvent.getAuthorizationToken(),
                        newEvent.getCalendarAuthorizationToken(),
                        newEvent.getEmail(),
                        newEvent.getRawIcsData()).
                        subscribeOn(Schedulers.io()).
                        observeOn(Schedulers.computation()).
                        subscribe(observer);
            } else {
                DialsProgressBar.dismissProgressDialog();
                showToast();
            }
        } else {
            if (newEvent.getRawIcsData() != null) {
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    InternalObserver observer = new InternalObserver(new EventResponse());
                    observer.providerName = newEvent.getProvider();
                    observer.calendarName = newEvent.getCalendar();
                    observer.email = newEvent.getEmail();

                    // PUT == modify Event
                    mDialsAPIClient.putEventAsync(newEvent.getUid(),
                            newEvent.getProvider(),
                            newEvent.getCalendar(),
                            newEvent.getEventId(),
                            newEvent.getAuthorizationToken(),
                            newEvent.getCalendarAuthorizationToken(),
                            newEvent.getEmail(),
                            newEvent.getRawIcsData()).
                            subscribeOn(Schedulers.io()).
                            observeOn(Schedulers.computation()).
                            subscribe(observer);
                } else {
                    DialsProgressBar.dismissProgressDialog();
                    showToast();
                }
            } else {
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // Deletion waits for a DeleteEventResponse rather than an EventResponse, while
                    // still storing provider, calendar and email on the observer.
                    InternalObserver observer = new InternalObserver(new DeleteEventResponse());
                    observer.providerName = newEvent.getProvider();
                    observer.calendarName = newEvent.getCalendar();
                    observer.email = newEvent.getEmail();

                    // DELETE == remove Event
                    mDialsAPIClient.deleteEventAsync(newEvent.getUid(),
                            newEvent.getProvider(),
                            newEvent.getCalendar(),
                            newEvent.getEventId(),
                            newEvent.getAuthorizationToken(),
                            newEvent.getCalendarAuthorizationToken(),
                            newEvent.getEmail()).
                            subscribeOn(Schedulers.io()).
                            observeOn(Schedulers.computation()).
                            subscribe(observer);
                } else {
                    DialsProgressBar.dismissProgressDialog();
                    showToast();
                }
            }
        }
    }

    /**
     * Channel, conversation and message calls use the second client and are authorised by the
     * request's authorization value alone, without the calendar auth token the event calls send.
     */
    public void onEvent(ChannelRequest channelRequest) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClientChannel.getChannelRequestAsync(
                    channelRequest.getAuthorization()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new ChannelResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Identifies the conversation by event id, provider and calendar name; the result is posted as
     * a ConversationResponse.
     */
    public void onEvent(ConversationRequest cr) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClientChannel.getConversationAsync(cr.getEventId(),
                    cr.getProvider(),
                    cr.getCalendarName(),
                    cr.getAuthorization()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new ConversationResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Sends the message body for the event identified by event id, provider and calendar name; the
     * outcome is posted as a NewMessageResponse.
     */
    public void onEvent(NewMessageRequest message) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClientChannel.postNewMessageAsync(message.getEventId(),
                    message.getProvider(),
                    message.getCalendarName(),
                    message.getAuthorization(),
                    message.getBody()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new NewMessageResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Takes the same parameters as a new message but calls postMarkMessageAsync and expects a
     * MarkMessageResponse.
     */
    public void onEvent(MarkMessageRequest message) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mDialsAPIClientChannel.postMarkMessageAsync(
                    message.getEventId(),
                    message.getProvider(),
                    message.getCalendarName(),
                    message.getAuthorization(),
                    message.getBody()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalObserver(new MarkMessageResponse()));
        } else {
            DialsProgressBar.dismissProgressDialog();
            showToast();
        }
    }

    /**
     * Decodes the collected bytes with the named charset; an unknown name throws
     * UnsupportedEncodingException, an IOException that onError already catches.
     */
    private String readFully(InputStream inputStream, String encoding)
            throws IOException {
        return new String(readFully(inputStream), encoding);
    }

    /**
     * Copies the stream until read returns -1; if each read fills the buffer, a 2500-byte body
     * takes reads of 1024, 1024 and 452 bytes. An empty body yields a zero-length array.
     */
    private byte[] readFully(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return baos.toByteArray();
    }

    /**
     * Until this is called the bus keeps a reference to the instance and keeps delivering request
     * beans to its handlers.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }
}
