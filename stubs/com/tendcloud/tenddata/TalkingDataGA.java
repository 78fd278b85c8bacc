// Stand-in for the TalkingData game analytics SDK: keeps the init settings in memory.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataGA {
    public static String appId = null;
    public static String channelId = null;

    public static void init(Context context, String appId, String channelId) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
    }
}
