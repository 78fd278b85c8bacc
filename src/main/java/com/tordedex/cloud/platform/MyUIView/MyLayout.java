/*
 * A base screen container: the constructor sizes it from the landscape globals and registers it
 * with the shared LayerKeyEventListener, and key events then reach the subclass's myKeyEvent only
 * while this layout is listening. Adding a child MyLayout records the parent and stops the parent
 * listening; the child's removeSelf unregisters itself, detaches on the UI thread and hands key
 * handling back to the parent. init must run before setFoucs, since it creates the focus
 * highlight.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.MyUIView.ui.LayerKeyEventListener;

import java.util.Vector;

import org.cocos2dx.lib.ResizeLayout;

public abstract class MyLayout extends ResizeLayout implements LayerKeyEventListener.OnLayerKeyEventListener{
    public Activity m_context = null;
    public MyLayout m_ResizeLayout = null;
    public Vector<View> vecChild = new Vector<View>();
    public MyButton m_foucs = null;
    public MyLayout m_Father = null;
    public boolean m_isListionKeyEvent = true;

    public MyLayout(Context context) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(Globe.landscapeSW*Globe.landscapeScaleWidht),(int)(Globe.landscapeSH*Globe.landscapeScaleHeight));
        this.setLayoutParams(params);
        m_context = (Activity)context;
        m_ResizeLayout = this;
        LayerKeyEventListener.getInstance().addEventListener(MyLayout.this);
    }

    public void init(Context context){
        vecChild.clear();
        // The highlight starts hidden and becomes visible only through setFoucs.
        m_foucs = MyButton.create(context, "/screens/StartMenu/focus_1.png", 2);
        m_foucs.setVisible(View.GONE);
        this.addView(m_foucs);
    }

    public void addChild(final View child){
        vecChild.add(child);
        this.addView(child);
    }

    public void addChildNoVec(final View child){
        this.addView(child);
    }

    public void addChild(final MyLayout child){
        child.m_Father = MyLayout.this;
        m_isListionKeyEvent = false;
        vecChild.add(child);
        this.addView(child);
    }

    public void removeChild(final View child){
        vecChild.remove(child);
        this.removeView(child);
    }
    /**
     * 获取控件坐标
     * */
    public int[] getLocation(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return loc;
    }

    public void setFoucs(MyButton view,String url){
        m_foucs.bringToFront();
        m_foucs.setVisible(View.VISIBLE);
        m_foucs.changTextureSize(url, new MyButton.changtextureCallback() {
            @Override
            public void callback() {
                // Centers the highlight on the target once the new texture's size is known; e.g. a
                // 200-wide button at x 100 with a 240-wide highlight gives 100 - 20 = 80,
                // overlapping by 20 on each side.
                m_foucs.setPositionNoStretch(view.getX()-(m_foucs.getViewWidth() - view.getViewWidth())/2.0f, view.getY()-(m_foucs.getViewHeight() - view.getViewHeight())/2.0f);
            }
        });
    }

    public void removeSelf(){
        if(m_Father != null){
            m_Father.m_isListionKeyEvent = true;
        }
        LayerKeyEventListener.getInstance().removeEventListener(MyLayout.this);
        // The detach is posted to the UI thread because view-tree changes belong there; the parent
        // check skips a layout that is not attached.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(m_ResizeLayout.getParent() != null){
                        ((ViewGroup)m_ResizeLayout.getParent()).removeView(m_ResizeLayout);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public abstract void myKeyEvent(KeyEvent event);

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Both this layout's flag and the shared listener's onKeyPress check must pass before the
        // subclass sees the event.
        if(m_isListionKeyEvent && LayerKeyEventListener.getInstance().onKeyPress()){
            myKeyEvent(event);
        }
    }
}
