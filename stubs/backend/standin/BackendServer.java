/*
 * Stand-in for the app's backend (api.backend.example), tracker (api.tracker.example) and
 * store-page (play.google.com) servers, which can't be had here. One HTTPS listener on
 * 127.0.0.1:443 answers all three hosts, routing by request path only. Every answer is computed
 * from in-memory state loaded from a JSON data file; what the app sends (picks, drops, trips,
 * profile updates) is kept for tests to read back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** A trip as recorded from /trip/start, /trip/location and /trip/stop. */
    public static class Trip {
        public long id;
        public long routeId;
        public String vehicleLicenseNumber;
        /** The start location first, then each trip/location in order, then the stop location. */
        public List<JsonObject> locations = new ArrayList<>();
        public boolean stopped;

        Trip copy() {
            Trip t = new Trip();
            t.id = id;
            t.routeId = routeId;
            t.vehicleLicenseNumber = vehicleLicenseNumber;
            locations.forEach(l -> t.locations.add(l.deepCopy()));
            t.stopped = stopped;
            return t;
        }
    }

    /** An HTTP answer: status, content type and body text. */
    private record Reply(int code, String type, String body) {
        static Reply json(int code, Object body) {
            return new Reply(code, "application/json; charset=utf-8", body.toString());
        }
        static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body);
        }
    }

    /** Thrown while answering to end with a {"status":"failure"} reply. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String PACKAGE = "com.rennonor.schooldiarytracker";
    private static final long FIRST_TRIP_ID = 1001;
    private static final Set<String> SESSION_ENDPOINTS = Set.of("GET /user", "PUT /user", "GET /route",
            "POST /AuthorizedGuardian/PickedFrom", "POST /AuthorizedGuardian/DroppedTo",
            "POST /trip/start", "POST /trip/location", "POST /trip/stop");

    private static BackendServer running;

    private HttpsServer server;
    private ExecutorService pool;
    private final Path dataFile = Path.of(System.getProperty("standin.data", "stubs/backend/data.json"));

    // State, guarded by this.
    private JsonArray users, routes, children;
    private String storeVersion;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> picks = new ArrayList<>(), drops = new ArrayList<>();
    private final List<Trip> trips = new ArrayList<>();

    private BackendServer() {
        reset();
    }

    private void listen() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the single instance on 127.0.0.1:443, or returns it if it is already running. After
     * stop() it listens again with the state it had.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            running = new BackendServer();
        }
        if (running.server == null) {
            try {
                running.listen();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in server could not start: " + e, e);
            }
        }
        return running;
    }

    /** Stops listening, so clients get "connection refused"; its state stays for start(). */
    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Reloads all state from the data file and forgets sessions, picks, drops and trips. */
    public synchronized void reset() {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        users = data.getAsJsonArray("users");
        routes = data.getAsJsonArray("routes");
        children = data.getAsJsonArray("children");
        storeVersion = data.get("storeVersion").getAsString();
        sessions.clear();
        picks.clear();
        drops.clear();
        trips.clear();
    }

    public synchronized void setStoreVersion(String v) {
        storeVersion = v;
    }

    public synchronized List<JsonObject> picks() {
        return picks.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized List<JsonObject> drops() {
        return drops.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized List<Trip> trips() {
        return trips.stream().map(Trip::copy).collect(Collectors.toList());
    }

    /** The stored profile of the user with this email, or null. */
    public synchronized JsonObject profile(String email) {
        return objects(users).map(u -> u.getAsJsonObject("profile"))
                .filter(p -> email.equals(str(p, "email"))).findFirst().map(JsonObject::deepCopy).orElse(null);
    }

    // ---- HTTP plumbing ----

    private SSLContext tlsContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) throw new IllegalStateException("system property javax.net.ssl.trustStore is not set");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            }
            reply = answer(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(),
                    new String(raw, StandardCharsets.UTF_8));
        } catch (Fail f) {
            reply = Reply.json(f.code, failure(f.getMessage()));
        } catch (RuntimeException e) {
            reply = Reply.json(500, failure(e.toString()));
        }
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        String accept = String.join(",", ex.getRequestHeaders().getOrDefault("Accept-Encoding", List.of()));
        if (accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), body.length);
        try (var out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply answer(String method, URI uri, Headers headers, String body) {
        String path = uri.getPath(), endpoint = method + " " + path;
        switch (endpoint) {
            case "POST /login": return login(json(body));
            case "POST /user/ForgotPassword": return forgotPassword(query(uri, "email"));
            case "GET /version": return version(headers.getFirst("x-android-version"));
            case "GET /store/apps/details": return storePage(query(uri, "id"));
            default: break;
        }
        boolean childrenOfRoute = method.equals("GET") && path.startsWith("/route/children/");
        if (!childrenOfRoute && !SESSION_ENDPOINTS.contains(endpoint)) throw new Fail(404, "Not found");
        String session = headers.getFirst("Authorization");
        JsonObject user = session == null ? null : sessions.get(session.trim());
        if (user == null) throw new Fail(401, "Session required");
        if (childrenOfRoute) {
            long id = parseId(path.substring("/route/children/".length()));
            if (route(id) == null) throw new Fail(404, "Route not found");
            return Reply.json(200, childrenOf(id));
        }
        switch (endpoint) {
            case "GET /user": return Reply.json(200, user.getAsJsonObject("profile"));
            case "PUT /user": json(body).entrySet().forEach(e -> user.getAsJsonObject("profile").add(e.getKey(), e.getValue()));
                return success();
            case "GET /route": return Reply.json(200, routes);
            case "POST /AuthorizedGuardian/PickedFrom": return pickOrDrop(picks, json(body));
            case "POST /AuthorizedGuardian/DroppedTo": return pickOrDrop(drops, json(body));
            case "POST /trip/start": return startTrip(json(body));
            case "POST /trip/location": return tripLocation(json(body), false);
            case "POST /trip/stop": return tripLocation(json(body), true);
            default: throw new Fail(404, "Not found");
        }
    }

    // ---- Endpoints ----

    private Reply login(JsonObject body) {
        String name = str(body, "username"), password = str(body, "password");
        JsonObject user = objects(users).filter(u -> {
            JsonObject p = u.getAsJsonObject("profile"), phone = obj(p, "phone");
            return name != null && (name.equals(str(p, "email")) || phone != null
                    && (name.equals(str(phone, "number")) || name.equals(str(phone, "countryCode") + str(phone, "number"))));
        }).filter(u -> password != null && password.equals(str(u, "password"))).findFirst().orElse(null);
        if (user == null) throw new Fail(500, "Invalid username or password");
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        JsonObject session = new JsonObject(), reply = new JsonObject();
        session.addProperty("id", id);
        reply.addProperty("role", str(user.getAsJsonObject("profile"), "role"));
        reply.add("session", session);
        return Reply.json(200, reply);
    }

    private Reply forgotPassword(String email) {
        if (email == null || profile(email) == null) throw new Fail(404, "Email not found");
        JsonObject sent = new JsonObject();
        sent.addProperty("status", "sent");
        return Reply.json(200, sent);
    }

    private Reply version(String appVersion) {
        if (appVersion == null) throw new Fail(400, "Missing x-android-version header");
        return Reply.text(String.valueOf(compareVersions(storeVersion, appVersion) > 0));
    }

    private Reply storePage(String id) {
        String content = PACKAGE.equals(id)
                ? "<div class=\"title\">Current Version</div>\n"
                  + "<div class=\"meta\"><div itemprop=\"softwareVersion\"> " + storeVersion + "  </div> </div>\n"
                : "<div id=\"error-section\">\nWe're sorry, the requested URL was not found on this server.\n</div>\n";
        String page = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>Store</title></head>\n<body>\n"
                + content + "</body>\n</html>\n";
        // Unknown ids still get status 200 and an error section here, whereas Google Play answers
        // a request for an unknown app id with status 404.
        return new Reply(200, "text/html; charset=utf-8", page);
    }

    private Reply pickOrDrop(List<JsonObject> log, JsonObject body) {
        long routeId = num(body, "routeId"), childId = num(body, "childId");
        boolean onRoute = route(routeId) != null
                && objects(childrenOf(routeId)).anyMatch(c -> num(c, "id") == childId);
        if (!onRoute) throw new Fail(404, "Child not found on this route");
        log.add(body);
        return success();
    }

    private Reply startTrip(JsonObject body) {
        long routeId = num(body, "routeId");
        if (route(routeId) == null) throw new Fail(404, "Route not found");
        Trip trip = new Trip();
        trip.id = FIRST_TRIP_ID + trips.size();
        trip.routeId = routeId;
        trip.vehicleLicenseNumber = str(body, "vehicleLicenseNumber");
        trip.locations.add(location(body));
        trips.add(trip);
        return Reply.text(String.valueOf(trip.id));
    }

    private Reply tripLocation(JsonObject body, boolean stop) {
        long id = num(body, "id");
        Trip trip = trips.stream().filter(t -> t.id == id && !t.stopped).findFirst()
                .orElseThrow(() -> new Fail(404, "No running trip " + id));
        trip.locations.add(location(body));
        trip.stopped = stop;
        return success();
    }

    // ---- State helpers ----

    private JsonObject route(long id) {
        return objects(routes).filter(r -> num(r, "id") == id).findFirst().orElse(null);
    }

    private JsonArray childrenOf(long routeId) {
        JsonArray found = new JsonArray();
        objects(children).filter(c -> num(obj(c, "inRoute"), "id") == routeId || num(obj(c, "outRoute"), "id") == routeId)
                .forEach(found::add);
        return found;
    }

    private static JsonObject location(JsonObject body) {
        JsonObject location = obj(body, "location");
        if (location == null) throw new Fail(400, "location is required");
        return location;
    }

    // ---- JSON and text helpers ----

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new Fail(400, "Body must be a JSON object");
    }

    private static Stream<JsonObject> objects(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    private static JsonObject obj(JsonObject o, String member) {
        JsonElement e = o == null ? null : o.get(member);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String member) {
        JsonElement e = o == null ? null : o.get(member);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** The member as a whole number, or -1 when it is missing or not a number. */
    private static long num(JsonObject o, String member) {
        try {
            String s = str(o, member);
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Fail(404, "Route not found");
        }
    }

    private static String query(URI uri, String name) {
        String raw = uri.getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    /** Compares dot-separated versions part by part on their leading digits; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = part(x, i).compareTo(part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static BigInteger part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        return o;
    }

    private static Reply success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return Reply.json(200, o);
    }
}
