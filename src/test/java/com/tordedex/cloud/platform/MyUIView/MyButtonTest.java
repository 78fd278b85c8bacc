/*
 * Tests how MyButton sizes itself and shows its pressed state, using unequal landscape scales of
 * 1.5 wide and 0.5 high, so a 240x80 image becomes 360x40. Before each test a fresh activity
 * becomes CocosMethods.activity and the scales are set. After each test the scales go back to 1,
 * because Globe's fields are static and would carry over into other tests. Images come either by
 * URL from the server that Launch.servers() starts, or from asset paths.
 */
package com.tordedex.cloud.platform.MyUIView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.utils.Configs;

import java.net.URI;

import org.cocos2dx.cpp.Launch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyButtonTest {

    private Activity activity;

    @Before
    public void scales() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        Globe.landscapeScaleWidht = 1.5f;
        Globe.landscapeScaleHeight = 0.5f;
    }

    @After
    public void designScales() {
        Globe.landscapeScaleWidht = Globe.landscapeScaleHeight = 1;
    }

    private String image() throws Exception {
        Launch.servers();
        // The server address is read from the app's net config once Launch.servers() has run;
        // resolving an absolute path replaces any path that configServerUrl carries.
        URI server = URI.create(Configs.getNetConfigProperties(activity).getProperty("configServerUrl"));
        return server.resolve("/images/screens/StartMenu/btn_yes.png").toString();
    }

    @Test
    public void urlButtonWithoutASizeTakesTheDownloadedImagesSize() throws Exception {
        // Width and height of 0 give no size, so the button has to take its size from the
        // downloaded image.
        MyButton button = MyButton.createForUrl(activity, image(), 0, 0, 3);
        // Layout params only appear once the download has finished, so polling for them is how the
        // test waits for loading.
        assertTrue(Launch.idleUntil(() -> button.getLayoutParams() != null, 10));
        assertEquals("360x40", button.getLayoutParams().width + "x" + button.getLayoutParams().height);   // 240x80 scaled once
    }

    @Test
    public void textureChangeInARelativeLayoutKeepsItsParameters() throws Exception {
        RelativeLayout row = new RelativeLayout(activity);
        MyButton button = MyButton.createForUrlRelativeLayout(activity, image(), 100, 50, 3);
        row.addView(button);
        assertTrue(Launch.idleUntil(() -> button.getTexture() != null, 10));
        // Measuring the row afterwards checks the params the button now carries, because
        // RelativeLayout reads each child's params as its own type; the width must follow the new
        // 240x80 image scaled by 1.5.
        button.changTextureSize("/screens/StartMenu/btn_close.png", () -> { });
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(360, button.getMeasuredWidth());     // btn_close.png, 240x80, scaled
    }

    @Test
    public void pressTakenByAParentRestoresTheButton() {
        MyButton button = MyButton.create(activity, "/screens/StartMenu/btn_close.png", "/screens/StartMenu/btn_yes.png", 1);
        // On DOWN the background switches to the very Bitmap held as the click texture, which is
        // why assertSame compares them by identity.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(button.getClickTexture(), ((BitmapDrawable) button.getBackground()).getBitmap());
        // A parent that takes over the gesture sends CANCEL instead of UP; the button must then
        // return to its normal texture and clear its clicked state.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertSame(button.getTexture(), ((BitmapDrawable) button.getBackground()).getBitmap());
        assertFalse(button.isClick());
    }
}
