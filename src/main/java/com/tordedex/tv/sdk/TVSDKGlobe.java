/*
 * Static hooks for the game. setControlMode and gamePropNotify forward to NetHander, and
 * gamePropNotify needs TVSDKClient.init first because it uses the instance created there.
 */
package com.tordedex.tv.sdk;

import android.content.Intent;

import com.tordedex.tv.sdk.utils.NetHander;

public class TVSDKGlobe {
	public static void onNewIntent(Intent intent) {
		
	}
	
	public static void setControlMode(boolean mode) {
		NetHander.setControlMode(mode);
	}
	
	public static void openManager() {
		
	}
	
	public static String getTvsdkVersion() {
		return version;
	}
	
	public static boolean gamePropNotify(boolean isUsed) {
		// The boolean is sent as 1 or 0.
		boolean propResult = NetHander.netHander.gamePropNotify(isUsed ? 1 : 0);	
		return propResult;
	}
	
	public static String version = "1.1";
}
