/*
 * Stand-in for the Dials server (not the app): the JSON shapes it sends. Field names are the
 * ones the app's beans (com.telrorex.dials.model.beans) read with Gson, so each class here
 * mirrors one bean; Gson leaves out null fields.
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Wire {

    private Wire() {
    }

    /** A JSON file shipped with the server (the sign-in tables, the places). */
    static <T> T file(Gson gson, String name, Class<T> type) {
        return gson.fromJson(new InputStreamReader(Wire.class.getResourceAsStream(name), StandardCharsets.UTF_8), type);
    }

    /** {"err": "..."}, the body of every failed call (APIv2ErrResponse). */
    static final class Err {
        String err;

        Err(String err) {
            this.err = err;
        }
    }

    /** LoginResponse: the user after sign-up, login or a name change. */
    static final class Login {
        String id;
        String token;
        String email;
        String firstName;
        String lastName;
        String phone;
        Dialsapp dialsapp;
    }

    static final class Dialsapp {
        Map<String, Calendar> calendars;
    }

    /** Calendar: one calendar of an account; checked makes a new calendar visible on the dial. */
    static final class Calendar {
        String uid;
        String displayName;
        String description;
        String url;
        String ctag;
        String syncToken;
        boolean checked = true;
    }

    /** CalendarListResponse. */
    static final class CalendarList {
        Map<String, Calendar> calendars;
    }

    /** Data: one event of one calendar; a deleted one has only UID, href and status. */
    static final class Data {
        String UID;
        String href;
        Props props;
        String status;
    }

    static final class Props {
        String calendarData;
        String getetag;
    }

    /** EventResponse. */
    static final class EventReply {
        Data data;

        EventReply(Data data) {
            this.data = data;
        }
    }

    /** SyncEventResponse. */
    static final class Sync {
        List<Data> events;
        String syncToken;
        boolean fullSync;
    }

    /** Body of POST/PUT events (ICS). */
    static final class Ics {
        String rawICSData;
    }

    /** Bodies the app posts to the user routes: CreateUserRequest, LoginRequest and UserName. */
    static final class UserIn {
        String network;
        String email;
        String password;
        String phone;
        String accessToken;
        String firstName;
        String lastName;
    }

    /** SendText, the body of a new message. */
    static final class SendText {
        String text;
    }

    /** ChannelUser. */
    static final class ChannelUser {
        String _id;
        String firstName;
    }

    /** Message: type "message" or "action"; updatedAt in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    static final class Message {
        String _id;
        String text;
        String type;
        String updatedAt;
        ChannelUser user;
    }

    /** Members. */
    static final class Member {
        ChannelUser user;
        int unreadCount;
    }

    /** Channel. */
    static final class Channel {
        String name;
        String eventId;
        List<Member> members;
        Message lastMessage;
    }

    /** ChannelResponse, ConversationResponse, NewMessageResponse and SocketResponse. */
    static final class Channels {
        List<Channel> channels;
    }

    static final class Conversation {
        List<Message> messages;
    }

    static final class NewMessage {
        Message message;
    }

    static final class SocketUpdate {
        Channel channel;
    }

    /** PlaceResponse and its Result, named as the places text search names them. */
    static final class Places {
        List<Place> results;
        String status;
    }

    static final class Place {
        String name;
        String vicinity;
        @SerializedName("formatted_address")
        String formattedAddress;
        String icon;
        Geometry geometry;
    }

    static final class Geometry {
        Location location;
    }

    static final class Location {
        double lat;
        double lng;
    }
}
