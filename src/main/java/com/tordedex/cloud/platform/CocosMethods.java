/*
 * Holds static state shared by the platform and the lobby (the current Activity, version, user
 * ids, update data and the last payment result) plus entry points the lobby calls. exit, install
 * and showInfo act through activity, so it must be set before they are called. cocosCall parses a
 * command and, for pay, runs MyActivity.pay on a new thread, leaving its result in gamePayResult
 * for the lobby to poll.
 */
package com.tordedex.cloud.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;

import org.cocos2dx.cpp.MyActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 平台与大厅共用的静态数据和方法
 */
public class CocosMethods {
    /**
     * Every method here that shows UI, finishes the app or starts an Intent goes through this
     * Activity.
     */
    public static Activity activity = null;
    public static String updateFilePath = "";//热更新目录
    public static String bossId = "";//渠道id
    public static String versionName = "";
    public static String versionCode = "";
    public static String tordedexData = "";
    public static String thirdRdUserId = "";//渠道sdk用户id
    public static String userId = "";//设备用户id
    public static String loginUserId = "";//大厅登录用户id
    public static int vipType = 0;
    public static String serverURL = "";
    public static String hotMd5 = "";
    public static String hotUrl = "";
    public static int hotVersion = 0;
    public static int serverApkVersion = 0;
    public static String apkUrl = "";
    public static int updateType = 0;//0热更新包 1整包APK
    public static String startGameInfo = "";
    public static String gamePayResult = "";//支付结果，PayLayer 轮询

    public static void SystemOutPrintln(String str){
        System.out.println(str);
    }

    public static void showInfo(String info){
        CloudGameManager.showInfo(info, activity);
    }

    /**
     * 关闭应用的界面
     */
    public static void exit(){
        if (activity != null) {
            // finishAffinity closes this activity and every activity below it in the current task
            // that shares its affinity.
            activity.finishAffinity();
        }
    }

    /**
     * 调起系统安装器安装apk
     */
    public static void install(String apkPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the Intent to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 指令分发 {"order":"pay","info":{...}}
     */
    public static void cocosCall(String json){
        try {
            JSONObject obj = new JSONObject(json);
            String order = obj.getString("order");
            // info is read before order is checked, so a command without an info object fails here
            // whatever its order and is only logged.
            final JSONObject info = obj.getJSONObject("info");
            if (order.equals("pay")) {
                // pay runs off the calling thread; until it returns gamePayResult keeps its
                // previous value, and a missing info field leaves it unchanged.
                new Thread() {
                    public void run() {
                        try {
                            gamePayResult = MyActivity.pay(info.getString("productId"), info.getString("orderId"),
                                    info.getString("userId"), info.getString("payWay"), info.getString("notifyUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                System.out.println("unknown order:" + order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
