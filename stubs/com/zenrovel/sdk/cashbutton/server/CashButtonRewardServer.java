// Stand-in for the cash button SDK's reward server (not available): JDK HttpServer on 127.0.0.1, state in memory.
// Answers the SDK's calls (settings, sign-up/login, coins, cash, tickets, cash box, offerwall, attendance,
// withdraw, logs); every balance is computed from what the client posted. Point the SDK at it with the
// system property zenrovel.api.url (see url()).
package com.zenrovel.sdk.cashbutton.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CashButtonRewardServer {
    static final int DAILY_COINS = 30, TICKETS_PER_DAY = 5, VIDEO_TICKETS_PER_DAY = 2, CASH_BOX_REWARD = 10, ATTENDANCE_REWARD = 5;
    /** Offers: advertiseID, productID, title, reward. */
    static final String[][] OFFERS = {{"ad-100", "CPI", "Install a puzzle game", "300"}, {"ad-200", "CPE", "Reach level 5", "500"},
            {"ad-300", "CPC", "Visit the shop", "20"}};

    private static final class User {
        final String id, nickname;
        final List<Integer> cashLedger = new ArrayList<>();
        final Map<String, Integer> coinsSaved = new HashMap<>(), tickets = new HashMap<>();
        final Map<String, Integer> journeys = new HashMap<>();
        String lastBoxDay = "", lastAttendanceDay = "";
        int boxesOpened, ticketInventory;

        User(String id, String nickname) { this.id = id; this.nickname = nickname; }

        int cash() { return cashLedger.stream().mapToInt(Integer::intValue).sum(); }
        int coin() { return DAILY_COINS - coinsSaved.getOrDefault(today(), 0); }
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<String> crashLogs = new ArrayList<>();
    private HttpServer server;

    private static String today() { return LocalDate.now().toString(); }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }


    private void handle(HttpExchange exchange) throws IOException {
        String out;
        try {
            out = reply(exchange).toString();
        } catch (Exception e) {
            out = "{\"code\":500,\"message\":\"server error\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out2 = exchange.getResponseBody()) { out2.write(bytes); }
    }

    private JSONObject reply(HttpExchange exchange) throws Exception {
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String userID = exchange.getRequestHeaders().getFirst("X-User-ID");
            Object data;
            synchronized (this) { data = answer(exchange.getRequestURI().getPath(), body, userID); }
            return new JSONObject().put("code", 0).put("message", "").put("data", data == null ? JSONObject.NULL : data);
        } catch (Refusal refusal) {
            return new JSONObject().put("code", refusal.code).put("message", refusal.getMessage());
        }
    }

    private static final class Refusal extends Exception {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private User user(String userID) throws Refusal {
        User user = userID == null ? null : users.get(userID);
        if (user == null) throw new Refusal(401, "Unknown user");
        return user;
    }

    private Object answer(String path, JSONObject body, String userID) throws Exception {
        switch (path) {
            case "/app/settings": return settings();
            case "/account/signup": {
                String id = UUID.randomUUID().toString();
                users.put(id, new User(id, "Guest" + (users.size() + 1)));
                return new JSONObject().put("userID", id);
            }
            case "/account/login": {
                User user = user(body.optString("userID"));
                return new JSONObject().put("nickname", user.nickname).put("providerType", "GUEST")
                        .put("coin", user.coin()).put("cash", user.cash()).put("phoneNumberVerified", true);
            }
            case "/log/crash": crashLogs.add(body.optString("title") + "\n" + body.optString("log")); return null;
            case "/app/referrer/check": return new JSONObject().put("needUpdate", true);
            case "/app/referrer": case "/invite": return null;
            default: return answerUser(path, body, user(userID));
        }
    }

    private Object answerUser(String path, JSONObject body, User user) throws Exception {
        String today = today();
        switch (path) {
            case "/cash/balance": return new JSONObject().put("balance", user.cash());
            case "/coin/balance": return new JSONObject().put("coin", user.coin());
            case "/coin/save": {
                if (user.coin() <= 0) throw new Refusal(400, "No coins left today");
                user.coinsSaved.merge(today, 1, Integer::sum);
                user.cashLedger.add(1);
                return new JSONObject().put("coin", user.coin()).put("cash", user.cash());
            }
            case "/cashbox/status":
                return new JSONObject().put("available", !today.equals(user.lastBoxDay)).put("first", user.boxesOpened == 0)
                        .put("showInterstitial", user.boxesOpened > 0);
            case "/cashbox/use": {
                if (today.equals(user.lastBoxDay)) throw new Refusal(400, "The cash box is already open today");
                user.lastBoxDay = today;
                user.boxesOpened++;
                user.cashLedger.add(CASH_BOX_REWARD);
                return new JSONObject().put("rewardText", CASH_BOX_REWARD + " cash");
            }
            case "/ticket/condition": {
                boolean video = "cashVideo".equals(body.optString("type"));
                int limit = video ? VIDEO_TICKETS_PER_DAY : TICKETS_PER_DAY;
                return new JSONObject().put("receivableCount", limit - user.tickets.getOrDefault((video ? "v:" : "c:") + today, 0));
            }
            case "/ticket/inventory": return new JSONObject().put("quantity", user.ticketInventory);
            case "/inventory/ticket": {
                int quantity = body.optInt("quantity", 1);
                if (user.tickets.getOrDefault("c:" + today, 0) + quantity > TICKETS_PER_DAY) throw new Refusal(400, "No tickets left today");
                user.tickets.merge("c:" + today, quantity, Integer::sum);
                user.ticketInventory += quantity;
                return null;
            }
            case "/advertising/external": return new JSONObject().put("useExternal", false).put("data", JSONObject.NULL);
            case "/advertising/offerwalls": {
                JSONArray list = new JSONArray();
                for (String[] offer : OFFERS) {
                    list.put(new JSONObject().put("advertiseID", offer[0]).put("productID", offer[1]).put("title", offer[2])
                            .put("iconUrl", "").put("state", 1).put("userGuide", "").put("actionName", offer[1])
                            .put("reward", Integer.parseInt(offer[3])).put("packageName", "")
                            .put("journeyState", user.journeys.getOrDefault(offer[0], 0)));
                }
                return list;
            }
            case "/advertising/offerwalls/reward": {
                int total = 0;
                for (String[] offer : OFFERS) if (user.journeys.getOrDefault(offer[0], 0) < 3) total += Integer.parseInt(offer[3]);
                return new JSONObject().put("totalAvailableReward", total);
            }
            case "/advertising/participate": {
                String id = body.optString("advertiseID");
                user.journeys.put(id, Math.max(1, user.journeys.getOrDefault(id, 0)));
                return new JSONObject().put("journeyState", user.journeys.get(id));
            }
            case "/mission/attendance": {
                if (today.equals(user.lastAttendanceDay)) return new JSONObject().put("reward", 0);
                user.lastAttendanceDay = today;
                user.cashLedger.add(ATTENDANCE_REWARD);
                return new JSONObject().put("reward", ATTENDANCE_REWARD);
            }
            case "/newspick/articles": return new JSONObject().put("articles", new JSONArray());
            case "/banking/withdraw": {
                int cash = body.optInt("cash");
                if (cash <= 0 || cash > user.cash()) throw new Refusal(400, "Not enough cash");
                user.cashLedger.add(-cash);
                return new JSONObject().put("balance", user.cash());
            }
            default: throw new Refusal(404, "No such call: " + path);
        }
    }

    private static JSONObject settings() throws Exception {
        return new JSONObject()
                .put("appInfo", new JSONObject().put("appType", "PARTNER"))
                .put("buttonRefresh", new JSONObject().put("animationInterval", 300))
                .put("popAD", new JSONObject().put("interval", 5).put("position", 0).put("closeDelay", 1000))
                .put("ticket", new JSONObject().put("cash", new JSONObject().put("interval", 10).put("limitCount", TICKETS_PER_DAY))
                        .put("cashVideo", new JSONObject().put("limitCount", VIDEO_TICKETS_PER_DAY)))
                .put("cashBox", new JSONObject().put("useCashBox", true).put("passNoAD", true))
                .put("notificationBar", new JSONObject().put("use", false).put("showGuidePopUp", true))
                .put("advertise", new JSONObject().put("network", new JSONObject()
                        .put("igaWorks", new JSONObject().put("appKey", "YOUR_IGAWORKS_APP_KEY"))
                        .put("zenvitec", new JSONObject().put("feedUnitID", "").put("nativeUnitID", ""))));
    }

    /** One stand-in per process, unless zenrovel.api.url is already given; points the SDK at it. */
    public static synchronized String startShared() throws IOException {
        String url = System.getProperty("zenrovel.api.url");
        if (url == null) {
            url = new CashButtonRewardServer().start();
            System.setProperty("zenrovel.api.url", url);
        }
        return url;
    }

    /** Runs the stand-in alone and prints its address. */
    public static void main(String[] args) throws Exception {
        System.out.println(new CashButtonRewardServer().start());
    }
}
