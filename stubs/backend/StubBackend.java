/*
 * StubBackend - a stand-in for the app's backend (https://api.seizure-monitor.example/<endpoint>),
 * for local tests only. Everything lives in memory and is lost when the process ends.
 *
 * Start (Java 17, single-file source program):
 *   java -cp /root/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar \
 *        stubs/backend/StubBackend.java <keystore.p12> <storepass> <data.json> [port, default 443]
 * The PKCS12 keystore must hold one key entry whose password is <storepass> and whose certificate
 * names api.seizure-monitor.example. Port 0 picks a free port. The server listens on 127.0.0.1 only.
 * data.json: {"faqs":[{question,answer}], "seizure_types":[{id,seizure_type,seizure_description,symptoms}]}
 *
 * Stdout (every line flushed at once):
 *   StubBackend listening on 127.0.0.1:<port>                  once, when ready
 *   REQ method=<M> path=<P> status=<code> user=<id> [key=<value> ...]   one per request
 * method and path are bare tokens (path without the query string). Every other value is compact
 * JSON: numbers, true/false, null, "strings" (JSON-escaped, may contain spaces) and arrays such as
 * ["5551234","5559876"]. user is the numeric user id, or null when the caller is unknown.
 * A failed request has status=4xx and error="<reason>" (last); a 404 for an unknown seizure also
 * carries seizure_id=<n> before it. Per endpoint (on success):
 *   POST /sign_in            new_user type email username auth_token care_givers_count
 *   GET  /care_giver         count caregivers=[phone,...]
 *   POST /update_care_giver  op="add"|"delete"|"add+delete" added skipped (add) deleted missing
 *                            (delete) count caregivers   - caregivers is the full list afterwards
 *   GET  /faq_index          count
 *   GET  /seizure_types      count
 *   GET  /get_user           username email phone_number seizure_type_ids=["1",...]
 *   PATCH /update_user       username email phone_number seizure_type_ids   - values after the update
 *   POST /feedbacks          feedback_id positive negative feedbacks_total
 *   POST /seizure_data       op="create"|"append" seizure_id datums_added datums_total posts stopped
 *                            and, for op="create": seizure_status start_time mobile_details watch_details
 *   POST /stop_seizure_event seizure_id end_time datums_total posts stops
 * Example: REQ method=POST path=/seizure_data status=200 user=1 op="append" seizure_id=1 datums_added=50 datums_total=250 posts=3 stopped=false
 *
 * Auth: every endpoint but sign_in needs "Authorization: Token token=<auth_token>"; a missing or
 * unknown token gets 401 {"error":"unauthorized"}. Each sign_in issues a fresh token; tokens issued
 * earlier stay valid. Errors: malformed body 422, unknown seizure or path 404, wrong method 405,
 * always with a JSON object {"error": "..."}. Path and method are checked before the token, so
 * 404/405 lines for unknown paths show user=null. A line is printed before its response is sent.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's JSON endpoints over HTTPS from in-memory maps: main loads the FAQ and
 * seizure-type data and builds the TLS context before the server starts, then dispatch sends each
 * request through the ROUTES table. dispatch reads the body first, then holds LOCK while it
 * matches the route, authenticates, runs the handler and prints the REQ line, so handlers run one
 * at a time although the server uses a pool of four threads, and the shared maps and id counters
 * need no other guard. Handlers fill a per-request Ctx, whose log entries keep insertion order,
 * and report client errors by throwing Fail, whose status becomes the response code; any other
 * RuntimeException becomes a 500 with the log cleared. The response body is written only after the
 * lock is released.
 */
public class StubBackend {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();

    // ---- in-memory state (guarded by LOCK) ----
    static final class User {
        long id;
        String type, email, username, accessToken, phoneNumber;
        final LinkedHashSet<String> seizureTypeIds = new LinkedHashSet<>();
        final List<Caregiver> caregivers = new ArrayList<>();
        final List<JsonObject> feedbacks = new ArrayList<>();
    }

    record Caregiver(long id, long userId, String phoneNumber) {}

    static final class Seizure {
        long id, userId;
        JsonElement status, startTime, mobileDetails, watchDetails, endTime = JsonNull.INSTANCE;
        final List<JsonElement> datums = new ArrayList<>();
        int posts, stops;
    }

    static final Map<String, User> usersBySignIn = new HashMap<>();
    static final Map<String, User> usersByToken = new HashMap<>();
    static final Map<Long, Seizure> seizures = new HashMap<>();
    static long nextUserId = 1, nextCaregiverId = 1, nextSeizureId = 1, nextFeedbackId = 1;

    static JsonArray faqs;
    static final LinkedHashMap<String, JsonObject> seizureTypes = new LinkedHashMap<>();

    // ---- request plumbing ----
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final class Ctx {
        byte[] raw;
        String token;
        User user;
        final LinkedHashMap<String, Object> log = new LinkedHashMap<>();
        void log(String key, Object value) { log.put(key, value); }
    }

    interface Handler { Object handle(Ctx c); }

    record Route(String method, boolean auth, Handler handler) {}

    static final Map<String, Route> ROUTES = Map.ofEntries(
            Map.entry("/sign_in", new Route("POST", false, StubBackend::signIn)),
            Map.entry("/care_giver", new Route("GET", true, StubBackend::careGivers)),
            Map.entry("/update_care_giver", new Route("POST", true, StubBackend::updateCareGiver)),
            Map.entry("/faq_index", new Route("GET", true, StubBackend::faqIndex)),
            Map.entry("/seizure_types", new Route("GET", true, StubBackend::seizureTypesList)),
            Map.entry("/get_user", new Route("GET", true, StubBackend::getUser)),
            Map.entry("/update_user", new Route("PATCH", true, StubBackend::updateUser)),
            Map.entry("/feedbacks", new Route("POST", true, StubBackend::feedbacks)),
            Map.entry("/seizure_data", new Route("POST", true, StubBackend::seizureData)),
            Map.entry("/stop_seizure_event", new Route("POST", true, StubBackend::stopSeizureEvent)));

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || args.length > 4) {
            System.err.println("usage: java -cp <gson.jar> StubBackend.java <keystore.p12> <storepass> <data.json> [port]");
            System.exit(2);
        }
        char[] pass = args[1].toCharArray();
        int port = args.length == 4 ? Integer.parseInt(args[3]) : 443;
        loadData(Path.of(args[2]));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubBackend::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        out("StubBackend listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void loadData(Path file) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        faqs = data.getAsJsonArray("faqs");
        for (JsonElement e : data.getAsJsonArray("seizure_types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String id = idString(t.get("id"));
            t.addProperty("id", id); // the app reads seizure type ids as strings
            seizureTypes.put(id, t);
        }
    }

    static void out(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    static void dispatch(HttpExchange ex) {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] raw = ex.getRequestBody().readAllBytes();
            Ctx c = new Ctx();
            c.raw = raw;
            int status = 200;
            Object answer;
            String line;
            synchronized (LOCK) {
                try {
                    Route route = ROUTES.get(path);
                    if (route == null) throw new Fail(404, "not found");
                    if (!route.method().equals(method)) throw new Fail(405, "method not allowed");
                    if (route.auth()) authenticate(c, ex.getRequestHeaders().getFirst("Authorization"));
                    answer = route.handler().handle(c);
                } catch (Fail f) {
                    status = f.status; // keeps what the handler logged before failing (e.g. seizure_id)
                    c.log("error", f.getMessage());
                    JsonObject err = new JsonObject();
                    err.addProperty("error", f.getMessage());
                    answer = err;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    c.log.clear();
                    c.log("error", String.valueOf(e));
                    JsonObject err = new JsonObject();
                    err.addProperty("error", "internal error");
                    answer = err;
                }
                StringBuilder sb = new StringBuilder("REQ method=").append(method.replace(' ', '_'))
                        .append(" path=").append(path.replace(' ', '_'))
                        .append(" status=").append(status)
                        .append(" user=").append(c.user == null ? "null" : String.valueOf(c.user.id));
                for (Map.Entry<String, Object> kv : c.log.entrySet()) {
                    sb.append(' ').append(kv.getKey()).append('=').append(GSON.toJson(kv.getValue()));
                }
                line = sb.toString();
                out(line);
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (IOException e) {
            System.err.println("StubBackend: I/O error: " + e);
        }
    }

    /** Accepts "Token token=abc" (also with the value in quotes). */
    static void authenticate(Ctx c, String header) {
        String token = null;
        if (header != null) {
            int i = header.indexOf("token=");
            if (i >= 0) {
                token = header.substring(i + 6).trim();
                int end = token.indexOf(',');
                if (end >= 0) token = token.substring(0, end).trim();
                if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
                    token = token.substring(1, token.length() - 1);
                }
            }
        }
        User u = token == null ? null : usersByToken.get(token);
        if (u == null) throw new Fail(401, "unauthorized");
        c.token = token;
        c.user = u;
    }

    // ---- JSON helpers ----
    static JsonObject body(Ctx c) {
        String text = new String(c.raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) throw new Fail(422, "empty body");
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            throw new Fail(422, "malformed JSON");
        }
        if (!e.isJsonObject()) throw new Fail(422, "body must be a JSON object");
        return e.getAsJsonObject();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) throw new Fail(422, key + " must be an object");
        return e.getAsJsonObject();
    }

    /** Optional scalar as a string: null when absent or null. */
    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Fail(422, key + " must be a string");
        return e.getAsString();
    }

    /** Optional array: null when absent or null. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonArray()) throw new Fail(422, key + " must be an array");
        return e.getAsJsonArray();
    }

    /** Id given as a number or a string, as a canonical string ("1" for 1, 1.0 and "1"). */
    static String idString(JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || e.getAsJsonPrimitive().isBoolean()) throw new Fail(422, "bad id: " + e);
        JsonPrimitive p = e.getAsJsonPrimitive();
        String s = p.getAsString().trim();
        if (p.isNumber()) {
            try {
                s = new BigDecimal(s).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException ignored) {
                // keep as given
            }
        }
        if (s.isEmpty()) throw new Fail(422, "empty id");
        return s;
    }

    static long idLong(JsonElement e, String what) {
        String s = idString(e);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            throw new Fail(422, what + " must be an integer");
        }
    }

    static List<String> phoneNumbers(JsonObject cg, String key) {
        JsonArray a = array(cg, key);
        List<String> out = new ArrayList<>();
        if (a == null) return out;
        for (JsonElement e : a) {
            if (e == null || !e.isJsonPrimitive()) throw new Fail(422, key + " must hold phone numbers");
            String n = e.getAsString().trim();
            if (n.isEmpty()) throw new Fail(422, key + " holds an empty phone number");
            if (!out.contains(n)) out.add(n);
        }
        return out;
    }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    static List<String> phones(User u) {
        List<String> l = new ArrayList<>();
        for (Caregiver g : u.caregivers) l.add(g.phoneNumber());
        return l;
    }

    static JsonObject caregiverJson(Caregiver g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id());
        o.addProperty("user_id", g.userId());
        o.addProperty("phone_number", g.phoneNumber());
        return o;
    }

    static JsonObject userJson(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.add("facebook_id", JsonNull.INSTANCE); // the stub never learns a Facebook user id
        o.addProperty("auth_token", token);
        o.addProperty("email", u.email);
        o.addProperty("username", u.username);
        o.addProperty("phone_number", u.phoneNumber);
        JsonArray types = new JsonArray();
        for (String id : u.seizureTypeIds) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            JsonObject known = seizureTypes.get(id);
            t.add("seizure_type", known == null ? JsonNull.INSTANCE : known.get("seizure_type"));
            types.add(t);
        }
        o.add("seizure_types", types);
        return o;
    }

    static void logUser(Ctx c, User u) {
        c.log("username", u.username);
        c.log("email", u.email);
        c.log("phone_number", u.phoneNumber);
        c.log("seizure_type_ids", new ArrayList<>(u.seizureTypeIds));
    }

    static String newToken() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- endpoints ----
    static Object signIn(Ctx c) {
        JsonObject b = body(c);
        String type = string(b, "type"), access = string(b, "access_token");
        String username = string(b, "username"), email = string(b, "email");
        if (blank(type) || blank(access)) throw new Fail(422, "type and access_token are required");
        // One account per sign-in type and email; without an email, per username, else per access token.
        String who = !blank(email) ? "email:" + email.trim().toLowerCase(Locale.ROOT)
                : !blank(username) ? "username:" + username : "access_token:" + access;
        String key = type.trim().toLowerCase(Locale.ROOT) + "|" + who;
        User u = usersBySignIn.get(key);
        boolean created = u == null;
        if (created) {
            u = new User();
            u.id = nextUserId++;
            u.type = type;
            usersBySignIn.put(key, u);
        }
        if (username != null) u.username = username;
        if (email != null) u.email = email;
        u.accessToken = access;
        String token = newToken();
        usersByToken.put(token, u);
        c.user = u;
        c.token = token;
        c.log("new_user", created);
        c.log("type", u.type);
        c.log("email", u.email);
        c.log("username", u.username);
        c.log("auth_token", token);
        c.log("care_givers_count", u.caregivers.size());
        JsonObject o = new JsonObject();
        o.addProperty("auth_token", token);
        o.addProperty("care_givers_count", u.caregivers.size());
        return o;
    }

    static Object careGivers(Ctx c) {
        JsonArray a = new JsonArray();
        for (Caregiver g : c.user.caregivers) a.add(caregiverJson(g));
        c.log("count", c.user.caregivers.size());
        c.log("caregivers", phones(c.user));
        return a;
    }

    static Object updateCareGiver(Ctx c) {
        JsonObject cg = object(body(c), "care_giver");
        boolean hasAdd = cg.has("added_phone_numbers"), hasDel = cg.has("deleted_phone_numbers");
        if (!hasAdd && !hasDel) throw new Fail(422, "care_giver needs added_phone_numbers or deleted_phone_numbers");
        List<String> toAdd = phoneNumbers(cg, "added_phone_numbers");
        List<String> toDelete = phoneNumbers(cg, "deleted_phone_numbers");
        User u = c.user;
        c.log("op", hasAdd && hasDel ? "add+delete" : hasAdd ? "add" : "delete");

        List<String> deleted = new ArrayList<>(), missing = new ArrayList<>();
        for (String n : toDelete) {
            if (u.caregivers.removeIf(g -> g.phoneNumber().equals(n))) deleted.add(n);
            else missing.add(n);
        }
        JsonArray answer = new JsonArray();
        List<String> added = new ArrayList<>(), skipped = new ArrayList<>();
        for (String n : toAdd) {
            if (phones(u).contains(n)) {
                skipped.add(n);
                continue;
            }
            Caregiver g = new Caregiver(nextCaregiverId++, u.id, n);
            u.caregivers.add(g);
            added.add(n);
            answer.add(caregiverJson(g));
        }
        if (hasAdd) {
            c.log("added", added);
            c.log("skipped", skipped);
        }
        if (hasDel) {
            c.log("deleted", deleted);
            c.log("missing", missing);
        }
        c.log("count", u.caregivers.size());
        c.log("caregivers", phones(u));
        return answer;
    }

    static Object faqIndex(Ctx c) {
        c.log("count", faqs.size());
        return faqs.deepCopy();
    }

    static Object seizureTypesList(Ctx c) {
        JsonArray a = new JsonArray();
        for (JsonObject t : seizureTypes.values()) a.add(t.deepCopy());
        c.log("count", a.size());
        return a;
    }

    static Object getUser(Ctx c) {
        logUser(c, c.user);
        return userJson(c.user, c.token);
    }

    static Object updateUser(Ctx c) {
        JsonObject uo = object(body(c), "user");
        User u = c.user;
        // Validate everything before changing anything.
        String username = string(uo, "username"), email = string(uo, "email"), phone = string(uo, "phone_number");
        LinkedHashSet<String> ids = null;
        if (uo.has("seizure_type_ids")) {
            ids = new LinkedHashSet<>();
            JsonArray a = array(uo, "seizure_type_ids");
            List<String> unknown = new ArrayList<>();
            if (a != null) {
                for (JsonElement e : a) {
                    String id = idString(e);
                    if (seizureTypes.containsKey(id)) ids.add(id);
                    else unknown.add(id);
                }
            }
            if (!unknown.isEmpty()) throw new Fail(422, "unknown seizure_type_ids " + unknown);
        }
        if (uo.has("username")) u.username = username;
        if (uo.has("email")) u.email = email;
        if (uo.has("phone_number")) u.phoneNumber = phone;
        if (ids != null) {
            u.seizureTypeIds.clear();
            u.seizureTypeIds.addAll(ids);
        }
        logUser(c, u);
        return userJson(u, c.token);
    }

    static Object feedbacks(Ctx c) {
        JsonObject f = object(body(c), "feedback");
        String pos = string(f, "positive_feedback"), neg = string(f, "negative_feedback");
        if (pos == null && neg == null) throw new Fail(422, "feedback needs positive_feedback or negative_feedback");
        JsonObject stored = new JsonObject();
        long id = nextFeedbackId++;
        stored.addProperty("id", id);
        stored.addProperty("user_id", c.user.id);
        stored.addProperty("positive_feedback", pos);
        stored.addProperty("negative_feedback", neg);
        c.user.feedbacks.add(stored);
        c.log("feedback_id", id);
        c.log("positive", pos);
        c.log("negative", neg);
        c.log("feedbacks_total", c.user.feedbacks.size());
        JsonObject o = new JsonObject();
        o.add("feedback", stored.deepCopy());
        return o;
    }

    static Object seizureData(Ctx c) {
        JsonObject s = object(body(c), "seizure");
        JsonArray datums = array(s, "seizure_datums_attributes");
        if (datums == null) datums = new JsonArray();
        for (JsonElement d : datums) {
            if (!d.isJsonObject()) throw new Fail(422, "seizure_datums_attributes must hold objects");
        }
        JsonElement sid = s.get("seizure_id");
        Seizure z;
        if (sid != null && !sid.isJsonNull()) {
            c.log("op", "append");
            long id = idLong(sid, "seizure_id");
            c.log("seizure_id", id);
            z = seizures.get(id);
            if (z == null || z.userId != c.user.id) throw new Fail(404, "seizure not found");
        } else {
            JsonElement start = s.get("start_time");
            if (start == null || start.isJsonNull()) throw new Fail(422, "start_time is required for a new seizure");
            z = new Seizure();
            z.id = nextSeizureId++;
            z.userId = c.user.id;
            z.status = orNull(s.get("seizure_status"));
            z.startTime = start;
            z.mobileDetails = orNull(s.get("mobile_details"));
            z.watchDetails = orNull(s.get("watch_details"));
            seizures.put(z.id, z);
            c.log("op", "create");
        }
        for (JsonElement d : datums) z.datums.add(d);
        z.posts++;
        c.log("seizure_id", z.id);
        c.log("datums_added", datums.size());
        c.log("datums_total", z.datums.size());
        c.log("posts", z.posts);
        c.log("stopped", z.stops > 0);
        if (z.posts == 1) {
            c.log("seizure_status", z.status);
            c.log("start_time", z.startTime);
            c.log("mobile_details", z.mobileDetails);
            c.log("watch_details", z.watchDetails);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("seizure_id", z.id);
        JsonObject o = new JsonObject();
        o.add("seizure", inner);
        return o;
    }

    static Object stopSeizureEvent(Ctx c) {
        JsonObject b = body(c);
        JsonElement sid = b.get("seizure_id");
        if (sid == null || sid.isJsonNull()) throw new Fail(422, "seizure_id is required");
        JsonElement end = b.get("end_time");
        if (end == null || end.isJsonNull()) throw new Fail(422, "end_time is required");
        if (!end.isJsonPrimitive()) throw new Fail(422, "end_time must be a number or string");
        long id = idLong(sid, "seizure_id");
        c.log("seizure_id", id);
        Seizure z = seizures.get(id);
        if (z == null || z.userId != c.user.id) throw new Fail(404, "seizure not found");
        z.endTime = end;
        z.stops++;
        c.log("seizure_id", z.id);
        c.log("end_time", z.endTime);
        c.log("datums_total", z.datums.size());
        c.log("posts", z.posts);
        c.log("stops", z.stops);
        JsonObject inner = new JsonObject();
        inner.addProperty("seizure_id", z.id);
        inner.add("start_time", z.startTime);
        inner.add("end_time", z.endTime);
        inner.addProperty("datums_count", z.datums.size());
        JsonObject o = new JsonObject();
        o.add("seizure", inner);
        return o;
    }

    static JsonElement orNull(JsonElement e) { return e == null ? JsonNull.INSTANCE : e; }
}
