/*
 * Builds query URLs for the platform's ASHX endpoints from CocosMethods and Config state and
 * fetches them through get, which blocks on HttpURLConnection, so instance calls must run off the
 * UI thread. getConfigs reads base URLs, BS signing settings and the app version and has to run
 * before getServerList, whose URL starts from configServerUrl; GameServerUrl, HdServerUrl and
 * logServerUrl must be filled before their calls. Every query value passes through enc, and user()
 * adds the shared UserId, SN, BossId and GameId fields.
 */
package com.tordedex.cloud.platform;

import android.content.pm.PackageInfo;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.javax.RmsAdapter;
import com.tordedex.cloud.platform.utils.Configs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The platform's client. Each call is a blocking GET; the reply body is returned as it is and the
 * caller parses it. A failure or a status other than 200 gives "".
 */
public class NetHander {
    /**
     * Base of getServerList only; set by getConfigs.
     */
    public static String configServerUrl = "";
    // Filled from the server list (MyActivity)
    public static String GameServerUrl = "";
    public static String HdServerUrl = "";
    public static String LongLinkServerUrl = "";
    public static String logServerUrl = "";
    public static String gameFightURL = "";
    public static String newServerURL = "";

    public static RmsAdapter rms = new RmsAdapter("tordedexCloud");

    /**
     * Needs CocosMethods.activity set; a key missing from the properties stores null, which enc
     * later sends as an empty parameter where that value is used.
     */
    public static void getConfigs() {
        Properties props = Configs.getNetConfigProperties(CocosMethods.activity);
        configServerUrl = props.getProperty("configServerUrl");
        CocosMethods.bossId = props.getProperty("platformId");
        Config.BsUrl = props.getProperty("BsUrl");
        Config.channel_id = props.getProperty("channel_id");
        Config.sign_key = props.getProperty("sign_key");
        try {
            // A failure here is only logged and leaves versionName and versionCode as they were,
            // so URLs send their previous values, empty at first.
            PackageInfo info = CocosMethods.activity.getPackageManager().getPackageInfo(CocosMethods.activity.getPackageName(), 0);
            CocosMethods.versionName = info.versionName;
            CocosMethods.versionCode = info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getServerList() {
        return get(configServerUrl + "GetServerList.ashx?BossId=" + enc(CocosMethods.bossId) + "&Version=" + enc(CocosMethods.versionCode));
    }

    //按mac注册设备，Description为设备用户id
    public String getUserLegal(String mac) {
        return get(HdServerUrl + "GetUserLegal.ashx?Mac=" + enc(mac) + "&BossId=" + enc(CocosMethods.bossId));
    }

    public String logActivie() {
        // LogActive sends versionName, while GetServerList and GetVersion send versionCode.
        return get(logServerUrl + "LogActive.ashx?SN=" + enc(CocosMethods.userId) + "&BossId=" + enc(CocosMethods.bossId) + "&Version=" + enc(CocosMethods.versionName));
    }

    public String getVersion(String userId) {
        return get(CocosMethods.serverURL + "GetVersion.ashx?SN=" + enc(userId) + "&BossId=" + enc(CocosMethods.bossId) + "&Version=" + enc(CocosMethods.versionCode));
    }

    public String getGameConfig() {
        // getGameConfig and getOrderNum take the game from Config.gamePara, whereas updatePlayTime
        // and exitGame take it as an argument.
        return get(CocosMethods.serverURL + "GetGameConfig.ashx?" + user(Config.gamePara.my_GameId));
    }

    public String getOrderNum(String productId) {
        return get(CocosMethods.serverURL + "GetOrderNum.ashx?" + user(Config.gamePara.my_GameId) + "&ProductId=" + enc(productId));
    }

    public String getGameLoadingImage(String gameId) {
        return get(CocosMethods.serverURL + "GetGameLoadingImage.ashx?BossId=" + enc(CocosMethods.bossId) + "&GameId=" + enc(gameId));
    }

    public String getUpdateLoadingImage() {
        return get(CocosMethods.serverURL + "GetUpdateLoadingImage.ashx?BossId=" + enc(CocosMethods.bossId));
    }

    public String updatePlayTime(String gameId) {
        return get(HdServerUrl + "UpdatePlayTime.ashx?" + user(gameId));
    }

    public String exitGame(String gameId) {
        return get(HdServerUrl + "ExitGame.ashx?" + user(gameId));
    }

    //100 手柄已连接，101 手柄离线，400 未连接；失败 -1
    public int checkHandleState() {
        try {
            // Any failure, whether an empty reply from get, text that is not JSON or no Code
            // field, becomes -1.
            return new JSONObject(get(HdServerUrl + "CheckHandleState.ashx?" + user(Config.gamePara.my_GameId))).getInt("Code");
        } catch (Exception e) {
            return -1;
        }
    }

    //flag: 1 排队中(pos 为位置)，0 开始游戏，-1 失败
    public String NotifyQueue(int pos, int flag) {
        // pos and flag are ints, so they are appended without enc.
        return get(GameServerUrl + "NotifyQueue.ashx?" + user(Config.gamePara.my_GameId) + "&Pos=" + pos + "&Flag=" + flag);
    }

    public String NotifyPlayGame(int pos, int flag) {
        return get(GameServerUrl + "NotifyPlayGame.ashx?" + user(Config.gamePara.my_GameId) + "&Pos=" + pos + "&Flag=" + flag);
    }

    /**
     * Reads in 8 KB chunks so a large file is hashed without being loaded whole; returns 32
     * lowercase hex characters, or "" on any error.
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a byte argument prints its unsigned value, so 10 gives 0a and -1 gives
                // ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showInfo(String info) {
        CloudGameManager.showInfo(info, CocosMethods.activity);
    }

    /**
     * For example, loginUserId "a b" and gameId "12" give UserId=a+b&SN=...&BossId=...&GameId=12,
     * since URLEncoder turns a space into +.
     */
    private static String user(String gameId) {
        return "UserId=" + enc(CocosMethods.loginUserId) + "&SN=" + enc(CocosMethods.userId) + "&BossId=" + enc(CocosMethods.bossId) + "&GameId=" + enc(gameId);
    }

    /**
     * null becomes ""; UTF-8 is a charset every Java platform supports, so the catch is not
     * expected to run.
     */
    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String get(String url) {
        // Prints the full URL, query included.
        System.out.println("NetHander:" + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten seconds per read; a timeout throws and ends in "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request; other 2xx codes such as 204 also count as
            // failure, and the body is then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            conn.disconnect();
            // Decoding happens only after every byte is collected, so a multibyte character split
            // across two 1 KB reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
