/*
 * A View that draws and feeds touches to a list of MyLayer objects. onDraw paints the layers in
 * the order they were added, and onLayout and onTouchEvent forward to each layer in the same
 * order. Plain views passed to addChild go into the given FrameLayout rather than into a layer.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Vector;

public class MyView extends View {
    public Context context;
    /**
     * Set by every create call, so it refers to the most recently created view.
     */
    public static MyView myView;
    public FrameLayout layout;

    public Vector<MyLayer> vecLayer;

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * vecLayer is built only in init, so a view made by a bare constructor throws in onLayout or
     * onDraw until init is called.
     */
    public static MyView create(Context context,FrameLayout layout){
        myView = new MyView(context);
        if(myView != null){
            myView.init(context,layout);
        }
        return myView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int i = 0;
        for(i = 0; i < vecLayer.size();i++){
            vecLayer.get(i).onLayout(changed, left, top, right, bottom);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    public void init(Context context,FrameLayout layout){
        this.layout = layout;
        vecLayer = new Vector<MyLayer>();
        this.setWillNotDraw(false);
    }
    public void addChild(MyLayer layer){
        vecLayer.add(layer);
        layer.setFather(this);
    }

    public void addChild(View child){
        layout.addView(child);
    }

    public void removeChild(View child){
        layout.removeView(child);
    }

    public void removeChild(MyLayer layer){
        for(int i = 0; i < vecLayer.size();i++){
            if(vecLayer.get(i) == layer){
                vecLayer.remove(i);
                break;
            }
        }
    }

    public void removeAllChild(){
        vecLayer.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = 0;
        for(i = 0;i < vecLayer.size();i ++){
            vecLayer.get(i).onTouchEvent(event);
        }
        // Taking the gesture keeps its later move and up events coming to the layers.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        for(i = 0; i < vecLayer.size();i++){
            vecLayer.get(i).draw(canvas);
        }
        // Requesting another draw at the end of each one keeps the layers redrawn continuously,
        // which also runs each layer's update hook every frame.
        this.invalidate();
    }
}
