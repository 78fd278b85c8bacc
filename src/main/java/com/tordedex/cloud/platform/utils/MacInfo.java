/*
 * Builds a device identifier and keeps the raw parts in static fields. `getMac` calls
 * `getDeviceUDID`, which fills android id, OAID, IMEI, `device_id`, serial and MAC, each in its
 * own try block so one failure does not stop the rest. It then joins android id, IMEI, serial and
 * MAC with colons, and `md5s` hashes the result into 32 uppercase hex characters. The MAC is tried
 * from the Wi-Fi info first, then from the interface holding the first non-loopback IPv4 address,
 * then from `wlan0`. Empty, all-zero and placeholder addresses are treated as unusable.
 */
package com.tordedex.cloud.platform.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tordedex.cloud.platform.CocosMethods;
import com.sensorsdata.analytics.android.sdk.util.SADeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MacInfo {

	/**
	 * Process-wide values, empty until `getMac` runs; each run overwrites them.
	 * `SensorsDataTool.addSuperProperties` reads `device_id`.
	 */
	public static String sn = "";
	public static String android_id = "";
	public static String imei = "";
	//双卡手机
	public static String imei2 = "";
	public static String mac = "";
	public static String device_id = "";
	public static String oaId = "";



	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	public static String getMac(Activity activity) {
		return md5s(getDeviceUDID(activity));
	}

	/**
	 * Hashes the bytes of the string in the platform default charset. Returns an empty string if
	 * MD5 is unavailable.
	 */
	private static String md5s(String plainText) {
		String rtnString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so adding 256 maps -1 to 255, giving "ff". Values below 16 get
				// a leading zero, so 10 becomes "0a". The 16 digest bytes therefore always give 32
				// characters.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			//32位加密
			rtnString = buf.toString();
			rtnString = rtnString.toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return rtnString;
	}

	@SuppressLint({ "MissingPermission", "ObsoleteSdkInt" })
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	private static String getDeviceUDID(Activity activity) {
		try {
			android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(android_id == null) {
				android_id = "";
			}
		}catch(Exception e) {
			android_id = "";
		}

		try {
			oaId = SADeviceUtils.getOAID(activity);
			System.out.println("oaId::" + oaId);
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				// On API 26 and later, reads both SIM slots; earlier versions fill only `imei`.
				// Any exception, such as a missing permission, leaves both fields at their
				// previous values.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					imei = tm.getImei(0);
					imei2 = tm.getImei(1);
				}else {
					imei = tm.getDeviceId();
				}
			}

		}catch(Exception e) {
			e.printStackTrace();
		}

		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				// Filled separately from `imei`, through `getDeviceId`, on every API level.
				device_id = tm.getDeviceId();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		try {
			sn = Build.SERIAL;
			if(sn == null) {
				sn = "";
			}
		}catch(Exception e) {
			sn = "";
		}

		try{
			WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			CocosMethods.SystemOutPrintln("mac1:" + mac);

			CocosMethods.SystemOutPrintln("getLocalMacAddressFromIp:" + getLocalMacAddressFromIp());
			CocosMethods.SystemOutPrintln("getNewMac:" + getNewMac());
			CocosMethods.SystemOutPrintln("getMacForHisense:" + getLocalInetAddress());

			// Fallback chain: each step runs only while the current value is still unusable.
			if(mac == null || mac.equals("") || mac.equals("00:00:00:00:00:00") || mac.equals("02:00:00:00:00:00")) {
				mac = getLocalMacAddressFromIp();
			}

			CocosMethods.SystemOutPrintln("mac2:" + mac);

			if(mac == null || mac.equals("") || mac.equals("00:00:00:00:00:00") || mac.equals("02:00:00:00:00:00")) {
				mac = getNewMac();
			}

			CocosMethods.SystemOutPrintln("mac4:" + mac);

			// After the last fallback, an unusable address becomes an empty string, so the joined
			// identifier then ends with ":".
			if(mac == null || mac.equals("") || mac.equals("00:00:00:00:00:00") || mac.equals("02:00:00:00:00:00")) {
				mac = "";
			}

		} catch (Exception e){
			mac = "";
		}
		CocosMethods.SystemOutPrintln("get UUID1:" + android_id + ":" + imei + ":" + sn + ":" + mac);
		return android_id + ":" + imei + ":" + sn + ":" + mac;

	}

	/**
	 * Looks only at the interface named `wlan0`, compared case-insensitively. Returns null if that
	 * interface is absent or has no hardware address.
	 */
	private static String getNewMac(){
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return null;
				}

				StringBuilder res = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte is written as two uppercase hex digits plus a colon, and the
					// trailing colon is then removed. Six bytes give "AA:BB:CC:DD:EE:FF".
					res.append(String.format("%02X:",b));
				}

				if (res.length() > 0) {
					res.deleteCharAt(res.length() - 1);
				}
				return res.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the interface that owns the address from `getLocalInetAddress`. If that address is
	 * null, `getByInetAddress` throws `NullPointerException`, which is swallowed, and null is
	 * returned.
	 */
	private static String getLocalMacAddressFromIp() {
		String mac_s = null;
		try {
			InetAddress inetAddress = getLocalInetAddress();
			byte[] mac;
			NetworkInterface ne = NetworkInterface.getByInetAddress(inetAddress);
			if(ne != null) {
				mac = ne.getHardwareAddress();
			} else {
				return null;
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if(i != 0) {
					buf.append(':');
				}
				String s = Integer.toHexString(mac[i] & 0xFF);
				// `0 + s` concatenates "0" in front of a single hex digit, so byte 0x0A becomes
				// "0a", later uppercased to "0A".
				buf.append(s.length() == 1 ? 0 + s : s);
			}
			mac_s = buf.toString();
			mac_s = mac_s.toUpperCase();
		} catch (Exception e) {
		}
		return mac_s;
	}

	/**
	 * Returns the first address, in enumeration order, that is not loopback and has no ":" in its
	 * text, which excludes IPv6. Returns null if there is none.
	 */
	private static InetAddress getLocalInetAddress() {
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface networkInterface = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = networkInterface.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					// A rejected address is reset to null, so the outer check breaks only on a
					// real match.
					if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":"))
						break;
					else
						ip = null;
				}
				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Runs the command and reads its output until a line contains `filter`. Returns that line, or
	 * null if the output ends without a match, or an empty string if starting the command throws.
	 */
	private static String callCmd(String cmd,String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader (is);
			while ((line = br.readLine ()) != null && line.contains(filter)== false) {
				Log.i("test","line: " + line);
			}
			result = line;
			Log.i("test","result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns the first line of the `eth0` sysfs address file, or an empty string if the file is
	 * missing, empty or unreadable.
	 */
	private static String getMacForHisense(){
		File macFile = new File("/sys/class/net/eth0/address");

		if (macFile.exists()) {
			try {
				FileReader fr= new FileReader(macFile);
				BufferedReader br = new BufferedReader(fr);
				String line = br.readLine();
				if (line != null) {
					return line;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return "";
	}
}
