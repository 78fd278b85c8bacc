/*
 * Checks MacInfo.getMac against an Android id and a Wi-Fi MAC set through Robolectric. The
 * returned id must be the uppercase, zero-padded hex MD5 of android_id, imei, sn and mac joined by
 * colons, taken from MacInfo's static fields. The test then swaps in the placeholder MAC and
 * expects both the id and the stored mac to change.
 */
package com.tordedex.cloud.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.tordedex.cloud.platform.CocosMethods;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MacInfoTest {

    @Test
    public void deviceIdIsTheMd5OfItsPartsAndThePlaceholderMacIsNotUsed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The WifiInfo is attached to the WifiManager first, and its MAC is set on that same
        // object afterwards.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(wifi).setMacAddress("AA:BB:CC:00:11:22");

        String id = MacInfo.getMac(activity);
        assertEquals("a1b2c3", MacInfo.android_id);
        assertEquals("AA:BB:CC:00:11:22", MacInfo.mac);
        // The expected input is rebuilt from the static fields, whatever imei and sn hold.
        String parts = MacInfo.android_id + ":" + MacInfo.imei + ":" + MacInfo.sn + ":" + MacInfo.mac;
        // getBytes uses the platform default charset.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(parts.getBytes());
        // Signum 1 reads the digest as a positive number, and %032X pads it to 32 uppercase hex
        // digits, so a digest with leading zero bytes keeps its full length.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), id);

        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        // The placeholder address must not be used, so both the id and the stored mac differ from
        // before.
        assertNotEquals(id, MacInfo.getMac(activity));
        assertNotEquals("02:00:00:00:00:00", MacInfo.mac);
    }
}
