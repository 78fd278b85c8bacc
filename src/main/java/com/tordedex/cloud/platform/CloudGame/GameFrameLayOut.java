package com.tordedex.cloud.platform.CloudGame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The game area of activity_custom_game.xml; holds the video views.
 */
public class GameFrameLayOut extends FrameLayout {

    public GameFrameLayOut(Context context) {
        super(context);
    }

    public GameFrameLayOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
