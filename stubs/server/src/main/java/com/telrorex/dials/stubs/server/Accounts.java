/*
 * Stand-in for the Dials server (not the app): its users and the sign-in services it relies on.
 * Users live in memory. Google's and iCloud's sign-in are not rebuilt: the sign-in tables in
 * signin.json (Google accounts with their token and calendars, iCloud accounts with password,
 * alias, two-step flag and calendars) stand in for them. Phone codes go to an outbox that stands
 * in for the phone: each is printed, and the last one per phone can be read back.
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A Dials user. Their own calendar is the "dialsapp" calendar of their email. */
    static final class User {
        String id;
        String email;
        String password;
        String phone;
        String firstName = "";
        String lastName = "";
        String token;
        /** Emails and aliases of the Google and iCloud accounts the user has connected. */
        final Set<String> otherAddresses = new HashSet<>();
    }

    /** One calendar of a sign-in table account. */
    static final class TableCalendar {
        String uid;
        String displayName;
        String description;
    }

    static final class GoogleAccount {
        String email;
        String token;
        String firstName;
        String lastName;
        List<TableCalendar> calendars;
    }

    static final class ICloudAccount {
        String email;
        String password;
        /** For a two-step account: the app-specific password, the one credential that works. */
        String appPassword;
        String alias;
        boolean twoStep;
        long dsid;
        List<TableCalendar> calendars;
    }

    /** One code sent to a phone: kind is "sms" or "call". */
    static final class Outgoing {
        String phone;
        String kind;
        String code;
        String text;
    }

    private static final class Tables {
        List<GoogleAccount> google;
        List<ICloudAccount> icloud;
    }

    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, GoogleAccount> google = new HashMap<>();
    private final Map<String, ICloudAccount> icloud = new HashMap<>();
    /** Pending codes and the outbox, both keyed by the phone's digits. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Outgoing> outbox = new HashMap<>();

    Accounts(Gson gson) {
        Tables tables = Wire.file(gson, "/signin.json", Tables.class);
        for (GoogleAccount account : tables.google) {
            google.put(lower(account.email), account);
        }
        long dsid = 1000000001L;
        for (ICloudAccount account : tables.icloud) {
            account.dsid = dsid++;
            icloud.put(lower(account.email), account);
        }
    }

    static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    /** A phone number's digits, the key phones are matched by. */
    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Whether the phone, in international form ("+" and its country code), is a valid number. */
    static boolean validPhone(String phone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(phone, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    User byId(String id) {
        return byId.get(id);
    }

    GoogleAccount googleByToken(String token) {
        for (GoogleAccount account : google.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    GoogleAccount google(String email) {
        return google.get(lower(email));
    }

    ICloudAccount icloud(String email) {
        return icloud.get(lower(email));
    }

    ICloudAccount icloudByDsid(long dsid) {
        for (ICloudAccount account : icloud.values()) {
            if (account.dsid == dsid) {
                return account;
            }
        }
        return null;
    }

    /** True when the password is one the iCloud account accepts for calendar access. */
    static boolean icloudPasswordOk(ICloudAccount account, String password) {
        return password != null && password.equals(account.twoStep ? account.appPassword : account.password);
    }

    /** The user whose email, phone or connected account address this calendar address is. */
    User byAddress(String address) {
        String a = lower(address);
        if (a == null || a.isEmpty()) {
            return null;
        }
        String d = digits(a);
        for (User u : byId.values()) {
            if (a.equals(u.email) || u.otherAddresses.contains(a)
                    || (!a.contains("@") && d.length() > 0 && d.equals(digits(u.phone)))) {
                return u;
            }
        }
        return null;
    }

    /** A new user with this email and password (null for a Google account's user). */
    User create(String email, String password, String firstName, String lastName) {
        User u = new User();
        u.id = randomHex(12);
        u.email = lower(email);
        u.password = password;
        u.firstName = firstName == null ? "" : firstName;
        u.lastName = lastName == null ? "" : lastName;
        u.token = randomHex(20);
        byId.put(u.id, u);
        byEmail.put(u.email, u);
        byToken.put(u.token, u);
        return u;
    }

    User byEmail(String email) {
        return byEmail.get(lower(email));
    }

    /** Makes a new code for the phone and sends it to the outbox; kind is "sms" or "call". */
    Outgoing sendCode(String phone, String kind) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        Outgoing out = new Outgoing();
        out.phone = phone;
        out.kind = kind;
        out.code = code;
        out.text = "sms".equals(kind) ? "Your Dials code is " + code
                : "Your Dials code is " + String.join(" ", code.split(""));
        codes.put(digits(phone), code);
        outbox.put(digits(phone), out);
        System.out.println("[outbox] " + kind + " to " + phone + ": " + out.text);
        return out;
    }

    Outgoing lastSent(String phone) {
        return outbox.get(digits(phone));
    }

    /** Checks a code; a right code is used up. */
    boolean verify(String phone, String code) {
        String key = digits(phone);
        if (code != null && code.trim().equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }
}
