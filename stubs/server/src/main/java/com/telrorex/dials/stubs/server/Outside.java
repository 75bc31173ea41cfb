/*
 * Stand-in for the outside services the app calls besides the Dials server, which can't be had
 * here: iCloud's setup service (sign-in answers a plist with dsPrsID and mmeAuthToken, the
 * account settings a plist with the alias; accounts from the sign-in table), Google Places text
 * search (over the places file it ships, places.json) and the version blacklist file it ships
 * (android_prd_app_details.json).
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Outside {

    /** One entry of places.json. */
    private static final class PlaceEntry {
        String name;
        String address;
        String vicinity;
        double lat;
        double lng;
    }

    /** places.json. */
    private static final class PlacesFile {
        List<PlaceEntry> places;
    }

    private final Accounts accounts;
    private final List<PlaceEntry> places;
    /** mmeAuthToken to the dsPrsID it was given for. */
    private final Map<String, Long> sessions = new HashMap<>();

    Outside(Accounts accounts, Gson gson) {
        this.accounts = accounts;
        places = Wire.file(gson, "/places.json", PlacesFile.class).places;
    }

    /** The "user:password" of a Basic Authorization header, or "". */
    private static String basic(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return "";
        }
    }

    /**
     * GET /setup/authenticate/{email}: 401 unless the password is the account's (for a two-step
     * account, its app-specific password); 409 for a two-step account's own password.
     */
    Api.Raw authenticate(String email, String authorization) {
        Accounts.ICloudAccount a = accounts.icloud(email);
        String auth = basic(authorization);
        String password = auth.substring(auth.indexOf(':') + 1);
        if (a == null || !auth.contains(":")) {
            throw new Api.Fail(401, "Unauthorized");
        }
        if (a.twoStep && password.equals(a.password)) {
            throw new Api.Fail(409, "Two-step verification is on for this account");
        }
        if (!Accounts.icloudPasswordOk(a, password)) {
            throw new Api.Fail(401, "Unauthorized");
        }
        String token = Accounts.randomHex(24);
        sessions.put(token, a.dsid);
        return plist("<key>appleAccountInfo</key><dict>" + accountInfo(a) + "</dict>"
                + "<key>tokens</key><dict><key>mmeAuthToken</key><string>" + token + "</string></dict>");
    }

    /** GET /setup/get_account_settings with Basic dsPrsID:mmeAuthToken. */
    Api.Raw accountSettings(String authorization) {
        String[] auth = basic(authorization).split(":", 2);
        Long dsid = auth.length == 2 ? sessions.get(auth[1]) : null;
        if (dsid == null || !String.valueOf(dsid).equals(auth[0])) {
            throw new Api.Fail(401, "Unauthorized");
        }
        return plist("<key>appleAccountInfo</key><dict>" + accountInfo(accounts.icloudByDsid(dsid)) + "</dict>");
    }

    private static String accountInfo(Accounts.ICloudAccount a) {
        return "<key>dsPrsID</key><integer>" + a.dsid + "</integer>"
                + "<key>appleId</key><string>" + a.email + "</string>"
                + "<key>iCloudAppleIdAlias</key><string>" + a.alias + "</string>";
    }

    private static Api.Raw plist(String dictBody) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + dictBody + "</dict></plist>\n";
        return new Api.Raw("application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /textsearch/json: the places whose name or address words start with the query's words,
     * most words matched first, then nearest to location ("lat,lng") when given.
     */
    Wire.Places textSearch(String query, String location, String base) {
        String[] words = words(query == null ? "" : query);
        double[] near = null;
        if (location != null && location.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            String[] p = location.split(",");
            near = new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        }
        Map<PlaceEntry, Integer> scores = new HashMap<>();
        for (PlaceEntry place : places) {
            String[] own = words(place.name + " " + place.address);
            int score = 0;
            for (String w : words) {
                for (String o : own) {
                    if (o.startsWith(w)) {
                        score++;
                        break;
                    }
                }
            }
            if (score > 0) {
                scores.put(place, score);
            }
        }
        final double[] from = near;
        List<PlaceEntry> found = new ArrayList<>(scores.keySet());
        Comparator<PlaceEntry> order = Comparator.comparing(p -> -scores.get(p));
        if (from != null) {
            order = order.thenComparingDouble(p -> Math.hypot(p.lat - from[0], p.lng - from[1]));
        }
        found.sort(order.thenComparing(p -> p.name));
        Wire.Places out = new Wire.Places();
        out.results = new ArrayList<>();
        for (PlaceEntry place : found.subList(0, Math.min(20, found.size()))) {
            Wire.Place r = new Wire.Place();
            r.name = place.name;
            r.formattedAddress = place.address;
            r.vicinity = place.vicinity;
            r.icon = base + "/icons/place.png";
            r.geometry = new Wire.Geometry();
            r.geometry.location = new Wire.Location();
            r.geometry.location.lat = place.lat;
            r.geometry.location.lng = place.lng;
            out.results.add(r);
        }
        out.status = out.results.isEmpty() ? "ZERO_RESULTS" : "OK";
        return out;
    }

    private static String[] words(String text) {
        String plain = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return plain.isEmpty() ? new String[0] : plain.split(" ");
    }

    /** The version blacklist file as shipped. */
    Api.Raw versionFile() {
        try (InputStream in = Outside.class.getResourceAsStream("/android_prd_app_details.json")) {
            return new Api.Raw("application/json; charset=utf-8", in.readAllBytes());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The places' icon: a round pin drawn here. */
    Api.Raw icon() {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x00, 0xCE, 0xEA));
        g.fillOval(2, 2, 20, 20);
        g.setColor(Color.WHITE);
        g.fillOval(8, 8, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return new Api.Raw("image/png", out.toByteArray());
    }
}
