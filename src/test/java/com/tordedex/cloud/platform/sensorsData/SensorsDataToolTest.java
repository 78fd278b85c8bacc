/*
 * Checks what SensorsDataTool reports through the SensorsDataAPI instance, reading its recorded
 * events, super properties, profile and location back directly. It covers the events sent at
 * launch, the quality averages built from per-sample game statistics, and the location lookup. The
 * first location request goes through PermissionsActivity, and the user's answer sets the static
 * getLoaciotnBack flag. answer() plays the user's part on that screen, and at() builds location
 * fixes with a chosen accuracy.
 */
package com.tordedex.cloud.platform.sensorsData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tordedex.cloud.platform.CocosMethods;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.Launch;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorsDataToolTest {

    /**
     * These are the two location permissions, in the order PermissionsActivity requests them and
     * the order answer() passes its results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Later matches overwrite earlier ones, so this returns the properties of the latest event
     * with that name, or null when none was recorded.
     */
    private static JSONObject last(String event) throws Exception {
        JSONObject found = null;
        for (JSONObject e : SensorsDataAPI.sharedInstance().events) {
            if (e.getString("event").equals(event)) {
                found = e.getJSONObject("properties");
            }
        }
        return found;
    }

    @Test
    public void launchTracksInstallWithSuperPropertiesAndTheDeviceUser() throws Exception {
        // The shared singleton state is reset, so that launch records a fresh install and a
        // TouristId added later can be detected.
        SensorsDataAPI api = SensorsDataAPI.sharedInstance();
        api.events.clear();
        api.installTracked = false;
        api.superProperties.remove("TouristId");
        api.profile.clear();
        Launch.launch();
        assertEquals("TV", last("AppInstall").getString("Platform_type"));
        assertTrue(api.profile.containsKey("lastlogintime_daping"));
        // TouristId arrives only after launch returns, so it is awaited with a long timeout.
        assertTrue(Launch.idleUntil(() -> api.superProperties.has("TouristId"), 30));

        SensorsDataTool.getInstance().loadingStart();
        JSONObject loading = last("Loading_Start");
        assertEquals("TV", loading.getString("Platform_type"));
        assertEquals(CocosMethods.userId, loading.getString("TouristId"));
    }

    /**
     * Only fps, rtt, bandwidth and lost vary between samples. packetsReceived is fixed at 200, so
     * the loss rate works out to lost * 100 / 200.
     */
    private static Map<String, String> sample(String fps, String rtt, String bandwidth, String lost) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sc_id", "sc-" + fps);
        map.put("DecodeMs", "4");
        map.put("FrameRateOutput", fps);
        map.put("Rtt", rtt);
        map.put("ESBW_kBps", bandwidth);
        map.put("RBW_kBps", "800");
        map.put("packetsLost", lost);
        map.put("packetsReceived", "200");
        return map;
    }

    @Test
    public void qosAveragesSkipTheFirstTenSamplesAndLossIsTruncated() {
        SensorsDataTool tool = new SensorsDataTool();
        // Ten outlier samples of 999 are fed first; they would distort every average if they were
        // counted.
        for (int i = 0; i < 10; i++) {
            tool.updateGameInfo(sample("999", "999", "999.0", "999"));
        }
        tool.updateGameInfo(sample("30", "10", "100.9", "1"));
        tool.updateGameInfo(sample("61", "20", "201.2", "5"));
        assertEquals("sc-61", tool.ConversationID);
        // FPS is (30 + 61) / 2 = 45.5 and delay is (10 + 20) / 2 = 15.
        assertEquals(45.5f, tool.FPS_Average, 0);
        assertEquals(15f, tool.NetworkDelay_Average, 0);
        // Each bandwidth is truncated before averaging: (100 + 201) / 2 = 150.5, where the raw
        // values would give 151.05.
        assertEquals(150.5f, tool.EstimateBandwidth_Average, 0);
        // The loss figures are only computed by exitGameTrack.
        tool.exitGameTrack();
        assertEquals(2f, tool.NetworkLoss_Rate, 0);        // 5 * 100 / 200
        assertEquals(2.0, tool.NetworkLoss_Average, 0);    // 5 lost over 2 samples

        // After a reset only skipped samples arrive. Asserting exact zeros rules out a NaN from
        // dividing by a count of zero.
        tool.resetGameInfo();
        for (int i = 0; i < 10; i++) {
            tool.updateGameInfo(sample("999", "999", "999.0", "999"));
        }
        tool.exitGameTrack();
        assertEquals(0f, tool.FPS_Average, 0);
        assertEquals(0f, tool.NetworkLoss_Rate, 0);
        assertEquals(0.0, tool.NetworkLoss_Average, 0);
    }

    /** Answers the permission request setGPSlocation started, as the user would. */
    private static void answer(Activity activity, boolean grant) {
        // The tool asks for permission by starting an activity, which the shadow records.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        assertArrayEquals(LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The flag stays false until the user has answered.
        assertFalse(SensorsDataTool.getLoaciotnBack);
        int result = PackageManager.PERMISSION_DENIED;
        if (grant) {
            // The permission is granted in the application before the result is delivered, so
            // later checks see it as held.
            shadowOf(activity.getApplication()).grantPermissions(LOCATION);
            result = PackageManager.PERMISSION_GRANTED;
        }
        screen.onRequestPermissionsResult(0, LOCATION, new int[] {result, result});
        assertTrue(SensorsDataTool.getLoaciotnBack);
        assertTrue(screen.isFinishing());
        shadowOf(activity).clearNextStartedActivities();    // the system's permission dialog
    }

    private static Location at(double lon, double lat, float accuracy) {
        Location location = new Location("test");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationAskedThroughThePermissionScreenThenReadStraightOnceGranted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        SensorsDataTool tool = SensorsDataTool.getInstance();
        tool.init(activity);
        SensorsDataAPI api = SensorsDataAPI.sharedInstance();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled. The GPS fix has an accuracy radius of 50 and the network fix
        // 10.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1, 2, 50));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(3, 4, 10));

        tool.setGPSlocation(activity);
        // Once access is granted, both last-known fixes are read. The network fix wins because 10
        // is smaller than 50.
        answer(activity, true);
        assertEquals(3, api.longitude, 0);               // the more accurate fix
        assertEquals(4, api.latitude, 0);

        // Only the network fix moves, to 5 and 6, for the second call.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(5, 6, 10));
        tool.setGPSlocation(activity);
        // No permission screen starts the second time; the fix is read straight away.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(SensorsDataTool.getLoaciotnBack);
        assertEquals(5, api.longitude, 0);
        assertEquals(6, api.latitude, 0);
    }

    @Test
    public void deniedLocationIsNotReadAndReportsNoPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        SensorsDataTool tool = SensorsDataTool.getInstance();
        tool.init(activity);
        // A preset location of 9, 9 shows that a denial resets the position to 0 rather than
        // leaving the old one.
        SensorsDataAPI.sharedInstance().setGPSLocation(9, 9);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1, 2, 50));

        tool.setGPSlocation(activity);
        answer(activity, false);
        assertEquals(0, SensorsDataAPI.sharedInstance().longitude, 0);
        assertEquals(0, SensorsDataAPI.sharedInstance().latitude, 0);
        // The denial toast appears after a delay, so it is awaited.
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("权限未允许，部分功能可能会失效"), 5));
    }
}
