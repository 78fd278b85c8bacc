/*
 * A ScrollView whose size and position are given in design units and turned into screen pixels
 * with the scale factors in Globe. scaleType picks how width and height are scaled when sizing,
 * and posScaleType how x and y are scaled when positioning relative to a parent MyButton.
 * isLandscape is never changed from true, so only the landscape factors are applied.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
    private MyScrollView m_Scroll;
    protected Context context;
    /**
     * Sizing mode: 3 scales x by width and y by height, 1 both by width, 2 both by height, 4 only
     * x, 5 only y; any other value leaves sizes unscaled.
     */
    private int scaleType = 3;
    /**
     * Positioning mode, with codes 1 to 3 as for scaleType; 4 scales like 3 and then shifts so the
     * point becomes the view's center; other values leave coordinates unscaled.
     */
    private int posScaleType = 3;
    private boolean isLandscape = true;
    private float width = 0;
    private float height = 0;

    public MyScrollView(Context context,int w,int h,int scaleType){
        super(context);
        this.context = context;
        // scaleType has to be stored before setSize, which reads it.
        this.scaleType = scaleType;
        m_Scroll = this;
        setSize(w,h);
    }

    public void setPosScaleType(int posScaleType){
        this.posScaleType = posScaleType;
    }

    public static MyScrollView create(Context context,int w,int h,int scaleType){
        return new MyScrollView(context,w,h,scaleType);
    }

    /**
     * 设置scrollview大小
     * @param w width
     * @param h height
     */
    public void setSize(int w,int h){
        // The scaled sizes are kept in fields for getViewWidth, getViewHeight and center
        // positioning; e.g. w 400 with a landscape width factor of 1.5 gives 600 pixels.
        width = scaleFactory(w,true);
        height = scaleFactory(h,false);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params =new FrameLayout.LayoutParams((int)width,(int)height);
                m_Scroll.setLayoutParams(params);
            }
        });

    }

    /**
     * 获取x，y是按比例真正对应的像素值
     * @param posxy x or y
     * @param isX 是否是x
     * @return 按比例真正对应的像素值
     */
    private float scaleFactory(float posxy,boolean isX){
        float outPosxy = posxy;
        switch (scaleType){
            case 3:{ // x按宽度比例，y按高度比例
                if(isLandscape){
                    outPosxy = isX? posxy * Globe.landscapeScaleWidht:posxy * Globe.landscapeScaleHeight;
                }else{
                    outPosxy = isX? posxy * Globe.scaleWidht:posxy * Globe.scaleHeight;
                }
                break;
            }
            case 1:{ // 都按宽度比例
                outPosxy = isLandscape?posxy * Globe.landscapeScaleWidht :posxy * Globe.scaleWidht;
                break;
            }
            case 2:{ // 都按高度比例
                outPosxy = isLandscape?posxy * Globe.landscapeScaleHeight:posxy * Globe.scaleHeight;
                break;
            }
            case 4:{ // 只缩放x
                if(isX){
                    outPosxy = isLandscape?posxy * Globe.landscapeScaleWidht:posxy * Globe.scaleWidht;
                }
                break;
            }
            case 5:{ // 只缩放y
                if(!isX){
                    outPosxy = isLandscape?posxy * Globe.landscapeScaleHeight:posxy * Globe.scaleHeight;
                }
                break;
            }
        }
        return outPosxy;
    }

    /**
     * The scaled offset is added to the father's current position, so the father should already be
     * placed.
     */
    public void setPositionForFather(MyButton father,float x,float y){
        float[] posxy = positionFactory(x,y);
        float posX = father.getPositionX() + posxy[0];
        float posY = father.getPositionY() + posxy[1];
        this.setX(posX);
        this.setY(posY);
    }

    public float getViewWidth(){
        return width;
    }
    public float getViewHeight(){
        return height;
    }
    /**
     * 根据实际项目的坐标转换为在view上面的真实坐标
     * @param x 项目中的x坐标
     * @param y 项目中的y坐标
     * @return 返回view上面的面的真实坐标
     */
    private float[] positionFactory(float x,float y){
        float posX = x;
        float posY = y;
        float[] pos = new float[2];
        if(isLandscape){
            switch (posScaleType){
                case 3:{
                    posX = posX * Globe.landscapeScaleWidht;
                    posY = posY * Globe.landscapeScaleHeight;
                    break;
                }
                case 1:{
                    posX = posX * Globe.landscapeScaleWidht ;
                    posY = posY * Globe.landscapeScaleWidht ;
                    break;
                }
                case 2:{
                    posX = posX * Globe.landscapeScaleHeight  ;
                    posY = posY * Globe.landscapeScaleHeight  ;
                    break;
                }
                case 4:{ // 以控件中心定位
                    // Example: x 500, factor 1.5 and width 600 give 750 - 300 = 450, putting the
                    // view's center at 750.
                    posX = posX * Globe.landscapeScaleWidht - (this.getViewWidth())/2;
                    posY = posY * Globe.landscapeScaleHeight - this.getViewHeight()/2;
                    break;
                }
            }

        }else{
            switch (posScaleType){
                case 3:{
                    posX = posX * Globe.scaleWidht;
                    posY = posY * Globe.scaleHeight;
                    break;
                }
                case 1:{
                    posX = posX * Globe.scaleWidht ;
                    posY = posY * Globe.scaleWidht ;
                    break;
                }
                case 2:{
                    posX = posX * Globe.scaleHeight  ;
                    posY = posY * Globe.scaleHeight  ;
                    break;
                }
                case 4:{ // 以控件中心定位
                    posX = posX * Globe.scaleWidht - (this.getViewWidth())/2;
                    posY = posY * Globe.scaleHeight - this.getViewHeight()/2;
                    break;
                }
            }
        }
        pos[0] = posX;
        pos[1] = posY;
        return pos;
    }
}
