package com.tordedex.cloud.platform.CloudGame;

/**
 * Start parameters of a cloud game, set by the lobby and sent by OpenApiRequest.playGame and
 * reconPlayGame.
 */
public class GamePara {
	public String my_GameId = "";
	public String game_name = "";
	public String game_key = "";
	public String sc_id = "";
	public int display_grade = 7;
	public int queue_grade = 0;
	public int able_queue = 1;
	public String gs_name = "";
	public String save_time = "";
	public String save_from = "";
	public int save_enable = 0;
	public String room_name = "";
	public String start_resolution = "";
	public int record_game_time = 0;
	public String model_name = "";
	// 1 host game (里世界), otherwise mobile game
	public int play_Game_Source = 0;
	public boolean is_ShowOSD = false;
}
