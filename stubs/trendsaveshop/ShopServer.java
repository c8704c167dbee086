// Stand-in for the trendsave shop server (it can't be had): JDK HttpServer on 127.0.0.1, in memory, products and
// shops from shop-data.json beside this file (setting trendsave.shop.data). It serves the endpoints that
// com.melmero.trendsave.TrendsAveFunction calls: a form field `data` holding the AES-wrapped request JSON, an
// AES-wrapped JSON reply (the key is the setting both sides read: trendsave.aes.key); plain GET reports;
// tile images (PNG) and simple shop pages.
package trendsaveshop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmero.trendsave.util.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ShopServer {
    static final int PAGE = 4;
    private static String base;
    private static JsonObject db;
    /** gd of the products liked through /ds/ */
    public static final Set<String> liked = ConcurrentHashMap.newKeySet();
    /** query strings of the click (/cr/) and view (/vr/) reports */
    public static final List<String> reports = new ArrayList<>();

    private static boolean held;

    /**
     * While held, requests wait unanswered (a slow network): a launcher holds them while an Activity starts so that
     * replies come after its first layout, as they do on a device.
     */
    public static synchronized void hold(boolean hold) {
        held = hold;
        ShopServer.class.notifyAll();
    }

    /** Starts the server once (port: setting trendsave.shop.port, default any free one); returns its base URL. */
    public static synchronized String start() throws IOException {
        if (base != null) return base;
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("trendsave.shop.data", "stubs/trendsaveshop/shop-data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("trendsave.shop.port", 0)), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            synchronized (ShopServer.class) {
                while (held) ShopServer.class.wait();
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5).replace(".png", "")));
            } else if (path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6)
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/report/")) {
                synchronized (reports) { reports.add(path + "?" + ex.getRequestURI().getQuery()); }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = "";
                for (String kv : form.split("&")) {
                    if (kv.startsWith("data=")) data = URLDecoder.decode(kv.substring(5), "UTF-8");
                }
                JsonObject req = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, data)).getAsJsonObject();
                String endpoint = path.replaceAll("^.*/([a-z0-9]+)/?$", "$1");
                JsonElement reply = answer(endpoint, req);
                if (reply == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/plain", aes(Cipher.ENCRYPT_MODE, reply.toString()).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    static JsonElement answer(String endpoint, JsonObject req) {
        String apt = str(req, "apt");
        switch (endpoint) {
            case "go": {
                JsonObject o = new JsonObject();
                o.add("go", JsonParser.parseString("[{\"name\":\"TA\",\"code\":\"1\"},{\"name\":\"EVENT\",\"code\":\"0\"}]"));
                JsonArray tabs = db.getAsJsonArray("tabs").deepCopy();
                for (JsonElement t : tabs) {
                    if (str(t.getAsJsonObject(), "url").startsWith("/")) t.getAsJsonObject().addProperty("url", base + str(t.getAsJsonObject(), "url"));
                }
                o.add("to", tabs);
                return o;
            }
            case "nc": {
                JsonArray out = new JsonArray();
                for (JsonElement t : db.getAsJsonArray("tabs")) {
                    String adv = str(t.getAsJsonObject(), "adv_id");
                    int ct = 0;
                    for (JsonObject p : products()) {
                        if (p.get("nw").getAsInt() == 1 && (adv.equals(str(p, "sid")) || "ad".equals(str(t.getAsJsonObject(), "type")))) ct++;
                    }
                    JsonObject n = new JsonObject();
                    n.addProperty("adv_id", adv);
                    n.addProperty("lg", "");
                    n.addProperty("ct", ct);
                    out.add(n);
                }
                return out;
            }
            case "gl":
            case "gl2": {
                List<JsonObject> all = products();
                int from = Integer.parseInt(str(req, "md").isEmpty() ? "0" : str(req, "md"));
                int to = Math.min(all.size(), from + PAGE);
                JsonObject o = new JsonObject();
                o.addProperty("md", to < all.size() ? String.valueOf(to) : "0");
                o.addProperty("profile", "");
                o.addProperty("tu", "");
                o.addProperty("apt", apt);
                o.add("data", list(all.subList(from, to), apt));
                return o;
            }
            case "bd": {
                String sid = str(req, "sid").isEmpty() ? str(req, "vid") : str(req, "sid");
                JsonObject shop = shop(sid);
                if (shop == null) return null;
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject p : products()) {
                    if (sid.equals(str(p, "sid")) && !"1".equals(str(p, "at"))) items.add(p);
                }
                JsonObject o = new JsonObject();
                o.addProperty("sid", sid);
                o.addProperty("profile", base + "/img/" + sid + "_800X267_" + str(shop, "color") + ".png");
                o.addProperty("su", base + "/page/shop-" + sid);
                o.addProperty("st", str(shop, "st"));
                JsonObject news = new JsonObject();
                news.addProperty("url", base + "/page/news-" + sid);
                news.addProperty("sub", str(shop, "news"));
                o.add("news", news);
                o.addProperty("apt", apt);
                o.addProperty("adv_id", str(shop, "adv_id"));
                o.addProperty("ads_id", str(shop, "ads_id"));
                o.add("data", list(items, apt));
                return o;
            }
            case "pv":
            case "pv2": {
                JsonObject p = product(str(req, "gd"));
                if (p == null) return null;
                JsonObject o = new JsonObject();
                JsonArray img = new JsonArray();
                for (JsonElement s : p.getAsJsonArray("imgs")) {
                    img.add(base + "/img/" + str(p, "gd") + "_" + s.getAsString() + "_" + str(p, "bgc") + ".png");
                }
                o.add("img", img);
                o.add("img_size", p.getAsJsonArray("imgs"));
                for (String k : new String[] {"sid", "at", "tt", "pr", "detail", "st"}) o.addProperty(k, str(tile(p, apt), k));
                o.addProperty("ik_url", base + "/page/product-" + str(p, "gd"));
                o.addProperty("ssd", str(p, "detail"));
                o.addProperty("adv_id", str(p, "sid"));
                o.addProperty("apt", apt);
                o.addProperty("cn", str(p, "cate"));
                return o;
            }
            case "cs":
            case "rp": {
                String type = str(req, "type"), cn = str(req, "cn");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : products()) {
                    if ("1".equals(str(p, "at")) || str(p, "gd").equals(str(req, "dis_no"))) continue;
                    boolean hit = "C".equals(type) ? cn.equals(str(p, "cate"))
                            : "S".equals(type) ? cn.equals(str(p, "sid"))
                            : str(p, "tt").toLowerCase().contains(cn.toLowerCase());
                    if (hit) found.add(p);
                }
                JsonObject o = new JsonObject();
                o.add("data", list(found, apt));
                return o;
            }
            case "ds": {
                if ("1".equals(str(req, "wh"))) liked.add(str(req, "gd")); else liked.remove(str(req, "gd"));
                JsonObject o = new JsonObject();
                o.addProperty("result", "ok");
                return o;
            }
            case "yl": {
                JsonArray top = new JsonArray();
                JsonObject mid = new JsonObject();
                for (String name : db.getAsJsonObject("categories").keySet()) {
                    JsonArray codes = new JsonArray();
                    for (JsonElement code : db.getAsJsonObject("categories").getAsJsonArray(name)) {
                        for (JsonObject p : products()) {
                            if (str(p, "sid").equals(str(req, "adv_id")) && code.getAsString().equals(str(p, "cate"))) {
                                codes.add(code);
                                break;
                            }
                        }
                    }
                    if (codes.size() > 0) {
                        top.add(name);
                        mid.add(name, codes);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("top_cate", top);
                o.add("mid_cate", mid);
                return o;
            }
            case "cs2": {
                List<String> codes = Arrays.asList(str(req, "cn").split(","));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : products()) {
                    if (!str(p, "sid").equals(str(req, "adv_id")) || "1".equals(str(p, "at"))) continue;
                    if ("K".equals(str(req, "type")) ? str(p, "tt").contains(str(req, "keyword")) : codes.contains(str(p, "cate"))) found.add(p);
                }
                return list(found, apt);
            }
            default:
                return null;
        }
    }

    /** A product as the client reads it (Gson field names), its image served here. */
    static JsonObject tile(JsonObject p, String apt) {
        JsonObject shop = shop(str(p, "sid"));
        JsonObject o = new JsonObject();
        for (String k : new String[] {"gd", "at", "tt", "pr", "size", "sid", "bgc", "detail"}) o.addProperty(k, str(p, k));
        o.addProperty("nw", p.get("nw").getAsInt());
        o.addProperty("iu", base + "/img/" + str(p, "gd") + "_" + str(p, "size") + "_" + str(p, "bgc") + ".png");
        o.addProperty("st", str(shop, "st"));
        o.addProperty("adv_id", str(shop, "adv_id"));
        o.addProperty("ads_id", str(shop, "ads_id"));
        o.addProperty("ik_url", base + "/page/product-" + str(p, "gd"));
        o.addProperty("apt", apt);
        return o;
    }

    static JsonArray list(List<JsonObject> products, String apt) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) a.add(tile(p, apt));
        return a;
    }

    static List<JsonObject> products() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("products")) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject product(String gd) {
        for (JsonObject p : products()) if (str(p, "gd").equals(gd)) return p;
        return null;
    }

    static JsonObject shop(String sid) {
        for (JsonElement e : db.getAsJsonArray("shops")) {
            if (str(e.getAsJsonObject(), "sid").equals(sid)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** name = <id>_<W>X<H>_<rrggbb>: a picture of that size in that colour (at most 800 pixels a side). */
    static byte[] png(String name) throws IOException {
        String[] parts = name.split("_");
        String[] wh = parts[1].split("X");
        int w = Math.min(800, Integer.parseInt(wh[0])), h = Math.min(800, Integer.parseInt(wh[1]));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(parts[2], 16);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? rgb : rgb & 0xE0E0E0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String aes(int mode, String text) throws Exception {
        byte[] key = System.getProperty(AES256Cipher.KEY_PROPERTY, AES256Cipher.DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
