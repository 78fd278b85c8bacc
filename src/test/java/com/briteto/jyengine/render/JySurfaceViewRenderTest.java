/*
 * Checks that the view keeps only the latest WebRTC frame until it is drawn: a newer frame
 * releases the held one, and drawing releases it too.
 */
package com.briteto.jyengine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
public class JySurfaceViewRenderTest {

    /**
     * Counts the release callbacks of the buffers built by send; a buffer calls back when its last
     * reference is released.
     */
    private final AtomicInteger released = new AtomicInteger();

    /** A 4x2 I420 frame handed to the view as WebRTC does: the sender drops its own reference after. */
    private void send(JySurfaceViewRender view) {
        // Planes sized for 4x2: luma 8 bytes at stride 4, and each chroma plane 2 bytes at stride
        // 2, half the width and half the height.
        JavaI420Buffer buffer = JavaI420Buffer.wrap(4, 2, ByteBuffer.allocateDirect(8), 4,
                ByteBuffer.allocateDirect(2), 2, ByteBuffer.allocateDirect(2), 2, released::incrementAndGet);
        VideoFrame frame = new VideoFrame(buffer, 0, 0);
        view.onFrame(frame);
        // After this release, the buffer lives on only through the reference the view kept in
        // onFrame.
        frame.release();
    }

    @Test
    public void framesAreDrawnOnceAndReleasedWhenDrawnOrReplaced() {
        JySurfaceViewRender view = new JySurfaceViewRender(Robolectric.buildActivity(Activity.class).get(), null);
        view.mRenderer.onSurfaceCreated(null, null);
        assertNotEquals(0, ShaderManager.program);

        send(view);
        send(view);
        assertEquals(1, released.get());          // the first, replaced before it was drawn
        assertTrue(view.bUpdate);
        assertEquals(4, view.frameWidth);
        assertEquals(2, view.frameHeight);

        // Drawing consumes the pending frame: its buffer is released, which brings the count to 2,
        // and bUpdate clears.
        view.mRenderer.onDrawFrame(null);
        assertEquals(2, released.get());
        assertFalse(view.bUpdate);
        assertNull(view.pendingFrame);
    }
}
