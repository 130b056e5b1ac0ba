// Test/start replacement of the job-portal HTTP server, not the real one: an in-memory server on
// the JDK's com.sun.net.httpserver that tests and the start run in the same JVM as the app.
//
// Pattern: each area of the API is a class with `static void register()` that maps paths to
// handlers with route(...), and start() calls it (one line per area). A path is matched after an
// optional "/api2/" prefix, by its longest registered prefix of whole segments; what follows is
// Request.rest (e.g. "10/next"). A handler returns a JSON-able object (json(...), a Map, a Gson
// JsonElement) or byte[] for a file. Handlers run under the server's lock, so areas may use plain
// collections; per-user data goes in perUser(area, account, ...), which reset() drops. Browsing
// content comes from stubs/content.json (content()), which reset() reads again.
package com.ixmevel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class JobPortalServer {

    /** One endpoint. */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    /** A registered user. */
    public static final class Account {
        public final int id;
        public String fullName, email, password, isItb, degree, university, faculty, major, phone, ktm;

        Account(int id) {
            this.id = id;
        }
    }

    /** What a handler sees of a request. */
    public static final class Request {
        /** The path after the route's prefix, without slashes at its ends; "" if none. */
        public final String rest;
        private final Map<String, String> params;

        Request(String rest, Map<String, String> params) {
            this.rest = rest;
            this.params = params;
        }

        /** A query or form value, or null if not sent. */
        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The account of access_token, or null for a guest or an unknown token. */
        public Account userOrNull() {
            Integer id = tokens.get(params.getOrDefault("access_token", ""));
            return id == null ? null : users.get(id);
        }

        /** The account of access_token; without one the request is answered with status -1. */
        public Account user() {
            Account a = userOrNull();
            if (a == null) throw new NotLoggedIn();
            return a;
        }
    }

    private static final class NotLoggedIn extends RuntimeException {
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<Integer, Account> users = new LinkedHashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    /** Auth tokens handed out by auth/get_auth_token (AccountApi). */
    static final Set<String> authTokens = new HashSet<>();
    private static final Map<String, Map<Integer, Object>> perUser = new HashMap<>();
    private static int lastUserId;
    private static JsonObject content;
    private static String url;

    private JobPortalServer() {
    }

    /** Starts the server once per JVM, points the app at it (ixmevel.server) and returns its URL. */
    public static synchronized String start() {
        if (url == null) {
            if (content == null) content = readContent();
            AccountApi.register();
            CoverLetterApi.register();
            FileApi.register();
            ContentApi.register();
            CvApi.register();
            VacancyApi.register();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", JobPortalServer::serve);
                server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "job-portal-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("ixmevel.server", url);
        return url;
    }

    /** Forgets users, tokens and per-user data, and reads the content file again. */
    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        authTokens.clear();
        perUser.clear();
        lastUserId = 0;
        content = readContent();
    }

    /** The browsing content of stubs/content.json, as read at start or the last reset. */
    public static synchronized JsonObject content() {
        return content;
    }

    /** Creates an account, as the register endpoint does after its checks, and returns its id. */
    public static synchronized int registerUser(String fullName, String email, String password, boolean isItb,
            String degree, String university, String faculty, String major, String phone, String ktm) {
        Account a = new Account(++lastUserId);
        a.fullName = fullName;
        a.email = email;
        a.password = password;
        a.isItb = isItb ? "1" : "0";
        a.degree = degree;
        a.university = university;
        a.faculty = faculty;
        a.major = major;
        a.phone = phone;
        a.ktm = ktm;
        users.put(a.id, a);
        return a.id;
    }

    /** A non-ITB bachelor account with made-up details, for tests. */
    public static int registerUser(String fullName, String email, String password) {
        return registerUser(fullName, email, password, false, "Bachelor", "Example University", "Engineering",
                "Civil Engineering", "0800000000", "");
    }

    /** Issues a new access token for the account, as a login does. */
    public static synchronized String issueAccessToken(int userId) {
        String token = newToken();
        tokens.put(token, userId);
        return token;
    }

    /** Stores a cover letter for the user, as the app's editor does; returns its id. */
    public static synchronized int addCoverLetter(int userId, String title, String body) {
        return CoverLetterApi.add(users.get(userId), title, body);
    }

    /** Stores a file for the user (0 image, 2 PDF), as the app's upload does; returns its id. */
    public static synchronized int addFile(int userId, int contentType, String title, byte[] bytes) {
        return FileApi.add(users.get(userId), contentType, title, "", 1, bytes);
    }

    /** Maps a path (without "/api2/" and slashes at its ends) to a handler. */
    static synchronized void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** A JSON object from alternating keys and values, in that order. */
    static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The area's data for this account, made by create on first use. */
    @SuppressWarnings("unchecked")
    static <T> T perUser(String area, Account account, Supplier<T> create) {
        return (T) perUser.computeIfAbsent(area, k -> new HashMap<>()).computeIfAbsent(account.id, k -> create.get());
    }

    static Account findUser(String emailOrName) {
        for (Account a : users.values()) {
            if (a.email.equalsIgnoreCase(emailOrName) || a.fullName.equals(emailOrName)) return a;
        }
        return null;
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static JsonObject readContent() {
        try {
            String text = Files.readString(Paths.get("stubs", "content.json"), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("api2/")) path = path.substring(5);
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

            int status = 200;
            Object result;
            boolean file;
            byte[] body;
            synchronized (JobPortalServer.class) {
                String prefix = path;
                while (!prefix.isEmpty() && !routes.containsKey(prefix)) prefix = prefix.substring(0, Math.max(0, prefix.lastIndexOf('/')));
                Route route = routes.get(prefix);
                if (route == null) {
                    status = 404;
                    result = json("status", 0, "message", "No such endpoint: " + path);
                } else {
                    String rest = path.substring(prefix.length()).replaceAll("^/+", "");
                    try {
                        result = route.handle(new Request(rest, params));
                    } catch (NotLoggedIn e) {
                        result = json("status", -1, "message", "Invalid access token");
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 500;
                        result = json("status", 0, "message", String.valueOf(e));
                    }
                }
                file = result instanceof byte[];
                body = file ? (byte[]) result : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Adds the pairs of a query or form body; '+' and valid %XX are decoded, anything else is kept. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
