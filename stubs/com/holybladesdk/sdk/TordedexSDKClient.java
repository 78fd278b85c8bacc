// Stand-in for the holyblade channel billing SDK (com.holybladesdk.sdk.TordedexSDKClient) that
// TVSDKClient pays through. No billing exists here: every payment answers unpaid. Orders are kept
// in memory per cpId+gameId; the unpaid ones are the unfinished.
package com.holybladesdk.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TordedexSDKClient {

	private static final HashMap<String, JSONArray> orders = new HashMap<String, JSONArray>();

	public static synchronized String startPay(Activity activity, String orderCode, String price, String bossId,
			String notifyUrl, String productInfo, String cpId, String gameId, String userId,
			HashMap<String, String> extra, String gameExtend) {
		JSONObject result = new JSONObject();
		try {
			JSONObject order = new JSONObject();
			order.put("orderCode", orderCode);
			order.put("price", price);
			order.put("userId", userId);
			order.put("productName", extra == null ? "" : extra.get("productName"));
			order.put("payResult", "false");
			if (!orders.containsKey(cpId + gameId)) {
				orders.put(cpId + gameId, new JSONArray());
			}
			orders.get(cpId + gameId).put(order);

			result.put("payResult", "false");
			result.put("payResultInfo", "unpaid: no billing service on this device");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("sys", "startPay:" + result);
		return result.toString();
	}

	/**
	 * The orders of cpId+gameId that were started but not paid, as a JSON array ("[]" if none).
	 */
	public static synchronized String getUnfinshOrders(Activity activity, String cpId, String gameId) {
		JSONArray unfinished = new JSONArray();
		JSONArray all = orders.get(cpId + gameId);
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject order = all.optJSONObject(i);
			if (!order.optString("payResult").equals("true")) {
				unfinished.put(order);
			}
		}
		return unfinished.toString();
	}
}
