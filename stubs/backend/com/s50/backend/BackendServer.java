/*
 * Stand-in for the app's REST backend (the calls of com.matrimony.api.ApiService behind
 * com.s50.api.ApiClient) and for the push send endpoint "fcm/send" (com.s50.notifications.FcmApi
 * behind FcmApiProvider). A small HTTP server on the JDK's com.sun.net.httpserver with Gson, doing
 * the work on an in-memory store: accounts, login tokens, profile sections, uploaded files, matches
 * and search, push tokens and the pushes sent to each token.
 */
package com.s50.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    /** Results per page of matches and search. */
    static final int PAGE_SIZE = 10;
    static final String UNSET = "-";

    static final String[] PERSONAL = {"createdBy", "maritalStatus", "motherTongue", "languagesKnown", "height",
            "nationality", "annualIncome", "highestEducation", "physicalStatus", "culturalBackground"};
    static final String[] LIFESTYLE = {"foodHabits", "smoking", "drinking", "interests", "favourites"};
    static final String[] FAMILY = {"familyValue", "familyType", "familyStatus", "religiousValues", "ethnicity", "aboutFamily"};
    static final String[] PARTNER = {"about", "age", "motherTongue", "height", "location", "nationality",
            "highestEducation", "physicalStatus", "culturalBackground", "occupation"};

    static class User {
        long id;
        String name, username, password, mobile, gender, country, img, loginToken, firebaseToken, pushToken;
        int badge;
        /** Each section's fields as last sent: "profile" (about, age, ...), "personal", "lifestyle", "family", "partner". */
        final Map<String, Map<String, String>> sections = new HashMap<>();

        String get(String section, String field) {
            String value = sections.getOrDefault(section, Map.of()).get(field);
            return value == null || value.isEmpty() ? UNSET : value;
        }

        /** The personal details' country, else the one given at registration. */
        String country() {
            String personal = get("personal", "country");
            return personal.equals(UNSET) ? country : personal;
        }
    }

    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private HttpServer server;
    private long nextId = 1;

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.getUrl()
                + " (-Ds50.api.url and -Ds50.fcm.url point the app here)");
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        files.put("img/male.jpg", defaultImage(new Color(0x90A4AE)));
        files.put("img/female.jpg", defaultImage(new Color(0xF48FB1)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The pushes sent to this token through fcm/send, oldest first. */
    public synchronized List<JsonObject> messagesFor(String token) {
        return new ArrayList<>(pushes.getOrDefault(token, List.of()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestMethod().equals("GET") && files.containsKey(path)) {
                send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", files.get(path));
                return;
            }
            Object answer;
            // Any request to fcm/send is accepted here with no check of its Authorization header,
            // whereas the FCM legacy send endpoint refuses a request without a valid server key.
            if (path.equals("fcm/send")) {
                answer = push(gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            } else {
                Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, byte[]> parts = new HashMap<>();
                if (type.startsWith("multipart/form-data"))
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, parts);
                else
                    form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                answer = route(path, form, parts);
            }
            if (answer == null) {
                send(exchange, 404, "application/json", status(false, "No such call: " + path));
                return;
            }
            send(exchange, 200, "application/json", answer);
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", status(false, String.valueOf(e.getMessage())));
        }
    }

    private Object route(String path, Map<String, String> form, Map<String, byte[]> parts) {
        if (path.equals("register"))
            return register(form);
        if (path.equals("login"))
            return login(form.get("username"), form.get("password"));
        User user = users.get(Long.parseLong(form.getOrDefault("id", "0")));
        if (user == null || !user.loginToken.equals(form.get("login_token")))
            return status(false, "Invalid login token");
        switch (path) {
            case "token":
                user.pushToken = form.get("token");
                return status(true, "Token stored");
            case "profile":
                return profile(user);
            case "profile/complete": {
                User shown = users.get(Long.parseLong(form.get("userId")));
                return shown == null ? status(false, "No such user") : completeProfile(shown, user);
            }
            case "profile/update":
                user.name = form.get("name");
                return save(user, "profile", form);
            case "personal":
                return personal(user);
            case "lifestyle":
                return section(user, "lifestyle", LIFESTYLE);
            case "family":
                return section(user, "family", FAMILY);
            case "partner":
                return section(user, "partner", PARTNER);
            case "personal/update":
                return save(user, "personal", form);
            case "lifestyle/update":
                return save(user, "lifestyle", form);
            case "family/update":
                return save(user, "family", form);
            case "partner/update":
                return save(user, "partner", form);
            case "upload/profile":
            case "upload/post": {
                if (!parts.containsKey("file"))
                    return status(false, "No file");
                String name = user.id + "_" + UUID.randomUUID() + "_"
                        + form.getOrDefault("file.filename", "image").replaceAll("[^A-Za-z0-9._-]", "_");
                files.put("files/" + name, parts.get("file"));
                String url = getUrl() + "files/" + name;
                if (path.equals("upload/profile"))
                    user.img = url;
                return status(true, url);
            }
            case "matches":
                return page(user, form, other -> true);
            case "search":
                return page(user, form, other -> fits(other, form));
        }
        return null;
    }

    private Object register(Map<String, String> form) {
        String username = form.get("username");
        for (User other : users.values())
            if (other.username.equals(username))
                return account(null, "Username already taken");
        User user = new User();
        user.id = nextId++;
        user.name = form.get("name");
        user.username = username;
        user.password = form.get("password");
        user.mobile = form.get("mobile");
        user.gender = form.get("gender");
        user.country = form.get("country");
        user.img = getUrl() + ("Female".equals(user.gender) ? "img/female.jpg" : "img/male.jpg");
        user.loginToken = UUID.randomUUID().toString();
        user.firebaseToken = "custom-" + user.id + "-" + UUID.randomUUID();
        users.put(user.id, user);
        return account(user, "Registration complete");
    }

    private Object login(String username, String password) {
        for (User user : users.values())
            if (user.username.equals(username) && user.password.equals(password))
                return account(user, "Logged in");
        return account(null, "Invalid username or password");
    }

    /** The app's UserProfile of an account, or success false with the message when user is null. */
    private Map<String, Object> account(User user, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", user != null);
        answer.put("message", message);
        if (user != null) {
            answer.put("id", user.id);
            answer.put("name", user.name);
            answer.put("username", user.username);
            answer.put("img", user.img);
            answer.put("gender", user.gender);
            answer.put("country", user.country);
            answer.put("badge", user.badge);
            answer.put("login_token", user.loginToken);
            answer.put("firebase_token", user.firebaseToken);
        }
        return answer;
    }

    private Object save(User user, String section, Map<String, String> form) {
        Map<String, String> values = new HashMap<>(form);
        values.remove("id");
        values.remove("login_token");
        user.sections.put(section, values);
        return status(true, "Updated");
    }

    private Map<String, Object> section(User user, String section, String... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String field : fields)
            answer.put(field, user.get(section, field));
        return answer;
    }

    private Map<String, Object> personal(User user) {
        Map<String, Object> answer = section(user, "personal", PERSONAL);
        answer.put("location", user.sections.containsKey("personal")
                ? user.get("personal", "city") + ", " + user.get("personal", "country") : UNSET);
        return answer;
    }

    private Object profile(User user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("name", user.name);
        answer.put("img", user.img);
        answer.put("summary", user.get("profile", "about"));
        answer.put("badge", user.badge);
        answer.put("education", user.get("personal", "highestEducation"));
        answer.put("location", personal(user).get("location"));
        answer.put("info", Arrays.stream(new String[]{user.gender, user.get("profile", "age"), user.get("personal", "maritalStatus")})
                .filter(s -> s != null && !s.equals(UNSET)).collect(Collectors.joining(", ")));
        answer.put("followers", "0");
        answer.put("mobile", user.sections.containsKey("profile") ? user.get("profile", "mobile") : user.mobile);
        answer.put("age", user.get("profile", "age"));
        return answer;
    }

    private Object completeProfile(User user, User viewer) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("img", user.img);
        answer.put("name", user.name);
        answer.put("about", user.get("profile", "about"));
        Map<String, Object> personal = personal(user);
        answer.put("personalDetails", details(user, viewer, "Profile created by", personal.get("createdBy"),
                "Marital status", personal.get("maritalStatus"), "Mother tongue", personal.get("motherTongue"),
                "Languages known", personal.get("languagesKnown"), "Height", personal.get("height"),
                "Physical status", personal.get("physicalStatus"), "Religion", personal.get("culturalBackground"),
                "Education", personal.get("highestEducation"), "Lives in", personal.get("location"),
                "Citizenship", personal.get("nationality"), "Annual income", personal.get("annualIncome")));
        answer.put("lifeStyle", details(user, viewer, "Food habits", user.get("lifestyle", "foodHabits"),
                "Smoking", user.get("lifestyle", "smoking"), "Drinking", user.get("lifestyle", "drinking"),
                "Interests", user.get("lifestyle", "interests"), "Favourites", user.get("lifestyle", "favourites")));
        answer.put("familyInfo", details(user, viewer, "Family value", user.get("family", "familyValue"),
                "Family type", user.get("family", "familyType"), "Family status", user.get("family", "familyStatus"),
                "Religious values", user.get("family", "religiousValues"), "Ethnicity", user.get("family", "ethnicity"),
                "About family", user.get("family", "aboutFamily")));
        answer.put("partnerPreferences", details(user, viewer, "Age", user.get("partner", "age"),
                "Height", user.get("partner", "height"), "Mother tongue", user.get("partner", "motherTongue"),
                "Location", user.get("partner", "location"), "Citizenship", user.get("partner", "nationality"),
                "Education", user.get("partner", "highestEducation"), "Physical status", user.get("partner", "physicalStatus"),
                "Religion", user.get("partner", "culturalBackground"), "Occupation", user.get("partner", "occupation"),
                "About", user.get("partner", "about")));
        return answer;
    }

    /** Heading/value rows, led by the two id entries the app skips. */
    private List<Map<String, Object>> details(User user, User viewer, Object... pairs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Map.of("heading", "id", "value", String.valueOf(user.id)));
        rows.add(Map.of("heading", "viewer", "value", String.valueOf(viewer.id)));
        for (int i = 0; i < pairs.length; i += 2)
            rows.add(Map.of("heading", pairs[i], "value", pairs[i + 1]));
        return rows;
    }

    /** One page of the other users of the other gender that pass the filter. */
    private Object page(User user, Map<String, String> form, Predicate<User> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (User other : users.values())
            if (other != user && !other.gender.equals(user.gender) && filter.test(other))
                found.add(match(other));
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        int totalPages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", !found.isEmpty());
        answer.put("errorCode", found.isEmpty() ? 1 : 0);
        answer.put("matches", found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE)));
        answer.put("totalPages", totalPages);
        answer.put("currentPage", page);
        return answer;
    }

    private Map<String, Object> match(User other) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", other.id);
        entry.put("name", other.name);
        entry.put("img", other.img);
        entry.put("gender", other.gender);
        entry.put("age", other.get("profile", "age"));
        entry.put("city", other.get("personal", "city"));
        entry.put("country", other.country());
        entry.put("religion", other.get("personal", "culturalBackground"));
        entry.put("height", other.get("personal", "height"));
        entry.put("education", other.get("personal", "highestEducation"));
        entry.put("about", other.get("profile", "about"));
        entry.put("username", other.username);
        entry.put("token", other.pushToken);
        return entry;
    }

    /** Search criteria; "Any" (or nothing) matches every user. */
    private boolean fits(User other, Map<String, String> form) {
        int age = number(other.get("profile", "age"));
        return (any(form.get("minAge")) || age >= number(form.get("minAge")))
                && (any(form.get("maxAge")) || (age >= 0 && age <= number(form.get("maxAge"))))
                && (any(form.get("religion")) || form.get("religion").equalsIgnoreCase(other.get("personal", "culturalBackground")))
                && (any(form.get("country")) || form.get("country").equalsIgnoreCase(other.country()));
    }

    private static boolean any(String value) {
        return value == null || value.isEmpty() || value.equalsIgnoreCase("Any");
    }

    /** The leading number of a value such as "25" or "25 years", or -1. */
    private static int number(String value) {
        String digits = value.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    /**
     * The reply is always success true with message Sent, unlike FCM's legacy endpoint, which
     * reports numeric success and failure counts with a results entry per token. A message without
     * a usable to is filed under the empty token.
     */
    private Object push(JsonObject message) {
        String to = message.has("to") && !message.get("to").isJsonNull() ? message.get("to").getAsString() : "";
        pushes.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
        return status(true, "Sent");
    }

    private static Map<String, Object> status(boolean success, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * Splits a multipart body: file parts go to parts (their file name to form as
     * "name.filename"), the other parts' text to form.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> parts) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null)
                continue;
            if (fileName != null) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name + ".filename", fileName);
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String attribute) {
        int at = headers.indexOf("; " + attribute + "=\"");
        if (at < 0)
            return null;
        int start = at + attribute.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private void send(HttpExchange exchange, int code, String type, Object answer) throws IOException {
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A plain square in one colour: the picture of a user who has not uploaded one. */
    private static byte[] defaultImage(Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
