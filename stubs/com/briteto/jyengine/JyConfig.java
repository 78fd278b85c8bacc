// Stand-in for the WhaleCloud SDK's JyConfig: start modes and the SDK's shared settings.
package com.briteto.jyengine;

import com.briteto.jyengine.input.handle.GameHandleManage;

public class JyConfig {
    public enum START_GAME_MODE { GAME_MODE_NORMAL, GAME_MODE_RECONNECT }

    private static JyConfig instance = null;

    public static synchronized JyConfig getInstance() {
        if (instance == null) {
            instance = new JyConfig();
        }
        return instance;
    }

    // set by WhaleCloud.sdkLoading, null until then
    public String localIP = null;
    public GameHandleManage gameHandleManage = new GameHandleManage();
}
