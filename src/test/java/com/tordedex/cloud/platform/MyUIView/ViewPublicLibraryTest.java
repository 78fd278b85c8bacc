/*
 * Tests ViewPublicLibrary's drawing and image helpers against a recording canvas. The scales are
 * set unequal on purpose, portrait 0.5 by 2 and landscape 1.5 by 0.5, so each result shows which
 * scale was applied. drawSprite and drawString are checked by where they place the bitmap or
 * baseline; image loading is checked by the sizes and pixels of asset and server images. The
 * scales are reset to 1 after each test because Globe's fields are static.
 */
package com.tordedex.cloud.platform.MyUIView;

import static com.tordedex.cloud.platform.MyUIView.MyViewTest.BLUE;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.BOTTOM;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.HCENTER;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.LEFT;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.RIGHT;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.TOP;
import static com.tordedex.cloud.platform.MyUIView.ViewPublicLibrary.VCENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPublicLibraryTest {

    /** Keeps where the last bitmap or text was drawn. */
    static class Spot extends Canvas {
        /**
         * Only the last call's position is kept; each draw overwrites the one before.
         */
        float x, y;

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            x = left;
            y = top;
        }

        @Override
        public void drawText(String text, float left, float baseline, Paint paint) {
            x = left;
            y = baseline;
        }

        /**
         * Positions are cut to ints so that they compare as plain strings.
         */
        String at() {
            return (int) x + "," + (int) y;
        }
    }

    private final Spot spot = new Spot();

    @Before
    public void scales() {
        CocosMethods.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globe.scaleWidht = 0.5f;
        Globe.scaleHeight = 2;
        Globe.landscapeScaleWidht = 1.5f;
        Globe.landscapeScaleHeight = 0.5f;
    }

    @After
    public void designScales() {
        Globe.scaleWidht = Globe.scaleHeight = Globe.landscapeScaleWidht = Globe.landscapeScaleHeight = 1;
    }

    private String sprite(int anchor, boolean offset) {
        MySprite sprite = new MySprite();
        // An empty 240x80 bitmap is enough, because Spot only records coordinates and draws
        // nothing.
        sprite.setBitMap(Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888));
        ViewPublicLibrary.drawSprite(sprite, 300, 100, anchor, spot, offset, true);
        return spot.at();
    }

    @Test
    public void spriteAnchorsRightAndBottomWinOverCentreAndOffsetScales() {
        // Anchor 0 places the bitmap's top-left at the position as given: 300,100.
        assertEquals("300,100", sprite(0, false));
        // RIGHT|BOTTOM subtracts the full size: 300-240=60 and 100-80=20.
        assertEquals("60,20", sprite(RIGHT | BOTTOM, false));
        // Centre anchors subtract half the size: 300-120=180 and 100-40=60.
        assertEquals("180,60", sprite(HCENTER | VCENTER, false));
        // When both kinds of anchor are set, right and bottom win, giving the same 60,20 as
        // RIGHT|BOTTOM.
        assertEquals("60,20", sprite(RIGHT | HCENTER | BOTTOM | VCENTER, false));
        // With offset true the position is multiplied by the portrait scales: 300*0.5=150 and
        // 100*2=200.
        assertEquals("150,200", sprite(LEFT | TOP, true));
    }

    @Test
    public void stringAnchorsTopAndBottomByFontMetricsAndCentreWinsOverRight() {
        // This sets the shared static paint that drawString uses, so the metrics and width read
        // from it below match what gets drawn.
        ViewPublicLibrary.setPaintConfig(30, Color.WHITE);
        Paint.FontMetricsInt metrics = ViewPublicLibrary.paint.getFontMetricsInt();
        int width = (int) ViewPublicLibrary.paint.measureText("Quit");
        assertTrue(width > 0);
        ViewPublicLibrary.drawString(spot, "Quit", 100, 50, 0);
        // Anchor 0 means top: the baseline moves down by the ascent, which is negative, so y is 50
        // - ascent.
        assertEquals("100," + (50 - metrics.ascent), spot.at());
        ViewPublicLibrary.drawString(spot, "Quit", 100, 50, RIGHT | BOTTOM);
        // BOTTOM puts the bottom of the descent at 50, so the baseline is 50 - descent; RIGHT
        // subtracts the full text width from x.
        assertEquals((100 - width) + "," + (50 - metrics.descent), spot.at());
        ViewPublicLibrary.drawString(spot, "Quit", 100, 50, RIGHT | HCENTER | VCENTER);
        // HCENTER wins over RIGHT, so half the width (width >> 1) is subtracted; VCENTER leaves
        // the baseline at 50.
        assertEquals((100 - (width >> 1)) + ",50", spot.at());
    }

    @Test
    public void assetImagesAreFoundBothWaysAndScaledPerOrientation() {
        // A path with a leading slash is still found in assets and comes back unscaled at 240x80.
        Bitmap plain = ViewPublicLibrary.getImageFromAssets("/screens/StartMenu/btn_close.png");
        assertEquals(240, plain.getWidth());
        assertEquals(BLUE, plain.getPixel(120, 40));

        Bitmap landscape = ViewPublicLibrary.createImage("/screens/StartMenu/btn_close.png", true);
        // Landscape scaling gives 240*1.5=360 and 80*0.5=40; the far corner is still blue, so the
        // whole image was scaled.
        assertEquals("360x40", landscape.getWidth() + "x" + landscape.getHeight());
        assertEquals(BLUE, landscape.getPixel(350, 35));
        // Without the leading slash the same asset is found, and portrait scales give 240*0.5=120
        // and 80*2=160.
        Bitmap portrait = ViewPublicLibrary.createImage("screens/StartMenu/btn_close.png", false);
        assertEquals("120x160", portrait.getWidth() + "x" + portrait.getHeight());
        // Passing 1 scales both sides by the landscape width scale: 240*1.5=360 and 80*1.5=120.
        Bitmap byWidth = ViewPublicLibrary.createImage("/screens/StartMenu/btn_close.png", true, 1);
        assertEquals("360x120", byWidth.getWidth() + "x" + byWidth.getHeight());
        // A JPEG asset, which has no alpha, comes back as RGB_565.
        assertEquals(Bitmap.Config.RGB_565, ViewPublicLibrary.createImage("/hotUpdate/index.jpg", true).getConfig());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)     // the sandbox the stand-in server was started in
    public void remoteSpriteLoadsFromTheServerAndAMissingImageIsNull() throws Exception {
        Launch.servers();
        URI server = URI.create(Configs.getNetConfigProperties(CocosMethods.activity).getProperty("configServerUrl"));
        // The bitmap loads in the background and stays null until the download completes, so the
        // test polls for it.
        MySprite remote = MySprite.create(server.resolve("/images/screens/StartMenu/btn_yes.png").toString(), true, true);
        assertTrue(Launch.idleUntil(() -> remote.getBitMap() != null, 10));
        assertEquals("360x40", remote.getWidth() + "x" + remote.getHeight());   // 240x80 scaled

        // A path the server does not have gives null rather than throwing.
        assertNull(ViewPublicLibrary.createImageByUrl(server.resolve("/images/none.png").toString(), true));
    }
}
