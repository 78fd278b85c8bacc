/*
 * Parses each phone's JSON text and, for the key-event type, presses its keycode through MyButton;
 * one lazily created instance is shared.
 */
package tvcontroller.sdk.tv;

import org.java_websocket.WebSocket;
import org.json.JSONObject;

import com.tordedex.cloud.platform.MyUIView.MyButton;

import tvcontroller.sdk.tv.connectserver.e_basemsg;
import tvcontroller.sdk.tv.discovery.TvInfo;

/**
 * Handles the phones' messages; conn is null for those the relay forwards.
 */
public class LanServerMgr {
    static LanServerMgr g_LanServerMgr = null;
    public static LanServerMgr getMe()
    {
        // Builds the instance on the first call and returns that same one on later calls.
        if(g_LanServerMgr == null)
            g_LanServerMgr = new LanServerMgr();
        return g_LanServerMgr;
    }

    public static TvInfo gettvInfo()
    {
        // Each call builds a new TvInfo; nothing is cached.
        return new TvInfo();
    }

    /**
     * {"type":1002,"keycode":n} presses Android key code n; other types are ignored.
     */
    public void onMessage(WebSocket conn, String text)
    {
        try
        {
            // Malformed JSON, or a missing type or keycode, throws JSONException; the catch below
            // only prints it, so the message is dropped.
            JSONObject cmd = new JSONObject(text);
            switch (cmd.getInt("type"))
            {
                case e_basemsg.e_lan_KeyEvent:
                    int keycode = cmd.getInt("keycode");
                    logMgr.log("手机按键:" + keycode);
                    MyButton.sendKeyEvent(keycode);
                    break;
                default:
                    break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
