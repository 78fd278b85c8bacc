// Stand-in for the Sensors Analytics SDK's device utils.
package com.sensorsdata.analytics.android.sdk.util;

import android.content.Context;

public class SADeviceUtils {

    // No OAID provider (MSA) on this device, so the SDK's "unknown" answer.
    public static String getOAID(Context context) {
        return "";
    }
}
