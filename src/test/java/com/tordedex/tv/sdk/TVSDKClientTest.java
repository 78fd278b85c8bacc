/*
 * Exercises TVSDKClient login and payment under Robolectric against the servers Launch starts. One
 * test goes through the real launcher to the lobby and pays from MyActivity; the others call init,
 * login and pay directly, each with a game id of its own. Answers are parsed as JSON and compared
 * with what Launch.server recorded in its sdkUsers and orders maps. sdkUsers is keyed by the
 * device's MAC, the cp id and the game id. Static fields on NetHander and CocosMethods carry user
 * and order ids between calls, and the tests read them after the call that sets them.
 */
package com.tordedex.tv.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.holybladesdk.sdk.PaidBillingShadow;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.tv.sdk.utils.NetHander;

import java.util.HashMap;

import org.cocos2dx.cpp.Launch;
import org.cocos2dx.cpp.MyActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVSDKClientTest {

    /**
     * Takes the arguments in pairs, key then value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    // init as MyActivity.tvsdkInit does, for a game of its own (the billing stand-in keeps its orders)
    private static String init(TVSDKClient tvsdk, String gameId, String userId) throws Exception {
        // Launch.servers starts the servers only while Launch.server is null, so calling it on
        // every init is cheap.
        Launch.servers();
        CocosMethods.activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new JSONObject(tvsdk.init(map("key", "k", "cpId", "cp", "gameId", gameId, "deviceId", "", "userId", userId),
                CocosMethods.activity)).getString("userId");
    }

    private static JSONObject pay(TVSDKClient tvsdk, String productId, String orderCode) throws Exception {
        // The user id is read from NetHander.sdkUserId when the call is made, not passed in by the
        // test.
        return new JSONObject(tvsdk.pay(map("productId", productId, "notifyUrl", "", "gameExtend", "",
                "orderCode", orderCode, "userId", NetHander.sdkUserId)));
    }

    @Test
    public void launchLogsInAndPayAnswersUnpaidLeavingAnUnfinishedOrder() throws Exception {
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        // The launcher's login is looked up under the cp and game ids YOUR_CP_ID and YOUR_GAME_ID.
        String id = Launch.server.sdkUsers.get(NetHander.mac + "|YOUR_CP_ID|YOUR_GAME_ID");
        assertEquals(id, CocosMethods.thirdRdUserId);
        assertEquals("3rd" + id, NetHander.threeRdUserId);
        // Without PaidBillingShadow.paid set, the payment is expected to fail at startPay, yet an
        // order for it must already exist with status 0.
        JSONObject paid = new JSONObject(MyActivity.pay("p1", "unpaid1", id, "1", ""));
        assertEquals("false", paid.getString("payResult"));
        assertEquals("startPay:false", paid.getString("payResultInfo"));
        JSONArray orders = new JSONObject(MyActivity.tvsdk.getUnfinshOrders()).getJSONArray("Description");
        // The last entry of Description is taken, matched against NetHander.threeRdOrderCode.
        JSONObject last = orders.getJSONObject(orders.length() - 1);
        assertEquals(NetHander.threeRdOrderCode, last.getString("orderCode"));
        assertEquals("0", last.getString("status"));
        assertTrue(TVSDKGlobe.gamePropNotify(true));
    }

    @Test
    public void initKeepsTheServersIdPerGameAndUsesTheCallersUserId() throws Exception {
        TVSDKClient tvsdk = new TVSDKClient();
        String id = init(tvsdk, "cache", "");
        assertEquals(Launch.server.sdkUsers.get(NetHander.mac + "|cp|cache"), id);
        assertEquals(id, NetHander.userId);
        // The server's entry is changed between inits: getting the first id back shows the client
        // kept its own id for this game, while NetHander.userId follows the caller's u1.
        Launch.server.sdkUsers.put(NetHander.mac + "|cp|cache", "changed");
        assertEquals(id, init(tvsdk, "cache", "u1"));
        assertEquals("u1", NetHander.userId);
        String other = init(tvsdk, "cache2", "");
        assertNotEquals(id, other);
        assertEquals(Launch.server.sdkUsers.get(NetHander.mac + "|cp|cache2"), other);
    }

    @Test
    public void paidPayIsReportedAndLeavesNoUnfinishedOrder() throws Exception {
        TVSDKClient tvsdk = new TVSDKClient();
        init(tvsdk, "paid", "");
        tvsdk.login();
        // paid is a static flag, so it is reset in finally; left true, it would carry over into
        // later tests.
        PaidBillingShadow.paid = true;
        try {
            assertEquals("true", pay(tvsdk, "p1", "paid1").getString("payResult"));
        } finally {
            PaidBillingShadow.paid = false;
        }
        // Both the third-party order code and the game's own order code must be marked 1 on the
        // server.
        assertEquals("1", Launch.server.orders.get(NetHander.threeRdOrderCode));
        assertEquals("1", Launch.server.orders.get("paid1"));
        // An empty string, not an empty JSON list, is expected when nothing is left unfinished.
        assertEquals("", tvsdk.getUnfinshOrders());
    }

    @Test
    public void unknownProductIsRefusedByTheOrder() throws Exception {
        TVSDKClient tvsdk = new TVSDKClient();
        init(tvsdk, "unknown", "");
        tvsdk.login();
        // p9 is expected to be refused at the order step (toupOrder) rather than reaching billing.
        JSONObject answer = pay(tvsdk, "p9", "unknown1");
        assertEquals("false", answer.getString("payResult"));
        assertEquals("toupOrder false", answer.getString("payResultInfo"));
    }
}
