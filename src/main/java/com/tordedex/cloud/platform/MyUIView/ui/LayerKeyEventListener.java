/*
 * Keeps one shared instance that passes key events to registered layer listeners and stores global
 * flags that other code reads. onKeyEvent records the last key-down code and calls listeners
 * newest first; onKeyPress reports whether a key went down since the previous check and clears
 * that record.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.view.KeyEvent;

import java.util.Vector;

/**
 * Description：每个Layer通知监听当前层键盘输入
 */
public class LayerKeyEventListener {
    private static LayerKeyEventListener layerKeyEventListener;

    /*
    * 是否全局监听按键输入 （可用于监听系统键盘输入）
    * */
    private boolean m_IsSystemKeyMonitoring= false;

    /*
    * 是否阻止游戏内的点击
    * */
    private boolean m_IsShieldGameKeyCode = false;

    /**
     * -1 means no key-down since the last onKeyPress.
     */
    private int keyCode=-1;
    Vector<OnLayerKeyEventListener> listeners=new Vector<>();
    LayerKeyEventListener(){
        this.keyCode=-1;
    }

    public static LayerKeyEventListener getInstance(){
        // Created on the first call and reused afterwards.
        if(layerKeyEventListener==null){
            layerKeyEventListener=new LayerKeyEventListener();
        }
        return layerKeyEventListener;
    }

    public void onKeyEvent(KeyEvent keyEvent){
        if(keyEvent.getAction()==KeyEvent.ACTION_DOWN){
            this.keyCode=keyEvent.getKeyCode();
        }
        // Iterating from the end calls the most recently added listener first and lets a listener
        // remove itself during dispatch without skipping the others.
        for(int i=listeners.size()-1;i>=0;i--){
            listeners.get(i).onKeyEvent(keyEvent);
        }
    }
    public boolean onKeyPress(){
        boolean isKeyPress=false;
        // Reading clears the code, so two calls after one press return true, then false.
        if(keyCode!=-1){
            isKeyPress=true;
            reset();
        }
        System.out.println("onKeyPress："+isKeyPress);
        return isKeyPress;
    }
    public int getKeyCode(){
        return this.keyCode;
    }
    private  void reset(){
        this.keyCode=-1;
    }
    public void addEventListener(OnLayerKeyEventListener onLayerKeyEventListener){
        listeners.add(onLayerKeyEventListener);
    }
    public void removeEventListener(OnLayerKeyEventListener onLayerKeyEventListener){
        listeners.remove(onLayerKeyEventListener);
    }
    public interface OnLayerKeyEventListener{
        void onKeyEvent(KeyEvent keyEvent);
    }

    /**
     *
     * @param m_IsSystemKeyMonitoring 是否开启键盘监听
     */
    public void setSystemKeyMonitoring(boolean m_IsSystemKeyMonitoring) {
        this.m_IsSystemKeyMonitoring = m_IsSystemKeyMonitoring;
    }
    public boolean getSystemKeyMonitoring(){
        return m_IsSystemKeyMonitoring;
    }

    public void setShieldGameKeyCode(boolean m_IsShieldGameKeyCode) {
        this.m_IsShieldGameKeyCode = m_IsShieldGameKeyCode;
    }
    public boolean getShieldGameKeyCode(){
        return m_IsShieldGameKeyCode;
    }
}
