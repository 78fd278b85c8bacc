/*
 * Keeps the TV SDK session in static fields (identity, product lists from get3rdConfig and the
 * order being paid), which instance methods send and update. Each request goes through post, which
 * adds the fixed key, cpId, gameId, bossId and userId fields, and ok, which gates the reply on its
 * Result code. The constructor reads activity, so activity must be set first, and cpId and gameId
 * before it too, since they name the RmsAdapter store. login and toupOrder send the sdkUserId that
 * getUserIdFromServer stores, and topupResult sends the threeRdOrderCode that toupOrder stores.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.tordedex.cloud.platform.javax.RmsAdapter;
import com.tordedex.cloud.platform.utils.Configs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the channel TV SDK server (tvsdkServerUrl in the settings). Every call blocks; each
 * reply is JSON with "Result" 0 for success.
 */
public class NetHander {

	public static NetHander netHander;
	public static Activity activity;
	public static RmsAdapter rms;

	public static String key = "";
	public static String cpId = "";
	public static String gameId = "";
	public static String gameVersion = "";
	public static String deviceId = "";
	public static String userId = "";
	public static String sdkUserId = "";
	public static String threeRdUserId = "";
	public static String bossId = "";
	public static String payWay = "";
	public static String mac = "";
	public static boolean controlMode = false;

	// filled by get3rdConfig, parallel lists by product
	public static String gameName = "";
	public static String sdkNotifyUrl = "";
	/**
	 * One empty string each until get3rdConfig replaces them with the server's arrays.
	 */
	public static String[] threeRdCpId = { "" };
	public static String[] threeRdGameId = { "" };
	public static String[] productIdList = new String[0];
	public static String[] threeRdProductIdList = new String[0];
	public static String[] threeRdpriceList = new String[0];
	public static String[] productNameList = new String[0];
	public static String[] productInfoList = new String[0];

	// the order being paid
	public static String productId = "";
	public static String notifyUrl = "";
	public static String gameExtend = "";
	public static String orderCode = "";
	public static String threeRdProductId = "";
	public static String threeRdprice = "";
	public static String productName = "";
	public static String productInfo = "";
	public static String threeRdOrderCode = "";
	public static String threeRdReturnOrderCode = "";
	public static String threeRdReturnPayResult = "";
	public static String threeRdReturnPayInfo = "";

	private static final OkHttpClient client = new OkHttpClient();
	private String serverUrl;
	private String appKey;

	public NetHander(String key) {
		appKey = key;
		// Reads settings through activity, so activity must be set before construction.
		serverUrl = Configs.getNetConfigProperties(activity).getProperty("tvsdkServerUrl");
		// one store per cpId+gameId (RmsAdapter reads a record by id alone), apart from the platform's
		rms = new RmsAdapter("tvsdk" + cpId + gameId);
	}

	public static String getVersionName() {
		try {
			// Gives "" when activity is null or the package lookup throws.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String md5s(String plainText) {
		String rtnString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Bytes come from the default charset, which is UTF-8 on Android.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// & 0xFF turns the signed byte into 0..255 so %02x always gives two hex digits;
				// -16 becomes f0.
				buf.append(String.format("%02x", b[offset] & 0xFF));
			}
			rtnString = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnString;
	}

	/**
	 * The HWaddr of "busybox ifconfig"; without busybox (a desktop host), the first interface
	 * that has a hardware address; "" if none.
	 */
	public static String getLocalMacAddressFromBusybox() {
		String result = "";
		try {
			// If the command cannot start, the exception is logged and the interface scan below
			// runs instead.
			Process proc = Runtime.getRuntime().exec("busybox ifconfig");
			BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("HWaddr")) {
					// Keeps the text after HWaddr up to the next whitespace; lines after the first
					// match are not read.
					result = line.substring(line.indexOf("HWaddr") + 6).trim().split("\\s+")[0];
					break;
				}
			}
			br.close();
		} catch (Exception e) {
			Log.d("sys", "busybox ifconfig:" + e);
		}
		if (result.equals("")) {
			try {
				for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] b = nif.getHardwareAddress();
					// Interfaces without a hardware address, such as loopback, are skipped.
					if (b == null || b.length == 0) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < b.length; i++) {
						// Uppercase and colon-separated, unlike the lowercase hex of the hash
						// methods; bytes 10 and -1 give 0A:FF.
						sb.append(String.format(i == 0 ? "%02X" : ":%02X", b[i]));
					}
					result = sb.toString();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is also kept in mac, which login sends.
		mac = result;
		Log.d("sys", "mac:" + mac);
		return mac;
	}

	public static void setControlMode(boolean mode) {
		controlMode = mode;
		Log.d("sys", "setControlMode:" + mode);
	}

	/**
	 * Posts key, cpId, gameId, bossId, userId and the given name/value pairs to serverUrl + path.
	 * Returns the body, or "" on failure.
	 */
	private String post(String path, String... params) {
		FormBody.Builder form = new FormBody.Builder();
		// Common fields go first and the call's pairs after; FormBody.Builder appends, so a
		// repeated name is sent twice, not replaced.
		String[] common = { "key", appKey, "cpId", cpId, "gameId", gameId, "bossId", bossId, "userId", userId };
		for (String[] list : new String[][] { common, params }) {
			// Stepping by pairs while i + 1 < length drops a trailing name without a value; a null
			// value is sent as "".
			for (int i = 0; i + 1 < list.length; i += 2) {
				form.add(list[i], list[i + 1] == null ? "" : list[i + 1]);
			}
		}
		// execute blocks the calling thread; try-with-resources closes the response even when
		// reading the body throws.
		try (Response response = client.newCall(new Request.Builder().url(serverUrl + path)
				.post(form.build()).build()).execute()) {
			String body = response.body().string();
			Log.d("sys", path + ":" + response.code() + ":" + body);
			// A non-2xx status returns "" even though its body was read and logged.
			return response.isSuccessful() ? body : "";
		} catch (Exception e) {
			Log.d("sys", path + " err:" + e);
			return "";
		}
	}

	// the reply as JSON when its Result is 0, else null
	private static JSONObject ok(String reply) {
		try {
			JSONObject obj = new JSONObject(reply);
			// A reply that is empty, not JSON or without a numeric Result gives null, the same as
			// a non-zero Result.
			return obj.getInt("Result") == 0 ? obj : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Registers this device by MAC; the server's id replaces sdkUserId, which is "" on failure so
	 * the next init tries again.
	 */
	public String getUserIdFromServer(String mac) {
		// The current sdkUserId goes out with the request, so the server receives the id from the
		// previous registration.
		JSONObject obj = ok(post("getUserId", "mac", mac, "sdkUserId", sdkUserId, "deviceId", deviceId));
		sdkUserId = obj == null ? "" : obj.optString("Description");
		return sdkUserId;
	}

	public boolean login() {
		JSONObject obj = ok(post("login", "sdkUserId", sdkUserId, "mac", mac, "deviceId", deviceId,
				"gameVersion", gameVersion, "payWay", payWay));
		if (obj == null) {
			return false;
		}
		// On failure threeRdUserId keeps its previous value.
		threeRdUserId = obj.optString("Description");
		return true;
	}

	public boolean get3rdConfig() {
		JSONObject obj = ok(post("get3rdConfig", "payWay", payWay));
		if (obj == null) {
			return false;
		}
		try {
			gameName = obj.getString("gameName");
			sdkNotifyUrl = obj.getString("sdkNotifyUrl");
			threeRdCpId = toArray(obj.getJSONArray("threeRdCpId"));
			threeRdGameId = toArray(obj.getJSONArray("threeRdGameId"));
			JSONArray products = obj.getJSONArray("products");
			int n = products.length();
			// All five arrays are reallocated to the new count before filling, so a JSON error
			// partway leaves later slots null while gameName and earlier fields already hold new
			// values.
			productIdList = new String[n];
			threeRdProductIdList = new String[n];
			threeRdpriceList = new String[n];
			productNameList = new String[n];
			productInfoList = new String[n];
			for (int i = 0; i < n; i++) {
				JSONObject p = products.getJSONObject(i);
				productIdList[i] = p.getString("productId");
				threeRdProductIdList[i] = p.getString("threeRdProductId");
				threeRdpriceList[i] = p.getString("price");
				productNameList[i] = p.getString("productName");
				productInfoList[i] = p.getString("productInfo");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String[] toArray(JSONArray array) throws Exception {
		String[] list = new String[array.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = array.getString(i);
		}
		return list;
	}

	/**
	 * Creates the order on the server; its code goes to threeRdOrderCode.
	 */
	public boolean toupOrder() {
		JSONObject obj = ok(post("toupOrder", "sdkUserId", sdkUserId, "payWay", payWay, "productId", productId,
				"threeRdProductId", threeRdProductId, "price", threeRdprice, "productName", productName,
				"productInfo", productInfo, "orderCode", orderCode, "notifyUrl", notifyUrl, "gameExtend", gameExtend));
		// A success reply with an empty Description also counts as failure and leaves
		// threeRdOrderCode unchanged.
		if (obj == null || obj.optString("Description").equals("")) {
			return false;
		}
		threeRdOrderCode = obj.optString("Description");
		return true;
	}

	public boolean topupResult() {
		// Sends the billing result together with threeRdOrderCode, so it follows a successful
		// toupOrder.
		return ok(post("topupResult", "orderCode", orderCode, "threeRdOrderCode", threeRdOrderCode,
				"threeRdReturnOrderCode", threeRdReturnOrderCode, "payResult", threeRdReturnPayResult,
				"payResultInfo", threeRdReturnPayInfo)) != null;
	}

	/**
	 * The server's reply for the billing SDK's unfinished orders, unchanged ("" on failure).
	 */
	public String getOrderStatus(String orders) {
		return post("getOrderStatus", "orders", orders);
	}

	public boolean gamePropNotify(int isUsed) {
		// isUsed goes out as its decimal text, 1 as "1".
		return ok(post("gamePropNotify", "isUsed", isUsed + "")) != null;
	}

	public boolean logOut() {
		return ok(post("logOut", "sdkUserId", sdkUserId)) != null;
	}
}
