/*
 * Runs one full-screen cloud-game session. onCreate reads the "GameData" intent extra, builds the
 * video view and the overlay layout, loads diamond thresholds from the game config, and starts or
 * reconnects the stream through the WhaleCloud singleton, with mListener as its callback. Each QoS
 * report refreshes the debug text, removes the loading layer once bandwidth shows up, and polls
 * the play-time service at most once a minute; that poll can show a pay layer or start shutdown.
 * Static methods post requests to messageHandler, which acts on one only while the static isPlay
 * flag is set, and input is routed according to LayerKeyEventListener's flags.
 */
package com.tordedex.cloud.platform.CloudGame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.ui.GameLoadingLayer;
import com.tordedex.cloud.platform.MyUIView.ui.LayerKeyEventListener;
import com.tordedex.cloud.platform.MyUIView.ui.PayLayer;
import com.tordedex.cloud.platform.MyUIView.ui.StartMenuLayer;
import com.tordedex.cloud.platform.MyUIView.ui.SwitchGameSucessPop;
import com.tordedex.cloud.platform.NetHander;
import com.tordedex.cloud.platform.sensorsData.SensorsDataTool;
import com.tordedex.cloud.platform.utils.JavaHelper;
import com.tordedex.cloud.tvplatform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.JyFeedBackEvent;
import com.briteto.jyengine.JyGameStatusListener;
import com.briteto.jyengine.render.JySurfaceView;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.input.handle.GameHandle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGameActivity extends Activity {
    private static final String TAG = "CustomGameActivity";

    /**
     * Set to the current instance in onCreate. hideNavigationBar and showView dereference it, so
     * both need onCreate to have run at least once.
     */
    public static Activity m_Context = null;

    /**
     * Its size is copied from the video view by updateLayoutSize, and its window position and
     * layout-param size are what OnVideoViewLayoutChange reports to WhaleCloud as the game
     * rectangle.
     */
    GameFrameLayOut gameLayout;
    FrameLayout gameOtherLayout;
    GameLoadingLayer loadingLayer;

    /**
     * initUI sets exactly one of these two views, chosen by WhaleCloud.isLegcyView(); the other
     * stays null for the life of the activity.
     */
    JySurfaceView mVideoView;
    SurfaceView mVideoViewLegacy;

    private View statesLayout = null;
    public TextView statesTextView = null;
    /**
     * The two fields start with different values so that the first updateLayoutSize call, made
     * from initUI, sizes the views for landscape.
     */
    int orientation_now = Configuration.ORIENTATION_LANDSCAPE;
    int orientation_last = Configuration.ORIENTATION_PORTRAIT;

    private String gameData = "";
    /**
     * Set only by the STAGE_SWITCHGAMESUCCESS message. Once it is true, onGameStop no longer
     * reports the exit or finishes, onGameError returns at once, and the back key finishes the
     * activity with the "SwitchTheGame" callback instead of asking to quit.
     */
    private boolean m_IsSwitchTheGame=false;

    private String gameConfig="";

    /**
     * Gate for MessageHandler. Each static sender sets it before posting, and the handler clears
     * it when a message arrives. If two messages are queued before the first is handled, the first
     * runs and the second finds the flag false and is dropped.
     */
    public static  boolean isPlay=false;
    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread. It stays
     * null if GameData is missing.
     */
    public static  Handler messageHandler;//消息处理

    public static final int STAGE_CLOSEGAME = 1112;//关闭游戏
    public static final int STAGE_ADDVIEW = 1113;//添加通用view
    public static final int STAGE_SHOWORHIDEOSD = 1114;//关闭或打开丢包等信息
    public static final int STAGE_REMOVEPAYLAYER = 1115;//删除支付浮层
    public static final int STAGE_SWITCHGAMESUCCESS=1119;//切换游戏成功

    /**
     * Counts QoS callbacks. When it passes 20 it resets, so the handle IDs are logged on every
     * 21st report.
     */
    int testCnt = 0;
    /**
     * Callback handed to WhaleCloud.start or reconPlayGame. UI changes made inside it go through
     * runOnUiThread, so they work whichever thread the SDK calls from.
     */
    JyGameStatusListener mListener = new JyGameStatusListener() {
        @Override
        public void onGameStarting() {
            Log.d(TAG, "onGameStarting: ");
        }


        @Override
        public void onGameBegin() {
            Log.d(TAG, "onGameBegin: ");
        }
        @Override
        public void onGameQos(Map<String, String> qosinfo) {
            // Everything below shares one try block. For example, a map without "RBW_kBps" throws
            // at the equals call, and for that report controlGameFromTime and the analytics update
            // are skipped. Other missing keys just append the text "null".
            try {
                StringBuffer qosbuf = new StringBuffer();

                qosbuf.append("用户账号: " + CocosMethods.loginUserId + "\n");
                System.out.println("vipType ======== 2 " + CocosMethods.vipType);
                // The label is appended straight after the level prefix. Codes 1, 2, 3 and 5 pick
                // a membership label, and any other value, 4 included, gets the ordinary-user
                // label.
                qosbuf.append("用户等级: " + CocosMethods.vipType);
                if (CocosMethods.vipType == 1)
                    qosbuf.append("月度会员\n");
                else if (CocosMethods.vipType == 2)
                    qosbuf.append("季度会员\n");
                else if (CocosMethods.vipType == 3)
                    qosbuf.append("年度会员\n");
                else if (CocosMethods.vipType == 5)
                    qosbuf.append("续包月会员\n");
                else
                    qosbuf.append("普通用户\n");
                qosbuf.append("会话ID: " + qosinfo.get("sc_id") + "\n");
                qosbuf.append("GS: " + qosinfo.get("GS") + "\n");
                qosbuf.append("GS IP: " + qosinfo.get("GS IP") + "\n");
                qosbuf.append("解码器: " + qosinfo.get("decoder") + "\n");
                qosbuf.append("解码: " + qosinfo.get("DecodeMs") + "ms " + " " + qosinfo.get("FrameWidthReceived") + "x"
                        + qosinfo.get("FrameHeightReceived") + " " + qosinfo.get("FrameRateOutput") + "fps\n");
                qosbuf.append("网络延迟: " + qosinfo.get("Rtt") + "ms\n");
                qosbuf.append("网络丢包: " + qosinfo.get("packetsLost") + "包 " + qosinfo.get("percent") + "\n");
                qosbuf.append("实时网速: " + qosinfo.get("RBW_kBps") + "\n");
                qosbuf.append("设备型号:" + Build.MODEL + "\n");
                qosbuf.append("设备厂家:" + Build.MANUFACTURER + "\n");
                qosbuf.append("云游戏版本:" + WhaleCloud.getInstance().getVersionName() + "\n");
                qosbuf.append("网络类型:" + qosinfo.get("networkType") + "\n");

                // The JyConfig field only decides whether this line is added; the address and
                // location printed come from the qos map.
                if (JyConfig.getInstance().localIP != null) {
                    qosbuf.append("设备地址: " + qosinfo.get("localIP") + " " + qosinfo.get("location"));
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                qosbuf.append("时间: " + format.format(new Date()));

                // The text is built on the callback's thread, and only setText is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        statesTextView.setText(qosbuf);
                    }
                });

                testCnt++;
                if (testCnt > 20) {
                    testCnt = 0;
                    logHandleList();
                }

                // The first report whose bandwidth string is not exactly "0.0", while the loading
                // layer is up, marks the game as displayed and schedules loading removal 2 s
                // later. Clearing isAddLoading makes this happen once per startGame. A value
                // written "0" would count as non-zero here.
                if (!(qosinfo.get("RBW_kBps").equals("0.0"))&&isAddLoading){
                    Config.is_game_display=true;
                    isAddLoading=false;
                    reckonTime();
                }
                // Called on every report, but the method throttles itself, so the play-time
                // request goes out at most once per 60 s.
                controlGameFromTime();//控制游戏需要的参数
                SensorsDataTool.getInstance().updateGameInfo(qosinfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventCode, String eventInfo) {
            Log.d(TAG, "startGame onEvent: " + eventCode + "| " + eventInfo);
            // Codes with empty cases are dropped without logging. Only codes that reach default
            // are logged a second time.
            switch (eventCode) {
                case 30002:
                    if(!eventInfo.contains("NoSuchKey")){
                        showUItoast("该游戏存档获取失败，如有疑问请反馈给客服，代码30002。");
                    }

                    break;
                case 30003:
                    showUItoast("该游戏存档修改失败，如有疑问请反馈给客服，代码30003。");
                    break;
                case 30004:
                    showUItoast("该游戏没有新的游戏进度哦，存档未更新。");

                    break;
                case 52000:

                    break;
                case 54000://出图
                    // Only this event starts CloudGameManager's key-event schedule and records a
                    // successful start plus the last login time. onDestroy stops the schedule.
                    CloudGameManager.getInstance().startKeyEventSchedule();
                    SensorsDataTool.getInstance().startGameResult(true,"");
                    SensorsDataTool.getInstance().profileSet("LastLoginTime",SensorsDataTool.getCurDateTime());
                    break;

                case 53000:

                    break;
                case 54101://服务等级切换成功
                    showUItoast("修改成功");

                    break;
                case 44101:
                    showUItoast("服务等级切换失败");
                    break;
                case 54001:

                    break;
                default:
                    Log.d(TAG, "startGame onEvent default: " + eventCode + "| " + eventInfo);
                    break;
            }
        }

        @Override
        public void onGameFeedBack(JyFeedBackEvent event) {
        }

        @Override
        public void onGameStop() {
            // Order: the exit callback, clearing the display flag and analytics run first. The
            // server exit notice and finish() are skipped while a game switch is under way.
            // Config.isNeedExit then exits the whole app, whether or not a switch is under way.
            Log.d(TAG, "onGameStop: ");
            startGameCallBack("gameStop");//退出游戏
            System.out.println("ffffffff:::GameEnd");
            Config.is_game_display=false;
            SensorsDataTool.getInstance().exitGameTrack();
            if(!m_IsSwitchTheGame){
                new NetHander().exitGame(Config.gamePara.my_GameId);
                finish();
            }
            if(Config.isNeedExit){
                CocosMethods.exit();
            }
        }

        @Override
        public void onError(int error, String msg) {
            // Errors take the same path as onGameError, which is ignored during a game switch.
            onGameError(error, msg);
        }

        @Override
        public void onForwardMsgFromGs(String s) {
        }
    };

    private void showUItoast(final String toastMsg){
        // Lets the listener callbacks and background threads, such as the play-time checks, show
        // toasts, which must be shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(toastMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which Android enforces by
        // throwing. m_Context must be set before hideNavigationBar, which reads it.
        super.onCreate(savedInstanceState);
        m_Context = this;
        Config.is_game_display=false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }

        setContentView(R.layout.activity_custom_game);
        hideNavigationBar(Config.is_immersion);

        gameData = getIntent().getStringExtra("GameData");
        // With no or empty GameData the activity finishes without creating messageHandler,
        // building the UI or starting a stream.
        if(gameData==null||gameData.equals("")){
            finish();
        }else{
            System.out.println("gameData"+gameData);
            messageHandler = new MessageHandler();//初始化handle
            initUI();
            // A missing extra falls back to GAME_MODE_NORMAL. startGame maps GAME_MODE_RECONNECT
            // to reconPlayGame and ignores any other mode.
            JyConfig.START_GAME_MODE startGameMode = (JyConfig.START_GAME_MODE) getIntent().getSerializableExtra("start_game_mode");
            if (startGameMode == null) {
                startGameMode = JyConfig.START_GAME_MODE.GAME_MODE_NORMAL;
            }
            startGame(startGameMode);//开始游戏
        }

    }

    private void initUI(){

        gameLayout = findViewById(R.id.video_renderer_layout);
        gameOtherLayout = findViewById(R.id.game_other_layout);
        // The overlay gets its size from Globe's landscape values rather than from the layout
        // file. requestLayout applies the changed params.
        gameOtherLayout.getLayoutParams().height=Globe.landscapeFactSH;
        gameOtherLayout.getLayoutParams().width=Globe.landscapeFactSW;
        gameOtherLayout.requestLayout();
        // Only the JySurfaceView branch registers OnVideoViewLayoutChange, so
        // WhaleCloud.setGameRect is called from this class only for the non-legacy view.
        if (WhaleCloud.getInstance().isLegcyView()) {
            mVideoViewLegacy = findViewById(R.id.video_render_legacy);
            mVideoViewLegacy.bringToFront();
            WhaleCloud.getInstance().initVideoViewLegacy(mVideoViewLegacy);
        } else {
            mVideoView = findViewById(R.id.video_render);
            mVideoView.jySetScaleType(JySurfaceView.ScaleType.ASPECT_FILL);
            // 绑定视频渲染视图
            WhaleCloud.getInstance().initVideoView(mVideoView);

            //当JySurfaceView改变大小时通知SDK
            mVideoView.addOnLayoutChangeListener(OnVideoViewLayoutChange);
        }

        //以下是调试部分
        statesLayout = findViewById(R.id.qosLayout);
        statesLayout.setFocusableInTouchMode(false);
        statesTextView = statesLayout.findViewById(R.id.qosTextView);

        // The OSD panel is also filled by onGameQos when hidden; STAGE_SHOWORHIDEOSD repeats this
        // check later from the same config flag.
        if (Config.gamePara.is_ShowOSD) {
            statesLayout.setVisibility(View.VISIBLE);
            statesTextView.setVisibility(View.VISIBLE);
        } else {
            statesLayout.setVisibility(View.GONE);
            statesTextView.setVisibility(View.GONE);
        }
        // Starts in game mode, so onKeyDown, onKeyUp and the motion handlers take their game
        // branches until a layer turns system-key monitoring on.
        LayerKeyEventListener.getInstance().setSystemKeyMonitoring(false);
        updateLayoutSize();
    }
    /**
     * 沉浸式设置 显示隐藏是使用，兼容安卓6.0
     */
    public static void hideNavigationBar(boolean is_immersion) {
        // The flag is stored first, and the window work is posted to the UI thread. A null
        // m_Context throws inside the try and is only printed, but errors inside the posted
        // Runnable run later and are not caught here.
        Config.is_immersion = is_immersion;
        // Both branches set a transparent status bar and stable full-screen layout on API 23 and
        // up. Only the immersive branch adds HIDE_NAVIGATION and FULLSCREEN, which hide the bars
        // themselves. Below API 23 only the draws-system-bar-backgrounds flag is set.
        if (is_immersion) {
            try {
                m_Context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_Context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            m_Context.getWindow().setStatusBarColor(Color.TRANSPARENT);
                            m_Context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                m_Context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_Context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            m_Context.getWindow().setStatusBarColor(Color.TRANSPARENT);
                            m_Context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * In the handler this case falls through into STAGE_CLOSEGAME, so removing the pay layer also
     * closes the game.
     */
    public static void removePayScreen(){
        isPlay=true;
        Message msg = Message.obtain();
        msg.what=STAGE_REMOVEPAYLAYER;
        // Needs an instance that got past onCreate with GameData. Of the static senders, only
        // switchTheGameSuccess checks messageHandler for null.
        messageHandler.sendMessage(msg);
    }

    //关闭游戏
    public static void closeGame(){
        // When handled, this removes the loading layer, stops the stream and sets
        // Config.is_CloseGameHeartbeat, which ends the wait loop in closeGameNoTime.
        isPlay=true;
        Message msg = Message.obtain();
        msg.what=STAGE_CLOSEGAME;

        messageHandler.sendMessage(msg);
    }
//增加通用view
    public static void addView(View view){
        // The handler adds the view with index 99, which appends it on top of the overlay's
        // existing children.
        isPlay=true;
        Message msg = Message.obtain();
        msg.what=STAGE_ADDVIEW;
        msg.obj = view;
        messageHandler.sendMessage(msg);
    }

    /**
     * The handler re-reads Config.gamePara.is_ShowOSD, so callers change that field first and then
     * call this.
     */
    public static void setIsShowOSD(){
        isPlay=true;
        Message msg = Message.obtain();
        msg.what=STAGE_SHOWORHIDEOSD;
        messageHandler.sendMessage(msg);
    }

    /**
     * Unlike the other senders, this one does nothing when no handler exists.
     */
    public static void switchTheGameSuccess(){
        if(messageHandler!=null){
            isPlay=true;
            Message msg = Message.obtain();
            msg.what=STAGE_SWITCHGAMESUCCESS;
            messageHandler.sendMessage(msg);
        }
    }

    public void reckonTime(){
        // The 2 s delay runs on a plain thread, so removeLoading runs on that thread rather than
        // the UI thread. An interrupt or any other exception is printed and the loading layer
        // stays.
        new Thread(){
            @Override
            public void run() {
                try{
                    Thread.sleep(2000);
                    removeLoading();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void startGame(JyConfig.START_GAME_MODE gameMode) {
        // Set before the stream starts so the first QoS report with bandwidth can schedule loading
        // removal.
        isAddLoading=true;
        loadingLayer=GameLoadingLayer.create(CocosMethods.activity);
        // Index -1 makes ViewGroup.addView append, so the loading layer goes on top of whatever
        // the overlay already holds.
        showView(loadingLayer,-1);
        gameConfig=new NetHander().getGameConfig();
        // Each BuyBgList entry's DiamondNum becomes a threshold. If the array is missing,
        // diamondNum keeps its empty initial value and no pay screen is ever offered. If entry 2
        // of 3 lacks the key, the result is [n0, 0, 0]; the zeros never match, because
        // controlGameFromTime requires restTime > 0.
        try {
            JSONObject jsonObject=new JSONObject(gameConfig);
            JSONArray jsonArr=jsonObject.getJSONArray("BuyBgList");
            diamondNum=new int[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                diamondNum[i]=jsonArr.getJSONObject(i).getInt("DiamondNum");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A mode other than the two cases starts no stream, but the analytics reset below still
        // runs.
        switch (gameMode) {
            case GAME_MODE_NORMAL:
                WhaleCloud.getInstance().start(gameData, mListener);
                break;
            case GAME_MODE_RECONNECT:
                WhaleCloud.getInstance().reconPlayGame(gameData, mListener);
                break;

            default:
                break;
        }


        SensorsDataTool.getInstance().resetGameInfo();
    }

    private void logHandleList() {
        // Joins the device IDs with commas: two handles "a" and "b" log "[a,b]", and an empty list
        // logs "[]".
        GameHandle gameHandles[] = WhaleCloud.getInstance().getHandleList();
        String ids = "";
        for (int i = 0; i < gameHandles.length; i++) {
            ids += (i == 0 ? "" : ",") + gameHandles[i].getDevicedId();
        }
        Log.d(TAG, "[" + ids + "]");
    }


    public void startGameCallBack(String str) {
        // The tags sent are "gameStop", "SwitchTheGame" or a numeric error code as text.
        JavaHelper.doAction("startGameCallBack", str);
    }

    //错误回调：第一个参数是错误码，第二个参数是备注
    private void onGameError(int error, String msg) {
        // Errors during a game switch are ignored, so that session ending does not toast or close.
        if(m_IsSwitchTheGame){
            return;
        }
        // The failure is flagged for analytics, reported with its code, and shown as "code|msg"
        // before the close request is posted.
        SensorsDataTool.getInstance().is_abnomal=true;
        startGameCallBack(""+error);
        showUItoast(error+"|"+msg);

        closeGame();

    }

    public void showToast(String msg) {
        Toast.makeText(CustomGameActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

   public void removeLoading(){
       // Called from the reckonTime thread and again from the close handler, so removeSelf can run
       // twice. loadingLayer must be non-null, which startGame guarantees. The block below runs
       // only on the first call per instance: it shows the idle-exit notice, adds the start menu
       // layer through CloudGameManager and starts its handler-check schedule.
       loadingLayer.removeSelf();
       if(!isAddedVirtualHandleLayer){
           CocosMethods.showInfo("提示：长时间无操作，将会退出游戏。");
           isAddedVirtualHandleLayer=true;
           StartMenuLayer.isShow=1;
           StartMenuLayer startMenuLayer=StartMenuLayer.create(CocosMethods.activity);
           startMenuLayer.showTipImage();
           CloudGameManager.getInstance().addView(startMenuLayer);
           CloudGameManager.getInstance().startCheckHandlerSchedule();
       }
    }

    /**
     * last_Time starts at 0, so the first controlGameFromTime call always passes the 60 s
     * throttle.
     */
    long cur_Time = 0;
    long last_Time = 0;

    /**
     * Empty play-time replies still tolerated. A non-empty reply resets it to 2. Two empty replies
     * in a row bring it to 0, and the JSONException path then closes the game. A malformed
     * non-empty reply resets it and never closes.
     */
    int UpdatePlayTimeOverTimeCount=2;

    /**
     * Diamond balances, from the game config, at which a pay screen is shown. The matching index
     * is passed on to PayLayer.
     */
    private int[] diamondNum=new int[0];

    boolean isAddedVirtualHandleLayer = false;
    boolean isAddLoading = false;

    public void controlGameFromTime() {
       // Polling is skipped once closeGameNoTime has set Config.is_CloseIng; onDestroy clears that
       // flag.
       if(!Config.is_CloseIng){
            cur_Time = System.currentTimeMillis();
            // For example, a call 30 s after the last request returns here, and one at 60 s or
            // later sends the next request.
            if ((cur_Time - last_Time) < 60000) {
                return;
            }
            last_Time = cur_Time;
            String getTime = new NetHander().updatePlayTime(Config.gamePara.my_GameId);
            CocosMethods.SystemOutPrintln("getTime:" + getTime);

            // An empty reply only lowers the counter; parsing it as JSON then throws and reaches
            // the counter check in the catch block.
            if (!getTime.equals("")) {
                UpdatePlayTimeOverTimeCount=2;
            } else {
                UpdatePlayTimeOverTimeCount--;
            }

            try {

                // Description, Result and Code are all required, and a missing one goes to the
                // same JSONException handling as an empty reply.
                JSONObject joBaseInfo = new JSONObject(getTime);
                String Description = joBaseInfo.getString("Description");
                int Result = joBaseInfo.getInt("Result");
                int Code = joBaseInfo.getInt("Code");

               // Data is itself a JSON string. Failures in this block, such as a missing Tips
               // field, are printed and do not stop the Code and Result checks below.
               try{
                   JSONObject jodata=new JSONObject(joBaseInfo.getString("Data"));
                   try{
                       if(jodata.getBoolean("IsStopGameServer")){//服务器暂停通知
                           showUItoast(jodata.getString("StopServerText"));
                       }
                   }catch (JSONException e){
                       e.printStackTrace();
                   }

                   JSONArray tips=new JSONArray(jodata.getString("Tips"));
                   for (int i = 0; i < tips.length(); i++) {
                       if(!tips.equals("")){
                           showUItoast(tips.getString(i));
                       }
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
               // Success path. The remaining balance is parsed from Description, so a non-numeric
               // value throws NumberFormatException. That is not caught by this method's
               // JSONException handler and ends up in onGameQos's catch.
               if(Code==0&&Result==0){
                   JSONObject jodata=new JSONObject(joBaseInfo.getString("Data"));
                   boolean isFree=jodata.getBoolean("IsFree");
                   int restTime= Integer.valueOf(joBaseInfo.getString("Description"));
                   if(!isFree&&restTime>0){
                       // Example: thresholds [30, 10] with Description "10" match index 1.
                       // addPayScreen shows a layer only the first time, but the balance notice
                       // repeats on every match.
                       for (int i = 0; i <diamondNum.length ; i++) {
                           if(restTime==diamondNum[i]){
                               addPayScreen(i);
                               CocosMethods.showInfo("当前钻石余额为："+restTime+"，将在"+restTime+"分钟内返回大厅，请注意保存进度。");
                           }
                       }
                   }
               } else if(Code==1){
                   showUItoast(Description);
                   closeGameNoTime("101","UpdatePlayTime.ashx:"+getTime);
               }else{
                   showUItoast(Description);
                   SensorsDataTool.getInstance().AbnormalGameExitReason="999";
                   closeGameNoTime("999","UpdatePlayTime.ashx:"+getTime);
               }

            } catch (JSONException e) {
                // Only an exhausted counter closes the game; earlier parse failures just wait for
                // the next 60 s poll.
                if(UpdatePlayTimeOverTimeCount<=0){
                    SensorsDataTool.getInstance().AbnormalGameExitReason="999";
                    closeGame();
                    e.printStackTrace();
                }
            }
        }
    }

    //退出操作
    private void closeGameNoTime(final String code,String errcode){
        // Sets is_CloseIng to stop further polling, then waits in 60 ms steps for the close
        // handler to set is_CloseGameHeartbeat. After 1000 steps, about 60 s, it records the
        // reason, posts closeGame again and starts counting over, until the flag is set.
        new Thread(){
            @Override
            public void run() {
                int times=0;
                Config.is_CloseIng=true;
                Config.is_CloseGameHeartbeat=false;
                while (Config.is_CloseGameHeartbeat == false) {
                    try {
                        sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    times++;
                    if(times==1000){
                        SensorsDataTool.getInstance().AbnormalGameExitReason=code;
                        closeGame();
                        times=0;
                    }
                }
            }
        }.start();

    }

    /**
     * Created once. It stays non-null after the handler removes it, so addPayScreen shows no
     * further pay layer in this activity.
     */
    PayLayer payLayer=null;
    void addPayScreen(int curShowIndex){
        if(payLayer==null){
            // The static index is written before PayLayer.create runs, so it holds this
            // threshold's position when the layer is built.
            PayLayer.curShowIndex=curShowIndex;

            payLayer=PayLayer.create(CocosMethods.activity);
            showView(payLayer,99);
        }
    }

    void showView(final View view,final int index){
        // Posts through the static m_Context. Index 99 appends, -1 also appends, and any other
        // index inserts at that position. A bad index, or a view that already has a parent,
        // throws, and the error is printed.
        m_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(index==99){
                        gameOtherLayout.addView(view,view.getLayoutParams());
                    }else{
                        gameOtherLayout.addView(view,index,view.getLayoutParams());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }



    /**
     * Two modes. In system-key mode CloudGameManager gets every key and the normal activity
     * handling runs. In game mode the layers get the key first, shielded keys stop there, back
     * opens the quit dialog, and everything else goes to WhaleCloud.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onkeydown:::::" + keyCode + "|" + LayerKeyEventListener.getInstance().getSystemKeyMonitoring());
        if (LayerKeyEventListener.getInstance().getSystemKeyMonitoring()) {//判断当前是否进入系统级别键值
            CloudGameManager.getInstance().onKeyEvent(keyCode, true);
            // In system-key mode CloudGameManager receives every key, but back and select are
            // consumed so the activity does not act on them itself.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            // Read before the layers get the key: a layer that closes on it clears the shield.
            boolean shielded = LayerKeyEventListener.getInstance().getShieldGameKeyCode();
            CloudGameManager.getInstance().onKeyEvent(keyCode, true);
            if(shielded || LayerKeyEventListener.getInstance().getShieldGameKeyCode()){
                return true;
            }
            // Back is handled here in game mode, so it never reaches the stream. During a game
            // switch it reports "SwitchTheGame" and finishes; otherwise it asks to quit.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if(m_IsSwitchTheGame){
                    m_Context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startGameCallBack("SwitchTheGame");
                            m_Context.finish();
                        }
                    });

                    return true;
                }

                LogUtil.d("key quit");
                // Confirming calls WhaleCloud.stopGame; the activity finishes only when the
                // listener's onGameStop runs.
                createDialog(UiCmdEvent.CMD_UI_QUIT, "是否确认退出？");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //如果想在UI界面上点OK则返回，而不在UI界面上点OK则不返回，需要拦截系统backKey事件
                    return true;
                }
            }

            // WhaleCloud's return value decides whether the activity consumes the key.
            return WhaleCloud.getInstance().handleKeyEvent(keyCode, event, true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In game mode the shield is checked only after the layers see the release, so a layer
        // that sets the shield on release also blocks that release from the stream.
        if (LayerKeyEventListener.getInstance().getSystemKeyMonitoring()) {
            // Unlike onKeyDown, releases of back and select are consumed before CloudGameManager is
            // told about them.
            if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                return true;
            }
            System.out.println("onKeyUp::::" + keyCode);
            CloudGameManager.getInstance().onKeyEvent(keyCode, false);
            return super.onKeyUp(keyCode, event);

        } else {
            CloudGameManager.getInstance().onKeyEvent(keyCode, false);
            if(LayerKeyEventListener.getInstance().getShieldGameKeyCode()){
                return true;
            }
            if (WhaleCloud.getInstance().handleKeyEvent(keyCode, event, false)) {
                //如果想在UI界面上点OK则返回，而不在UI界面上点OK则不返回，需要拦截系统backIey事件
                return true;
            }
        }
        // Reached only from the game branch when WhaleCloud declines the release. A declined back
        // release is still consumed, matching the dialog handling on key down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果想在UI界面上点OK则返回，而不在UI界面上点OK则不返回，需要拦截系统backIey事件
            return true;
        }


        return false;

    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // While a layer owns input, motion events take normal activity dispatch and reach neither
        // CloudGameManager nor the stream.
        if (LayerKeyEventListener.getInstance().getSystemKeyMonitoring() || LayerKeyEventListener.getInstance().getShieldGameKeyCode()) {
            return super.dispatchGenericMotionEvent(event);
        }

        // 摇杆/方向键只转换为一个方向键事件
        if (event.getAxisValue(MotionEvent.AXIS_Y) == 1 || event.getAxisValue(MotionEvent.AXIS_HAT_Y) == 1) {
            CloudGameManager.getInstance().onKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, false);
        } else if (event.getAxisValue(MotionEvent.AXIS_Y) == -1 || event.getAxisValue(MotionEvent.AXIS_HAT_Y) == -1) {
            CloudGameManager.getInstance().onKeyEvent(KeyEvent.KEYCODE_DPAD_UP, false);
        } else if (event.getAxisValue(MotionEvent.AXIS_X) == -1 || event.getAxisValue(MotionEvent.AXIS_HAT_X) == -1) {
            CloudGameManager.getInstance().onKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, false);
        } else if (event.getAxisValue(MotionEvent.AXIS_X) >= 1 || event.getAxisValue(MotionEvent.AXIS_HAT_X) == 1) {
            CloudGameManager.getInstance().onKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        }



        // The event also goes to the stream after any d-pad conversion.
        if (WhaleCloud.getInstance().dispatchGenericMotionEvent(event)) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same gate as for motion events: touches go to the stream only in game mode with no
        // shield.
        if (LayerKeyEventListener.getInstance().getSystemKeyMonitoring() || LayerKeyEventListener.getInstance().getShieldGameKeyCode()) {
            return super.dispatchTouchEvent(ev);
        }
        // Touches go through WhaleCloud's generic-motion dispatcher; they are consumed when it
        // accepts them.
        if (WhaleCloud.getInstance().dispatchGenericMotionEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the most recently built dialog; each createDialog call replaces it.
     */
    private Dialog mDialog;

    private void createDialog(int id, String msg) {
        // Both dialogs are non-cancelable, so only their buttons close them. An unknown id leaves
        // mDialog null and nothing is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case UiCmdEvent.CMD_UI_COMFIRM:
                builder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // The dialog is closed before stopGame, and trackDialog
                                        // records the button press for Sensors Data analytics.
                                        dialog.cancel();
                                        WhaleCloud.getInstance().stopGame("返回键退出");
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                                    }
                                });
                mDialog = builder.create();
                break;
            case UiCmdEvent.CMD_UI_QUIT:
                // This dialog always shows its own fixed text; the msg argument is used only for
                // CMD_UI_COMFIRM.
                builder.setMessage("是否确认退出？")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Yes stops the stream, and the rest of the exit happens
                                        // in mListener.onGameStop.
                                        dialog.cancel();
                                        WhaleCloud.getInstance().stopGame("返回键退出");
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                                    }
                                })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // No only closes the dialog, and the stream keeps running.
                                dialog.cancel();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                mDialog = builder.create();
                break;
            default:
                mDialog = null;

        }
        if (mDialog != null) {
            mDialog.show();
        }
    }

    private View.OnLayoutChangeListener OnVideoViewLayoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Uses gameLayout's layout params, not its measured size, so the size sent is the one
            // updateLayoutSize set. Non-positive params, such as MATCH_PARENT (-1) or WRAP_CONTENT
            // (-2), skip the call.
            int[] locations = new int[2] ;
            gameLayout.getLocationInWindow(locations);
            LogUtil.i("onLayoutChange gameLayout 游戏区域 " + locations[0] + "," + locations[1] + "," + gameLayout.getLayoutParams().width + "," + gameLayout.getLayoutParams().height);
            if(gameLayout.getLayoutParams().width > 0 && gameLayout.getLayoutParams().height > 0) {
                WhaleCloud.getInstance().setGameRect(locations[0], locations[1], gameLayout.getLayoutParams().width, gameLayout.getLayoutParams().height);
            }
        }
    };

    /**
     * Base 1920x1080 dimensions that updateLayoutSize scales with Globe's factors.
     */
    int SCREEN_WIDTH = 1920;
    int SCREEN_HEIGHT = 1080;

    /**
     * Acts only when the orientation changed since the last sizing. Portrait: height = (1920/3) x
     * scaleWidht, width = 1080 x scaleWidht; with 0.5 that is 320 high by 540 wide. Landscape:
     * 1080 x landscapeScaleHeight high by 1920 x landscapeScaleHeight wide. gameLayout then copies
     * the result.
     */
    private void updateLayoutSize() {
        if (WhaleCloud.getInstance().isLegcyView()) {
            if (orientation_now != orientation_last) {
                LogUtil.i("onLayoutChange SCREEN_WIDTH: " + SCREEN_WIDTH + "-->" + orientation_now);
                orientation_last = orientation_now;
                if (orientation_last == Configuration.ORIENTATION_PORTRAIT) {
                    mVideoViewLegacy.getLayoutParams().height = (int) ((SCREEN_WIDTH / 3) * Globe.scaleWidht);
                    mVideoViewLegacy.getLayoutParams().width = (int) (SCREEN_HEIGHT * Globe.scaleWidht);
                } else {
                    mVideoViewLegacy.getLayoutParams().height = (int) ((SCREEN_HEIGHT) * Globe.landscapeScaleHeight);
                    mVideoViewLegacy.getLayoutParams().width = (int) (SCREEN_WIDTH* Globe.landscapeScaleHeight);
                }
                gameLayout.getLayoutParams().width = mVideoViewLegacy.getLayoutParams().width;
                gameLayout.getLayoutParams().height = mVideoViewLegacy.getLayoutParams().height;
            }
        }else {
            if (orientation_now != orientation_last) {
                LogUtil.i("onLayoutChange orientation: " + orientation_last + "-->" + orientation_now);
                orientation_last = orientation_now;
                if (orientation_last == Configuration.ORIENTATION_PORTRAIT) {
                    mVideoView.getLayoutParams().height = (int) ((SCREEN_WIDTH / 3) * Globe.scaleWidht);
                    mVideoView.getLayoutParams().width = (int) (SCREEN_HEIGHT * Globe.scaleWidht);
                    LogUtil.i("onConfigurationChanged mSmallVideoView: " + mVideoView.getLayoutParams().width + " x " + mVideoView.getLayoutParams().height);
                } else {
                    mVideoView.getLayoutParams().height = (int) ((SCREEN_HEIGHT) * Globe.landscapeScaleHeight);
                    mVideoView.getLayoutParams().width = (int) (SCREEN_WIDTH* Globe.landscapeScaleHeight);
                }
                gameLayout.getLayoutParams().width = mVideoView.getLayoutParams().width;
                gameLayout.getLayoutParams().height = mVideoView.getLayoutParams().height;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every value other than portrait, including undefined or square, is treated as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            orientation_now = Configuration.ORIENTATION_PORTRAIT;
        } else{
            orientation_now = Configuration.ORIENTATION_LANDSCAPE;
        }
        updateLayoutSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //该渠道按Home键时退出游戏
        if (CocosMethods.bossId.equals("22004")) {
            WhaleCloud.getInstance().stopGame("Home键退出");
        }
    }

    @Override
    protected void onDestroy() {
        // Shared Config flags are reset so the next session polls play time again and starts with
        // no game shown. The CloudGameManager schedules started during this session are stopped.
        Config.is_Playing = false;
        Config.is_CloseIng = false;
        Config.is_game_display=false;
        CloudGameManager.getInstance().stopCheckHandlerSchedule();
        CloudGameManager.getInstance().reset();
        CloudGameManager.getInstance().stopKeyEventSchedule();
        // Only the JySurfaceView is released here. The static m_Context and messageHandler keep
        // pointing at this instance until the next onCreate replaces them.
        if(mVideoView!=null){
            mVideoView.release();
            mVideoView=null;
        }
        super.onDestroy();
    }
    /**
     * Runs on the main looper, because it is created on the UI thread in onCreate. A message is
     * acted on only while isPlay is set.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (isPlay) {
                isPlay = false;
                System.out.println("msg::::" + msg.what);
                switch (msg.what) {
                    case STAGE_ADDVIEW:
                        showView((View) msg.obj,99);
                        break;
                    case STAGE_REMOVEPAYLAYER:
                            if(payLayer!=null){
                                payLayer.removeSelf();
                            }
                            // 继续执行关闭游戏
                    case STAGE_CLOSEGAME:
                        // Runs for both close requests and pay-layer removals. removeLoading runs
                        // again even when the loading layer is already gone. Setting the heartbeat
                        // flag after stopGame ends any closeGameNoTime wait loop.
                        removeLoading();
                        WhaleCloud.getInstance().stopGame();
                        Config.is_CloseGameHeartbeat=true;
                        break;
                    case STAGE_SHOWORHIDEOSD:
                        if (statesLayout != null && statesTextView != null) {
                            if (Config.gamePara.is_ShowOSD) {
                                statesLayout.setVisibility(View.VISIBLE);
                                statesTextView.setVisibility(View.VISIBLE);
                            } else {
                                statesLayout.setVisibility(View.GONE);
                                statesTextView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case STAGE_SWITCHGAMESUCCESS:
                        // Clearing the overlay removes every layer added through showView, such as
                        // loading or pay layers, before the switch popup is shown. Its confirm
                        // button reports "SwitchTheGame" and finishes the activity.
                        m_IsSwitchTheGame=true;
                        gameOtherLayout.removeAllViews();
                        SwitchGameSucessPop switchGameSucessPop=SwitchGameSucessPop.create(m_Context);
                        switchGameSucessPop.setOnEnterClickListioner(new SwitchGameSucessPop.OnEnterClickListioner() {
                            @Override
                            public void onClick() {
                                m_Context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGameCallBack("SwitchTheGame");
                                        m_Context.finish();
                                    }
                                });

                            }
                        });

                        showView(switchGameSucessPop,99);
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
