/*
 * Renders text as a QR code bitmap with ZXing: QRCodeWriter encodes the content as UTF-8 into a
 * module matrix of at least the requested size, and each matrix cell becomes one ARGB pixel, black
 * where set and the given color elsewhere. getInstance creates the shared instance on its first
 * call.
 */
package com.tordedex.cloud.platform.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * 生成二维码图片：码点为黑色，底为给定颜色(浅色)，扫码器按标准的深码浅底读取
 */
public class MakeQRCode {
    private static MakeQRCode m_MakeQRCode = null;

    public static MakeQRCode getInstance() {
        if (m_MakeQRCode == null) {
            m_MakeQRCode = new MakeQRCode();
        }
        return m_MakeQRCode;
    }

    /**
     * 失败时返回 null
     */
    public Bitmap generateBitmap(String content, int width, int height, int color) {
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // QRCodeWriter enlarges the matrix when the requested size is too small for the code,
            // so the bitmap takes the matrix size, not width and height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: x 3, y 2 in a 200-wide matrix lands at 2 * 200 + 3 = 403.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : color;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
