/*
 * Abstract base for items placed in a MyLayer: it holds position, anchor, a lookup tag and a
 * zOrder, which MyLayer uses to find nodes and order drawing, plus a style that decides whether
 * draw treats it as a sprite.
 */
package com.tordedex.cloud.platform.MyUIView;

public abstract class MyNode {
    public ViewPublicLibrary.NodeStyle nodeStyle = ViewPublicLibrary.NodeStyle.IMAGE;
    private float posX;
    private float posY;
    private String tag = "Normal";
    private int zOrder;
    /**
     * Anchor flags are combined with bitwise OR; the default centers both ways.
     */
    private int anchor = ViewPublicLibrary.HCENTER | ViewPublicLibrary.VCENTER;     //bitmap锚点


    public void setPosition(float x,float y){
        posX = x;
        posY = y;
    }

    public float getPositionX(){
        return posX;
    }
    public float getPositionY(){
        return posY;
    }

    public ViewPublicLibrary.NodeStyle getNodeStyle(){
        return nodeStyle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getzOrder() {
        return zOrder;
    }

    public void setzOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
