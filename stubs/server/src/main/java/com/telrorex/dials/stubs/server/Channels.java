/*
 * Stand-in for the Dials server (not the app): the chat channels. Each event with guests has one
 * channel, named by the event's title, whose members are its creator and the guests who are
 * Dials users. A new message counts as unread for every other member until they mark the
 * channel read, and is pushed to each member as socket.io's "channel_updated".
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiConsumer;

final class Channels {

    private static final class Msg {
        String id;
        String text;
        String type;
        String userId;
        long time;
    }

    private static final class Chan {
        String eventId;
        String name;
        final List<Msg> messages = new ArrayList<>();
        /** Member user id to unread count, the creator first. */
        final Map<String, Integer> unread = new LinkedHashMap<>();
    }

    private final Accounts accounts;
    private final Gson gson;
    private final Map<String, Chan> byEvent = new LinkedHashMap<>();
    /** Sends a "channel_updated" payload to one user's sockets. */
    private BiConsumer<String, String> push = (userId, json) -> { };

    Channels(Accounts accounts, Gson gson) {
        this.accounts = accounts;
        this.gson = gson;
    }

    void setPush(BiConsumer<String, String> push) {
        this.push = push;
    }

    /** Makes or updates the event's channel; an event without guests gets none. */
    void eventChanged(String eventId, String name, Accounts.User creator, Set<Accounts.User> invited,
                      boolean hasGuests) {
        Chan c = byEvent.get(eventId);
        if (c == null) {
            if (!hasGuests) {
                return;
            }
            c = new Chan();
            c.eventId = eventId;
            c.unread.put(creator.id, 0);
            byEvent.put(eventId, c);
            add(c, creator, "created the event", "action");
        }
        c.name = name;
        List<String> members = new ArrayList<>();
        members.add(creator.id);
        for (Accounts.User u : invited) {
            members.add(u.id);
            c.unread.putIfAbsent(u.id, c.messages.size());
        }
        c.unread.keySet().retainAll(members);
    }

    void eventDeleted(String eventId) {
        byEvent.remove(eventId);
    }

    Wire.Channels list(Accounts.User user) {
        Wire.Channels out = new Wire.Channels();
        out.channels = new ArrayList<>();
        for (Chan c : byEvent.values()) {
            if (c.unread.containsKey(user.id)) {
                out.channels.add(view(c));
            }
        }
        return out;
    }

    /** The messages, newest first. */
    Wire.Conversation messages(Accounts.User user, String eventId) {
        Chan c = member(user, eventId);
        Wire.Conversation out = new Wire.Conversation();
        out.messages = new ArrayList<>();
        for (int i = c.messages.size() - 1; i >= 0; i--) {
            out.messages.add(view(c.messages.get(i)));
        }
        return out;
    }

    Wire.NewMessage post(Accounts.User user, String eventId, String text) {
        Chan c = member(user, eventId);
        if (Api.blank(text)) {
            throw new Api.Fail(400, "text is empty");
        }
        Wire.NewMessage out = new Wire.NewMessage();
        out.message = view(add(c, user, text.trim(), "message"));
        Wire.SocketUpdate update = new Wire.SocketUpdate();
        update.channel = view(c);
        String json = gson.toJson(update);
        for (String memberId : c.unread.keySet()) {
            push.accept(memberId, json);
        }
        return out;
    }

    /** Marks the channel read for the user. */
    void mark(Accounts.User user, String eventId) {
        member(user, eventId).unread.put(user.id, 0);
    }

    private Chan member(Accounts.User user, String eventId) {
        Chan c = byEvent.get(eventId);
        if (c == null) {
            throw new Api.Fail(404, "Channel not found");
        }
        if (!c.unread.containsKey(user.id)) {
            throw new Api.Fail(403, "Not a member of this channel");
        }
        return c;
    }

    private Msg add(Chan c, Accounts.User from, String text, String type) {
        Msg m = new Msg();
        m.id = Accounts.randomHex(12);
        m.text = text;
        m.type = type;
        m.userId = from.id;
        m.time = System.currentTimeMillis();
        c.messages.add(m);
        for (Map.Entry<String, Integer> e : c.unread.entrySet()) {
            if (!e.getKey().equals(from.id)) {
                e.setValue(e.getValue() + 1);
            }
        }
        return m;
    }

    private Wire.Channel view(Chan c) {
        Wire.Channel out = new Wire.Channel();
        out.name = c.name;
        out.eventId = c.eventId;
        out.lastMessage = view(c.messages.get(c.messages.size() - 1));
        out.members = new ArrayList<>();
        for (Map.Entry<String, Integer> e : c.unread.entrySet()) {
            Wire.Member m = new Wire.Member();
            m.user = user(e.getKey());
            m.unreadCount = e.getValue();
            out.members.add(m);
        }
        return out;
    }

    private Wire.Message view(Msg m) {
        Wire.Message out = new Wire.Message();
        out._id = m.id;
        out.text = m.text;
        out.type = m.type;
        SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        zulu.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.updatedAt = zulu.format(new Date(m.time));
        out.user = user(m.userId);
        return out;
    }

    private Wire.ChannelUser user(String id) {
        Wire.ChannelUser out = new Wire.ChannelUser();
        out._id = id;
        out.firstName = accounts.byId(id).firstName;
        return out;
    }
}
