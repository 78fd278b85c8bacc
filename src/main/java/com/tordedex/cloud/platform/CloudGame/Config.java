package com.tordedex.cloud.platform.CloudGame;

import com.tordedex.cloud.platform.MyUIView.ui.MyMultKeyTrigger;

/**
 * Static state of the cloud game session, shared by CloudGameManager, CustomGameActivity and the
 * layers.
 */
public class Config {
	// WhaleCloud BS settings, filled by NetHander.getConfigs() from tordedexCloud.properties.
	public static String BsUrl = "";
	public static String channel_id = "";
	public static String sign_key = "";
	// Public fields of every signed BS request; sn is set by getToken.
	public static String sn = "";
	public static String client_sid = "";
	public static String ip = "";

	public static GamePara gamePara = new GamePara();
	public static boolean s_isInitSucc = false;
	public static int decodeType = 0;

	public static int sc_id = 0;
	public static int play_queue_id = 0;
	public static int queue_pos = 0;
	public static int queue_grade = 0;
	// 0 idle, 1 queued, 2 our turn
	public static int queue_States = 0;
	public static int m_QueueCountDown = 30;

	public static boolean is_Playing = false;
	public static boolean is_game_display = false;
	public static boolean is_CloseIng = false;
	public static boolean is_CloseGameHeartbeat = false;
	public static boolean is_immersion = false;
	public static boolean isNeedExit = false;

	// Seconds since the last key press.
	public static int keyEvent_time = 0;
	public static MyMultKeyTrigger myMultKeyTrigger = new MyMultKeyTrigger();
}
