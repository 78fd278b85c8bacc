/*
 * Acts as the game-facing facade of a TV SDK: it copies caller settings into static fields of
 * NetHander and hands network and payment work to the NetHander instance and to TordedexSDKClient.
 * init must run first, because it fills the shared static state and creates NetHander.netHander,
 * which close, login, getUnfinshOrders and pay all dereference. pay resolves the product in
 * parallel lookup arrays, places an order, starts payment and confirms the top-up. Its results are
 * JSON strings carrying payResult and payResultInfo.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.util.Log;

import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.cloud.platform.utils.Configs;
import com.holybladesdk.sdk.TordedexSDKClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {

	public void close() {
		NetHander.netHander.logOut();
	}

	public String getMonthInfo(String data)
	{
		// The data argument is ignored and this fixed JSON is always returned.
		String monthInfo = "{\"Description\":\"1\",\"Result\":0}";
		
		return monthInfo;
	}
	
	public String getUnfinshOrders() {
		String threeorders = TordedexSDKClient.getUnfinshOrders( NetHander.activity , NetHander.threeRdCpId[0] , NetHander.threeRdGameId[0]);
		
		Log.d("sys", "getUnfinshOrders:"+threeorders);
		
		String orderResults = "";
		try {
			// Order status is requested only when the third-party text parses as a non-empty JSON
			// array. Null, "", "[]" or unparseable text all yield "".
			if (threeorders != null && !threeorders.equals("")) {
				JSONArray testArray = new JSONArray(threeorders);
				int arrayLen = testArray.length();
				if (arrayLen > 0) {
					// The original string is passed on, not the parsed array.
					orderResults = NetHander.netHander.getOrderStatus(threeorders);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orderResults;
	}
	
	public String init(HashMap<String, String> userInfo, Activity pactivity) {

		NetHander.activity = pactivity;
		NetHander.key = userInfo.get("key");
		NetHander.cpId = userInfo.get("cpId");
		NetHander.gameId = userInfo.get("gameId");
		NetHander.gameVersion = NetHander.getVersionName();
		NetHander.deviceId = userInfo.get("deviceId");
		NetHander.userId = userInfo.get("userId");
		// This reads config through NetHander.activity, so the activity must be assigned above
		// first.
		NetHander.bossId = Configs.getNetConfigProperties(
				NetHander.activity).getProperty("platformId");
		NetHander.payWay = Configs.getNetConfigProperties(
				NetHander.activity).getProperty("paywayId");
		
		NetHander.threeRdUserId = "";
		
		// Created after key is set, since the constructor takes it.
		NetHander.netHander = new NetHander(NetHander.key);
		
		// The cached id is keyed per game, e.g. cpId "12" and gameId "34" give the key
		// "tvsdk1234".
		NetHander.sdkUserId = NetHander.rms.getString("tvsdk"+ NetHander.cpId + NetHander.gameId, 0);
		Log.d("sys", "sdkUserId:"+NetHander.sdkUserId);
		
		if (NetHander.sdkUserId == null || NetHander.sdkUserId.equals("")) {
			NetHander.sdkUserId = "";
			NetHander.sdkUserId = NetHander.md5s(NetHander.getLocalMacAddressFromBusybox());
			NetHander.netHander.getUserIdFromServer(NetHander.mac);
			
			// Saved only when non-empty, so a failed derivation is tried again on the next init.
			if (NetHander.sdkUserId != null && !NetHander.sdkUserId.equals("")) {
				NetHander.rms.put("tvsdk"+ NetHander.cpId + NetHander.gameId, NetHander.sdkUserId, 0);
			}
		}
		
		// Callers that supply no userId fall back to the SDK user id.
		if (NetHander.userId == null || NetHander.userId.equals("")) {
			NetHander.userId = NetHander.sdkUserId;
		}

		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("userId", NetHander.sdkUserId);
			jsonobj.put("bossId", NetHander.bossId);
			// The price cap is a fixed string, not configurable.
			jsonobj.put("maxPrice", "10000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj.toString();
	}

	public void login() {
		
		// login runs before get3rdConfig.
		NetHander.netHander.login();
		NetHander.netHander.get3rdConfig();

	}
	
	public static void onPause(Activity pactivity) {
		
	}
	
	public static void onResume(Activity pactivity) {
		
	}
	
	public String pay(HashMap<String, String> payInfo) {
		String payReturn;
		int index = -1;
		NetHander.productId = payInfo.get("productId");
		NetHander.notifyUrl = payInfo.get("notifyUrl");
		NetHander.gameExtend = payInfo.get("gameExtend");
		NetHander.orderCode = payInfo.get("orderCode");
		// This replaces any userId set or defaulted by init, including with null if payInfo has
		// none.
		NetHander.userId = payInfo.get("userId");

		Log.d("sys", "productId:"+NetHander.productId);
		
		// Linear search of the parallel arrays. With duplicate ids, the first match wins.
		for (int i = 0; i < NetHander.productIdList.length; i++) {
			if (NetHander.productId.equals(NetHander.productIdList[i])) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			NetHander.threeRdProductId = NetHander.threeRdProductIdList[index];
			NetHander.threeRdprice = NetHander.threeRdpriceList[index];
			NetHander.productName = NetHander.productNameList[index];
			NetHander.productInfo = NetHander.productInfoList[index];
		} else {
			Log.d("sys", "get product index is null");
		}

		HashMap<String, String> tmpjson = new HashMap<String, String>();
		tmpjson.put("gameName", NetHander.gameName);
		tmpjson.put("productName", NetHander.productName);
		tmpjson.put("threeRdProductId", NetHander.threeRdProductId);
		tmpjson.put("threeRdOrderCode", NetHander.threeRdOrderCode);
		// Sent as a string, e.g. "-1" when no product matched.
		tmpjson.put("productIndex", index + "");

		// Payment starts only if the order is placed first.
		boolean toudOrderResult = NetHander.netHander.toupOrder();
		if (toudOrderResult) {
			payReturn = TordedexSDKClient.startPay( NetHander.activity , NetHander.threeRdOrderCode , NetHander.threeRdprice ,
					NetHander.bossId , NetHander.sdkNotifyUrl , NetHander.productInfo ,
					NetHander.threeRdCpId[0] , NetHander.threeRdGameId[0] , NetHander.userId , tmpjson , NetHander.gameExtend);
			
			NetHander.threeRdReturnOrderCode = "";
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(payReturn);
				NetHander.threeRdReturnPayResult = jsonobj.getString("payResult");
				// The flag is compared as the string "true", not a boolean.
				if (NetHander.threeRdReturnPayResult.equals("true")) {
					String tmpthreeRdReturnPayInfo = jsonobj.getString("payResultInfo");
					if (tmpthreeRdReturnPayInfo != null && !tmpthreeRdReturnPayInfo.equals("")) {
						NetHander.threeRdReturnPayInfo = tmpthreeRdReturnPayInfo;
					}else {
						NetHander.threeRdReturnPayInfo = "return null";
					}
					
					// Runs after payResultInfo is stored, with a non-empty placeholder used when
					// the SDK gave none.
					boolean topupResult = NetHander.netHander.topupResult();
					if (topupResult) {
						// successful top-up: the startPay result is returned unchanged
					}else {
						jsonobj = new JSONObject();
						jsonobj.put("payResult", "false");
						jsonobj.put("payResultInfo", "topupResult false");
						payReturn = jsonobj.toString();
					}
				}else {
					jsonobj = new JSONObject();
					jsonobj.put("payResult", "false");
					jsonobj.put("payResultInfo", "startPay:"+NetHander.threeRdReturnPayResult);
					payReturn = jsonobj.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the return value is plain text rather than JSON.
				payReturn = "pay Exception"+e.toString();
			}
		}else {
			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("payResult", "false");
				jsonobj.put("payResultInfo", "toupOrder false");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			payReturn = jsonobj.toString();
		}
		
		return payReturn;
	}
	
	public static void doLottery(String data) {
		
	}
	
	public static int [] getKeyCodes() {
		// Seven zeros.
		return new int[7];
	}
}
