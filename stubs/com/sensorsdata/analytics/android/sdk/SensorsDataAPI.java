// Stand-in for the Sensors Analytics SDK: nothing is sent, events and profile stay in memory.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Events, profile values and the location stay in these fields and nothing is uploaded, whereas
 * the real SDK stores each record and sends it to the server URL set in its options.
 */
public class SensorsDataAPI {
    private static SensorsDataAPI instance = null;

    public SAConfigOptions options;
    // 每条: {"event":..., "distinct_id":..., "properties":{...}}
    public final List<JSONObject> events = new ArrayList<JSONObject>();
    public final Map<String, Object> profile = new HashMap<String, Object>();
    public final JSONObject superProperties = new JSONObject();
    public SensorsDataDynamicSuperProperties dynamicSuperProperties;
    public String distinctId = UUID.randomUUID().toString();
    public String loginId = "";
    public double longitude;
    public double latitude;
    public boolean installTracked = false;

    public static synchronized SensorsDataAPI sharedInstance() {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions saConfigOptions) {
        sharedInstance().options = saConfigOptions;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            // 公共属性 < 动态公共属性 < 事件属性
            JSONObject all = new JSONObject();
            merge(all, superProperties);
            if (dynamicSuperProperties != null) {
                merge(all, dynamicSuperProperties.getDynamicSuperProperties());
            }
            merge(all, properties);
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("distinct_id", loginId.isEmpty() ? distinctId : loginId);
            event.put("properties", all);
            events.add(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Installation is tracked once per install.
    public synchronized void trackInstallation(String eventName) {
        if (installTracked) {
            return;
        }
        // This flag lives only in this object, so a new process tracks the installation again; the
        // real SDK keeps the flag on the device.
        installTracked = true;
        track(eventName, new JSONObject());
    }

    public synchronized void identify(String id) {
        distinctId = id;
    }

    public synchronized void login(String id) {
        loginId = id;
    }

    public synchronized void profileSet(String property, Object value) {
        profile.put(property, value);
    }

    public synchronized void setGPSLocation(double lon, double lat) {
        longitude = lon;
        latitude = lat;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    // No H5 pages here, so no JS bridge to add.
    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
    }

    public void showUpX5WebView(Object x5WebView, boolean enableVerify) {
    }

    private static void merge(JSONObject to, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
