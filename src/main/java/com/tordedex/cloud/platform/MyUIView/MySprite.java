/*
 * A drawable node wrapping a Bitmap loaded from a path or, on a background thread, from a URL, and
 * rescaled by replacing that bitmap. It reports pixel sizes and, through the Globe scale factors,
 * sizes back in design units, and MyLayer draws it because its style is IMAGE. Most size methods
 * read bitmap directly, so they need it loaded.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MySprite extends MyNode{
    /**
     * volatile so the value written by the loader thread is seen by the thread that draws.
     */
    public volatile Bitmap bitmap;
    public boolean isClick = false;
    private boolean isLandscape = true;
    private int rotate = 0;
    private int initWight = 0;
    private int initHeight = 0;
    /**
     * -1 means no scale type was given; init then uses the two-argument createImage.
     */
    private int scaleType = -1;

    public Bitmap getBitMap(){
        return bitmap;
    }
    public void setBitMap(Bitmap bitmap){
        this.bitmap = bitmap;
    }
    public void setNodeStyle(){
        nodeStyle = ViewPublicLibrary.NodeStyle.IMAGE;
    }

    /**
     * 获取横屏还是竖屏的标志
     */
    public boolean getIsLandscape(){
        return isLandscape;
    }

    public int getScaleType() {
        return scaleType;
    }

    public static MySprite create(String fileName,boolean isRemote,boolean isLandscape){
        final MySprite mySprite = new MySprite();
        mySprite.init(fileName,isRemote,isLandscape,-1);
        return mySprite;
    }
    public static MySprite create(String fileName,boolean isRemote,boolean isLandscape,int scaleType){
        final MySprite mySprite = new MySprite();
        mySprite.init(fileName,isRemote,isLandscape,scaleType);
        return mySprite;
    }

    public void init(final String path, final boolean isRemote, final boolean b_isLandscape, int scaleType){
        // For a remote load bitmap stays null until the loader thread assigns it.
        bitmap = null;
        isLandscape = b_isLandscape;
        if(!isRemote){
            if(scaleType != -1){
                this.scaleType = scaleType;
                bitmap = ViewPublicLibrary.createImage(path,b_isLandscape,scaleType);
            }else{
                bitmap = ViewPublicLibrary.createImage(path,b_isLandscape);
            }

        }else {
            Thread createThread = new Thread() {
                @Override
                public void run() {
                    bitmap = ViewPublicLibrary.createImageByUrl(path, b_isLandscape);
                }
            };
            createThread.start();
        }
        // With a remote load the thread may not have finished here, in which case initSize finds
        // bitmap null and records nothing.
        initSize();
        this.setNodeStyle();
    }
    /**
     *  初始化
     */
    private void initSize(){
        if(bitmap != null){
            initWight = this.getWidth();
            initHeight = this.getHeight();
            System.out.println("iniaaatWight:" + initWight + "|initHeight" + initHeight);
        }
    }
    //放大、缩小
    public void setScale(float n){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(n, n);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    //拉伸
    public void setSize(int w,int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Example: 200x100 to w = 300, h = 50 gives factors 1.5 and 0.5.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
    }

    /**
     * 设置图片旋转
     */
    public void setRotate(int rotate){
        // Only stored and returned here; the bitmap itself is not rotated.
        this.rotate = rotate;
    }
    public int getRotate(){
        return rotate;
    }
    /**
     * 获取图片的宽度，高度
     */
    public int getWidth(){
        return bitmap.getWidth();
    }
    public int getHeight(){
        return bitmap.getHeight();
    }
    /**
     * Converts pixels back to design units with truncation; e.g. 300 pixels over a factor of 1.5
     * gives 200.
     */
    public int getActualWidth(){
        if(isLandscape){
            return (int)(bitmap.getWidth()/Globe.landscapeScaleWidht);
        }else{
            return (int)(bitmap.getWidth()/Globe.scaleWidht);
        }

    }
    public int getActualHeight(){
        if(isLandscape){
            return (int)(bitmap.getHeight()/Globe.landscapeScaleHeight);
        }else{
            return (int)(bitmap.getHeight()/Globe.scaleHeight);
        }

    }
    public void setClick(boolean isClick){
        this.isClick = isClick;
    }
    public boolean isClick() {
        return isClick;
    }
    public void resetClick(){
        this.isClick = false;
    }
}
