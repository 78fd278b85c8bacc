/*
 * Round-trips a URL through MakeQRCode and the ZXing reader. The 195 by 195 bitmap is read pixel
 * by pixel into a luminance source, binarized and decoded, and the decoded text must match the
 * input exactly.
 */
package com.tordedex.cloud.platform.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeQRCodeTest {

    @Test
    public void qrDecodesBackToItsText() throws Exception {
        String url = "https://gamepad.example/ExtApi/H5Handler?UserId=7&BossId=22004&GameId=g1&SN=u-9";
        // The arguments are the text, width, height and a colour.
        Bitmap qr = MakeQRCode.getInstance().generateBitmap(url, 195, 195, Color.WHITE);
        assertEquals(195, qr.getWidth());
        int[] pixels = new int[195 * 195];
        // The stride of 195 equals the width, so the rows are packed into the array without gaps.
        qr.getPixels(pixels, 0, 195, 0, 0, 195, 195);
        RGBLuminanceSource source = new RGBLuminanceSource(195, 195, pixels);
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
