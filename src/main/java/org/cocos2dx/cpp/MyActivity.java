/*
 * Runs the TV game's launch sequence before handing over to AppActivity. It measures the screen,
 * starts the TV SDK, fetches server addresses, restores or registers a user id, checks for an app
 * or hot update, logs in through the SDK and then opens the game activity. Each stage runs on a
 * thread started from MessageHandler, and a stage moves on by posting the next message code
 * through the static messageHandler. The static isPlay flag gates that handler: each sender sets
 * it to true before posting, and the handler clears it before acting. Results pass between stages
 * through static fields here and on CocosMethods, NetHander and Globe, not through arguments.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.ui.UpdateLayer;
import com.tordedex.cloud.platform.NetHander;
import com.tordedex.cloud.platform.sensorsData.SensorsDataTool;
import com.tordedex.cloud.platform.utils.CopyFileFromAssets;
import com.tordedex.cloud.platform.utils.MacInfo;
import com.tordedex.cloud.platform.utils.ZIP;
import com.tordedex.tv.sdk.TVSDKClient;
import com.tencent.bugly.crashreport.CrashReport;
import tvcontroller.sdk.tv.TvSdk;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity {
    /**
     * Gate for MessageHandler: each static entry point sets it to true just before posting, and
     * the handler clears it, so one posted message is acted on per set.
     */
    public static boolean isPlay = false;
    /**
     * Message codes for MessageHandler; the normal order is STAGE_GETSERVERLIST, START_UPDATE,
     * STAGE_TVSDK, then START_GAME.
     */
    public static final int START_GAME = 444;//进入游戏
    public static final int STAGE_TVSDK = 666;//进入渠道sdk登陆
    public static final int START_UPDATE=5555;
    public static final int STAGE_GETSERVERLIST = 6666;
    /**
     * Set in onCreate; setScreenConfig, tvsdkInit and the handler read it, so they rely on
     * onCreate having run first.
     */
    public static Activity activity = null;
    public static Handler messageHandler;
    public static TVSDKClient tvsdk;
    /**
     * Key for NetHander.rms; record 0 holds the user id and record 1 is read back as the last
     * applied hot version.
     */
    public static String rmsCode ="userRMS";
    /**
     * Counts failed server-list attempts; it is reset in onCreate, and the process exits once it
     * reaches 3.
     */
    private static int getServerListCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate and everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Must precede setScreenConfig, which gets the window manager through this static field.
        activity = this;
        CocosMethods.activity = this;
        // Directory where libMyGame.zip is kept, hash-checked and unpacked by
        // checkAndUpdateVersion.
        CocosMethods.updateFilePath = CocosMethods.activity.getApplicationContext().getFilesDir().getAbsolutePath()+"/update";
        System.out.println("CocosMethods.updateFilePath："+CocosMethods.updateFilePath);
        setScreenConfig();
        // Created on the main thread, so this Handler is bound to the main looper and
        // handleMessage runs there, even for messages posted from worker threads.
        messageHandler = new MessageHandler();
        NetHander.getConfigs();
        getServerListCount = 0;
        // Creates the SDK client at once but runs its init on a worker thread; nothing here waits
        // for that init before later stages use tvsdk.
        tvsdkInit();
        // Posts the first stage; the rest of onCreate continues while the server list is fetched
        // on a worker thread.
        getServerList();

        TalkingDataGA.init(MyActivity.this,"YOUR_TALKINGDATA_APP_ID",CocosMethods.bossId);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(CocosMethods.bossId);  //设置渠道
        strategy.setAppVersion(CocosMethods.versionName);      //App的版本
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        Uri uri = getIntent().getData();
        if (uri != null) {
            System.out.println("uri:" + uri.toString());
            CocosMethods.tordedexData = uri.getQueryParameter("tordedexData");
        }
        // Falls back to the intent extra only when the URI gave null or an empty string; the value
        // may still end up null.
        if(CocosMethods.tordedexData == null || CocosMethods.tordedexData.equals("")){
            CocosMethods.tordedexData = getIntent().getStringExtra("tordedexData");
        }
        System.out.println("tordedexData:"+CocosMethods.tordedexData);

        SensorsDataTool.getInstance().init(this);
        // Tracked on every creation; onRequestPermissionsResult tracks it again for request code
        // 100.
        trackInstallation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull  String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 triggers the second tracking call; other results are only passed
        // to the superclass.
        if (requestCode==100){
            trackInstallation();
        }
    }


    /**
     * AppInstall : App 安装事件
     */
    private void trackInstallation() {
        SensorsDataTool.getInstance().trackInstallation("AppInstall");
    }


    /**
     * Posts START_UPDATE; isPlay is set first because the handler drops messages while it is
     * false.
     */
    public static void startUpdate() {
        isPlay = true;
        Message msg = Message.obtain();
        msg.what = START_UPDATE;
        messageHandler.sendMessage(msg);
    }


    /**
     * Builds the SDK order map from the arguments, with gameExtend empty, and returns the string
     * tvsdk.pay gives back. tvsdk is assigned only in tvsdkInit, so this works only after
     * onCreate.
     */
    public static String pay(String productId,String orderCode,String userId,String payWay,String notifyUrl){
        HashMap<String, String> map = new HashMap<String, String>();
        //商品id
        map.put("productId", productId);
        //通知地址
        map.put("notifyUrl", notifyUrl);
        //游戏拓展
        map.put("gameExtend","");
        //商户订单id
        map.put("orderCode", orderCode);
        //用户id
        map.put("userId", userId);
        //付款方式
        map.put("payWay", payWay);

        System.out.println("start pay");
        String ss = tvsdk.pay(map);
        return ss;
    }

    public static void close() {
        tvsdk.close();
    }

    public void tvsdkInit() {
        // Assigned on the calling thread before the worker starts, so tvsdk is non-null as soon as
        // tvsdkInit returns, even while init is still running.
        tvsdk = new TVSDKClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                //分配的apkkey
                map.put("key", "YOUR_TVSDK_KEY");
                //团队id
                map.put("cpId", "YOUR_CP_ID");
                //应用id
                map.put("gameId", "YOUR_GAME_ID");
                map.put("isNetGame", "true");
                //设备唯一标识
                map.put("deviceId", "");
                //厂商用户标识
                map.put("userId", "");
                String userInfo = tvsdk.init(map, activity);
                System.out.println("userInfo::::"+userInfo);
                try {
                    JSONObject jojo = new JSONObject(userInfo);
                    // thirdRdUserId is set only when userInfo parses and contains userId; on a
                    // JSONException the trace is printed and the field keeps its previous value.
                    CocosMethods.thirdRdUserId = jojo.getString("userId");
                    // The result is discarded; getString throws when maxPrice is absent, which
                    // only prints a trace after userId has been stored.
                    jojo.getString("maxPrice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Posts STAGE_TVSDK; checkAndUpdateVersion reaches this when its outcome code is 1.
     */
    public static void startTVSDK() {
        isPlay = true;
        Message msg = Message.obtain();
        msg.what = STAGE_TVSDK;
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts STAGE_GETSERVERLIST; the handler's worker also calls it to retry after a failed fetch.
     */
    public static void getServerList(){
        isPlay = true;
        Message msg = Message.obtain();
        msg.what = STAGE_GETSERVERLIST;
        messageHandler.sendMessage(msg);
    }

    public void setScreenConfig(){
        //这里获取的是屏幕整个屏幕多/高
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics gives the full physical size, including system bars; getMetrics below
        // gives only the area available to the app.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        Globe.practicalFactSW = metrics.widthPixels;
        Globe.practicalFactSH = metrics.heightPixels;
        CocosMethods.SystemOutPrintln("Globe.practicalFactSW:"+Globe.practicalFactSW+"|"+Globe.practicalFactSH);

        //屏幕去除导航栏后什么余下多宽/高
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // factSW takes the height and factSH the width of that area, while the landscape fields
        // below keep width and height as reported.
        Globe.factSW = metric.heightPixels;
        Globe.factSH = metric.widthPixels;


        //屏幕去除导航栏后什么余下多宽(横向配图时使用)
        Globe.landscapeFactSW = metric.widthPixels;
        Globe.landscapeFactSH = metric.heightPixels;
        CocosMethods.SystemOutPrintln("Globe.factSW:"+Globe.factSW+"|"+Globe.factSH);

        Globe.isZoom = true;
        // Each scale is a measured size over Globe's design size; for example, a 1920-pixel
        // landscape width against a design width of 1280 gives landscapeScaleWidht 1.5.
        Globe.scaleWidht = (float) Globe.factSW / Globe.SW;
        Globe.scaleHeight = (float) Globe.factSH / Globe.SH;
        Globe.landscapeScaleWidht = (float) Globe.landscapeFactSW / Globe.landscapeSW;
        Globe.landscapeScaleHeight = (float) Globe.landscapeFactSH / Globe.landscapeSH;

        CocosMethods.SystemOutPrintln("Globe.scaleWidht:"+Globe.scaleWidht+"|"+Globe.scaleHeight+"|Globe.landscapeScaleWidht :"+Globe.landscapeScaleWidht+"|"+Globe.landscapeScaleHeight);
    }

    /**
     * Restores the user id from record 0, or registers one from the device MAC through NetHander
     * and stores it. A failed registration shows a message and finishes the activity, which the
     * START_UPDATE worker detects with isFinishing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void getPkgAndDevicesInfo() {
        int recordId = 0;
        String mac = MacInfo.getMac(CocosMethods.activity);
        CocosMethods.userId = NetHander.rms.getString(rmsCode, recordId);
        if ((CocosMethods.userId == null || CocosMethods.userId.equals(""))) {
            mac = MacInfo.getMac(CocosMethods.activity);
            String getUserStr = new NetHander().getUserLegal(mac);
            System.out.println("getUserStr:" + getUserStr);
            try {
                JSONObject jsonObject = new JSONObject(getUserStr);
                // Success needs both Result and Code equal to 0; the user id comes back in
                // Description.
                if (jsonObject.getInt("Result") == 0 && jsonObject.getInt("Code")==0) {
                    CocosMethods.userId = jsonObject.getString("Description");
                    if (CocosMethods.userId != null && !CocosMethods.userId.equals("")) {
                        NetHander.rms.put(rmsCode, CocosMethods.userId, recordId);
                    } else {
                        NetHander.showInfo("注册失败，请重试");
                        finish();
                        return;
                    }
                } else {
                    // Rethrowing sends a non-zero reply to the same failure branch as unparsable
                    // JSON.
                    throw new JSONException(getUserStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NetHander.showInfo("注册失败，请重试");
                finish();
                return;
            }
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("TouristId", CocosMethods.userId);
            // Runs for both a stored id and a new registration, so later SensorsData events carry
            // TouristId.
            SensorsDataTool.getInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetHander().logActivie();
        System.out.println("CocosMethods.userId:"+CocosMethods.userId);
    }


    @Override
    protected void onResume() {
        // Forces landscape before super.onResume on each resume, requesting it only when it
        // differs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    /**
     * Chooses the next step through reMustUpdate: 0 shows UpdateLayer, 1 moves on to STAGE_TVSDK,
     * and any other value is shown as ErrCode and finishes the activity. The failure codes are 2
     * for any exception (including a non-numeric versionCode), 3 and 4 for unzip failures, and 6
     * when Result is not 0. -1 is only an intermediate value.
     */
    public void checkAndUpdateVersion() {
        String getVersionStr = new NetHander().getVersion(CocosMethods.userId);
        int reMustUpdate;
        try {
            JSONObject json = new JSONObject(getVersionStr);
            if (json.getInt("Result") == 0) {
                JSONObject res = new JSONObject(json.getString("Description"));
                CocosMethods.hotMd5 = res.getString("MD5");
                CocosMethods.hotUrl = res.getString("Url");
                CocosMethods.hotVersion = res.getInt("hotVersion");
                CocosMethods.serverApkVersion = res.getInt("AppVersion");
                CocosMethods.apkUrl = res.getString("AppUrl");


//                重大版本更新
                reMustUpdate = 0;
                // Example: a local versionCode of "10" and a server AppVersion of 11 set
                // updateType to 1, delete the cached zip and leave reMustUpdate at 0, so
                // UpdateLayer handles the full app update.
                if(Integer.parseInt(CocosMethods.versionCode)< CocosMethods.serverApkVersion){
                    CocosMethods.updateType = 1;
                    String zipFileName = CocosMethods.updateFilePath+"/libMyGame.zip";
                    try{
                        File delFile = new File(zipFileName);
                        delFile.delete();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    String zipFileName = CocosMethods.updateFilePath+"/libMyGame.zip";

                    //更改权限
                    String[] chmodstr = {"chmod", "-R", "755", CocosMethods.updateFilePath};
                    try {
                        // Makes the update directory readable and executable before the zip is
                        // checked and unpacked; a failure is only printed.
                        Runtime.getRuntime().exec(chmodstr).waitFor();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }

                    File oldzipfile = new File(zipFileName);
                    if (oldzipfile.exists()  ) {
                        String md5 = NetHander.getFileMD5(oldzipfile);
                        // Record 1 holds the last applied hot version, which is compared as a
                        // string with hotVersion.
                        String currentHotVersion = NetHander.rms.getString(rmsCode,1);
                        System.out.println("currentHotVersion:"+currentHotVersion);
                        if (md5.equals(CocosMethods.hotMd5)){
                            // Unpacks only when the stored version is missing or differs; when it
                            // matches, the files on disk are taken as current and the result is 1
                            // without unzipping.
                            if (currentHotVersion == null || !currentHotVersion.equals(CocosMethods.hotVersion + "")) {
                                if (unzipHotfile(zipFileName)){
                                    reMustUpdate = 1;
                                }else{
                                    reMustUpdate = 3;
                                }
                            } else {
                                reMustUpdate = 1;
                            }
                        }else{
                            // A cached zip with the wrong hash leaves reMustUpdate at 0, so
                            // UpdateLayer is shown with updateType 0.
                            CocosMethods.updateType = 0;
                        }
                    } else {
                        try{
                            // With no cached zip, the copy bundled in assets is tried; a failed
                            // copy skips the assignment below and leaves reMustUpdate at 0.
                            CopyFileFromAssets.copy(activity, "libMyGame.zip", CocosMethods.updateFilePath, "libMyGame.zip");
                            reMustUpdate = -1;
                        }catch (Exception e){
                            e.printStackTrace();
                            CocosMethods.updateType = 0;
                        }
                        // -1 marks a successful copy, so only then is the bundled zip hashed. A
                        // match unpacks it (giving 1, or 4 if unzipping fails), and a mismatch
                        // falls back to 0 and the update screen.
                        if(reMustUpdate == -1){
                            String md5 = NetHander.getFileMD5(new File(zipFileName));
                            if (md5.equals(CocosMethods.hotMd5)){
                                if (unzipHotfile(zipFileName)){
                                    reMustUpdate = 1;
                                }else{
                                    reMustUpdate = 4;
                                }
                            }else{
                                CocosMethods.updateType = 0;
                                reMustUpdate = 0;
                            }
                        }
                    }
                }
            } else {
                reMustUpdate = 6;
            }
        } catch (Exception e) {
            reMustUpdate = 2;
            e.printStackTrace();
        }

        System.out.println("reMustUpdate:"+reMustUpdate);
        if (reMustUpdate == 0) {
            // UpdateLayer is a view, so it is set on the UI thread; this method runs on a worker.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateLayer updateLayer = UpdateLayer.create(activity);
                    activity.setContentView(updateLayer);
                }
            });
        } else if (reMustUpdate == 1) {
            startTVSDK();
        } else {
            NetHander.showInfo("加载失败，请重试。ErrCode:"+reMustUpdate);
            finish();
        }
    }

    /**
     * Unpacks into updateFilePath and turns any exception into false.
     */
    public static boolean unzipHotfile(String hotfile) {
        try {
            ZIP.UnZipFolder(hotfile, CocosMethods.updateFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each case that needs the network starts its own thread; only START_GAME does its work
     * directly on the main thread.
     */
    class MessageHandler extends Handler {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
        @Override
        public void handleMessage(Message msg) {
            // A message arriving while isPlay is false is dropped without running any case.
            if (isPlay) {
                isPlay = false;
                switch (msg.what) {
                    case STAGE_GETSERVERLIST:
                        new Thread(){
                            @Override
                            public void run() {
                                String data = new NetHander().getServerList();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.getInt("Code")==0){
                                        JSONObject resultJsonObject = new JSONObject(jsonObject.getString("Data"));
                                        // All URLs come from one reply; SjApiUrl is used both as
                                        // is and with fixed suffixes.
                                        CocosMethods.serverURL = resultJsonObject.getString("SjApiUrl")+"CloudPlatForm/";
                                        NetHander.GameServerUrl = resultJsonObject.getString("SjApiUrl")+"api/PlayGame/";
                                        NetHander.logServerUrl = resultJsonObject.getString("MoguExtUrl");
                                        NetHander.gameFightURL = resultJsonObject.getString("GameFightUrl");
                                        NetHander.HdServerUrl = resultJsonObject.getString("MoguHdUrl");
                                        NetHander.newServerURL = resultJsonObject.getString("SjApiUrl");
                                        NetHander.LongLinkServerUrl = resultJsonObject.getString("LongLinkServerUrl");
                                        // On success, hands on to START_UPDATE and returns before
                                        // the failure counter.
                                        startUpdate();
                                        return;
                                    }else{
                                        // On a non-zero Code or any exception, a retry is posted
                                        // first and the failure is then counted below.
                                        getServerList();
                                    }
                                }catch(Exception e){
                                    getServerList();
                                    e.printStackTrace();
                                }
                                getServerListCount++;
                                // Example: the third failure raises the count to 3, which shows
                                // the message, waits one second and ends the process, even though
                                // a retry message was already posted.
                                if(getServerListCount >=3){
                                    CocosMethods.showInfo("服务器繁忙，请稍后再试。");
                                    try{
                                        sleep(1000);
                                        CocosMethods.exit();
                                        System.exit(0);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                        break;
                    case START_UPDATE:
                        new Thread(){
                            @Override
                            public void run() {
                                getPkgAndDevicesInfo();
                                // getPkgAndDevicesInfo calls finish when registration fails, and
                                // the version check is then skipped.
                                if (!isFinishing()) {
                                    checkAndUpdateVersion();
                                }
                            }
                        }.start();
                        break;
                    case STAGE_TVSDK:
                        new Thread(){
                            @Override
                            public void run() {
                                // 渠道登陆
                                tvsdk.login();
                                // Sets isPlay itself because it posts START_GAME directly rather
                                // than through a static helper.
                                isPlay = true;
                                Message msg = Message.obtain();
                                msg.what = START_GAME;
                                messageHandler.sendMessage(msg);
                            }
                        }.start();
                        break;
                    case START_GAME:
                        System.out.println("----");
                        // Initialises the phone controller SDK with this activity, then launches
                        // AppActivity and finishes this one so it does not stay on the back stack.
                        startPhoneControl();
                        CocosMethods.activity.startActivity(new Intent(CocosMethods.activity, AppActivity.class));
                        activity.finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public static void startPhoneControl(){
        TvSdk.init(activity);
    }
}
