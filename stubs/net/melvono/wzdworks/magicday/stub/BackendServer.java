// Stand-in for the app's own backend (MalangAPI's https://service.example, a server that can't be had):
// a small local replacement on 127.0.0.1 serving the /api/v1 endpoints api/MalangAPI calls, state in memory.
// Accounts (sign-up, sign-in, profile, password, delete), likes/views/shares, banner and campaign reports,
// terms, and the user's periods, calendar rows and pill packs (insert ids assigned here). Contents, news,
// contraceptive tips and campaigns come from backend-data.json beside this file; "{base}" in it becomes
// this server's URL, and /img/<name>.png answers a small generated picture.
// Start: BackendServer.main([port [data file]]), or startShared(), which also sets -Dmalang.url for MalangAPI.
package net.melvono.wzdworks.magicday.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The system property MalangAPI.init reads for its base URL. */
    public static final String URL_PROPERTY = "malang.url";
    static final String DATA_FILE = "stubs/net/melvono/wzdworks/magicday/stub/backend-data.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] ROW_KINDS = {"history", "histories", "calendar", "calendars", "contraceptive", "contraceptives"};

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();      // username -> user
    private final Map<String, String> passwords = new HashMap<>();      // username -> password
    private final Map<String, JsonArray> rows = new HashMap<>();        // "calendar/<username>" -> stored rows
    private final Map<String, JsonObject> terms = new HashMap<>();      // uuid -> tos
    private final Map<String, Integer> counts = new HashMap<>();        // "likeContent/<id>" -> count
    private final JsonArray reports = new JsonArray();
    private long lastId;

    public BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts one server for this JVM unless -Dmalang.url already names one; returns the URL. */
    public static synchronized String startShared() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            url = new BackendServer(0, new File(System.getProperty("backend.data", DATA_FILE))).url();
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = new BackendServer(port, new File(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("Backend stand-in on " + s.url() + " (MalangAPI: -D" + URL_PROPERTY + "=" + s.url() + ")");
    }

    /** An answer with a non-2xx HTTP status. */
    private static class Status extends Exception {
        final int code;
        Status(int code) { this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                out = picture(path.hashCode());
                type = "image/png";
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                String[] p = path.replaceFirst("^/api/v1/", "").split("/");
                for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
                JsonObject answer;
                synchronized (this) {
                    answer = route(ex.getRequestMethod(), p, body);
                }
                out = GSON.toJson(answer).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            code = s.code;
            out = ("{\"error\":" + s.code + "}").getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = GSON.toJson(e.toString()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String method, String[] p, JsonObject body) throws Status {
        String group = p[0], action = p.length > 1 ? p[1] : "", arg = p.length > 2 ? p[2] : "";
        if (group.equals("tos")) return terms(action, method, body);   // /tos/{uuid}/
        switch (group + "/" + action) {
            case "user/signUp": {
                String name = str(body, "username");
                if (name.isEmpty() || users.containsKey(name)) throw new Status(403);
                JsonObject user = new JsonObject();
                user.addProperty("_id", newId());
                user.addProperty("username", name);
                user.addProperty("email", str(body, "email"));
                user.addProperty("accountType", str(body, "accountType"));
                user.add("likes", new JsonArray());
                user.add("events", new JsonArray());
                users.put(name, user);
                passwords.put(name, str(body, "password"));
                return with("user", user);
            }
            case "user/signIn":
                return with("user", signedIn(body));
            case "user/updateInfo": {
                JsonObject old = signedIn(body);
                JsonObject user = body.deepCopy();
                user.remove("password");
                for (String key : new String[]{"_id", "username", "email", "accountType", "likes", "events"}) {
                    user.add(key, old.get(key));
                }
                users.put(str(old, "username"), user);
                return with("user", user);
            }
            case "user/isSignedUser":
                for (JsonObject user : users.values()) {
                    if (arg.equals(str(user, "username")) || arg.equalsIgnoreCase(str(user, "email"))) return result(true);
                }
                return result(false);
            case "user/getId":
                for (JsonObject user : users.values()) {
                    if (arg.equalsIgnoreCase(str(user, "email"))) return with("username", user.get("username"));
                }
                throw new Status(404);
            case "user/deleteUser": {
                String name = str(body, "username");
                boolean ok = users.containsKey(name) && str(body, "password").equals(passwords.get(name));
                if (ok) {
                    users.remove(name);
                    passwords.remove(name);
                    for (int i = 0; i < ROW_KINDS.length; i += 2) rows.remove(ROW_KINDS[i] + "/" + name);
                }
                return result(ok);
            }
            case "user/resetPassword":
                return result(users.containsKey(str(body, "username")));
            case "user/changePassword": {
                String name = str(body, "username");
                boolean ok = users.containsKey(name) && str(body, "password").equals(passwords.get(name));
                if (ok) passwords.put(name, str(body, "new_password"));
                return result(ok);
            }
            case "user/sendProblemReport":
                reports.add(body);
                return result(true);
            case "content/participateEventsCountents": {
                JsonObject answer = result(true);
                JsonObject user = users.get(str(body, "UserName"));
                if (user != null) {
                    addOnce(user.getAsJsonArray("events"), str(body, "id"));
                    answer.add("user", user);
                }
                return answer;
            }
            case "content/getContents": {
                JsonArray list = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("contents")) {
                    if (!c.getAsJsonObject().has("level") && forCountry(c, arg)) list.add(counted(c.getAsJsonObject()));
                }
                return with("contents", list);
            }
            case "content/getContent": {
                JsonObject c = content(arg);
                if (c == null) throw new Status(404);
                return with("content", counted(c));
            }
            case "content/getTodayContent": {
                // Today's article for the level: one not viewed lately first, else any of that level.
                JsonObject pick = null;
                JsonArray seen = body.has("ids") ? body.getAsJsonArray("ids") : new JsonArray();
                for (JsonElement c : data.getAsJsonArray("contents")) {
                    JsonObject o = c.getAsJsonObject();
                    if (!o.has("level") || o.get("level").getAsInt() != body.get("level").getAsInt()
                            || !forCountry(o, str(body, "country"))) continue;
                    if (!seen.contains(o.get("_id"))) { pick = o; break; }
                    if (pick == null) pick = o;
                }
                return with("content", pick == null ? null : counted(pick));
            }
            case "content/likeContent":
            case "content/unlikeContent": {
                JsonObject user = users.get(str(body, "username"));
                if (user == null || content(str(body, "id")) == null) throw new Status(404);
                JsonArray likes = user.getAsJsonArray("likes");
                if (action.equals("likeContent") ? addOnce(likes, str(body, "id")) : likes.remove(body.get("id"))) {
                    count("likeContent/" + str(body, "id"), action.equals("likeContent") ? 1 : -1);
                }
                JsonObject answer = result(true);
                answer.add("user", user);
                return answer;
            }
            case "content/shareContent":
            case "content/viewContent":
                if (content(arg) == null) return result(false);
                count(action + "/" + arg, 1);
                return result(true);
            case "banner/showBanner":
            case "banner/clickBanner":
                count(action + "/" + arg, 1);
                return result(true);
            case "campaign/requestCampaign": {
                JsonObject answer = new JsonObject();
                for (JsonElement c : data.getAsJsonArray("campaigns")) {
                    JsonObject o = c.getAsJsonObject();
                    if (forCountry(o, str(body, "country")) && (!o.has("gender") || str(o, "gender").equals(str(body, "gender")))) {
                        answer.add("campaign", o);
                        break;
                    }
                }
                return answer;
            }
            case "campaign/showCampaign":
            case "campaign/clickCampaign":
                for (JsonElement c : data.getAsJsonArray("campaigns")) {
                    if (arg.equals(str(c.getAsJsonObject(), "_id"))) {
                        count(action + "/" + arg, 1);
                        return result(true);
                    }
                }
                return result(false);
            case "etc/getContents":
                return with("articles", data.get("articles"));
            case "contraceptivetip/getContraceptiveTipList": {
                JsonArray list = new JsonArray();
                for (JsonElement t : data.getAsJsonArray("contraceptivetips")) {
                    if (forCountry(t, arg)) list.add(t);
                }
                return with("contraceptivetips", list);
            }
            case "history/insert":
            case "calendar/insert":
            case "contraceptive/insert": {
                String listKey = listKey(group), name = str(body, "username");
                if (!users.containsKey(name)) throw new Status(404);
                JsonArray stored = rows.computeIfAbsent(group + "/" + name, k -> new JsonArray());
                JsonArray echo = new JsonArray();
                for (JsonElement e : body.getAsJsonArray(listKey)) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.addProperty(insertIdKey(row), newId());
                    stored.add(row);
                    echo.add(row);
                }
                return with(listKey, echo);
            }
            case "history/delete":
            case "calendar/delete":
            case "contraceptive/delete": {
                JsonArray stored = rows.get(group + "/" + str(body, "username"));
                JsonArray ids = body.getAsJsonArray("ids");
                if (stored != null) {
                    for (int i = stored.size() - 1; i >= 0; i--) {
                        JsonObject row = stored.get(i).getAsJsonObject();
                        if (ids.contains(row.get(insertIdKey(row)))) stored.remove(i);
                    }
                }
                return result(true);
            }
            case "history/getAllHistory":
            case "calendar/getAllCalendar":
            case "contraceptive/getAllContraceptive": {
                if (!users.containsKey(arg)) throw new Status(404);
                JsonArray stored = rows.get(group + "/" + arg);
                return with(listKey(group), stored == null ? new JsonArray() : stored);
            }
            default:
                throw new Status(404);
        }
    }

    private JsonObject terms(String uuid, String method, JsonObject body) {
        JsonObject tos = terms.computeIfAbsent(uuid, k -> new JsonObject());
        for (String key : new String[]{"TOS", "PRIVACY", "LOCATION", "MARKETING", "NIGHT", "OFFERWALL"}) {
            JsonObject item = tos.has(key) ? tos.getAsJsonObject(key) : new JsonObject();
            if (!item.has("status")) {
                item.addProperty("status", false);
                item.addProperty("created", 0L);
            }
            if ("POST".equals(method) && body.has(key) && body.get(key).getAsBoolean() != item.get("status").getAsBoolean()) {
                item.addProperty("status", body.get(key).getAsBoolean());
                item.addProperty("created", System.currentTimeMillis());
            }
            tos.add(key, item);
        }
        JsonObject answer = result(true);
        answer.add("tos", tos);
        return answer;
    }

    private JsonObject signedIn(JsonObject body) throws Status {
        String name = str(body, "username");
        if (!users.containsKey(name)) throw new Status(404);
        if (!str(body, "password").equals(passwords.get(name))) throw new Status(403);
        return users.get(name);
    }

    private JsonObject content(String id) {
        for (JsonElement c : data.getAsJsonArray("contents")) {
            if (id.equals(str(c.getAsJsonObject(), "_id"))) return c.getAsJsonObject();
        }
        return null;
    }

    /** A copy of the content carrying its like, view and share counts. */
    private JsonObject counted(JsonObject c) {
        JsonObject copy = c.deepCopy();
        for (String action : new String[]{"likeContent", "viewContent", "shareContent"}) {
            copy.addProperty(action.replace("Content", "Count"), counts.getOrDefault(action + "/" + str(c, "_id"), 0));
        }
        return copy;
    }

    private void count(String key, int by) {
        counts.merge(key, by, Integer::sum);
    }

    private static boolean forCountry(JsonElement item, String country) {
        JsonObject o = item.getAsJsonObject();
        if (!o.has("countries")) return true;
        for (JsonElement c : o.getAsJsonArray("countries")) {
            if (c.getAsString().equalsIgnoreCase(country)) return true;
        }
        return false;
    }

    private static boolean addOnce(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return false;
        }
        array.add(value);
        return true;
    }

    private static String listKey(String group) {
        for (int i = 0; i < ROW_KINDS.length; i += 2) {
            if (ROW_KINDS[i].equals(group)) return ROW_KINDS[i + 1];
        }
        return group;
    }

    /** The posted object's own insert-id field (_insertId, mInsertId, insertId, ...). */
    private static String insertIdKey(JsonObject row) {
        for (String key : row.keySet()) {
            if (key.toLowerCase().endsWith("insertid")) return key;
        }
        return "insertId";
    }

    private String newId() {
        return String.format("%024x", ++lastId);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        return o;
    }

    private static byte[] picture(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, 0x808080 | (seed & 0x7f7f7f));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
