// Stand-in for the app's account/sync server ("https://syncserver1.example/"), which cannot be had
// here. It serves every request SyncManager makes and keeps everything in memory (lost on exit).
// Plain JDK 17, one file; start with: java stubs/sync-server/SyncServer.java PORT [PAGE_SIZE]
//
// Sync dates are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). Each upload gets its own unique date; the
// date handed back is remembered with the point up to which that install had downloaded, so the
// next "sync?lastSync=" returns everything uploaded since, except that install's own upload.
// The client cannot recognise its own records (it would add them again).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All state lives in static fields and every request passes through the synchronized handle, so
 * requests run one at a time and no field needs further locking. The route method picks a handler,
 * and any Fail thrown below it becomes that status with an {"error": message} body.
 */
public class SyncServer {
    /**
     * Millisecond precision matters here. Upload dates differ by at least one ms, so parsing a
     * handed-out syncDate back with date() gives exactly the key kept in Account.cursors.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * 366 days in ms, which is 31,622,400,000. mergeSettings ignores medication or sleep-timer
     * "updated" values more than this far past the current time.
     */
    static final long YEAR = 366L * 24 * 3600 * 1000;
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Account> accounts = new HashMap<>();
    static long clock = System.currentTimeMillis(); // last upload date handed out, strictly increasing
    /**
     * The most records one page of a full download returns; the optional second command-line
     * argument replaces it.
     */
    static int pageSize = 500;

    static class Account {
        /**
         * id is 12 random bytes written as 24 hex characters. byName matches username without
         * regard to case, and changeEmail can replace it.
         */
        String id = hex(12), username, password, medication;
        boolean fullVersion, newsletter;
        long trialStarted, medicationUpdated; // 0 = not known
        /**
         * A TreeMap, so the sleepTimers object that lock returns lists the timers sorted by
         * syncId.
         */
        final Map<String, Object> sleepTimers = new TreeMap<>(); // child syncId -> {date,sleepState,notes,updated}
        final List<Record> records = new ArrayList<>(); // in upload order, so dates ascend
        final Set<String> recordKeys = new HashSet<>(); // drops re-sent records after a lost response
        /**
         * The key is the exact ms of an upload and the value is the uploading session's watermark
         * at that moment. download reads it back when that date comes in as lastSync.
         */
        final Map<Long, Long> cursors = new HashMap<>(); // syncDate handed out -> download watermark
        /**
         * Each lock call adds a secret and none is ever removed, so any secret issued for the
         * account passes auth.
         */
        final Map<String, Long> sessions = new HashMap<>(); // lock secret -> download watermark
    }

    /**
     * All records of one upload share its date; json is the sync log map as parsed from the
     * request.
     */
    record Record(long date, Object json) {
    }

    /**
     * Thrown by handlers and helpers to end a request with the given HTTP status; handle catches
     * it and replies with the message.
     */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Takes the port and an optional page size. A missing port exits with status 2, and a
     * non-numeric argument ends startup with NumberFormatException. The single context on "/"
     * sends every path to handle.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java SyncServer.java PORT [PAGE_SIZE]");
            System.exit(2);
        }
        if (args.length > 1) pageSize = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", SyncServer::handle);
        server.start();
        System.out.println("SyncServer listening on port " + args[0] + ", base URL http://HOST:" + args[0] + "/");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        // Leading and trailing slashes are stripped, so "/sync/" and "sync" both route as "sync".
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        String rawQuery = ex.getRequestURI().getRawQuery();
        int status = 200;
        Object reply;
        try {
            Map<String, String> query = query(rawQuery);
            Map<String, Object> body = null;
            // A POST body must parse to a JSON object. Empty or malformed text makes tryParse give
            // null, so the request fails with 400.
            if (method.equals("POST")) {
                Object json = Json.tryParse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                if (!(json instanceof Map)) throw new Fail(400, "body must be a JSON object");
                body = cast(json);
            }
            reply = route(method, path, query, body);
        } catch (Fail f) {
            status = f.status;
            reply = Map.of("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = Map.of("error", String.valueOf(e));
        }
        // Password and secret values are masked in the log line; for example,
        // "accountID=x&secret=ab12" shows as "accountID=x&secret=***".
        String shown = rawQuery == null ? "" : "?" + rawQuery.replaceAll("(password|secret)=[^&]*", "$1=***");
        System.out.println(Instant.now() + " " + method + " /" + path + shown + " -> " + status);
        // Every reply is JSON, errors included. The length sent is the UTF-8 byte count, not the
        // character count.
        byte[] out = Json.write(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Paths are matched exactly after slash stripping, and only account/<id>/lock takes a value
     * from the path. Anything unmatched, including a known path with the wrong method, is a 404.
     * For GET, body is null, and no GET handler reads it.
     */
    static Object route(String method, String path, Map<String, String> q, Map<String, Object> body) {
        String[] seg = path.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.equals("account") && post) return createAccount(body, "true".equals(q.get("testrun")));
        if (path.equals("account") && get) return login(q);
        if (path.equals("account/resetpassword") && get) return resetPassword(q);
        if (path.equals("account/changeEmail") && post) return changeEmail(body);
        if (seg.length == 3 && seg[0].equals("account") && seg[2].equals("lock") && get) return lock(seg[1], q);
        if (path.equals("sync") && get) return download(q);
        if (path.equals("sync") && post) return upload(body);
        throw new Fail(404, "no such endpoint: " + method + " /" + path);
    }

    // ---- accounts ----

    // POST account[?testrun=true] {username, password, clientLevel, newsletter, fullVersion?}
    static Object createAccount(Map<String, Object> b, boolean testRun) {
        // text() turns missing or non-string fields into "", so they fail the 400 check. The
        // checks run in the order 400, 426, 403; a test run passes the same checks, stores nothing
        // and replies {}.
        String username = text(b.get("username")).trim(), password = text(b.get("password"));
        if (username.isEmpty() || password.isEmpty()) throw new Fail(400, "username and password required");
        if (!(b.get("clientLevel") instanceof Number)) throw new Fail(426, "clientLevel missing, app too old");
        if (byName(username) != null) throw new Fail(403, "email address already in use");
        if (testRun) return Map.of();
        Account a = new Account();
        a.username = username;
        a.password = password;
        // Only a JSON true counts; a string "true" or a missing field leaves the flag false.
        a.newsletter = Boolean.TRUE.equals(b.get("newsletter"));
        a.fullVersion = Boolean.TRUE.equals(b.get("fullVersion"));
        accounts.put(a.id, a);
        System.out.println("  created account " + a.id + " for " + username + " (newsletter " + a.newsletter + ")");
        return Map.of("_id", a.id);
    }

    // GET account?password=..&username=.. (login)
    static Object login(Map<String, String> q) {
        // An unknown name is reported as 404 before the password is checked; a wrong or missing
        // password then gives 401.
        Account a = byName(q.getOrDefault("username", ""));
        if (a == null) throw new Fail(404, "unknown user");
        checkPassword(a, q.get("password"));
        return Map.of("_id", a.id);
    }

    // GET account/resetpassword?username=.. ; no mail here, so the request is only logged
    static Object resetPassword(Map<String, String> q) {
        Account a = byName(q.getOrDefault("username", ""));
        if (a == null) throw new Fail(404, "unknown user");
        System.out.println("  password reset mail for " + a.username + " (not sent)");
        return Map.of();
    }

    // POST account/changeEmail {id, password, email}
    static Object changeEmail(Map<String, Object> b) {
        // The account is found by id, not by name. The new address must be nonblank and not held
        // by another account, so changing only the letter case of one's own address is allowed.
        Account a = accounts.get(text(b.get("id")));
        if (a == null) throw new Fail(404, "unknown account");
        checkPassword(a, text(b.get("password")));
        String email = text(b.get("email")).trim();
        if (email.isEmpty()) throw new Fail(400, "email required");
        Account other = byName(email);
        if (other != null && other != a) throw new Fail(403, "email address already in use");
        a.username = email;
        return Map.of();
    }

    // GET account/<id>/lock?password=..&clientLevel=.. -> a new sync secret plus the account settings
    static Object lock(String id, Map<String, String> q) {
        // Each call issues a fresh 32-hex-character secret whose watermark starts at the current
        // clock, and earlier secrets stay valid.
        Account a = accounts.get(id);
        if (a == null) throw new Fail(404, "unknown account");
        checkPassword(a, q.get("password"));
        if (!q.containsKey("clientLevel")) throw new Fail(426, "clientLevel missing, app too old");
        String secret = hex(16);
        a.sessions.put(secret, clock);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("secret", secret);
        r.put("fullVersion", a.fullVersion);
        // Fields are omitted when never set. medication goes back as the stored JSON text, and
        // sleepTimerManager as JSON text nested in the reply; both are strings.
        if (a.trialStarted != 0) r.put("trialStarted", DATE.format(Instant.ofEpochMilli(a.trialStarted)));
        if (a.medication != null) r.put("medication", a.medication); // JSON text, as the client sent it
        if (!a.sleepTimers.isEmpty()) r.put("sleepTimerManager", Json.write(Map.of("sleepTimers", a.sleepTimers)));
        return r;
    }

    // ---- sync ----

    // GET sync?accountID=..&secret=..&lastSync=..|&limit=true [&trialStarted&fullVersion&medication&sleepTimerManager]
    static Object download(Map<String, String> q) {
        Account a = auth(q.get("accountID"), q.get("secret"));
        // A request with until is a follow-up page from a next link. It skips the settings merge
        // and leaves the watermark alone, and a missing or non-numeric offset fails with 400.
        if (q.containsKey("until")) return page(a, q, number(q.get("until")), (int) number(q.get("offset")));
        // Settings are merged before the watermark moves, so a bad trialStarted fails the whole
        // request with 400 and leaves the session unchanged.
        mergeSettings(a, q);
        a.sessions.put(q.get("secret"), clock); // this install now has everything up to here
        // limit=true starts a full download capped at the current clock, so records uploaded while
        // the client pages through are not added to later pages.
        if ("true".equals(q.get("limit"))) return page(a, q, clock, 0);
        if (q.get("lastSync") == null) throw new Fail(400, "lastSync or limit=true required");
        long since = date(q.get("lastSync"));
        // If lastSync is a date this server handed out for an upload, the reply holds the records
        // after that install's watermark at upload time, minus that upload itself. For example,
        // with watermark 1000, another install uploading at 1500 and this one at 2000, lastSync
        // 2000 returns only the 1500 records. Any other date returns the records after it, and own
        // = -1 excludes nothing.
        Long watermark = a.cursors.get(since);
        long from = watermark != null ? watermark : since, own = watermark != null ? since : -1;
        List<Object> out = new ArrayList<>();
        for (Record r : a.records) if (r.date > from && r.date != own) out.add(r.json);
        return out;
    }

    // one page of a full download: records dated up to 'until', from index 'offset' on
    static Object page(Account a, Map<String, String> q, long until, int offset) {
        List<Object> logs = new ArrayList<>();
        // Records are in ascending date order, so the scan stops at the first one after until, at
        // the end, or at pageSize; a negative offset counts as 0. With pageSize 500 and 1200
        // records in range, pages start at offsets 0, 500 and 1000, and the last page, holding
        // 200, has no next link.
        int i = Math.max(offset, 0);
        for (; i < a.records.size() && a.records.get(i).date <= until && logs.size() < pageSize; i++) logs.add(a.records.get(i).json);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("logs", logs);
        // A next link is added only while a record dated up to until remains. until travels as
        // epoch ms, which is why download reads it with number().
        if (i < a.records.size() && a.records.get(i).date <= until) // relative: the client puts its base URL in front
            r.put("next", "sync?accountID=" + a.id + "&secret=" + q.get("secret") + "&limit=true&until=" + until + "&offset=" + i);
        return r;
    }

    // POST sync {accountID, secret, syncLogs:[...], initial?} -> {syncDate}
    static Object upload(Map<String, Object> b) {
        // A non-string accountID or secret becomes "" and fails auth.
        Account a = auth(b.get("accountID"), b.get("secret"));
        if (!(b.get("syncLogs") instanceof List<?> logs)) throw new Fail(400, "syncLogs missing");
        // Every log is checked before any is stored, so one bad entry rejects the whole batch with
        // 400.
        for (Object o : logs)
            if (!(o instanceof Map<?, ?> m) || !(m.get("syncId") instanceof String) || !(m.get("syncType") instanceof Number))
                throw new Fail(400, "every sync log needs syncId and syncType");
        // The date is the current time or one ms past the last one handed out, whichever is later;
        // for example, now 5000 with clock 5000 gives 5001. It also advances the shared clock.
        long date = clock = Math.max(System.currentTimeMillis(), clock + 1);
        int stored = 0;
        for (Object o : logs) {
            Map<String, Object> m = cast(o);
            // A log whose type, id and syncEditDate were already stored is dropped, and a missing
            // syncEditDate enters the key as "null". An empty batch, or one of only duplicates,
            // still gets a new date and cursor.
            if (a.recordKeys.add(m.get("syncType") + "/" + m.get("syncId") + "/" + m.get("syncEditDate"))) {
                a.records.add(new Record(date, m));
                stored++;
            }
        }
        // Records what this secret had downloaded when it uploaded; download uses this when the
        // date comes back as lastSync.
        a.cursors.put(date, a.sessions.get(text(b.get("secret"))));
        String initial = Boolean.TRUE.equals(b.get("initial")) ? " (initial upload)" : "";
        System.out.println("  stored " + stored + " of " + logs.size() + " sync logs" + initial);
        return Map.of("syncDate", DATE.format(Instant.ofEpochMilli(date)));
    }

    // Settings the client carries on the sync query: purchase is sticky, the earliest trial start
    // wins, medication and each sleep timer keep the newest "updated" (ms), as the client merges.
    static void mergeSettings(Account a, Map<String, String> q) {
        // fullVersion can only be switched on here, never off.
        if ("true".equals(q.get("fullVersion"))) a.fullVersion = true;
        if (q.get("trialStarted") != null) {
            long trial = date(q.get("trialStarted"));
            // The earliest trial start wins; 0 stands for none stored.
            if (a.trialStarted == 0 || trial < a.trialStarted) a.trialStarted = trial;
        }
        long future = System.currentTimeMillis() + YEAR; // the client distrusts dates further ahead too
        // tryParse gives null for an absent or malformed parameter, so the instanceof test skips
        // it. A medication entry needs a medications list and a numeric updated no more than YEAR
        // ahead. It replaces the stored text only when strictly newer, so a tie keeps the old one.
        if (Json.tryParse(q.get("medication")) instanceof Map<?, ?> m && m.get("medications") instanceof List
                && m.get("updated") instanceof Number u && u.longValue() <= future
                && (a.medication == null || u.longValue() > a.medicationUpdated)) {
            a.medication = q.get("medication");
            a.medicationUpdated = u.longValue();
        }
        // Each sleep timer is handled on its own: an entry missing a typed field, or dated too far
        // ahead, is skipped while the rest still merge.
        if (Json.tryParse(q.get("sleepTimerManager")) instanceof Map<?, ?> s && s.get("sleepTimers") instanceof Map<?, ?> timers)
            for (Map.Entry<?, ?> e : timers.entrySet()) {
                if (!(e.getValue() instanceof Map<?, ?> t) || !(t.get("date") instanceof Number) || !(t.get("sleepState") instanceof Number)
                        || !(t.get("notes") instanceof String) || !(t.get("updated") instanceof Number u) || u.longValue() > future) continue;
                Map<String, Object> old = cast(a.sleepTimers.get(String.valueOf(e.getKey())));
                // Stored timers passed the same checks, so their updated is a Number; an equal
                // updated keeps the old timer.
                if (old == null || u.longValue() > ((Number) old.get("updated")).longValue())
                    a.sleepTimers.put(String.valueOf(e.getKey()), t);
            }
    }

    // ---- helpers ----

    static Account auth(Object accountId, Object secret) {
        // Any secret that lock issued for this account passes. An unknown id gives 404 and an
        // unknown secret gives 401.
        Account a = accounts.get(text(accountId));
        if (a == null) throw new Fail(404, "unknown account");
        if (!a.sessions.containsKey(text(secret))) throw new Fail(401, "wrong sync secret");
        return a;
    }

    static void checkPassword(Account a, String password) {
        // A missing password arrives as null, which never equals the stored one, so it gives 401.
        if (!a.password.equals(password)) throw new Fail(401, "wrong password");
    }

    static Account byName(String username) {
        // A linear scan in which the argument is trimmed and compared without case; the first
        // match wins.
        return accounts.values().stream().filter(a -> a.username.equalsIgnoreCase(username.trim())).findFirst().orElse(null);
    }

    /**
     * Names and values are decoded with URLDecoder, so '+' becomes a space. A part without '='
     * maps to "", and a repeated name keeps its last value. A null query gives an empty map.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), UTF_8));
            }
        return q;
    }

    /**
     * Any parse failure, including null text, is wrapped as a 400.
     */
    static long date(String text) {
        try {
            return Instant.from(DATE.parse(text)).toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail(400, "bad date " + text + ", expected yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
    }

    /**
     * Long.parseLong also throws on null, so a missing value is a 400 too.
     */
    static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            throw new Fail(400, "bad number " + text);
        }
    }

    /**
     * Numbers, booleans, maps and null all become "", which later checks treat as missing.
     */
    static String text(Object value) {
        return value instanceof String s ? s : "";
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    /**
     * Two hex characters per byte, drawn from SecureRandom.
     */
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // Just enough JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double.
    static class Json {
        /**
         * One instance per parse; i is the read position shared by value, string, skip and expect.
         */
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        /**
         * Only a value followed by nothing but white space counts, so "{} x" gives null. Any
         * exception while parsing, including on null input, also gives null.
         */
        static Object tryParse(String s) {
            try {
                Json j = new Json(s);
                Object v = j.value();
                return j.skip('\0') ? v : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        Object value() {
            // At end of input c is 0, which falls through to the number branch, where the empty
            // text makes Double.parseDouble throw.
            char c = skip('\0') ? 0 : s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip('}')) return m;
                do {
                    skip('\0');
                    String key = string();
                    expect(':');
                    // A repeated key keeps its last value.
                    m.put(key, value());
                } while (skip(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip(']')) return l;
                do l.add(value()); while (skip(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            // Literals are matched by prefix; text left after one, as in "trueish", then fails at
            // the next expect or at the end check in tryParse.
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : word.equals("true");
                }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            // Up to 18 digits with an optional minus always fit in a long, so those become Long.
            // Longer integers, and anything with a point or exponent, become Double; for example,
            // "12" gives 12L and "1.5" gives 1.5.
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            // Reads up to the first unescaped quote; running off the end throws, which tryParse
            // turns into null.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> b.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
                    // Other escapes, such as \" \\ and \/, append the character itself.
                    default -> b.append(c);
                }
            }
            return b.toString();
        }

        // skips white space, then consumes c if it is next; skip('\0') reports end of input
        boolean skip(char c) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            // Only a request for '\0' can succeed without consuming anything, and only at end of
            // input.
            return c == '\0' && i >= s.length();
        }

        void expect(char c) {
            // The IllegalArgumentException reaches the catch in tryParse and becomes null.
            if (!skip(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        static String write(Object v) {
            if (v instanceof String str) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : str.toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            if (v instanceof Map<?, ?> m) {
                List<String> parts = new ArrayList<>();
                // Keys are written via String.valueOf, so non-string keys still give JSON string
                // keys.
                m.forEach((k, val) -> parts.add(write(String.valueOf(k)) + ":" + write(val)));
                return "{" + String.join(",", parts) + "}";
            }
            if (v instanceof List<?> l) {
                List<String> parts = new ArrayList<>();
                l.forEach(val -> parts.add(write(val)));
                return "[" + String.join(",", parts) + "]";
            }
            // JSON has no NaN or Infinity, so they are written as null.
            if (v instanceof Double d && (d.isNaN() || d.isInfinite())) return "null";
            return String.valueOf(v); // Long, Double, Boolean, null
        }
    }
}
