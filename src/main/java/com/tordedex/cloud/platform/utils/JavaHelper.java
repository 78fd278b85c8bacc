/*
 * Static Java entry points that forward each call straight to a native method with the same
 * parameters, passing any returned string back unchanged. The native library has to be loaded
 * before these are called, or the JVM throws `UnsatisfiedLinkError`.
 */
package com.tordedex.cloud.platform.utils;

public class JavaHelper {

    public static void doAction(String method, String jsonInfo){
        backAction(method, jsonInfo);
    }

    public static native void backAction(String method, String jsonInfo);

    public static void downloadDoAction(String method, String jsonInfo){
        downloadBackAction(method, jsonInfo);
    }

    public static native void downloadBackAction(String method, String jsonInfo);

    public static String getPropertiesDoAction(){
        return getPropertiesBackAction();
    }

    /**
     * Returns the JSON text that `SensorsDataTool.registerDynamicSuperProperties` parses into
     * dynamic event properties.
     */
    public static native String getPropertiesBackAction();

    public static String getUserOnLineDoAction(){
        return getUserOnLineBackAction();
    }

    public static native String getUserOnLineBackAction();

    public static void SendSwitchTheGameRequestDoAction(String BossId,String DeviceId, String CloudusID, String ChanelId){
        SendSwitchTheGameRequest(BossId, DeviceId, CloudusID, ChanelId);
    }

    public static native void SendSwitchTheGameRequest(String BossId,String DeviceId, String CloudusID, String ChanelId);

    public static String getSwitchStageDoAction(){
        return getSwitchStageBackAction();
    }
    public static native String getSwitchStageBackAction();


}
