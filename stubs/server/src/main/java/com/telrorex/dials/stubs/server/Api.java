/*
 * Stand-in for the Dials server (not the app): every HTTP route it answers, on one servlet.
 * The Dials REST API lives under /api (accounts, phone codes, calendars, events, channels);
 * /outbox lets runs read the code "sent" to a phone; the iCloud setup, Places text search and
 * version file routes are served at the paths the app's literal URLs have on their own hosts.
 * Requests are handled one at a time; each answer is computed from the in-memory state.
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class Api extends HttpServlet {

    /** A failed call: answered with this status and {"err": message}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An answer that is not JSON (plist, PNG, file). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The answer of a call whose only result is that it worked (the phone code, delete, mark): {}. */
    private static final Map<String, String> DONE = Collections.emptyMap();

    private final Gson gson;
    private final Accounts accounts;
    private final Events events;
    private final Channels channels;
    private final Outside outside;

    Api(Gson gson, Accounts accounts, Events events, Channels channels, Outside outside) {
        this.gson = gson;
        this.accounts = accounts;
        this.events = events;
        this.channels = channels;
        this.outside = outside;
    }

    /**
     * Overriding service replaces HttpServlet's dispatch to doGet, doPost and the other per-method
     * handlers, so every method and path goes through route, and an unmatched request gets a JSON
     * 404 instead of HttpServlet's 405 or 501 answer.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> path = new ArrayList<>();
        for (String s : req.getRequestURI().split("/")) {
            if (!s.isEmpty()) {
                // URLDecoder decodes form encoding, where '+' stands for a space. Escaping '+' as
                // %2B first keeps it a literal '+', as URI path segments treat it, so only
                // %-escapes are decoded here.
                path.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        Object out;
        int status = 200;
        try {
            synchronized (this) {
                out = route(req.getMethod(), path, req, body);
            }
        } catch (Fail f) {
            status = f.status;
            out = new Wire.Err(f.getMessage());
        } catch (JsonParseException ex) {
            status = 400;
            out = new Wire.Err("Bad JSON: " + ex.getMessage());
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            status = 500;
            out = new Wire.Err(String.valueOf(ex));
        }
        resp.setStatus(status);
        if (out instanceof Raw) {
            resp.setContentType(((Raw) out).type);
            resp.getOutputStream().write(((Raw) out).body);
        } else {
            resp.setContentType("application/json; charset=utf-8");
            resp.getOutputStream().write(gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String method, List<String> path, HttpServletRequest req, String body) {
        String[] m;
        if ((m = match(method, path, "POST /api/users")) != null) {
            return createUser(json(body, Wire.UserIn.class));
        }
        if ((m = match(method, path, "POST /api/login")) != null) {
            return login(json(body, Wire.UserIn.class));
        }
        if ((m = match(method, path, "PUT /api/users/*")) != null) {
            return rename(self(req, m[0]), json(body, Wire.UserIn.class));
        }
        if ((m = match(method, path, "GET /api/requestSMSToken")) != null) {
            accounts.sendCode(required(req, "phone"), "sms");
            return DONE;
        }
        if ((m = match(method, path, "GET /api/requestCall")) != null) {
            accounts.sendCode(required(req, "phone"), "call");
            return DONE;
        }
        if ((m = match(method, path, "GET /api/verifySMSToken")) != null) {
            if (!accounts.verify(required(req, "phone"), req.getParameter("token"))) {
                throw new Fail(400, "Invalid code");
            }
            return DONE;
        }
        if ((m = match(method, path, "GET /outbox")) != null) {
            Accounts.Outgoing sent = accounts.lastSent(required(req, "phone"));
            if (sent == null) {
                throw new Fail(404, "Nothing was sent to this phone");
            }
            return sent;
        }
        if ((m = match(method, path, "GET /api/users/*/calendars/*")) != null) {
            return calendarList(self(req, m[0]), m[1], req);
        }
        if ((m = match(method, path, "* /api/users/*/calendars/*/*/events")) != null) {
            Accounts.User user = self(req, m[1]);
            Events.Cal cal = calendar(user, m[2], m[3], req);
            if (m[0].equals("POST")) {
                return reply(cal, events.post(cal, user, json(body, Wire.Ics.class).rawICSData));
            }
            if (m[0].equals("GET")) {
                List<Wire.EventReply> list = new ArrayList<>();
                for (Events.Entry e : events.range(cal, req.getParameter("startDate"), req.getParameter("endDate"))) {
                    list.add(reply(cal, e));
                }
                return list;
            }
        }
        if ((m = match(method, path, "* /api/users/*/calendars/*/*/events/*")) != null) {
            Accounts.User user = self(req, m[1]);
            Events.Cal cal = calendar(user, m[2], m[3], req);
            switch (m[0]) {
                case "GET":
                    return reply(cal, events.live(cal, m[4]));
                case "PUT":
                    return reply(cal, events.put(cal, user, m[4], json(body, Wire.Ics.class).rawICSData));
                case "DELETE":
                    events.delete(cal, user, m[4]);
                    return DONE;
                default:
                    break;
            }
        }
        if ((m = match(method, path, "GET /api/users/*/calendars/*/*/syncEvents")) != null) {
            Accounts.User user = self(req, m[0]);
            String token = req.getParameter("syncToken");
            return events.since(calendar(user, m[1], m[2], req), token == null ? "" : token);
        }
        if ((m = match(method, path, "GET /api/channels")) != null) {
            return channels.list(auth(req));
        }
        if ((m = match(method, path, "* /api/channels/*/*/*/messages")) != null) {
            if (m[0].equals("GET")) {
                return channels.messages(auth(req), m[3]);
            }
            if (m[0].equals("POST")) {
                return channels.post(auth(req), m[3], json(body, Wire.SendText.class).text);
            }
        }
        if ((m = match(method, path, "POST /api/channels/*/*/*/mark")) != null) {
            channels.mark(auth(req), m[2]);
            return DONE;
        }
        if ((m = match(method, path, "GET /setup/authenticate/*")) != null) {
            return outside.authenticate(m[0], req.getHeader("Authorization"));
        }
        if ((m = match(method, path, "GET /setup/get_account_settings")) != null) {
            return outside.accountSettings(req.getHeader("Authorization"));
        }
        if ((m = match(method, path, "GET /textsearch/json")) != null) {
            return outside.textSearch(req.getParameter("query"), req.getParameter("location"),
                    "http://" + req.getHeader("Host"));
        }
        if ((m = match(method, path, "GET /android_prd_app_details.json")) != null) {
            return outside.versionFile();
        }
        if ((m = match(method, path, "GET /icons/place.png")) != null) {
            return outside.icon();
        }
        throw new Fail(404, "No route for " + method + " /" + String.join("/", path));
    }

    /**
     * Matches "METHOD /a/b/*" against the request; returns the values of the * parts (a * method
     * is the first of them), or null.
     */
    private static String[] match(String method, List<String> path, String pattern) {
        String[] parts = pattern.split(" ");
        String[] want = parts[1].substring(1).split("/");
        if (want.length != path.size() || !(parts[0].equals("*") || parts[0].equals(method))) {
            return null;
        }
        List<String> found = new ArrayList<>();
        if (parts[0].equals("*")) {
            found.add(method);
        }
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                found.add(path.get(i));
            } else if (!want[i].equals(path.get(i))) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }

    private <T> T json(String body, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) {
            throw new Fail(400, "A JSON body is required");
        }
        return value;
    }

    private static String required(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        if (blank(value)) {
            throw new Fail(400, name + " is required");
        }
        return value.trim();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user whose API token is the Authorization header. */
    private Accounts.User auth(HttpServletRequest req) {
        Accounts.User user = accounts.byToken(req.getHeader("Authorization"));
        if (user == null) {
            throw new Fail(401, "Invalid token");
        }
        return user;
    }

    /** The user of a /api/users/{uid} path, who must be the one the token names. */
    private Accounts.User self(HttpServletRequest req, String uid) {
        Accounts.User user = auth(req);
        if (!user.id.equals(uid)) {
            throw new Fail(401, "The token is not this user's");
        }
        return user;
    }

    private Wire.Login login(Accounts.User u) {
        Wire.Login out = new Wire.Login();
        out.id = u.id;
        out.token = u.token;
        out.email = u.email;
        out.firstName = u.firstName;
        out.lastName = u.lastName;
        out.phone = u.phone;
        out.dialsapp = new Wire.Dialsapp();
        out.dialsapp.calendars = new LinkedHashMap<>();
        Wire.Calendar own = events.describe(events.dialsapp(u));
        out.dialsapp.calendars.put(own.uid, own);
        return out;
    }

    /**
     * POST /api/users: "local" makes the user of an email and password (or finds them again with
     * the same password); "google" makes or finds the user of the Google account whose token it
     * is. A phone, when given, must be a valid number; it is set and gets a code.
     */
    private Wire.Login createUser(Wire.UserIn in) {
        if (!blank(in.phone) && !Accounts.validPhone(in.phone)) {
            throw new Fail(400, "Invalid phone number " + in.phone);
        }
        Accounts.User u;
        String network = Accounts.lower(in.network);
        if ("google".equals(network)) {
            Accounts.GoogleAccount g = accounts.googleByToken(in.accessToken);
            if (g == null) {
                throw new Fail(401, "Unknown Google token");
            }
            u = accounts.byEmail(g.email);
            if (u == null) {
                u = accounts.create(g.email, null, g.firstName, g.lastName);
            }
        } else if ("local".equals(network)) {
            if (blank(in.email) || blank(in.password)) {
                throw new Fail(400, "email and password are required");
            }
            u = accounts.byEmail(in.email);
            if (u == null) {
                u = accounts.create(in.email, in.password, "", "");
            } else if (!in.password.equals(u.password)) {
                throw new Fail(409, "An account with this email already exists");
            }
        } else {
            throw new Fail(400, "Unknown network " + in.network);
        }
        if (!blank(in.phone)) {
            u.phone = in.phone.trim();
            accounts.sendCode(u.phone, "sms");
        }
        return login(u);
    }

    private Wire.Login login(Wire.UserIn in) {
        Accounts.User u = accounts.byEmail(in.email);
        if (!"local".equals(Accounts.lower(in.network)) || u == null || in.password == null
                || !in.password.equals(u.password)) {
            throw new Fail(401, "Invalid email or password");
        }
        return login(u);
    }

    private Wire.Login rename(Accounts.User u, Wire.UserIn in) {
        if (!blank(in.firstName)) {
            u.firstName = in.firstName.trim();
        }
        if (!blank(in.lastName)) {
            u.lastName = in.lastName.trim();
        }
        if (!blank(in.phone)) {
            u.phone = in.phone.trim();
        }
        return login(u);
    }

    /** GET /api/users/{uid}/calendars/{provider}: the calendars of one account. */
    private Wire.CalendarList calendarList(Accounts.User user, String provider, HttpServletRequest req) {
        Wire.CalendarList out = new Wire.CalendarList();
        out.calendars = new LinkedHashMap<>();
        for (Events.Cal cal : calendars(user, provider, req)) {
            out.calendars.put(cal.uid, events.describe(cal));
        }
        return out;
    }

    /** One calendar of the user's own or of a connected account (provider and email query). */
    private Events.Cal calendar(Accounts.User user, String provider, String uid, HttpServletRequest req) {
        for (Events.Cal cal : calendars(user, provider, req)) {
            if (cal.uid.equals(uid)) {
                return cal;
            }
        }
        throw new Fail(404, "Calendar not found");
    }

    /** The user's own calendar, or the calendars of the connected account the query names. */
    private List<Events.Cal> calendars(Accounts.User user, String provider, HttpServletRequest req) {
        List<Events.Cal> list = new ArrayList<>();
        if ("dialsapp".equalsIgnoreCase(provider)) {
            list.add(events.dialsapp(user));
        } else {
            for (Accounts.TableCalendar tc : tableCalendars(user, provider, req)) {
                list.add(events.cal(provider, req.getParameter("email"), tc.uid, tc.displayName, tc.description));
            }
        }
        return list;
    }

    /**
     * The sign-in table's calendars of the Google or iCloud account named by the email query,
     * once x-cal-authtoken proves it (the Google token, or the iCloud password). The account's
     * addresses then count as the user's when guests are matched.
     */
    private List<Accounts.TableCalendar> tableCalendars(Accounts.User user, String provider, HttpServletRequest req) {
        String email = req.getParameter("email");
        String key = req.getHeader("x-cal-authtoken");
        if ("google".equalsIgnoreCase(provider)) {
            Accounts.GoogleAccount g = accounts.google(email);
            if (g == null) {
                throw new Fail(404, "Unknown Google account");
            }
            if (!g.token.equals(key)) {
                throw new Fail(401, "The Google token is not valid");
            }
            user.otherAddresses.add(Accounts.lower(g.email));
            return g.calendars;
        }
        if ("icloud".equalsIgnoreCase(provider)) {
            Accounts.ICloudAccount a = accounts.icloud(email);
            if (a == null) {
                throw new Fail(404, "Unknown iCloud account");
            }
            if (!Accounts.icloudPasswordOk(a, key)) {
                throw new Fail(401, "Wrong iCloud password");
            }
            user.otherAddresses.add(Accounts.lower(a.email));
            user.otherAddresses.add(Accounts.lower(a.alias));
            return a.calendars;
        }
        throw new Fail(404, "Unknown provider " + provider);
    }

    private Wire.EventReply reply(Events.Cal cal, Events.Entry e) {
        return new Wire.EventReply(events.data(cal, e));
    }
}
