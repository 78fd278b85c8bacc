package com.briteto.jyengine.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import com.briteto.common.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class JySurfaceViewRender extends GLSurfaceView implements VideoSink {

    public String TAG = "JySurfaceViewRender";

    public ByteBuffer mBufferY;

    public ByteBuffer mBufferU;

    public ByteBuffer mBufferV;

    public int frameWidth;

    public int frameHeight;

    public YuvRenderer mRenderer;

    @Nullable
    public VideoFrame pendingFrame;

    /**
     * Each view has its own lock and bUpdate, so one view's frames do not clear another's.
     */
    public final Object framelock = new Object();

    public boolean bUpdate = false;

    public JySurfaceViewRender(Context context, AttributeSet attrs){

        super(context, attrs);

        // RGBA at 8 bits each, 16-bit depth, no stencil; the config and client version must be set
        // before setRenderer.
        setEGLConfigChooser(8,8,8,8,16,0);
        setEGLContextClientVersion(2);
        mRenderer = new YuvRenderer();
        setRenderer(mRenderer);
        setKeepScreenOn(true);
        // onDrawFrame runs on every refresh; bUpdate decides whether a new frame is drawn.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);


    }


    @Override
    public void onFrame(VideoFrame videoFrame) {

        synchronized (framelock) {
            if (pendingFrame != null) {
                LogUtil.d("onFrame: drop");
                // the replaced frame was retained and would otherwise never be released
                pendingFrame.release();
            }
           // Kept in its I420 form: toI420 gives a reference of its own (an I420 buffer retains
           // itself), which outlives this call; it is released by the next onFrame or after
           // onDrawFrame.
           pendingFrame = new VideoFrame(videoFrame.getBuffer().toI420(), videoFrame.getRotation(), videoFrame.getTimestampNs());

            frameWidth = pendingFrame.getRotatedWidth();
            frameHeight = pendingFrame.getRotatedHeight();

            mBufferY = ((VideoFrame.I420Buffer) pendingFrame.getBuffer()).getDataY();
            mBufferU = ((VideoFrame.I420Buffer) pendingFrame.getBuffer()).getDataU();
            mBufferV = ((VideoFrame.I420Buffer) pendingFrame.getBuffer()).getDataV();
            bUpdate = true;
        }

    }

    public class YuvRenderer implements GLSurfaceView.Renderer{


        @Override
        public void onDrawFrame(GL10 gl) {



            if(mBufferY != null && mBufferU !=null && mBufferV != null) {
                boolean tBUpdate;
                // The upload and draw run under the lock, so onFrame cannot swap the buffers, the
                // sizes or the frame in the middle of them; a frame that comes meanwhile waits and
                // is drawn on the next pass.
                synchronized(framelock){
                    tBUpdate = bUpdate;
                    if(tBUpdate) {
                        ((Buffer) mBufferY).position(0);
                        ((Buffer) mBufferU).position(0);
                        ((Buffer) mBufferV).position(0);
                        Buffer [] yuvBuffers = new Buffer[3];
                        yuvBuffers[0] = mBufferY;
                        yuvBuffers[1] = mBufferU;
                        yuvBuffers[2] = mBufferV;

                        GLES20.glClearColor(1, 0, 1, 1);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        Yuv2RgbFilter.uploadTexture(frameWidth, frameHeight,yuvBuffers);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        Yuv2RgbFilter.disableVertexAttribArray();
                        Log.e("YuvRgbRender", "onDrawFrame");
                    }
                    // Clears the flag and releases the drawn frame once per pass.
                    bUpdate = false;
                    if(pendingFrame!=null) {

                        pendingFrame.release();
                        pendingFrame = null;
                    }
                }
            }

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread whenever the EGL surface is created, rebuilding shaders and
            // textures for the new context.
            ShaderManager.compileShader();
            Yuv2RgbFilter.initShader();
            Yuv2RgbFilter.generateTexture();
            Yuv2RgbFilter.updateVertexParam();
        }
    }

}
