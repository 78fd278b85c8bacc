package com.holybladesdk.sdk;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Tests only (robolectric.properties applies it): the billing stand-in answers unpaid, and this
 * shadow answers paid for a test that sets {@link #paid}. One shadow for all tests, so that they
 * share one Robolectric sandbox and with it the stand-in servers.
 */
@Implements(TordedexSDKClient.class)
public class PaidBillingShadow {

    public static boolean paid = false;

    @Implementation
    protected static String startPay(Activity activity, String orderCode, String price, String bossId,
            String notifyUrl, String productInfo, String cpId, String gameId, String userId,
            HashMap<String, String> extra, String gameExtend) {
        if (paid) {
            return "{\"payResult\":\"true\",\"payResultInfo\":\"paid " + orderCode + "\"}";
        }
        return reflector(Billing.class).startPay(activity, orderCode, price, bossId, notifyUrl, productInfo, cpId,
                gameId, userId, extra, gameExtend);
    }

    @ForType(TordedexSDKClient.class)
    interface Billing {
        @Static
        @Direct
        String startPay(Activity activity, String orderCode, String price, String bossId, String notifyUrl,
                String productInfo, String cpId, String gameId, String userId, HashMap<String, String> extra,
                String gameExtend);
    }
}
