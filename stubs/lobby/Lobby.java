/*
 * Stand-in for the lobby (the Cocos game code in libMyGame.so, not in this repository). The C
 * library in stubs/native hands each JavaHelper native to these methods: callbacks are printed and
 * kept, the online-device list and the switch stage come from the long-link server.
 */
package lobby;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.NetHander;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lobby {
    /** Every callback the lobby got, as "method json". */
    public static final List<String> callbacks = new CopyOnWriteArrayList<String>();

    public static void backAction(String method, String jsonInfo) {
        System.out.println("[lobby] " + method + " " + jsonInfo);
        callbacks.add(method + " " + jsonInfo);
    }

    public static void downloadBackAction(String method, String jsonInfo) {
        backAction(method, jsonInfo);
    }

    public static String getPropertiesBackAction() {
        return "{\"TouristId\":\"" + CocosMethods.userId + "\"}";
    }

    public static String getUserOnLineBackAction() {
        return longLink("GetUserOnLine?UserId=" + CocosMethods.userId);
    }

    public static void SendSwitchTheGameRequest(String bossId, String deviceId, String cloudusId, String chanelId) {
        backAction("SendSwitchTheGameRequest", deviceId);
        longLink("SwitchTheGame?UserId=" + CocosMethods.userId + "&Key=" + enc(bossId) + "&GameId=" + enc(deviceId)
                + "&GameName=" + enc(cloudusId) + "&ScId=" + enc(chanelId));
    }

    public static String getSwitchStageBackAction() {
        return longLink("GetSwitchStage?UserId=" + CocosMethods.userId);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GET on the long-link server; "" on failure, as the layers expect. */
    private static String longLink(String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(NetHander.LongLinkServerUrl + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        }
    }
}
