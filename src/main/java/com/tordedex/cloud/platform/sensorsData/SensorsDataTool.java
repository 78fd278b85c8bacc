/*
 * Wraps the Sensors Analytics SDK behind a lazily created shared instance. `init` must run first,
 * because every other method calls through `m_sensorsDataApi` and only `init` sets it. Super
 * properties registered at `init`, by `addSuperProperties` and by the dynamic callback are
 * attached to later events. Loading time is measured between `loadingStart` and `loadingEnd`
 * through a saved timestamp. Streaming statistics arrive through repeated `updateGameInfo` calls
 * and build running averages in the public fields; `resetGameInfo` clears them and `exitGameTrack`
 * turns the packet counts into loss figures.
 */
package com.tordedex.cloud.platform.sensorsData;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.utils.JavaHelper;
import com.tordedex.cloud.platform.utils.MacInfo;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataTool {

    /**
     * Null until `init` runs; any wrapper method called before that throws `NullPointerException`.
     */
    private SensorsDataAPI m_sensorsDataApi;
    private static final String SA_SERVER_URL="https://sj.datasink.sensorsdata.cn/sa?project=production&token=YOUR_SA_TOKEN";
    private long m_startGameTime;
    /**
     * Written by `loadingStart` and read by `loadingEnd`; without a prior `loadingStart` it stays
     * 0, so the measured time becomes the whole current epoch time.
     */
    private long m_startLoadingTime;
    /**
     * Counts `updateGameInfo` calls since the last `resetGameInfo`. The first 10 are skipped, so
     * `count - 10` is the number of samples in each average.
     */
    private long count = 0;
    private static SensorsDataTool sensorsDataTool = null;

    public String ConversationID;
    public String GS_ID;
    public String GS_IP;
    public String GameDecoder;
    public String PictureResolution;
    public float AverageDecodSpeed;
    public float FPS_Average;
    public float NetworkDelay_Average;
    public double NetworkLoss_Average;
    public float NetworkLoss_Rate = 0;
    public float EstimateBandwidth_Average;
    public float RealTimeNetworkSpeed_Average;
    public String SDK_Version;
    public String SolidHandle_Model;
    /**
     * `packetsLost` and `packetsReceived` hold the latest values from the stats map; each sample
     * overwrites them instead of adding to them.
     */
    public Long packetsLost = 0L;
    public Long packetsReceived = 0L;
    public String AbnormalGameExitReason = "";
    public boolean is_abnomal = false;

    public SensorsDataTool(){

    }

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static SensorsDataTool getInstance(){
        if (sensorsDataTool == null){
            sensorsDataTool = new SensorsDataTool();
        }
        return sensorsDataTool;
    }

    /**
     * A new formatter is built on each call; it uses a 24-hour clock and the device's default time
     * zone.
     */
    public static String getCurDateTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }


    /**
     * Starts the SDK with crash and screen-orientation tracking, then records the last login time,
     * a placeholder location and the `Platform_type` super property.
     */
    public void init(Context context){
        SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
        // $AppStart | $AppEnd
        saConfigOptions.setAutoTrackEventType(3);
        saConfigOptions.enableTrackAppCrash();
        saConfigOptions.enableTrackScreenOrientation(true);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // Fetched only after `startWithConfigOptions`, so the shared SDK instance is the one just
        // configured.
        m_sensorsDataApi = SensorsDataAPI.sharedInstance();
        m_sensorsDataApi.profileSet("lastlogintime_daping", getCurDateTime());
        // Placeholder coordinates, so the location property exists before `setGPSlocation`
        // supplies a real one.
        m_sensorsDataApi.setGPSLocation(0, 0);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Platform_type", "TV");
            registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static flag that `setGPSlocation` clears on entry and sets once a location, or the (0,0)
     * fallback, has been sent. Callers can poll it to learn that the possibly deferred lookup is
     * done.
     */
    public static boolean getLoaciotnBack = false;
    public void setGPSlocation(final Context context){
        getLoaciotnBack = false;
        // 所需的全部权限
        String PERMISSIONS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
        String PERMISSIONS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
        PermissionsChecker mPermissionsChecker = PermissionsChecker.getInstance(context);
        // When `lacksPermissions` reports a missing permission, the request screen is started and
        // the location read is deferred to its callback. Otherwise the location is read at once.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS_FINE_LOCATION,PERMISSIONS_COARSE_LOCATION)) {
            PermissionsActivity.startActivityForResult(context, PERMISSIONS_FINE_LOCATION, PERMISSIONS_COARSE_LOCATION);
            PermissionsActivity.setCallBackListener(new PermissionsActivity.OnRequestPermissionsCallBackListener() {
                @Override
                public void onCallBack() {
                    // Called on denial too: the location is read only once the permission is held.
                    Location location = mPermissionsChecker.lacksPermissions(PERMISSIONS_FINE_LOCATION,PERMISSIONS_COARSE_LOCATION) ? null : getLastKnownLocation(context);
                    if (location != null) {
                        m_sensorsDataApi.setGPSLocation(location.getLongitude(), location.getLatitude());
                    } else {
                        m_sensorsDataApi.setGPSLocation(0, 0);
                    }
                    getLoaciotnBack = true;
                }
            });
        }else{
            // Permission already held: read and send the location right away.
            Location location = getLastKnownLocation(context);
            if (location != null) {
                m_sensorsDataApi.setGPSLocation(location.getLongitude(), location.getLatitude());
            } else {
                m_sensorsDataApi.setGPSLocation(0, 0);
            }
            getLoaciotnBack = true;
        }
    }

    /**
     * Picks the cached fix with the smallest accuracy radius among enabled providers, without
     * requesting a new fix. For example, GPS at 50 m and network at 20 m gives the network fix.
     * Returns null when there is no location service or no provider has a cached fix.
     */
    private Location getLastKnownLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        if (mLocationManager != null) {
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Reads the static fields at call time, so they must already be filled. `MacInfo.device_id` is
     * set by `MacInfo.getMac`; calling this earlier registers an empty device id.
     */
    public void addSuperProperties(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ChannelName",CocosMethods.bossId);
            jsonObject.put("AppVersion", CocosMethods.versionName);
            jsonObject.put("ResourceVersion",CocosMethods.hotVersion);
            jsonObject.put("Deviceid",MacInfo.device_id);
            registerSuperProperties(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void trackInstallation(String event){
        m_sensorsDataApi.trackInstallation(event);
    }

    public void identify(String distinctId){
        m_sensorsDataApi.identify(distinctId);
    }

    public void login(String loginId){
        m_sensorsDataApi.login(loginId);
    }

    /**
     * 常规埋点使用track
     * @param eventName
     * @param jsonObject
     */
    public void track(String eventName, JSONObject jsonObject){
        System.out.println("eventTrack:::eventName:" + eventName);
        // A null property object is replaced with an empty one, so callers may pass null.
        if (jsonObject == null){
            m_sensorsDataApi.track(eventName,new JSONObject());
        }else {
            m_sensorsDataApi.track(eventName,jsonObject);
        }
    }

    public void profileSet(String property, Object value){
        m_sensorsDataApi.profileSet(property, value);
    }

    public void showUpWebView(WebView webView, boolean addJavascript, boolean enableVerify){
        m_sensorsDataApi.showUpWebView(webView,addJavascript,enableVerify);
    }

    public void ShowUpX5WebView(Object webView, boolean enableVerify){
        m_sensorsDataApi.showUpX5WebView(webView, enableVerify);
    }

    public void registerSuperProperties(JSONObject jsonObject){
        m_sensorsDataApi.registerSuperProperties(jsonObject);
    }

    /**
     * The SDK calls this callback to get extra properties. The JSON string comes from the native
     * `getPropertiesBackAction`; if that string fails to parse or the call throws, null is
     * returned.
     */
    public void registerDynamicSuperProperties(){
        m_sensorsDataApi.registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject json = null;
                try {
                    json = new JSONObject(JavaHelper.getPropertiesDoAction());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return json;
            }
        });
    }

    public void loadingStart(){
        track("Loading_Start",null);
        m_startLoadingTime = System.currentTimeMillis();
    }

    public void loadingEnd(boolean is_success,String fail_reason, String loading_remark){
        long loading_time = System.currentTimeMillis() - m_startLoadingTime;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_success", is_success);
            jsonObject.put("fail_reason", fail_reason);
            // `toMinutes` truncates: 119000 ms is reported as 1 and anything under 60000 ms as 0.
            jsonObject.put("loading_time", TimeUnit.MILLISECONDS.toMinutes(loading_time));
            jsonObject.put("loading_remark", loading_remark);
            track("Loading_End",jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void startGameResult(boolean is_success, String fail_reason){
        m_startGameTime = System.currentTimeMillis();
        try{
            // Starts from the JSON string in `CocosMethods.startGameInfo`. If that string is
            // malformed, a `JSONException` is thrown, caught and printed, and no `GameStart` event
            // is sent.
            JSONObject jsonObject = new JSONObject(CocosMethods.startGameInfo);
            jsonObject.put("is_success", is_success);
            jsonObject.put("fail_reason", fail_reason);
            SensorsDataTool.getInstance().track("GameStart",jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void resetGameInfo(){
        // Also resets `count`, so the next session again skips its first 10 samples.
        count = 0;
        ConversationID = "";
        GS_ID = "";
        GS_IP = "";
        GameDecoder = "";
        PictureResolution = "";
        AverageDecodSpeed = 0;
        FPS_Average = 0;
        NetworkDelay_Average = 0;
        NetworkLoss_Average = 0;
        NetworkLoss_Rate = 0;
        EstimateBandwidth_Average = 0;
        RealTimeNetworkSpeed_Average = 0;
        SDK_Version = "";
        // The handle model is cleared here too, so `setSolidHandleModel` must be called after the
        // reset.
        SolidHandle_Model = "";
        packetsLost = 0L;
        packetsReceived = 0L;
        SensorsDataTool.getInstance().is_abnomal = false;
    }

    public void setSolidHandleModel(String model){
        SolidHandle_Model = model;
    }

    /**
     * From the 11th call on, copies the string fields and folds the numbers into running averages
     * with n = `count - 10`. For example, the 11th call gives n=1 and the average equals the
     * value; on the 12th, n=2, so 30 then 50 averages to 40. A missing or non-numeric numeric key
     * throws, and fields after it keep their old values.
     */
    public void updateGameInfo(Map<String, String> map){
        System.out.println(map.toString());
        count++;
        if (count <= 10)
            return;
        ConversationID = map.get("sc_id");
        GS_ID = map.get("GS");
        GS_IP = map.get("GS IP");
        GameDecoder = map.get("decoder");
        SDK_Version = map.get("sdkVer");
        PictureResolution = "Width: " + map.get("FrameWidthReceived") + ",Height: " + map.get("FrameHeightReceived");
        AverageDecodSpeed = getNewAverage(AverageDecodSpeed, Integer.parseInt(map.get("DecodeMs")), count - 10);
        FPS_Average = getNewAverage(FPS_Average, Integer.parseInt(map.get("FrameRateOutput")), count - 10);
        NetworkDelay_Average = getNewAverage(NetworkDelay_Average, Integer.parseInt(map.get("Rtt")), count - 10);
        float bandwidth_temp = Float.parseFloat(map.get("ESBW_kBps"));
        // The bandwidth is parsed as a float, then truncated to an int before averaging, so 12.9
        // counts as 12.
        EstimateBandwidth_Average = getNewAverage(EstimateBandwidth_Average, (int)bandwidth_temp, count - 10);
        RealTimeNetworkSpeed_Average = getNewAverage(RealTimeNetworkSpeed_Average, Integer.parseInt(map.get("RBW_kBps")), count - 10);
        packetsLost = Long.parseLong(map.get("packetsLost"));
        packetsReceived = Long.parseLong(map.get("packetsReceived"));
    }

    /**
     * Only updates fields; nothing is tracked here. Both divisions use longs and truncate: 3 lost
     * of 200 received gives 300/200 = 1 percent. The guards avoid dividing by zero.
     */
    public void exitGameTrack(){
        if (packetsReceived != 0){
            NetworkLoss_Rate = (packetsLost * 100) / packetsReceived;
        }
        if (count - 10 > 0){
            NetworkLoss_Average = packetsLost / (count - 10);
        }
    }

    /**
     * Incremental mean over `count` samples, where `count` must be at least 1. With `count` 0 the
     * float division gives NaN or Infinity; the callers always pass 1 or more.
     */
    public float getNewAverage(float oldAverage, float newValue, long count) {
        return (oldAverage * (count - 1) + newValue) / count;
    }
}
