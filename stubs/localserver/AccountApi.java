// Local replacement for the flight search / account servers, for tests and the start command; listens on loopback only.
// This file: the account service (registration, confirmation, email and Facebook sign-in with the
// ssauth/ssaccounts cookies), search history kept per user in memory, search tracking and the account page.
package localserver;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

import static localserver.LocalServer.html;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;

final class AccountApi {

    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000;
    private static final int MAX_FAILURES = 5;

    static final class User {
        String id, email, password, facebookToken;
        boolean confirmed;
        int failures;
        final List<Map<String, Object>> history = new ArrayList<>();
    }

    private final Map<String, User> byEmail = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int users, items;

    synchronized boolean setConfirmed(String email, boolean confirmed) {
        User u = byEmail.get(email == null ? "" : email.toLowerCase(Locale.ROOT));
        if (u != null) u.confirmed = confirmed;
        return u != null;
    }

    synchronized Reply handle(Req r, String p) {
        boolean post = r.method.equals("POST"), get = r.method.equals("GET"), delete = r.method.equals("DELETE");
        if (post && p.equals("account/registration")) return register(r.jsonBody());
        if (post && p.equals("account/registration/resendconfirmation")) return resend(r.jsonBody());
        if (get && p.equals("account/registration/confirm")) {
            return setConfirmed(r.query.get("email"), true) ? html(200, page("Confirmed", "Your account is confirmed."))
                    : html(404, page("Not found", "No account for this address."));
        }
        if (post && p.equals("account/authentication")) return authenticate(r.jsonBody());
        if (get && p.equals("userorchestration/tracking")) return track(r);
        User u = user(r);
        if (!p.startsWith("userorchestration/usersearchhistory")) return json(404, obj("Message", "no such resource"));
        if (u == null) return json(401, obj("Message", "sign in first"));
        if (get && p.equals("userorchestration/usersearchhistory")) {
            List<Map<String, Object>> list = new ArrayList<>(u.history);
            list.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("UtcDateTimeAdded"))).reversed());
            return json(200, obj("UserId", u.id, "IsAnonymous", false, "HistoryItems", list));
        }
        if (delete && p.equals("userorchestration/usersearchhistory")) {
            u.history.clear();
            return json(200, obj("Deleted", true));
        }
        if (delete && p.startsWith("userorchestration/usersearchhistory/item/")) {
            String id = p.substring(p.lastIndexOf('/') + 1);
            boolean removed = u.history.removeIf(m -> String.valueOf(m.get("Id")).equalsIgnoreCase(id));
            return removed ? json(200, obj("Deleted", true)) : json(404, obj("Message", "no such history item"));
        }
        if (post && p.equals("userorchestration/usersearchhistory/import")) {
            List<?> body;
            try {
                body = LocalServer.JSON.readValue(r.body, List.class);
            } catch (java.io.IOException | RuntimeException e) {
                return json(400, obj("Message", "body must be a JSON array"));
            }
            int added = 0;
            for (Object o : body) {
                if (o instanceof Map && ((Map<?, ?>) o).get("TripItem") instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
                    @SuppressWarnings("unchecked") Map<String, Object> trip = (Map<String, Object>) m.get("TripItem");
                    add(u, trip, m.get("UtcDateTimeAdded") instanceof String ? (String) m.get("UtcDateTimeAdded") : null);
                    added++;
                }
            }
            return json(200, obj("Imported", added));
        }
        return json(404, obj("Message", "no such resource"));
    }

    /** Account page and forgotten-password page: /{market}/{locale}[/forgetpassword]. */
    synchronized Reply page(Req r, String[] s) {
        if (s.length == 3) return html(200, page("Forgotten password", "Enter your email address to reset the password (" + s[0] + "/" + s[1] + ")."));
        User u = null;
        String account = r.cookies().get("ssaccounts");
        for (User x : byEmail.values()) if (x.id.equals(account)) u = x;
        return html(200, page("Your account", u == null ? "You are not signed in." : "Signed in as " + u.email
                + (u.confirmed ? "" : " (not confirmed)") + ", " + u.history.size() + " saved searches. Market " + s[0] + ", locale " + s[1] + "."));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + text.replace("<", "&lt;") + "</p></body></html>";
    }

    private static String text(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** 400 bad fields, 403 registered but not confirmed, 409 already registered, 201 created (unconfirmed). */
    private Reply register(Map<String, Object> b) {
        String email = text(b, "email").toLowerCase(Locale.ROOT), password = text(b, "password");
        if (!validEmail(email) || password.length() < 6 || !password.equals(text(b, "passwordretype"))) {
            return json(400, obj("Message", "a valid email and a password of 6 or more characters, typed twice, are needed"));
        }
        User u = byEmail.get(email);
        if (u != null) return json(u.confirmed ? 409 : 403, obj("Message", u.confirmed ? "already registered" : "registered, not confirmed"));
        u = new User();
        u.id = "u" + (++users);
        u.email = email;
        u.password = password;
        byEmail.put(email, u);
        return json(201, obj("UserId", u.id, "Email", email, "Confirmed", false));
    }

    /** 400 no email or nothing to confirm, 404 unknown user, 200 sent again. */
    private Reply resend(Map<String, Object> b) {
        String email = text(b, "Email").toLowerCase(Locale.ROOT);
        if (email.isEmpty()) return json(400, obj("Message", "Email is needed"));
        User u = byEmail.get(email);
        if (u == null) return json(404, obj("Message", "user not found"));
        if (u.confirmed) return json(400, obj("Message", "already confirmed"));
        // Replies that the confirmation was sent, but nothing is sent from here, whereas the real
        // account service would mail the confirmation message again.
        return json(200, obj("Sent", true, "Email", email));
    }

    /**
     * Email sign-in: 400 missing credentials, 401 wrong email or password, 403 not confirmed (IpBlocked
     * after 5 failures in a row), 200 with a token and the ssaccounts cookie. Facebook sign-in (Provider
     * "Facebook"): 400 no token, 202 no usable email, 409 email taken by an email account, 201 new
     * account to confirm, 403 not confirmed, 200 signed in.
     */
    private Reply authenticate(Map<String, Object> b) {
        @SuppressWarnings("unchecked")
        Map<String, Object> c = b != null && b.get("Credentials") instanceof Map ? (Map<String, Object>) b.get("Credentials") : null;
        if (c == null) return json(400, obj("Message", "Credentials are needed"));
        String email = text(c, "Email").toLowerCase(Locale.ROOT);
        if ("Facebook".equals(text(b, "Provider"))) {
            String fb = text(c, "FacebookToken");
            if (fb.isEmpty()) return json(400, obj("Message", "FacebookToken is needed"));
            User u = null;
            for (User x : byEmail.values()) if (fb.equals(x.facebookToken)) u = x;
            User known = u == null ? byEmail.get(email) : null;
            if (known != null && known.facebookToken != null) {
                u = known; // the same Facebook user (by the email Facebook gives) with a new session's token
                u.facebookToken = fb;
            }
            if (u == null) {
                if (!validEmail(email)) return json(202, obj("Message", "an email address is needed"));
                if (byEmail.containsKey(email)) return json(409, obj("Message", "this email has an account already"));
                u = new User();
                u.id = "u" + (++users);
                u.email = email;
                u.facebookToken = fb;
                byEmail.put(email, u);
                return json(201, obj("UserId", u.id, "Confirmed", false));
            }
            return u.confirmed ? signedIn(u) : json(403, obj("IpBlocked", false));
        }
        String password = text(c, "Password");
        if (email.isEmpty() || password.isEmpty()) return json(400, obj("Message", "Email and Password are needed"));
        User u = byEmail.get(email);
        if (u != null && u.failures >= MAX_FAILURES) return json(403, obj("IpBlocked", true));
        if (u == null || !password.equals(u.password)) {
            if (u != null) u.failures++;
            return json(401, obj("Message", "wrong email or password"));
        }
        u.failures = 0;
        return u.confirmed ? signedIn(u) : json(403, obj("IpBlocked", false));
    }

    private Reply signedIn(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
        byToken.put(token, u);
        tokenExpiry.put(token, expiry);
        return json(200, obj("Token", obj("AccessToken", token, "UnixExpiry", expiry), "UserId", u.id))
                .header("Set-Cookie", "ssaccounts=" + u.id + "; Path=/");
    }

    /** The user of the ssauth cookie, while its token lives. */
    private User user(Req r) {
        String token = r.cookies().get("ssauth");
        Long expiry = token == null ? null : tokenExpiry.get(token);
        return expiry == null || expiry < System.currentTimeMillis() ? null : byToken.get(token);
    }

    /** Adds a history item; an equal trip already kept is replaced, so the newest copy wins. */
    private void add(User u, Map<String, Object> trip, String when) {
        if (trip.get("Passengers") != null && trip.get("PassengerInfo") == null) trip.put("PassengerInfo", trip.get("Passengers"));
        Map<String, Object> item = obj("Id", "h" + (++items), "UtcDateTimeAdded",
                when != null ? when : LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(FlightData.STAMP), "TripItem", trip);
        if (trip.get("DeepLinkUrlPart") != null) item.put("DeepLinkUrlPart", trip.get("DeepLinkUrlPart"));
        u.history.removeIf(m -> trip.equals(m.get("TripItem")));
        u.history.add(item);
    }

    /** Search tracking: always 200; a signed-in user's flight search also goes into the history. */
    private Reply track(Req r) {
        User u = user(r);
        Map<String, String> q = r.query;
        if (u != null && "transportsearch".equalsIgnoreCase(q.get("type"))) {
            try {
                Map<String, Object> trip = obj("Type", "TransportSearch", "Origin", Long.parseLong(q.get("origin")));
                if (q.containsKey("destination")) trip.put("Destination", Long.parseLong(q.get("destination")));
                if (q.containsKey("outbounddatepart")) trip.put("OutboundDatePart", q.get("outbounddatepart"));
                if (q.containsKey("inbounddatepart")) trip.put("InboundDatePart", q.get("inbounddatepart"));
                trip.put("IsReturn", Boolean.parseBoolean(q.get("isreturn")));
                trip.put("CabinClass", q.getOrDefault("cabinclass", "Economy"));
                trip.put("Passengers", obj("Adults", Integer.parseInt(q.getOrDefault("adults", "1")),
                        "Children", Integer.parseInt(q.getOrDefault("children", "0")), "Infants", Integer.parseInt(q.getOrDefault("infants", "0"))));
                add(u, trip, null);
            } catch (RuntimeException e) {
                // a search without a numeric origin is tracked but not kept
            }
        }
        return new Reply(200, null, new byte[0]);
    }
}
