/*
 * Keeps one shared Socket.IO connection to the channel service, authorized with the stored API
 * token, and turns its events into EventBus posts. getInstance builds the socket through
 * initialize on first use and then calls connect, which registers every listener before opening
 * the connection. On reconnect it asks again for the conversation of the open chat. On a
 * "channel_updated" push it refreshes the notification screen or hands the channel's last message
 * to the matching chat window. disconnect clears the shared instance, so the next getInstance
 * builds a new socket.
 */
package com.telrorex.dials.view.util;

import android.content.Context;

import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Channel;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.Message;
import com.telrorex.dials.model.beans.dao.SocketResponse;
import com.telrorex.dials.model.beans.requests.ConversationRequest;
import com.telrorex.dials.model.beans.responses.NewMessageResponse;
import com.telrorex.dials.model.beans.responses.NotificationScreenRefresh;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.events.ChatWindowStatus;
import com.telrorex.dials.view.events.NotificationWindowStatus;

import de.greenrobot.event.EventBus;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

public class SocketManager {
    private static final String TAG = SocketManager.class.getSimpleName();

    /**
     * Stays null if initialize caught an exception, and is set back to null by disconnect.
     */
    private Socket mSocket;

    private final Context context;

    private static final boolean DBG = false;

    /**
     * Null until the first getInstance call and again after disconnect.
     */
    private static SocketManager instance;

    private SocketManager(final Context context) {
        this.context = context;
        initialize();
    }

    /**
     * The context is used only when the instance is created; later calls ignore the argument and
     * return the existing connected instance.
     */
    public static SocketManager getInstance(final Context context) {

        if (instance == null) {
            instance = new SocketManager(context);
            instance.connect();
        }
        return instance;
    }

    private void initialize() {
        try {
            final IO.Options options = new IO.Options();
            options.reconnection = true;
            // Only the WebSocket transport is allowed, so there is no polling fallback.
            options.transports = new String[] { WebSocket.NAME };
            // The token is read once here and sent as the query "authorization=<token>" on the
            // handshake; a token saved later is not used until a new instance is built.
            final String auth = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN);
            options.query = "authorization" + "=" + auth;
            mSocket = IO.socket(GlobalConfig.DIALS_API_BASE_CHANNEL_URL, options);
        } catch (URISyntaxException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    public void connect() {

        // Listeners are attached before mSocket.connect() at the end, so events from the first
        // connection reach them.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        })
                .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                    public void call(Object... args) {
                    }
                })
                .on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        // Reload the open conversation after the socket comes back
                        if (StringUtils.isNotBlank(EventChatActivity.currentChatEventID)) {
                            Event mSelectedEvent = EventRealm.getEventByID(EventChatActivity.currentChatEventID);
                            if (mSelectedEvent != null) {
                                // setReverseBlock(false) is applied only when the foreground
                                // activity is the chat screen; the request below is posted either
                                // way.
                                if(DialsApplication.getInstance().getCurrentActivity() instanceof EventChatActivity) {
                                    ((EventChatActivity)DialsApplication.getInstance().getCurrentActivity()).setReverseBlock(false);
                                }
                                // A subscriber to ConversationRequest on the default EventBus
                                // handles the fetch.
                                final ConversationRequest request = new ConversationRequest(SharedPrefs
                                        .getSharedPref(context, SharedPrefs.Keys.API_TOKEN), mSelectedEvent.getProviderName(), mSelectedEvent.getCalendarName(), mSelectedEvent.getUID());
                                EventBus.getDefault().post(request);
                            }
                        }
                    }
                })
                .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                    }
                })
                .on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                    }
                })
                .on("channel_updated", onNewMessage)
                .on("message", onIgnoredMessage);
        mSocket.connect();
    }

    /**
     * Listeners are removed before disconnecting, so none of them runs for this disconnect. The
     * instance is shared, so a holder whose instance was already disconnected does nothing.
     */
    public void disconnect() {
        if (mSocket == null) {
            return;
        }
        // All listeners are removed before disconnecting.
        mSocket.off();
        mSocket.disconnect();
        mSocket = null;
        instance = null;
    }

    private Emitter.Listener onIgnoredMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final String jsonString = args[0].toString();
        }
    };

    /**
     * Handles a channel update with the JSON payload in args[0].
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final String jsonString = args[0].toString();
            final SocketResponse socketResponse = GSONUtils.getGsonInstance().fromJson(jsonString, SocketResponse.class);
            final Channel channel = socketResponse.getChannel();

            // Sticky events hold the last posted visibility state and are null if none was ever
            // posted.
            final ChatWindowStatus cws = EventBus.getDefault().getStickyEvent(ChatWindowStatus.class);
            final NotificationWindowStatus nws = EventBus.getDefault().getStickyEvent(NotificationWindowStatus.class);

            final NewMessageResponse nmr = new NewMessageResponse();
            final Message message = channel.getLastMessage();
            nmr.setMessage(message);
            // The notification screen takes priority: with both windows visible, only
            // NotificationScreenRefresh is posted. With only the chat visible, an open chat "A"
            // and a channel event "B" post nothing, while matching ids post the last message.
            if (nws != null && nws.isVisible()) {
                EventBus.getDefault().post(new NotificationScreenRefresh());
            } else if (cws != null && cws.isVisible()) {
                if (StringUtils.equals(EventChatActivity.currentChatEventID, channel.getEventId())) {
                    EventBus.getDefault().post(nmr);
                }
            }

        }
    };

}
