/*
 * Runs a cloud-game session from fetching a token and starting the SDK, through queueing, to
 * launching the streaming activity and watching input and controllers during play. getToken feeds
 * initSdk, which sets Config.s_isInitSucc; startGameLoading and reconPlayGame refuse to run until
 * that flag is true. When playGame answers 201, a 10-second poll through getPlayQueue starts. When
 * the queue then answers 200, a countdown thread launches the game once the countdown runs out.
 * State is shared through static Config fields and the singleton's timers. The script side hears
 * of each step through startGameCallBack strings and NetHander notifications.
 */
package com.tordedex.cloud.platform.CloudGame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.motion.utils.Oscillator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tordedex.cloud.platform.CloudGame.entity.displayGrade;
import com.tordedex.cloud.platform.CloudGame.entity.getTokenEntity;
import com.tordedex.cloud.platform.CloudGame.entity.playGameEntityResp;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.ui.LayerKeyEventListener;
import com.tordedex.cloud.platform.MyUIView.ui.MyMultKeyTrigger;
import com.tordedex.cloud.platform.MyUIView.ui.StartMenuLayer;
import com.tordedex.cloud.platform.MyUIView.ui.StartTipLayer;
import com.tordedex.cloud.platform.MyUIView.ui.VirtualGamePadLayer;
import com.tordedex.cloud.platform.MyUIView.ui.VirtualGamePadOffLineLayer;
import com.tordedex.cloud.platform.NetHander;
import com.tordedex.cloud.platform.sensorsData.SensorsDataTool;
import com.tordedex.cloud.platform.utils.JavaHelper;
import com.briteto.common.util.CommonUtil;
import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.jyengine.input.handle.GameHandle;
import com.briteto.jyengine.input.handle.GameHandleManage;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameManager {
	private static CloudGameManager m_CloudGameManager = null;
	/**
	 * Lazily creates the single instance; the request callbacks call getInstance() again and so
	 * act on the same timers and layer fields.
	 */
	public static CloudGameManager getInstance(){
		if(m_CloudGameManager == null){
			m_CloudGameManager=new CloudGameManager();
		}
		return m_CloudGameManager;
	}

	/**
	 * Polls the queue every 10 s after playGame answers 201; it is cancelled and cleared when the
	 * queue succeeds, when cancelQueue gets HTTP 200, or before a new 201 schedules a replacement.
	 */
	Timer queTimer=null;
	/**
	 * Each tick polls with isStartGameNow false, so a 200 from the queue takes the countdown path
	 * in getPlayQueue instead of launching at once.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			getPlayQueue(CocosMethods.activity,false);
		}
	}
	MyTimerTask queTimerTask = null;

	/**
	 * Counts whole seconds since the last key-down into Config.keyEvent_time; onKeyEvent sets the
	 * count back to zero.
	 */
	Timer keyEventTimer = null;
	TimerTask keyEventTimerTask=null;
	Timer CheckHandlerTimer = null;
	/**
	 * Volatile because the running task compares itself with this field on the Timer thread, while
	 * the start and stop methods replace it from the caller's thread.
	 */
	volatile TimerTask CheckHandlerTimerTask=null;
	/**
	 * True until the first check that returns 100. It decides whether startCheckHandlerSchedule
	 * shows the gamepad layer at once and whether the connected toast appears. reset sets it back
	 * to true.
	 */
	boolean isFirstConnect = true;
	StartMenuLayer startMenuLayer;
	StartTipLayer startTipLayer;
	public VirtualGamePadOffLineLayer virtualGamePadOffLineLayer = null;
	public VirtualGamePadLayer virtualGamePadLayer = null;
	public CloudGameManager(){

	}


	/**
	 * Stores a generated serial in Config.sn before requesting the token. With HTTP 200 and a body
	 * status of 200, the token, Config.BsUrl, Config.channel_id and CocosMethods.userId go to
	 * initSdk. Any other body status shows a toast and exits. A non-200 HTTP status only logs, and
	 * onFailure only prints, so neither path reaches initSdk.
	 */
	public void getToken( final Application context){
		WhaleCloud.getInstance().isShowLog(true);
		Config.sn = CommonUtil.generateSN(context);
		OpenApiRequest.getToken(new OnApiRequestListener() {
			public void onResponse(String body, int status, String msg) {
				Log.i(Oscillator.TAG, "getToken onResponse: code=="+status);
				if (status == 200){
					Gson gson = new Gson();
					getTokenEntity gte;
					try {
						gte = gson.fromJson(body, getTokenEntity.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						// An unparseable body counts as a failing status (0).
						gte = new getTokenEntity();
					}

					if (gte.status == 200) {
						CocosMethods.SystemOutPrintln("result token: "+gte.data.token);
						initSdk(context, Config.BsUrl, Config.channel_id, gte.data.token, CocosMethods.userId);
					}else {
						showInfo("网络连接失败，请重试", context);
						try {
							// Gives the toast thread started by showInfo a second to run before
							// the app exits.
							Thread.sleep(1000);
							CocosMethods.exit();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}else {
					Log.w(Oscillator.TAG,"获取token失败！"+"|"+status+"|"+msg);
				}
			}

			public void onFailure(Exception e) {
				System.out.println("getToken");
			}
		});
	}
	/**
	 * Clears s_isInitSucc first, so a launch attempted while loading is refused; only onSdkSucc
	 * sets it back. A failure shows a toast and ends the process with System.exit after a second.
	 */
	void initSdk(final Application context, String bsUrl,String channel_id, String token, String user_id) {
		Config.s_isInitSucc = false;
		WhaleCloud.getInstance().sdkLoading(context, channel_id, bsUrl, token, user_id, new WhaleCloud.OnSdkListener() {
			@Override
			public void onSdkFail(int errCode, String errMsg) {
				showInfo("网络连接失败，请重试",context);
				try {
					Thread.sleep(1000);
					System.exit(0);
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onSdkSucc() {
				Config.s_isInitSucc = true;
				GameHandleManage gameHandleManage = JyConfig.getInstance().gameHandleManage;
				GameHandleManage.scanHandles(context);
				CocosMethods.SystemOutPrintln("鲸云 SDK 初始化成功");
			}
		});
	}
	/**
	 * Toast needs a thread with a Looper. This helper prepares one on a new thread, and loop()
	 * keeps that thread processing messages until the toast has had its time.
	 */
	public static  void showInfo(final String info, final Context context){//显示信息
		try {
			new Thread() {
				public void run() {
					Looper.prepare();//使 handler 能够循环运行
					Toast.makeText(context, info, Toast.LENGTH_LONG).show();
					// The 4 s delay outlasts a LENGTH_LONG toast; after that the looper quits,
					// loop() returns and the thread ends.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Looper.myLooper().quitSafely();
						}
					}, 4000);
					Looper.loop();

				}
			}.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With isStartGameNow true, a 200 launches at once. With false, the timer path, a 200 stops
	 * polling, sets queue_States to 2 and starts a countdown. Code 201 records and reports the new
	 * queue_pos. Any other code, a parse error, an HTTP error or a failure reports (-1,-1).
	 */
	public void getPlayQueue(final Activity activity,final boolean isStartGameNow ){
		OpenApiRequest.playQueue(Config.play_queue_id,Config.gamePara.my_GameId,Config.queue_grade, new OnApiRequestListener() {
			@Override
			public void onResponse(String body, int status, String msg) {
				Log.w(Oscillator.TAG, "playQueue body: "+body);
				Log.w(Oscillator.TAG, "playQueue code: "+status);
				Log.w(Oscillator.TAG, "playQueue msg: "+msg);
				if (status == 200){
					try {
						JSONObject json = new JSONObject(body);
						int code = json.getInt("status");
						String msg_ = json.getString("msg");
						JSONObject data = json.getJSONObject("data");
						if(code==200){ //成功
							if(isStartGameNow){//立即启动游戏
								startGameLoading(activity);
							}else {//不立即启动游戏，关闭定时器
								try {
									if( queTimer != null){
										queTimer.cancel();
										queTimer = null;
									}
								}catch (Exception e){
									e.printStackTrace();
								}
								Config.queue_States=2;
								startGameCallBack("gameQueueSucc");
								new Thread(){//倒计时线程
									public void run(){
										// Ticks once a second while nothing is playing; from the
										// value 30 set by reset it runs 30 times, about 30 s,
										// unless startGame sets is_Playing first.
										while(Config.m_QueueCountDown > 0 && ! Config.is_Playing ){
											try {
												sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											Config.m_QueueCountDown--;
										}
										// The loop ends either because time ran out or because
										// is_Playing became true; only in the first case is the
										// cancel event sent and loading started from here.
										if(! Config.is_Playing ) {//过时没有启动出来
											startGameCallBack("gameQueueCancle");
											startGameLoading(activity);
										}
									}

								}.start();
							}
						}else if(code==201){//等待
							// queue_pos is required on 201; if data lacks it, the JSONException
							// branch reports (-1,-1).
							Config.queue_pos = data.getInt("queue_pos");
							new NetHander().NotifyQueue(Config.queue_pos,1);
						} else { //异常
							new NetHander().NotifyQueue(-1,-1);
						}
					} catch (JSONException e) {
						new NetHander().NotifyQueue(-1,-1);
						LogUtil.e("排队接口解析出错:  "+body);
					}
				}else{
					new NetHander().NotifyQueue(-1,-1);
				}
			}

			@Override
			public void onFailure(Exception e) {
				new NetHander().NotifyQueue(-1,-1);
			}
		});
	}

	/**
	 * Sends an event name to the script side; for unexpected playGame codes the raw response body
	 * is sent instead.
	 */
	public void startGameCallBack(String info){
		JavaHelper.doAction("startGameCallBack", info);
	}

	/**
	 * Puts queue and session state back to defaults before each start. Clearing both layer
	 * references makes the controller check treat them as absent, so it may create new ones.
	 */
	public void reset(){
		isFirstConnect = true;
		Config.queue_States=0;
		Config.queue_pos = 0;
		Config.m_QueueCountDown = 30;
		Config.is_Playing = false;
		Config.keyEvent_time = 0;
		virtualGamePadOffLineLayer = null;
		virtualGamePadLayer = null;
	}

	/**
	 * Refuses to start until the SDK is ready, then resets state. A 200 stores sc_id, cancels the
	 * poll task and launches in normal mode. A 201 starts queueing. Any other code passes the raw
	 * body to the script side.
	 */
	public void startGameLoading(final Activity context){
		if( ! Config.s_isInitSucc ){
			startGameCallBack("gameStartErr");
			CocosMethods.showInfo("等待初始化中");
			return;
		}
		reset();
		OpenApiRequest.playGame(context,Config.gamePara, new OnApiRequestListener() {
			@Override
			public void onResponse(String body, int status, String msg) {
				Log.w(Oscillator.TAG, "playGame body: "+body);
				Log.w(Oscillator.TAG, "playGame code: "+status);
				Log.w(Oscillator.TAG, "playGame msg: "+msg);
				if (status == 200){
					Gson gson = new Gson();
					playGameEntityResp pge;
					try {
						pge = gson.fromJson(body, playGameEntityResp.class);
						int code = pge.status;
						Log.w(Oscillator.TAG,"result.status"+pge.status);
						Log.w(Oscillator.TAG,"result.data.getAsString()"+pge.data.toString());
						if(code==200){ //成功
							Config.sc_id = pge.getSc_id();
							Config.gamePara.sc_id = ""+ Config.sc_id;
							if( queTimerTask != null) queTimerTask.cancel();
							new NetHander().NotifyPlayGame(-1,0);

							startGame(context,pge.data.toString(),JyConfig.START_GAME_MODE.GAME_MODE_NORMAL);
						}else if(code==201){ //排队
							try {
								if( queTimer != null){
									queTimer.cancel();
									queTimer = null;
								}
								if(queTimerTask != null){
									queTimerTask.cancel();
									queTimerTask = null;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							// A cancelled java.util.Timer cannot be scheduled again, so a new
							// Timer and task are built each time; the first poll comes 10 s after
							// scheduling, then every 10 s.
							queTimer = new Timer();
							queTimerTask = new MyTimerTask();
							queTimer.schedule(queTimerTask, 10000, 10000);
							try {
								JSONObject json = new JSONObject(body);
								JSONObject data = json.getJSONObject("data");
								Config.play_queue_id = data.getInt("play_queue_id");
								Config.queue_pos = data.getInt("queue_pos");
								Config.queue_States = 1;
								if( Config.gamePara.play_Game_Source==1){//里世界
									// play_Game_Source 1 gets the hostGameQueue event; every other
									// source gets gameQueue.
									startGameCallBack("hostGameQueue");
								}else {//手游
									startGameCallBack("gameQueue");
								}

								new NetHander().NotifyPlayGame(Config.queue_pos,1);

							} catch (JSONException e) {
								LogUtil.e("开始游戏接口解析出错:  "+body);
							}
						} else { //异常
							startGameCallBack(body);
							new NetHander().NotifyPlayGame(-1,-1);
						}
					} catch (JsonSyntaxException e) {
						new NetHander().NotifyPlayGame(-1,-1);
						startGameCallBack("gameStop");
						Log.w(Oscillator.TAG, "OpenApiRequest.playGame json 解析错误");
						return;
					}
				}else {
					new NetHander().NotifyPlayGame(-1,-1);
					startGameCallBack("gameStartErr");
					String info = "启动游戏失败！"+"|"+status+"|"+msg;
					 // Status -1 skips only the toast; the notification and the gameStartErr
					 // callback have already gone out.
					 if (status!= -1 ) {
						 CocosMethods.showInfo(info);
					 }
				}
			}
			@Override
			public void onFailure(Exception e) {
				new NetHander().NotifyPlayGame(-1,-1);
				startGameCallBack("gameStop");
				CocosMethods.showInfo("启动游戏失败！网络连接失败");
			}
		});
	}

	/**
	 * Uses the same gating and reset as startGameLoading but has no queue branch; only 200
	 * launches, in reconnect mode. sc_id is stored before the code is checked. Before launching,
	 * setCodeRate sends the current display_grade to the server again.
	 */
	public void reconPlayGame( final Activity activity ){
		if( ! Config.s_isInitSucc ){
			startGameCallBack("gameStartErr");
			CocosMethods.showInfo("等待初始化中");
			return;
		}
		reset();
		OpenApiRequest.reconPlayGame(Config.gamePara, new OnApiRequestListener() {
			@Override
			public void onResponse(String body, int status, String msg) {
				Log.d(Oscillator.TAG, "reconPlayGame body: "+body);
				Log.d(Oscillator.TAG, "reconPlayGame code: "+status);
				Log.d(Oscillator.TAG, "reconPlayGame msg: "+msg);
				if (status == 200){
					Gson gson = new Gson();
					playGameEntityResp pge;
					try {
						pge = gson.fromJson(body, playGameEntityResp.class);
						int code = pge.status;
						Config.sc_id = pge.getSc_id();
						Config.gamePara.sc_id = ""+ Config.sc_id;
						Log.d(Oscillator.TAG,"reconPlayGame启动参数获取成功"+", data: "+pge.data.toString());
						if(code==200){ //成功
							if( queTimerTask != null) queTimerTask.cancel();
							getInstance().setCodeRate(Config.gamePara.display_grade);
							startGame(activity,pge.data.toString(),JyConfig.START_GAME_MODE.GAME_MODE_RECONNECT);
							new NetHander().NotifyPlayGame(-1,0);
						}else {
							startGameCallBack(body);
							new NetHander().NotifyPlayGame(-1,-1);
						}
					} catch (JsonSyntaxException e) {
						new NetHander().NotifyPlayGame(-1,-1);
						startGameCallBack("gameStop");
						Log.w(Oscillator.TAG, "OpenApiRequest.playGame json 解析错误");
						return;
					}
				}else {
					new NetHander().NotifyPlayGame(-1,-1);
					startGameCallBack("gameStartErr");
					String info = "启动游戏失败！"+"|"+status+"|"+msg;
					CocosMethods.showInfo(info);
				}
			}
			@Override
			public void onFailure(Exception e) {
				new NetHander().NotifyPlayGame(-1,-1);
				startGameCallBack("gameStop");
				CocosMethods.showInfo("启动游戏失败！网络连接失败");
			}
		});
	}
	/**
	 * Polling stops and queue_States returns to 0 only on HTTP 200. Any other status shows the
	 * server message and leaves the poll timer running.
	 */
	public void cancelQueue( ){
		OpenApiRequest.cancelQue(Config.play_queue_id, new OnApiRequestListener() {
			@Override
			public void onResponse(String body, int status, String msg) {
				if (status == 200){

					try {
						if( queTimer != null){
							queTimer.cancel();
							queTimer = null;
						}
						if(queTimerTask != null){
							queTimerTask.cancel();
							queTimerTask = null;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					startGameCallBack("cancelQueue");
					Config.queue_States=0;
				}else{
					CocosMethods.showInfo(msg);
				}
			}
			@Override
			public void onFailure(Exception e) {
				CocosMethods.showInfo("取消排队失败");
			}
		});
	}
	/**
	 * Setting is_Playing here ends the queue countdown loop and stops the key-idle counter from
	 * cancelling itself. The activity receives the raw start data and the mode as extras.
	 */
	public void startGame(Activity activity, String gameData, JyConfig.START_GAME_MODE startGameMode){
		startGameCallBack("gameStart");
		setDecodeType();
		Config.is_Playing = true;
		Intent intent = new Intent(activity,CustomGameActivity.class);
		intent.putExtra("GameData",gameData);
		intent.putExtra("start_game_mode",startGameMode);
		activity.startActivity(intent);

	}
	/**
	 * A decodeType of 0 leaves the SDK's decoder choice untouched.
	 */
	public void setDecodeType(){
		if(Config.decodeType!=0){
			boolean res = WhaleCloud.getInstance().setDecodeType(Config.decodeType);
			System.out.println("setDecodeType:"+res);

		}
	}
	/**
	 * Stores the grade locally before the request, so the new value stays even if the request
	 * fails. The level_config from the response goes to the SDK; a body that cannot be parsed is
	 * only logged.
	 */
	public void setCodeRate(int grade){
		Config.gamePara.display_grade = grade;
		CocosMethods.SystemOutPrintln("codeRate:"+ Config.gamePara.display_grade);
		OpenApiRequest.displayGrade(Config.sc_id, grade, new OnApiRequestListener() {
			@Override
			public void onResponse(String body, int status, String msg) {
				Gson gson = new Gson();
				displayGrade tmp_displayGrade;
				try {
					tmp_displayGrade = gson.fromJson(body, displayGrade.class);
					WhaleCloud.getInstance().setServiceLevel(tmp_displayGrade.data.level_config);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Exception e) {
				CocosMethods.showInfo("切换失败");
			}
		});
	}
	public void setGSName(String name){
		Config.gamePara.gs_name = name;
	}
	public void setIsShowOSD(boolean isShow){
		Config.gamePara.is_ShowOSD = isShow;
		CustomGameActivity.setIsShowOSD();
	}

	public void closeGame(){
		CustomGameActivity.closeGame();
	}

	/**
	 * Checks only the first four slots of the SDK's handle list, so that list must hold at least
	 * four entries. It returns true at the first non-null handle whose device id is not -999, and
	 * records that handle's name through SensorsDataTool.
	 */
	public boolean isHandelEnter(){
		GameHandle []GameHandleList=WhaleCloud.getInstance().getHandleList();
		for (int i = 0; i < 4; i++) {
			GameHandle gameHandle = GameHandleList[i];
			if (gameHandle != null) {
				System.out.println(i+"device id="+gameHandle.getDevicedId());
				System.out.println(i+"getName id="+gameHandle.getName());
				System.out.println(i+"getProductId id="+gameHandle.getProductId());
				if( gameHandle.getDevicedId() != -999){
					SensorsDataTool.getInstance().setSolidHandleModel(gameHandle.getName());
					return true;
				}
			}
		}
		System.out.println("isHandelEnter:"+ false);
		return false;
	}
	public void stopKeyEventSchedule(){
		if(keyEventTimer!=null){
			keyEventTimer.cancel();
			keyEventTimer=null;
		}
		if(keyEventTimerTask!=null){
			keyEventTimerTask.cancel();
			keyEventTimerTask=null;
		}
	}

	/**
	 * Replaces any running counter. The task first runs at time zero and then every second, adding
	 * one to keyEvent_time each time; it cancels itself once is_Playing is false.
	 */
	public void startKeyEventSchedule(){
		if(keyEventTimer!=null){
			keyEventTimer.cancel();
			keyEventTimer=null;
		}
		if(keyEventTimerTask!=null){
			keyEventTimerTask.cancel();
			keyEventTimerTask=null;
		}
		keyEventTimer=new Timer();
		keyEventTimerTask=new TimerTask() {
			@Override
			public void run() {
				Config.keyEvent_time++;
				if( ! Config.is_Playing ){
					 if(keyEventTimer!=null){
						 keyEventTimer.cancel();
					     keyEventTimer=null;
					 }
					 if(keyEventTimerTask!=null){
						 keyEventTimerTask.cancel();
					     keyEventTimerTask=null;
					 }
				}
			}
		};
		keyEventTimer.schedule(keyEventTimerTask, 0, 1000);
	}
	/**
	 * A key-down resets the idle count, feeds the multi-key trigger and registers the long-press
	 * listener again. A long press toggles the start menu: isShow 0 creates and shows it, and 2
	 * calls exit on the menu this instance created. Both directions pass a built KeyEvent to
	 * LayerKeyEventListener.
	 */
	public void onKeyEvent(int keyCode,boolean isDown){
		if(isDown){
			Config.keyEvent_time = 0;
			Config.myMultKeyTrigger.inputKey( keyCode, System.currentTimeMillis());
			Config.myMultKeyTrigger.setOnLongPressCallBackListener(new MyMultKeyTrigger.OnLongPressListener() {
				@Override
				public void longPressCallBack() {
					if(StartMenuLayer.isShow==0){
						StartMenuLayer.isShow = 2;
						startMenuLayer = StartMenuLayer.create(CocosMethods.activity);
						startMenuLayer.showControlTip();
						addView(startMenuLayer);
					}else if(StartMenuLayer.isShow==2){
						startMenuLayer.exit();
					}
				}
			});
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			LayerKeyEventListener.getInstance().onKeyEvent(event);

		}else{
			Config.myMultKeyTrigger.removeKey(keyCode,System.currentTimeMillis());
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			LayerKeyEventListener.getInstance().onKeyEvent(event);
		}
	}
	/**
	 * Returns a JSON string with isStarting, gameId and gameName; if a put fails, the error is
	 * logged and the partly filled object is still returned.
	 */
	public String getGameIsPlaying(){
		JSONObject info = new JSONObject();
		try {
			info.put("isStarting", Config.is_Playing);
			info.put("gameId", Config.gamePara.my_GameId);
			info.put("gameName", Config.gamePara.game_name);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return  info.toString();
	}

	public static void addView(View view){
		CustomGameActivity.addView(view);
	}

	public void switchTheGameSuccess(){
		CustomGameActivity.switchTheGameSuccess();
	}
	/**
	 * On first connect, shows the gamepad layer before any check runs. Then it replaces any
	 * running check with one that starts after 1 s and repeats every second.
	 */
	public void startCheckHandlerSchedule(){

		if(isFirstConnect){
			virtualGamePadLayer = VirtualGamePadLayer.create(CocosMethods.activity);
			addView(virtualGamePadLayer);
		}

		if(CheckHandlerTimer!=null){
			CheckHandlerTimer.cancel();
			CheckHandlerTimer=null;
		}
		if(CheckHandlerTimerTask!=null){
			CheckHandlerTimerTask.cancel();
			CheckHandlerTimerTask=null;
		}
		CheckHandlerTimer=new Timer();
		CheckHandlerTimerTask=new TimerTask() {
			@Override
			public void run() {
				// A single Timer never overlaps its own runs, but a task from an earlier Timer may
				// still be inside checkHandleState; the shared flag stops a newer schedule from
				// starting a second check at the same time.
				if(isCheckHandleBack){
					isCheckHandleBack = false;
					int res = mNetHander.checkHandleState();
					// A check that was still on its way when the schedule stopped (the prompt was
					// just closed) changes nothing.
					if(CheckHandlerTimerTask != this){
						res = -1;
					}
					// 100 stops the key-idle counter and removes whichever layer is shown, the
					// offline layer first. The connected toast appears only on the first such
					// result.
					if( res == 100){
						getInstance().stopKeyEventSchedule();
						if (virtualGamePadOffLineLayer!=null){
							virtualGamePadOffLineLayer.removeSelf();
							virtualGamePadOffLineLayer = null;
						}else if(virtualGamePadLayer!=null){
							virtualGamePadLayer.removeSelf();
							virtualGamePadLayer =null;
						}
						if(isFirstConnect){
							CocosMethods.showInfo("虚拟手柄已连接");
							isFirstConnect = false;
						}
					}else if( res == 101){
						// 101 and 400 add a layer only when neither layer is shown, so repeated
						// ticks do not stack them; 101 adds the offline layer and 400 adds the
						// gamepad layer.
						if(virtualGamePadLayer==null && virtualGamePadOffLineLayer ==null) {
							virtualGamePadOffLineLayer = VirtualGamePadOffLineLayer.create(CocosMethods.activity);
							addView(virtualGamePadOffLineLayer);
						}
					}else if( res == 400){
						if(virtualGamePadLayer==null && virtualGamePadOffLineLayer ==null) {
							virtualGamePadLayer = VirtualGamePadLayer.create(CocosMethods.activity);
							addView(virtualGamePadLayer);
						}
					}
					isCheckHandleBack = true;
				}
			}
		};
		CheckHandlerTimer.schedule(CheckHandlerTimerTask, 1000, 1000);
	}
	public void stopCheckHandlerSchedule(){
		 if(CheckHandlerTimer!=null){
			 CheckHandlerTimer.cancel();
			 CheckHandlerTimer=null;
		 }
		 if(CheckHandlerTimerTask!=null){
			 CheckHandlerTimerTask.cancel();
			 CheckHandlerTimerTask=null;
		 }
	}
	/**
	 * Starts true so the first tick after scheduling can run a check.
	 */
	private boolean isCheckHandleBack = true;
	/**
	 * The check loop reuses this one NetHander, while the queue and launch notifications build a
	 * new NetHander each time.
	 */
	private NetHander mNetHander = new NetHander();
}
