// Stand-in for every HTTP server the app talks to: the config server (server list), the platform API
// (users by MAC, versions, game config, orders, loading images, play time, handle state), the long-link
// calls of the lobby, the WhaleCloud BS API (jyapi/*, sign checked with the shared key), the channel TV
// SDK API (tvsdk/*), the placeholder images (images/*) and the update files (update/*). State lives in
// memory; every answer is computed from the request. Bound to 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordedex.cloud.platform.CloudGame.OpenApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    // 占位图（src/main/assets 下已有的图）
    static final String LOADING_IMAGE = "images/screens/StartMenu/popup.png";
    // productId, threeRdProductId, price (分), productName, productInfo; BuyProp of the game config is the first
    static final String[][] PRODUCTS = {{"p1", "3rd_p1", "600", "60钻石", "6元购买60钻石"}};

    // Set by a test or the start, before or while running
    public File assets = new File(System.getProperty("standin.assets", "src/main/assets"));
    public String signKey;
    public volatile int hotVersion = 1;
    public volatile int appVersion = 1;            // the manifest's versionCode is 1: no APK update
    public volatile int startBalance = 60;         // diamonds of a user's first play-time report
    public volatile int queueLength = 0;           // queue_pos a new playGame gets, 0 = start at once
    public volatile int handleState = 400;         // CheckHandleState for users not in handleStates
    public volatile int serverListFailures = 0;    // the next n GetServerList calls answer Code 1
    public volatile int playTimeFailures = 0;      // the next n UpdatePlayTime calls answer empty
    public volatile int orderFailures = 0;         // the next n GetOrderNum calls answer empty
    public volatile int zipFailures = 0;           // the next n hot-update zip downloads answer 404
    public volatile Hold versionHold;              // GetVersion waits for it
    public volatile Hold handleHold;               // CheckHandleState waits for it
    public volatile long maintenanceAt = 0;        // 停服维护时间：之前的上报带停服通知，之后 Code 2

    // State (touched only inside handle, which is synchronized)
    public final Map<String, String> usersByMac = new LinkedHashMap<>();   // mac -> device user id
    public final Map<String, String> loginTimes = new HashMap<>();         // device user id -> last login
    public final Set<String> playing = new HashSet<>();                    // device user ids in a game
    public final Map<String, Integer> balances = new HashMap<>();          // user -> diamonds
    public final Map<String, Integer> handleStates = new HashMap<>();      // device user id -> 100/101/400
    public final Map<String, Integer> queuePositions = new HashMap<>();    // device user id -> last NotifyQueue Pos
    public final Map<String, String> orders = new HashMap<>();             // order code -> 0 unpaid, 1 paid
    public final Map<String, String> switches = new HashMap<>();           // user -> pending switch result
    public final Map<String, Integer> switchPolls = new HashMap<>();       // user -> polls before the result
    public final Map<String, JSONObject> sessions = new HashMap<>();       // sc_id -> game data
    public final Map<String, Integer> queue = new HashMap<>();             // play_queue_id -> queue_pos
    public final Set<String> admitted = new HashSet<>();                   // sn whose queue turn came
    public final Map<String, String> sdkUsers = new HashMap<>();           // mac|cpId|gameId -> sdk user id

    /** A reply a test holds back: the request waits until it is released (at most 10 s), held meanwhile. */
    public static class Hold {
        private final CountDownLatch release = new CountDownLatch(1);
        public volatile boolean held;

        void await() throws InterruptedException {
            held = true;
            release.await(10, TimeUnit.SECONDS);
            held = false;
        }

        public void release() {
            release.countDown();
        }
    }

    private HttpServer server;
    private String base;
    private byte[] zip;
    private String zipMd5;
    private int seq = 0;

    public StandInServer() throws IOException {
        signKey = settings(assets).getProperty("sign_key");
    }

    static Properties settings(File assets) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(assets, "tordedexCloud.properties"))) {
            props.load(in);
        }
        return props;
    }

    public void start(int port) throws IOException {
        // 热更新包：顶层只有 libMyGame.so
        File lib = new File(System.getProperty("mygame.lib", "target/native/libMyGame.so"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("libMyGame.so");
            entry.setTime(lib.lastModified());   // same library, same MD5
            zos.putNextEntry(entry);
            zos.write(Files.readAllBytes(lib.toPath()));
            zos.closeEntry();
        }
        zip = out.toByteArray();
        zipMd5 = md5(zip);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("[standin] " + base + " zip md5 " + zipMd5);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex);
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("/images/")) {
                body = Files.readAllBytes(new File(assets, path.substring(8)).toPath());
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/update/libMyGame.zip")) {
                if (zipFailures > 0) {
                    zipFailures--;
                    throw new NoSuchFileException(path);
                }
                body = zip;
                type = "application/zip";
            } else if (path.equals("/update/app.apk")) {
                body = ("stand-in apk, hot version " + hotVersion + ", app version " + appVersion).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else {
                String reply = path.startsWith("/jyapi/") ? bs(path.substring(7), q)
                        : path.startsWith("/tvsdk/") ? tvsdk(path.substring(7), q) : platform(path, q);
                if (reply == null) {
                    code = 404;
                    reply = "";
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchFileException e) {
            code = 404;
            body = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = new byte[0];
        }
        System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " " + q + " -> " + code + " "
                + (type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // The platform API, the config server and the long-link calls (all GET)
    private String platform(String path, Map<String, String> q) throws JSONException, InterruptedException {
        String sn = q.getOrDefault("SN", "");
        String user = q.getOrDefault("UserId", "").isEmpty() ? sn : q.get("UserId");
        switch (path) {
            case "/config/GetServerList.ashx":
                if (serverListFailures > 0) {
                    serverListFailures--;
                    return obj("Code", 1, "Description", "服务器繁忙").toString();
                }
                return obj("Code", 0, "Data", obj("SjApiUrl", base, "MoguExtUrl", base, "GameFightUrl", base + "fight/",
                        "MoguHdUrl", base, "LongLinkServerUrl", base + "longlink/")).toString();
            case "/GetUserLegal.ashx": {
                String mac = q.getOrDefault("Mac", "");
                if (mac.isEmpty()) {
                    return obj("Result", 0, "Code", 1, "Description", "Mac 为空").toString();
                }
                String id = usersByMac.computeIfAbsent(mac, m -> String.valueOf(100001 + usersByMac.size()));
                loginTimes.putIfAbsent(id, time(System.currentTimeMillis()));
                return obj("Result", 0, "Code", 0, "Description", id).toString();
            }
            case "/LogActive.ashx":
                loginTimes.put(sn, time(System.currentTimeMillis()));
                return obj("Result", 0).toString();
            case "/CloudPlatForm/GetVersion.ashx":
                if (versionHold != null) {
                    versionHold.await();
                }
                return obj("Result", 0, "Description", obj("MD5", zipMd5, "Url", base + "update/libMyGame.zip",
                        "hotVersion", hotVersion, "AppVersion", appVersion, "AppUrl", base + "update/app.apk")).toString();
            case "/CloudPlatForm/GetGameConfig.ashx":
                return gameConfig().toString();
            case "/CloudPlatForm/GetOrderNum.ashx": {
                if (orderFailures > 0) {
                    orderFailures--;
                    return "";
                }
                String order = "TD" + (++seq);
                orders.put(order, "0");
                return obj("OrderCode", order, "BuyBackUrl", base + "BuyBack.ashx").toString();
            }
            case "/CloudPlatForm/GetGameLoadingImage.ashx":
            case "/CloudPlatForm/GetUpdateLoadingImage.ashx":
                return base + LOADING_IMAGE;
            case "/UpdatePlayTime.ashx": {
                // 每次上报（约一分钟一次）扣一颗钻石，扣完返回 Code 1
                if (playTimeFailures > 0) {
                    playTimeFailures--;
                    return "";
                }
                playing.add(sn);
                int left = balances.getOrDefault(user, startBalance);
                long toStop = maintenanceAt - System.currentTimeMillis();
                JSONArray tips = new JSONArray();
                if (maintenanceAt > 0) {
                    tips.put(Math.max(toStop / 60000, 0) + " 分钟后停服维护，请及时保存进度");
                }
                JSONObject data = obj("IsFree", false, "IsStopGameServer", maintenanceAt > 0,
                        "StopServerText", maintenanceAt > 0 ? "服务器将于 " + time(maintenanceAt) + " 停服维护" : "", "Tips", tips);
                if (maintenanceAt > 0 && toStop <= 0) {
                    return obj("Result", 0, "Code", 2, "Description", "服务器维护中，请稍后再玩", "Data", data).toString();
                }
                if (left <= 0) {
                    return obj("Result", 0, "Code", 1, "Description", "钻石余额不足，请充值后再玩", "Data", data).toString();
                }
                balances.put(user, --left);
                return obj("Result", 0, "Code", 0, "Description", "" + left, "Data", data).toString();
            }
            case "/ExitGame.ashx":
                playing.remove(sn);
                return obj("Result", 0).toString();
            case "/CheckHandleState.ashx":
                if (handleHold != null) {
                    handleHold.await();
                }
                return obj("Result", 0, "Code", handleStates.getOrDefault(sn, handleState)).toString();
            case "/api/PlayGame/NotifyQueue.ashx":
                queuePositions.put(sn, Integer.parseInt(q.get("Pos")));
                return obj("Result", 0).toString();
            case "/api/PlayGame/NotifyPlayGame.ashx":
                return obj("Result", 0).toString();
            case "/longlink/GetUserOnLine": {
                // 同一平台下除自己以外登记过的设备
                JSONArray list = new JSONArray();
                for (String id : usersByMac.values()) {
                    if (!id.equals(q.get("UserId"))) {
                        list.put(obj("Key", id, "DeviceInfo", "TV", "LoginTime", loginTimes.get(id), "IsUserGame", playing.contains(id)));
                    }
                }
                return obj("Result", 0, "Data", obj("UserList", list)).toString();
            }
            case "/longlink/SwitchTheGame": {
                boolean known = usersByMac.containsValue(q.get("Key"));
                switches.put(user, obj("Description", known ? "切换成功" : "切换失败，设备不在线",
                        "Data", obj("NoticeType", known ? "1" : "2")).toString());
                switchPolls.put(user, 2);
                return obj("Result", 0).toString();
            }
            case "/longlink/GetSwitchStage":
                // "" until the second poll after the request
                if (!switches.containsKey(user) || switchPolls.merge(user, -1, Integer::sum) > 0) {
                    return "";
                }
                switchPolls.remove(user);
                return switches.remove(user);
            default:
                return null;
        }
    }

    private JSONObject gameConfig() throws JSONException {
        String img = base + "images/screens/StartMenu/";
        String[] p = PRODUCTS[0];
        JSONArray bgs = new JSONArray();
        for (int diamonds : new int[] {30, 10}) {
            bgs.put(obj("DiamondNum", diamonds, "BuyBgImage", obj("Url", img + "popup.png"), "BuyBgUI", ui(489, 223, 942, 634)));
        }
        return obj("BuyProp", obj("BuyPopId", p[0], "BuyPopName", p[3], "PopNum", Integer.parseInt(p[2]) / 100, "AwardNum", 60),
                "PaymentList", new JSONArray().put(obj("PaymentId", 1)), "BuyBgList", bgs,
                "BuySubmitImage", obj("Url", img + "btn_yes.png"), "BuySubmitUI", ui(660, 700, 240, 80),
                "BuyBackImage", obj("Url", img + "btn_quit.png"), "BuyBackUI", ui(1020, 700, 240, 80),
                "BuySubmitImageFocus", obj("Url", img + "focus_1.png", "W", 240, "H", 80),
                "BuyBackImageFocus", obj("Url", img + "focus_2.png", "W", 240, "H", 80));
    }

    private static JSONObject ui(int x, int y, int w, int h) throws JSONException {
        return obj("x", x, "y", y, "w", w, "h", h);
    }

    // WhaleCloud BS API: signed form POSTs, the answer in {"status","msg","data"}
    private String bs(String name, Map<String, String> q) throws JSONException {
        if (!OpenApiRequest.sign(q, signKey).equals(q.get("sign"))) {
            return bsReply(403, "sign error", obj());
        }
        String sn = q.get("sn");
        switch (name) {
            case "getToken":
                return bsReply(200, "", obj("token", UUID.randomUUID().toString().replace("-", ""),
                        "expire_time", time(System.currentTimeMillis() + 7200000)));
            case "playGame": {
                // 排队中有人时进入排队，轮到的 sn 下次 playGame 直接启动
                if (queueLength > 0 && !admitted.remove(sn)) {
                    if (!"1".equals(q.get("able_queue"))) {
                        return bsReply(202, "服务器繁忙", obj());
                    }
                    String id = "" + (++seq);
                    queue.put(id, queueLength);
                    return bsReply(201, "", obj("play_queue_id", Integer.parseInt(id), "queue_pos", queueLength));
                }
                int sc = ++seq;
                String gs = q.getOrDefault("gs_name", "");
                JSONObject game = obj("sc_id", sc, "gs_name", gs.isEmpty() ? "gs-" + sc : gs, "gs_ip", "127.0.0.1",
                        "game_key", q.get("game_key"), "start_resolution", q.get("start_resolution"));
                sessions.put("" + sc, game);
                return bsReply(200, "", game);
            }
            case "reconPlayGame": {
                JSONObject game = sessions.get(q.get("sc_id"));
                return game == null ? bsReply(404, "会话不存在", obj()) : bsReply(200, "", game);
            }
            case "playQueue": {
                String id = q.get("play_queue_id");
                Integer pos = queue.get(id);
                if (pos == null) {
                    return bsReply(404, "排队不存在", obj());
                }
                if (pos > 1) {
                    queue.put(id, pos - 1);
                    return bsReply(201, "", obj("queue_pos", pos - 1));
                }
                queue.remove(id);
                admitted.add(sn);
                return bsReply(200, "", obj("play_queue_id", Integer.parseInt(id), "queue_pos", 0));
            }
            case "cancelQueue":
                queue.remove(q.get("play_queue_id"));
                return bsReply(200, "", obj());
            case "displayGrade": {
                if (!sessions.containsKey(q.get("sc_id"))) {
                    return bsReply(404, "会话不存在", obj());
                }
                int grade = Integer.parseInt(q.get("display_grade"));
                sessions.get(q.get("sc_id")).put("display_grade", grade);
                return bsReply(200, "", obj("level_config", "display_grade=" + grade + ";bitrate=" + grade * 1000 + "kbps"));
            }
            default:
                return null;
        }
    }

    private static String bsReply(int status, String msg, JSONObject data) throws JSONException {
        return obj("status", status, "msg", msg, "data", data).toString();
    }

    // Channel TV SDK API: form POSTs, "Result" 0 for success
    private String tvsdk(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "getUserId": {
                String mac = q.getOrDefault("mac", "");
                if (mac.isEmpty()) {
                    return obj("Result", 1, "Description", "mac 为空").toString();
                }
                return ok(sdkUsers.computeIfAbsent(mac + "|" + q.get("cpId") + "|" + q.get("gameId"), k -> "tv" + (100001 + sdkUsers.size())));
            }
            case "login":
                return q.getOrDefault("sdkUserId", "").isEmpty() ? obj("Result", 1, "Description", "用户不存在").toString() : ok("3rd" + q.get("sdkUserId"));
            case "get3rdConfig": {
                JSONArray products = new JSONArray();
                for (String[] p : PRODUCTS) {
                    products.put(obj("productId", p[0], "threeRdProductId", p[1], "price", p[2], "productName", p[3], "productInfo", p[4]));
                }
                return obj("Result", 0, "gameName", "云游戏", "sdkNotifyUrl", base + "tvsdk/notify",
                        "threeRdCpId", new JSONArray().put(q.get("cpId")), "threeRdGameId", new JSONArray().put(q.get("gameId")),
                        "products", products).toString();
            }
            case "toupOrder":
                for (String[] p : PRODUCTS) {
                    if (p[0].equals(q.get("productId")) && p[1].equals(q.get("threeRdProductId"))) {
                        String order = "3RD" + (++seq);
                        orders.put(order, "0");
                        return ok(order);
                    }
                }
                return obj("Result", 1, "Description", "商品不存在").toString();
            case "topupResult": {
                if (!orders.containsKey(q.get("threeRdOrderCode"))) {
                    return obj("Result", 1, "Description", "订单不存在").toString();
                }
                String status = "true".equals(q.get("payResult")) ? "1" : "0";
                orders.put(q.get("threeRdOrderCode"), status);
                orders.put(q.get("orderCode"), status);
                return obj("Result", 0).toString();
            }
            case "getOrderStatus": {
                JSONArray in = new JSONArray(q.get("orders"));
                JSONArray out = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    String order = in.getJSONObject(i).optString("orderCode");
                    out.put(obj("orderCode", order, "status", orders.getOrDefault(order, "-1")));
                }
                return obj("Result", 0, "Description", out).toString();
            }
            case "gamePropNotify":
            case "logOut":
                return obj("Result", 0).toString();
            default:
                return null;
        }
    }

    private static String ok(String description) throws JSONException {
        return obj("Result", 0, "Description", description).toString();
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    // Query and form body together
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 手动运行：两个服务都按设置里的端口启动
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        Properties props = settings(server.assets);
        server.start(new URI(props.getProperty("configServerUrl")).getPort());
        new RelayServer(new URI(props.getProperty("relayServerUrl")).getPort()).start();
        Thread.currentThread().join();
    }
}
