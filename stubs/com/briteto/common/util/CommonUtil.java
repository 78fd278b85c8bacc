// Stand-in for the WhaleCloud SDK's CommonUtil: the device SN the BS requests carry.
package com.briteto.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtil {
    // Made once per install and kept in the SDK's preferences, so the SN stays the same.
    public static String generateSN(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jy_sdk", Context.MODE_PRIVATE);
        String sn = sp.getString("sn", null);
        if (sn == null) {
            sn = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("sn", sn).apply();
        }
        return sn;
    }
}
