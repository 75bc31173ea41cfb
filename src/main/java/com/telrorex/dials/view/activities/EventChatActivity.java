/*
 * Shows and drives the chat of one event. On resume it draws the conversation cached in
 * MessageRealm, then posts a ConversationRequest on the EventBus. The ConversationResponse
 * replaces the rows and the cache only when its JSON differs from the cached JSON. The send button
 * posts a NewMessageRequest, and each NewMessageResponse appends one row. Rows are date
 * separators, centered action lines, or left- or right-aligned messages; the fields printDay and
 * lastMessage carry state between appends to decide when a separator goes in and when a sender
 * name is repeated.
 */
package com.telrorex.dials.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.ChannelUser;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.Message;
import com.telrorex.dials.model.beans.dao.SendText;
import com.telrorex.dials.model.beans.requests.ConversationRequest;
import com.telrorex.dials.model.beans.requests.MarkMessageRequest;
import com.telrorex.dials.model.beans.requests.NewMessageRequest;
import com.telrorex.dials.model.beans.responses.ConversationResponse;
import com.telrorex.dials.model.beans.responses.NewMessageResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.MessageRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.events.ChatWindowStatus;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.util.SocketManager;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * The screen is registered on the EventBus from onCreate to onDestroy, and its onEventMainThread
 * methods receive responses on the main thread, so they change views directly.
 */
public class EventChatActivity extends KeyboardListernerActivity {

    private static final String TAG = EventChatActivity.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Every request is keyed by this event's provider name, calendar name and UID; onResume
     * replaces it with the copy stored in EventRealm.
     */
    private Event mSelectedEvent;
    /**
     * UID of the event whose chat is showing. It is set in onResume and emptied in onDestroy, and
     * is static and public so it can be read without a reference to this screen.
     */
    public static String currentChatEventID = "";
    /**
     * Id of the newest message known to be shown, static and so shared across instances.
     * NewMessageResponse drops a message with this id, and processMessageListResponse resets it
     * from each loaded list.
     */
    private static String lastChatMessageID = "";
    private EditText mEditText;
    private LinearLayout mChat;
    private ScrollView mScrollView;
    private SocketManager socketManager;
    /**
     * While true, further successful ConversationResponses are ignored. The first applied response
     * sets it, and onNewIntent, onStop, onDestroy and setReverseBlock clear it.
     */
    private boolean reverseBlock = false;
    /**
     * Timestamp string of the last date separator added, in the 24-character pattern the date
     * helpers parse; it stays empty until the first separator.
     */
    private String printDay = "";
    /**
     * True when the intent carried fromNotification=true; onBackPressed then only finishes instead
     * of opening MainDialActivity.
     */
    private boolean fromNotification = false;
    private boolean isKeyboardVisible = false;

    /**
     * The last row appended, with its type set to "date" for separators; addMessageLine compares
     * against it to hide a repeated sender name.
     */
    private Message lastMessage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes before onResume posts its ConversationRequest, so the response can
        // reach this screen.
        EventBus.getDefault().register(this);
        DialsApplication.getInstance().
                trackScreenView(getResources().getString(R.string.channel_chat_screen_analytics));

        setContentView(R.layout.activity_event_chat);
        attachKeyboardListeners(R.id.eventChatParent);

        mChat = (LinearLayout) this.findViewById(R.id.event_chat);
        mScrollView = (ScrollView) findViewById(R.id.event_chat_scrollview);
        final String authorization = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.API_TOKEN);
        final String currentUserFirstname = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME);

        Intent intent = getIntent();
        if (intent != null) {
            // The Event extra must be present: onResume and the send button dereference
            // mSelectedEvent without a null check.
            mSelectedEvent = (Event) intent.getSerializableExtra("event");
            boolean isNotiFlag = intent.getBooleanExtra("fromNotification", false);
            if(isNotiFlag){
                fromNotification = true;
            }
        }

        ImageView upIcon = (ImageView)findViewById(R.id.up_icon);
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The keyboard is hidden only when some view has focus, using the window token of
                // the tapped up icon.
                final View view1 = getCurrentFocus();
                if (view1 != null) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                final Handler handler = new Handler();
                // Back navigation runs 400 ms after the tap, not in the same click, so the hide
                // request above is issued first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();

                    }
                }, 400);
            }
        });

        mEditText = (EditText) findViewById(R.id.chat_msg_to_send);

        DialsTextView send = (DialsTextView) findViewById(R.id.chat_send_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // sending message
                String msg = StringUtils.trim(mEditText.getText().toString());
                final SendText text = new SendText();
                text.setText(msg);

                // Nothing is sent when the event key or the trimmed text is blank, so input of
                // only spaces is dropped and left in the box.
                if (StringUtils.isNotBlank(mSelectedEvent.generatePrimaryKey()) &&
                        StringUtils.isNotBlank(msg)) {
                    DialsApplication.getInstance()
                            .trackEvent(getResources().
                                    getString(R.string.chatscreen_send_analytics));

                    // The request goes out over the EventBus. This handler adds at most a date
                    // separator; the row with the message text is added only when a
                    // NewMessageResponse arrives.
                    EventBus.getDefault().post(new NewMessageRequest(authorization,
                            mSelectedEvent.getProviderName(),
                            mSelectedEvent.getCalendarName(),
                            mSelectedEvent.getUID(), text));

                    //manually add message along with user and ts in UI
                    final String currentUserId = SharedPrefs.getSharedPref(
                            EventChatActivity.this, SharedPrefs.Keys.USER_ID);

                    // This local Message only feeds the separator checks below. Its timestamp is
                    // device time from getCurrentDateInZuluFormat.
                    final Message messages = new Message();
                    messages.setText(msg);
                    messages.setUpdatedAt(getCurrentDateInZuluFormat());
                    messages.setType("message");

                    final ChannelUser user = new ChannelUser();
                    user.setFirstName(currentUserFirstname);
                    user.set_id(currentUserId);

                    messages.setUser(user);
                    // A date line goes before the new message when printDay is empty, or in two
                    // cases: it falls on a
                    // different calendar day than printDay and is not today, or it is today and
                    // more than 5 minutes (300000 ms) after printDay. For example, with printDay
                    // at 10:00 today, a message at 10:06 gets a line and one at 10:04 does not.
                    if(StringUtils.isBlank(printDay)) {
                        // fromSend=true formats with getDateForSend, which parses the device-time
                        // stamp without the Util.changeTimeToLocale step that getDate applies.
                        addDateMessageLine(messages, true);
                    }else if(!isZuluDateAndSimpleDateEqual(messages.getUpdatedAt(), printDay)
                            && !DateUtils.isToday(getTime(messages.getUpdatedAt()))) {
                        addDateMessageLine(messages, true);
                    }else if(isMoreThanFiveMinutesAfter(messages.getUpdatedAt(), printDay) && DateUtils.isToday(getTime(messages.getUpdatedAt()))){
                        addDateMessageLine(messages, true);
                    }

                    // The scroll is posted so it runs after the queued layout pass that includes
                    // the new row.
                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    // The box is cleared only after a send; input rejected above stays as typed.
                    mEditText.setText("");
                    mEditText.invalidate();
                }
            }
        });

        attachKeyboardListeners(R.id.eventChatParent);

        try {
            // On failure the error is logged and socketManager keeps its previous value, which is
            // null on first creation.
            socketManager = SocketManager.getInstance(this);
        } catch (final Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }


    public void onEventMainThread(final NewMessageResponse response) {
        // An error response shows a dialog with the status code and adds no row.
        if (response.hasError()) {
            // handle error
            Util.showDialog(this, "Server Error " +
                    response.getCode() + "\nPlease try again later", "Dismiss", Constants.ERROR);
        } else {
            if (response != null) {
                final Message message = response.getMessage();
                // A message whose id equals the last one shown is skipped, so the same message
                // delivered twice renders once.
                if (!StringUtils.equals(message.get_id(), lastChatMessageID)) {
                    lastChatMessageID = message.get_id();

                    // Type "action" gives a centered line. Any other type goes to addMessageLine,
                    // which draws only type "message" and adds nothing for the rest.
                    if (StringUtils.equalsIgnoreCase(message.getType(), "action")) {
                        addActionMessageLine(message);
                    } else {
                        addMessageLine(message);
                    }

                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    lastMessage = message.clone();
                }
            }
        }
    }

    public void onEventMainThread(final ConversationResponse conversationResponse) {
        // The progress dialog from onResume is dismissed first, on error and success alike.
        DialsProgressBar.dismissProgressDialog();
        if (conversationResponse.hasError()) {
            final String title = "Oops!";
            final String message;
            // A 404 gets its own text and any other error the generic one; tapping OK closes the
            // screen.
            if (conversationResponse.getCode() == 404) {
                message = "Channel Not Found.";
            } else {
                message = "Something Went Wrong, Please Try Again Later";
            }
            final DialogInterface.OnClickListener onError = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog,final int which) {
                    finish();
                }
            };
            DialsAlertDialog.showDialog(this, title, message, "OK", onError);
        } else if (!reverseBlock) {
            // Set before any work is done, so a later response is ignored while this one stays
            // applied.
            reverseBlock = true;
            DialsProgressBar.showProgressDialog(this, "", "");
            // The whole response is serialized so it can be compared as a string with what
            // MessageRealm holds for this event.
            final String messageJson = GSONUtils.getGsonInstance()
                    .toJson(conversationResponse, ConversationResponse.class);
            final String json = MessageRealm.getMessages(mSelectedEvent.getProviderName(),
                    mSelectedEvent.getCalendarName(), mSelectedEvent.getUID());
            // Equal JSON means the rows already drawn from the cache are current, so nothing is
            // redrawn. Otherwise the rows are cleared, the cache is overwritten and the list is
            // drawn anew.
            if (!StringUtils.equals(json, messageJson)) {
                mChat.removeAllViews();
                MessageRealm.insertOrUpdateMessageRealm(mSelectedEvent.getProviderName(),
                        mSelectedEvent.getCalendarName(), mSelectedEvent.getUID(), messageJson);

                processMessageListResponse(conversationResponse);
            }
            DialsProgressBar.dismissProgressDialog();
        }
    }

    /**
     * Draws a whole conversation oldest first: a separator for the first message, then each
     * message, with a separator before it wherever the date rules call for one. Afterwards it
     * posts a MarkMessageRequest stamped with the current UTC time.
     */
    private void processMessageListResponse(final ConversationResponse conversationResponse) {
        if (conversationResponse != null) {
            final List<Message> messagesList = conversationResponse.getMessages();

            // The id is read from index 0 before any reversal, so it is whichever message the
            // server listed first.
            lastChatMessageID = (messagesList != null && !messagesList.isEmpty()) ?
                    messagesList.get(0).get_id() : "";


            if (messagesList != null && !messagesList.isEmpty()) {
                // A list whose first text is "created the event" is taken as already in order; any
                // other list is reversed. The first message's text must be non-null.
                if(!messagesList.get(0).getText().equalsIgnoreCase("created the event")){
                    // Reverse the list
                    Collections.reverse(messagesList);
                }

                //add a dummy (firstname is empty) message as first
                final Message dummyMessage = new Message();
                // With empty text and the first message's timestamp, this message only supplies a
                // time for the leading separator.
                dummyMessage.setText("");
                dummyMessage.setUpdatedAt(messagesList.get(0).getUpdatedAt());
                dummyMessage.setType("message");

                final ChannelUser user = new ChannelUser();
                user.setFirstName("");

                dummyMessage.setUser(user);
                // printDay starts at the first message's timestamp. In the loop, the first message
                // is on the same day and zero minutes later, so it fails both checks and gets no
                // second separator.
                printDay = messagesList.get(0).getUpdatedAt();
                addDateMessageLine(dummyMessage, false);

                // The rules match the send path, minus the blank-printDay case. Example: with
                // printDay at 09:00 on an earlier day, a message at 15:00 on a later day that is
                // not today gets a line, while one at 09:30 on the same earlier day does not,
                // because the five-minute rule applies only to today.
                for (final Message message : messagesList) {
                    if(!isZuluDateAndSimpleDateEqual(message.getUpdatedAt(), printDay)
                            && !DateUtils.isToday(getTime(message.getUpdatedAt()))) {
                        addDateMessageLine(message, false);
                    }else if(isMoreThanFiveMinutesAfter(message.getUpdatedAt(), printDay) && DateUtils.isToday(getTime(message.getUpdatedAt()))){
                        addDateMessageLine(message, false);
                    }
                    if (StringUtils.equalsIgnoreCase(message.getType(), "action")) {
                        addActionMessageLine(message);
                    } else {
                        addMessageLine(message);
                    }
                }
            }

            mScrollView.post(new Runnable() {
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            // The keyboard is closed after each full redraw.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        // The read marker is posted even when conversationResponse is null, because this part sits
        // outside the null check.
        final SendText text = new SendText();
        String authorization = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.API_TOKEN);
        final SimpleDateFormat lastReadFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        lastReadFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // lastRead is the current time in UTC, in the same 24-character pattern as message
        // timestamps.
        text.setLastRead(lastReadFormat.format(new Date()));
        final MarkMessageRequest markMessageRequest =
                new MarkMessageRequest(authorization,
                        mSelectedEvent.getProviderName(),
                        mSelectedEvent.getCalendarName(), mSelectedEvent.getUID(), text);

        EventBus.getDefault().post(markMessageRequest);


    }

    /**
     * Appends a centered gray separator showing the message's time. That time becomes the new
     * printDay, and lastMessage becomes a "date" entry, so the next chat message shows its sender
     * name. fromSend selects getDateForSend for locally stamped times and getDate for server
     * times.
     */
    private void addDateMessageLine(final Message message, boolean fromSend) {
        final View item = getLayoutInflater().inflate(R.layout.chat_item, mChat, false);
        final LinearLayout actionLayout = (LinearLayout) item.findViewById(R.id.chat_action_layout);
        final LinearLayout messageLayout = (LinearLayout) item.findViewById(R.id.chat_layout);
        final TextView messageItem = (TextView) item.findViewById(R.id.chat_action_item);

        actionLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);

        messageItem.setText(fromSend? getDateForSend(message.getUpdatedAt()) : getDate(message.getUpdatedAt()));
        messageItem.setTextColor(Color.parseColor("#5E5E5E"));
        messageItem.invalidate();
        messageItem.requestLayout();


        final LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        printDay = message.getUpdatedAt();
        lastMessage = message.clone();
        lastMessage.setType("date");
        mChat.addView(item, lp);
        mChat.invalidate();
        mChat.requestLayout();
    }

    /**
     * Appends a centered, lighter line of the user's first name followed by the text. The message
     * must have a user. lastMessage becomes this action, so the next chat message shows its sender
     * name.
     */
    private void addActionMessageLine(final Message message) {
        final View item = getLayoutInflater().inflate(R.layout.chat_item, mChat, false);
        final LinearLayout actionLayout = (LinearLayout) item.findViewById(R.id.chat_action_layout);
        final LinearLayout messageLayout = (LinearLayout) item.findViewById(R.id.chat_layout);
        final TextView messageItem = (TextView) item.findViewById(R.id.chat_action_item);

        actionLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);

        messageItem.setText(message.getUser().getFirstName() + " " + message.getText());
        messageItem.setTextColor(Color.parseColor("#AAAAAA"));
        messageItem.invalidate();
        messageItem.requestLayout();


        final LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        lastMessage = message.clone();
        mChat.addView(item, lp);
        mChat.invalidate();
        mChat.requestLayout();
    }

    /**
     * Own messages are matched by user id against the stored USER_ID, ignoring case. They align
     * right under "ME"; others align left under the sender's first name. Types other than
     * "message" add no row and leave lastMessage unchanged.
     */
    private void addMessageLine(final Message message) {

        final View item = getLayoutInflater().inflate(R.layout.chat_item, mChat, false);
        final LinearLayout actionLayout = (LinearLayout) item.findViewById(R.id.chat_action_layout);
        final LinearLayout messageLayout = (LinearLayout) item.findViewById(R.id.chat_layout);
        final TextView messageItem = (TextView) item.findViewById(R.id.chat_action_item);

        if (StringUtils.equalsIgnoreCase(message.getType(), "message")) {
            final TextView messageitem = (TextView) item.findViewById(R.id.chat_msg_item);
            final TextView senderName = (TextView) item.findViewById(R.id.chat_msg_name);
            final View leftView = item.findViewById(R.id.left_view);
            final View rightView = item.findViewById(R.id.right_view);

            final String currentUserId = SharedPrefs
                    .getSharedPref(this, SharedPrefs.Keys.USER_ID);
            final boolean isCurrentUser =
                    StringUtils.equalsIgnoreCase(message.getUser().get_id(), currentUserId);

            actionLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);

            // The layout params of the name and the text are changed in place, then set back so
            // the new gravity takes effect.
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) senderName.getLayoutParams();

            final LinearLayout.LayoutParams lpMessage = (LinearLayout.LayoutParams) messageitem.getLayoutParams();
            int mChatStandardPadding = (int) getResources().getDimension(R.dimen.chat_standard_padding);

            int gravity = isCurrentUser ? Gravity.RIGHT : Gravity.LEFT;

            lp.gravity = gravity;

            senderName.setGravity(gravity);


            senderName.setText(isCurrentUser ? "ME" : message.getUser().getFirstName());
            senderName.setTextColor(Color.parseColor(isCurrentUser ? "#00CEEA" : "#EA0707"));

            lpMessage.gravity = gravity;
            messageitem.setLayoutParams(lpMessage);
            messageitem.setPadding(0, mChatStandardPadding, 0, mChatStandardPadding);
            // Own messages show right_view and hide left_view; everyone else's do the reverse.
            leftView.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
            rightView.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);

            // The name is hidden when the previous row is a message from the same user id, so a
            // run shows the name once. Example: rows A, A, separator, A, B show names on the first
            // A, the A after the separator, and B. A non-null lastMessage must have a user.
            if(lastMessage != null && StringUtils.equalsIgnoreCase(lastMessage.getUser().get_id(), message.getUser().get_id())
                            && !StringUtils.equalsIgnoreCase(lastMessage.getType(), "action")
                            && !StringUtils.equalsIgnoreCase(lastMessage.getType(), "date")){
                senderName.setVisibility(View.GONE);
            }else{
                senderName.setVisibility(View.VISIBLE);
                senderName.setLayoutParams(lp);
            }

            messageitem.setText(message.getText());
            messageitem.invalidate();
            messageitem.requestLayout();

            lastMessage = message.clone();

            mChat.addView(item);
            mChat.invalidate();
            mChat.requestLayout();

        }
    }

    /**
     * A new intent replaces the event and clears reverseBlock, so the next ConversationResponse is
     * applied; fromNotification keeps its value from onCreate.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        try {
            socketManager = SocketManager.getInstance(this);
        } catch (final Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

        if (intent != null) {
            mSelectedEvent = (Event) intent.getSerializableExtra("event");
            reverseBlock = false;
        }
    }

    /**
     * Redraws from scratch on every resume. It reloads the event from EventRealm, clears the rows,
     * draws the cached conversation at once, then asks the server for a fresh one, which
     * onEventMainThread compares with the cache. mSelectedEvent must already be set from the
     * intent.
     */
    public void onResume() {
        super.onResume();

        mSelectedEvent = EventRealm.getEvent(mSelectedEvent.getProviderName(),
                mSelectedEvent.getCalendarName(), mSelectedEvent.getUID());

        DialsApplication.getInstance().setCurrentActivity(this);
        ((TextView) findViewById(R.id.chat_header_text)).setText(mSelectedEvent.getEventName());
        mChat.removeAllViews();
        currentChatEventID = mSelectedEvent.getUID();
        final String authorization = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.API_TOKEN);

        DialsProgressBar.showProgressDialog(this, "", "");

        // Posted sticky, so a subscriber that registers later still gets the latest status;
        // onPause posts false.
        EventBus.getDefault().postSticky(new ChatWindowStatus(true));

        final String messageJson = MessageRealm.getMessages(mSelectedEvent.getProviderName(),
                mSelectedEvent.getCalendarName(), mSelectedEvent.getUID());
        // Without a cache entry, the rows stay empty until the ConversationResponse arrives.
        if(StringUtils.isNotBlank(messageJson)){
            final ConversationResponse conversationResponse =
                    GSONUtils.getGsonInstance().fromJson(messageJson,
                            ConversationResponse.class);
            processMessageListResponse(conversationResponse);
        }

        // The request is posted last, after the cached rows are already on screen.
        EventBus.getDefault().post(new ConversationRequest(authorization,
                mSelectedEvent.getProviderName(),
                mSelectedEvent.getCalendarName(), mSelectedEvent.getUID()));
    }

    /**
     * Posts the closed status before super.onPause.
     */
    public void onPause() {

        EventBus.getDefault().postSticky(new ChatWindowStatus(false));

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static ids are also reset, so a later instance starts with no current event and no
        // id to skip.
        EventBus.getDefault().unregister(this);
        currentChatEventID = "";
        lastChatMessageID = "";
        reverseBlock = false;
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // reverseBlock is cleared so a response after the next onResume can redraw again.
        DialsApplication.getInstance().clearReferences(this);
        reverseBlock = false;
    }

    /**
     * Formats the current time in the device's default time zone, using the pattern that ends in a
     * literal Z. Send-path timestamps come from here.
     */
    public String getCurrentDateInZuluFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar calendar = Calendar.getInstance();
        return  dateFormat.format(calendar.getTime());
    }

    /**
     * Label for a server timestamp: its first 24 characters go through Util.changeTimeToLocale and
     * are parsed, and the elapsed time, truncated to whole days, picks the format. Example: 3.5
     * days ago gives 3 and "EE hh:mm a"; under 24 hours gives "Today hh:mm a"; 7 or more days
     * gives "MMM d, yyyy". A parse failure returns an empty string, and input shorter than 24
     * characters throws from substring.
     */
    public String getDate(String date){
        try {
            final Calendar calendar = Calendar.getInstance();

            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final Date dateNew = formatter.parse(Util.changeTimeToLocale(date.substring(0, 24)));
            final Date currentDate = new Date(calendar.getTimeInMillis());
            long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - dateNew.getTime());
            SimpleDateFormat FORMATTER;
            // A future time gives negative days and falls through to the weekday format.
            if(days >= 7){
                FORMATTER = new SimpleDateFormat("MMM d, yyyy");
            }else{
                if(days == 0){
                    SimpleDateFormat FORMATTER1 = new SimpleDateFormat("hh:mm a");
                    return "Today " + FORMATTER1.format(dateNew);
                }else {
                    FORMATTER = new SimpleDateFormat("EE hh:mm a");
                }
            }
            return FORMATTER.format(dateNew);
        } catch (final ParseException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return "";
    }

    /**
     * Same labels as getDate, but the timestamp is parsed as is without Util.changeTimeToLocale,
     * matching stamps made by getCurrentDateInZuluFormat.
     */
    public String getDateForSend(String date){
        try {
            final Calendar calendar = Calendar.getInstance();

            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final Date dateNew = formatter.parse(date.substring(0, 24));
            final Date currentDate = new Date(calendar.getTimeInMillis());
            long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - dateNew.getTime());
            SimpleDateFormat FORMATTER;
            if(days >= 7){
                FORMATTER = new SimpleDateFormat("MMM d, yyyy");
            }else{
                if(days == 0){
                    SimpleDateFormat FORMATTER1 = new SimpleDateFormat("hh:mm a");
                    return "Today " + FORMATTER1.format(dateNew);
                }else {
                    FORMATTER = new SimpleDateFormat("EE hh:mm a");
                }
            }
            return FORMATTER.format(dateNew);
        } catch (final ParseException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return "";
    }

    /**
     * Epoch milliseconds of the first 24 characters, parsed in the default time zone because Z is
     * a literal. A parse failure returns 0, which DateUtils.isToday reports as not today.
     */
    public long getTime(String date) {
        long time = 0;
        try {
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final Date dateNew = formatter.parse(date.substring(0, 24));

            time= dateNew.getTime();

        } catch (final ParseException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return time;
    }

    /**
     * True only when date is more than 300000 ms (five minutes) later than date2. Exactly five
     * minutes, an earlier time or a parse failure all give false. Example: 10:05:00.001 against
     * 10:00:00.000 is true.
     */
    public boolean isMoreThanFiveMinutesAfter(String date, String date2) {
        boolean flag = false;
        try {
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final Date date1New = formatter.parse(date.substring(0, 24));
            final Date date2New = formatter.parse(date2.substring(0, 24));

            if(date1New.getTime() - date2New.getTime() > 300000){
                flag =  true;
            }
        } catch (final ParseException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return flag;
    }

    /**
     * Compares the calendar days of two timestamps as yyMMdd strings in the default time zone;
     * both parameters are cut and parsed with the same 24-character pattern. A parse failure gives
     * false, which callers treat as different days.
     */
    private boolean isZuluDateAndSimpleDateEqual(String zuluDate, String yyMMddDate){
        boolean flag = false;
        try {
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final Date date1New = formatter.parse(zuluDate.substring(0, 24));
            final Date date2New = formatter.parse(yyMMddDate.substring(0, 24));

            final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyMMdd");
            flag = FORMATTER.format(date1New).equalsIgnoreCase(FORMATTER.format(date2New));

        } catch (final ParseException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return flag;
    }

    /**
     * Opens EventSummaryActivity with the current event under "eventView" and closes this screen.
     */
    public void openEventSummaryFromChatScreen(View view){
        final Intent intent = new Intent(this, EventSummaryActivity.class);
        intent.putExtra("eventView", mSelectedEvent);
        startActivity(intent);
        finish();
    }

    /**
     * After super.onBackPressed, a screen not opened from a notification starts MainDialActivity
     * with the pull_in_left and push_out_right animations; one opened from a notification only
     * calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!fromNotification){
            final Handler handler = new Handler();
            Intent intent = new Intent(this, MainDialActivity.class);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            startActivity(intent);
        }else{
            finish();
        }
    }

    /**
     * Scrolls to the bottom whenever the keyboard opens, so the newest rows stay in view above it.
     */
    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        Log.d(TAG, "onShowKeyboard: is open");
        isKeyboardVisible = true;
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        super.onShowKeyboard(keyboardHeight);
    }

    @Override
    protected void onHideKeyboard() {
        isKeyboardVisible = false;
        super.onHideKeyboard();
    }

    /**
     * Lets callers outside the class block or re-enable the applying of the next
     * ConversationResponse.
     */
    public void setReverseBlock(boolean reverseBlock) {
        this.reverseBlock = reverseBlock;
    }
}
