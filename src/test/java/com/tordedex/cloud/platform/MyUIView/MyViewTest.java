/*
 * Tests the MyView and MyLayer scene tree. MyView puts plain views into the FrameLayout it was
 * created with, draws its layers' sprites in z order at their anchors, and passes touches on to
 * its layers. MyLayer keeps its nodes sorted by zOrder and finds or removes them by tag or by view
 * id. The drawing test compares pixels with the solid colours of two asset images, which needs
 * native graphics. All scales are 1 there, so one image pixel maps to one screen pixel.
 */
package com.tordedex.cloud.platform.MyUIView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.CocosMethods;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyViewTest {

    /**
     * Opaque ARGB fill colours of the two asset images; ViewPublicLibraryTest reuses BLUE.
     */
    static final int RED = 0xffc62828;     // btn_yes.png
    static final int BLUE = 0xff1565c0;    // btn_close.png

    @Test
    public void viewDrawsItsLayersSpritesInZOrderAtTheirAnchors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        // With all four scales at 1, the 240x80 images draw at their own pixel size, so the
        // coordinates below can be read directly.
        Globe.scaleWidht = Globe.scaleHeight = Globe.landscapeScaleWidht = Globe.landscapeScaleHeight = 1;
        FrameLayout frame = new FrameLayout(activity);
        MyView view = MyView.create(activity, frame);
        View child = new View(activity);
        view.addChild(child);
        // A plain View given to addChild goes into the frame passed to create, not into the MyView
        // itself.
        assertSame(frame, child.getParent());
        view.removeChild(child);
        assertNull(child.getParent());
        MyLayer layer = MyLayer.create(activity, null);
        view.addChild(layer);
        MySprite close = MySprite.create("/screens/StartMenu/btn_close.png", false, true);
        close.setPosition(200, 60);     // centred by default: 80..320 x 20..100
        layer.addChild(close, 2, "close");
        MySprite yes = MySprite.create("/screens/StartMenu/btn_yes.png", false, true);
        // LEFT|TOP puts the image's corner at the sprite's position; with no position set, it
        // covers the top-left corner, so pixel 10,10 is red.
        yes.setAnchor(ViewPublicLibrary.LEFT | ViewPublicLibrary.TOP);
        layer.addChild(yes, 1, "yes");

        // The view has no parent and is laid out by hand, so that drawing has a 400x200 area.
        view.layout(0, 0, 400, 200);
        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(RED, shot.getPixel(10, 10));
        assertEquals(BLUE, shot.getPixel(85, 25));      // both: the higher zOrder on top
        assertEquals(BLUE, shot.getPixel(315, 95));
        // Just outside the close sprite's 320,100 corner nothing is drawn, so the pixel stays
        // fully transparent 0.
        assertEquals(0, shot.getPixel(325, 105));
    }

    @Test
    public void layerViewRemovedByIdLeavesTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        MyLayer layer = MyLayer.create(activity, frame);
        View child = new View(activity);
        child.setId(7);
        layer.addChild(child);
        layer.removeChildById(7);
        assertNull(child.getParent());
        assertTrue(layer.vecViewNode.isEmpty());
    }

    @Test
    public void layersGetTheWholeTouchGestureThroughTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        MyView view = MyView.create(activity, frame);
        frame.addView(view);
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 200);
        List<Integer> actions = new ArrayList<>();
        // Overriding onTouchEvent on a layer added to the view records each action that reaches
        // it.
        view.addChild(new MyLayer(activity, frame) {
            @Override
            public void onTouchEvent(MotionEvent event) {
                actions.add(event.getAction());
            }
        });
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Events go to the frame rather than the view, so they pass through normal Android
            // dispatch; MOVE and UP only arrive if the view took the DOWN.
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), actions);
    }

    @Test
    public void layerKeepsNodesInZOrderAndFindsTheFirstByTag() {
        // Null activity and layout are enough here, because only MyNode objects are added, never
        // views.
        MyLayer layer = MyLayer.create(null, null);
        MyNode top = new MyNode() {};
        MyNode first = new MyNode() {};
        MyNode second = new MyNode() {};
        layer.addChild(top, 5, "top");
        layer.addChild(second, 3, "tag");
        layer.addChild(first, 1, "tag");
        // A node added without a z order lands at 0, first in the list.
        layer.addChild(new MyNode() {});
        assertEquals("[0, 1, 3, 5]", layer.vecNode.stream().map(MyNode::getzOrder).toList().toString());
        // Two nodes share the tag, and lookup returns the one earlier in z order: first, with
        // zOrder 1, although it was added later.
        assertSame(first, layer.getChildByTag("tag"));
        assertNull(layer.getChildByTag("none"));

        // Only the first match is removed, so second can still be found and top stays last.
        layer.removeChildByTag("tag");
        assertSame(second, layer.getChildByTag("tag"));
        assertSame(top, layer.vecNode.lastElement());
    }
}
