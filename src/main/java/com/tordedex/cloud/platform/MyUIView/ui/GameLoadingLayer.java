/*
 * Shows the loading screen for the current game: a background image fetched by URL for
 * Config.gamePara.my_GameId, stretched to the landscape design size, with a spinning progress
 * indicator near the lower-right corner. The layer ignores every key.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.NetHander;

/**
 * Description：游戏加载页面样式
 */

public class GameLoadingLayer extends MyLayout{
    public GameLoadingLayer(Context context) {
        super(context);
        // Sizes the layer to the full design screen, converted to pixels by the width and height
        // scale factors.
        setLayoutParams(new FrameLayout.LayoutParams((int)(Globe.landscapeSW*Globe.landscapeScaleWidht), (int) (Globe.landscapeSH*Globe.landscapeScaleHeight)));
    }

    public static GameLoadingLayer create(Context context) {
        GameLoadingLayer loadingLayer = new GameLoadingLayer(context);
        loadingLayer.init(context);
        return loadingLayer;
    }
    @Override
    public void init(Context context) {
        String imgUrl=new NetHander().getGameLoadingImage(Config.gamePara.my_GameId);
        MyButton bg = MyButton.createForUrl(context,imgUrl,Globe.landscapeSW,Globe.landscapeSH,3);
        bg.setPosition(0,0);
        addChild(bg);

        ProgressBar progressBar =new ProgressBar(context,null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams((int)(148*Globe.landscapeScaleWidht),(int) (148*Globe.landscapeScaleHeight)));
        // MULTIPLY tints the default spinner drawable with the green colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#22AC38"), PorterDuff.Mode.MULTIPLY);
        // The 148-unit spinner starts 220 design units from the right and bottom edges, which
        // leaves 72 units of margin to its right and below it.
        progressBar.setX((Globe.landscapeSW-220)*Globe.landscapeScaleWidht);
        progressBar.setY((Globe.landscapeSH-220)*Globe.landscapeScaleHeight);
        addChild(progressBar);
    }
    @Override
    public void myKeyEvent(KeyEvent keyEvent) {

    }
}
