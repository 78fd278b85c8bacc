/*
 * Shows a start-up tip overlay made of three images, all built hidden in init: a tip panel, a game
 * loading image fetched by URL for the current game id, and a border. showTipImage reveals only
 * the tip and starts a 3-second timer that removes the layer if isShow is still 1. showControlTip
 * reveals all three with no timer. Key events are ignored.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.NetHander;

public class StartTipLayer extends MyLayout {
	private MyButton tipImage;
	private MyButton loadingImage;
	private MyButton borderImage;
	/**
	 * Read and cleared only by the timer here; it must be 1 when the timer fires for the layer to
	 * be removed.
	 */
	public static int isShow = 0;
	/**
	 * Runs on its own thread; after 3 seconds it removes the layer and resets isShow to 0, or does
	 * nothing if isShow is not 1.
	 */
	public void reckonStartTipTime()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				try 
				{
					sleep(3000);//3秒后
					if(isShow==1)
					{
						StartTipLayer.this.removeSelf();
						isShow = 0;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
			}
		};
		thread.start();
	}
	public StartTipLayer(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		(int)(Globe.landscapeSW * Globe.landscapeScaleWidht), (int)(Globe.landscapeSH * Globe.landscapeScaleHeight));
		this.setLayoutParams(params);
	}
	
	public  static StartTipLayer create(Context context)
	{
		StartTipLayer rt = new StartTipLayer(context);
		rt.init(context);
		return rt;
	}
	@Override
	public void init(Context context) {
		//提示图片
		this.tipImage = MyButton.create(context, "/screens/StartTip/popup_bg.png",1);
		tipImage.setPosition(483,60);
		addChild(tipImage);
		tipImage.setVisible(View.GONE);
		// Loaded at full landscape screen size, then drawn at 0.75 scale from the top-left corner.
		loadingImage = MyButton.createForUrl(context,new NetHander().getGameLoadingImage(Config.gamePara.my_GameId),  Globe.landscapeSW, Globe.landscapeSH, 3);
		loadingImage.setPosition(0, 0);
		loadingImage.setScaleX(0.75f);
		loadingImage.setScaleY(0.75f);
		addChild(loadingImage);
		loadingImage.setVisible(View.GONE);

		//边框
		borderImage = MyButton.create(context,"/screens/StartTip/border.png",1);
		borderImage.setPosition(0,0);
		addChild(borderImage);
		borderImage.setVisible(View.GONE);

	}
	public void showTipImage()
	{
		tipImage.setVisible(View.VISIBLE);
		reckonStartTipTime();
	}
	public void showControlTip()
	{
		tipImage.setVisible(View.VISIBLE);
		loadingImage.setVisible(View.VISIBLE);
		borderImage.setVisible(View.VISIBLE);
	}
	@Override
	public void myKeyEvent(KeyEvent pkeyEvent) {
	}
}
