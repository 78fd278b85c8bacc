/*
 * Keeps the portrait and landscape design sizes next to the real screen sizes and the scale
 * factors views multiply design units by. Sizes start at 0 and scale factors at 1 until they are
 * set, so layout done earlier uses design units unchanged.
 */
package com.tordedex.cloud.platform.MyUIView;

/**
 * 屏幕尺寸与缩放比例，由 MyActivity.setScreenConfig 设置
 */
public class Globe {
    //设计尺寸(竖向/横向)
    public static final int SW = 1080;
    public static final int SH = 1920;
    public static final int landscapeSW = 1920;
    public static final int landscapeSH = 1080;

    //整个屏幕宽/高
    public static int practicalFactSW = 0;
    public static int practicalFactSH = 0;
    //去除导航栏后的宽/高
    public static int factSW = 0;
    public static int factSH = 0;
    public static int landscapeFactSW = 0;
    public static int landscapeFactSH = 0;

    //实际尺寸/设计尺寸
    public static float scaleWidht = 1;
    public static float scaleHeight = 1;
    public static float landscapeScaleWidht = 1;
    public static float landscapeScaleHeight = 1;

    public static boolean isZoom = false;
    public static boolean isExit = false;
}
