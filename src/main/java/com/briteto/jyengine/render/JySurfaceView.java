/*
 * A SurfaceView that registers itself as its own holder's callback and only logs when the surface
 * is created, changed or destroyed; it also keeps a scale type for drawing code to read, and
 * release unregisters the callback.
 */
package com.briteto.jyengine.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briteto.common.util.LogUtil;

public class JySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public String TAG = "JySurfaceView";

    public SurfaceHolder mSurfaceHolder;

    /**
     * ASPECT_FILL is the only value, so mScaleType is either that or null when jySetScaleType was
     * never called.
     */
    public enum ScaleType { ASPECT_FILL }

    // How the stream fills the view; read by whoever draws into it.
    public ScaleType mScaleType;


    public JySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mSurfaceHolder = getHolder();
        // Registering here means the callbacks fire from the first surface onward, until release
        // removes them.
        mSurfaceHolder.addCallback(this);
    }

    public void jySetScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    // Stops the lifecycle callbacks; the activity drops the view after this.
    public void release() {
        mSurfaceHolder.removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d("surfaceCreated"+holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.d("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d("surfaceHolder");
    }
}
