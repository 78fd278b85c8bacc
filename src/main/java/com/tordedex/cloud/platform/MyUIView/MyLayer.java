/*
 * Keeps one layer of a canvas-drawn scene: sprite nodes in vecNode, kept sorted by zOrder, are
 * painted by draw, while real Android views are added straight to the given FrameLayout and
 * tracked in vecViewNode. An owning MyView calls draw, onLayout and onTouchEvent on each of its
 * layers, and draw runs update first. init, update, onLayout and onTouchEvent are empty hooks for
 * subclasses, and create runs init right after construction.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Vector;

public class MyLayer {

    public FrameLayout layout;
    public Context context;
    public Vector<MyNode> vecNode;
    public Vector<View> vecViewNode;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View father = null;

    MyLayer(Context context,FrameLayout layout){
        vecNode = new Vector<MyNode>();
        vecViewNode = new Vector<View>();
        this.layout = layout;
        this.context = context;
    }

    public void setFather(View father){ this.father = father;}
    public View getFather(){return father;}

    /**
     * Empties only the sprite list; views added through addChild(View) stay in the layout and in
     * vecViewNode.
     */
    public void clear(){
        vecNode.clear();
    }

    public static MyLayer create(Context context,FrameLayout layout){
        MyLayer layer = new MyLayer(context,layout);
        layer.init(context,layout);
        return layer;
    }
    public void init(Context context,FrameLayout layout){

    }
    protected void onLayout(boolean changed, int l, int t, int r, int b){

    }
    public void update(){

    }

    /**
     * Paints nodes in list order, which is ascending zOrder, so a node with a higher zOrder is
     * drawn later and covers lower ones; only nodes whose style is IMAGE are drawn, each cast to
     * MySprite.
     */
    public void draw(Canvas canvas){
        update();
        MySprite sprite;
        for(int i = 0; i < vecNode.size();i ++){
            if(vecNode.get(i).getNodeStyle() == ViewPublicLibrary.NodeStyle.IMAGE){
                sprite = (MySprite)vecNode.get(i);
                ViewPublicLibrary.drawSprite(sprite,sprite.getPositionX(),sprite.getPositionY(),sprite.getAnchor(),canvas,true,sprite.getIsLandscape());
            }
        }
    }
    public void onTouchEvent(MotionEvent event){

    }
    public void addChild(MyNode node){
        vecNode.add(node);
        // Re-sorting after every add keeps vecNode in ascending zOrder, which draw relies on for
        // stacking.
        vecNode = qsort(vecNode);
    }
    public void addChild(MyNode node,int zOrder){
        node.setzOrder(zOrder);
        vecNode.add(node);
        vecNode = qsort(vecNode);
    }
    public void addChild(MyNode node,int zOrder,String tag){
        node.setzOrder(zOrder);
        node.setTag(tag);
        vecNode.add(node);
        vecNode = qsort(vecNode);
    }

    /**
     * Pairwise exchange sort done in place on the passed vector, O(n²); for zOrders 3,1,2 the
     * first pass swaps to 1,3,2 and the second to 1,2,3.
     */
    public Vector<MyNode> qsort(Vector<MyNode> vec) {//按zOrder升序排序
        for (int i = 0; i < vec.size(); i++) {
            for (int j = i + 1; j < vec.size(); j++) {
                if (vec.get(i).getzOrder() > vec.get(j).getzOrder()) {
                    MyNode node = vec.get(i);
                    vec.setElementAt(vec.get(j), i);//赋值
                    vec.setElementAt(node, j);//赋值
                }
            }
        }
        return vec;
    }
    /**
     * Returns the first match in zOrder order, or null; untagged nodes all share the default tag.
     */
    public MyNode getChildByTag(String tag){
        for(int i = 0; i < vecNode.size();i++){
            if(vecNode.get(i).getTag().equals(tag)){
                return vecNode.get(i);
            }
        }
        return null;
    }
    public void removeChild(MyNode node){
        for(int i = 0; i  < vecNode.size(); i ++){
            if(vecNode.get(i) == node){
                vecNode.remove(i);
                break;
            }
        }
    }
    public void removeChildByTag(String tag){
        for(int i = 0; i  < vecNode.size(); i ++){
            if(vecNode.get(i).getTag().equals(tag)){
                vecNode.remove(i);
                break;
            }
        }
    }


    public void addChild(View child){
        layout.addView(child);
        vecViewNode.add(child);
    }

    public void removeChild(View child){
        layout.removeView(child);
        vecViewNode.remove(child);
    }
    /**
     * Only views tracked in vecViewNode are searched; the first with that id leaves both the
     * layout and the list.
     */
    public void removeChildById(int id){
        for(int i = 0; i < vecViewNode.size();i ++){
            if(vecViewNode.get(i).getId() == id){
                layout.removeView(vecViewNode.get(i));
                vecViewNode.remove(i);
                break;
            }
        }
    }
}
