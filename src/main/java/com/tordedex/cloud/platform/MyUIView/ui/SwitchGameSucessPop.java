/*
 * Shows a full-screen notice with one confirm button that already holds the focus frame. The layer
 * forwards Enter, A or D-pad center presses to a listener set by the caller and does nothing else,
 * so closing the popup is left to that listener.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;

public class SwitchGameSucessPop extends MyLayout{

	public SwitchGameSucessPop(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		(int)(Globe.landscapeSW * Globe.landscapeScaleWidht), (int)(Globe.landscapeSH * Globe.landscapeScaleHeight));
		this.setLayoutParams(params);
	}
	public static SwitchGameSucessPop create(Context context)
	{
		SwitchGameSucessPop rt = new SwitchGameSucessPop(context);
		rt.init(context);
		return rt;
	}
	@Override
	public void init(Context context) {
		super.init(context);
		MyButton background = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img.png");
		background.setPosition(0, 0);
		addChild(background);
		
		MyButton tipImage = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img_tishi_di.png",2);
		tipImage.setPosScaleType(4);
		// The tip image is centered on the landscape screen, with the button placed 200 units
		// below that centre.
		tipImage.setPosition(Globe.landscapeSW/2, Globe.landscapeSH/2);
		addChild(tipImage);

		MyButton btn_qd = MyButton.create(context, "/screens/SwitchTheGame/Equipment/btn_tishi_queding.png",2);
		btn_qd.setPosScaleType(4);
		btn_qd.setPosition(Globe.landscapeSW/2, Globe.landscapeSH/2 + 200);
		addChild(btn_qd);
		this.setFoucs(btn_qd, "/screens/SwitchTheGame/Equipment/btn_tishi_xuanzhong.png");
	}
	
	/**
	 * Null until set; confirm presses are then ignored.
	 */
	private OnEnterClickListioner m_OnEnterClickListioner = null;
	public void setOnEnterClickListioner(OnEnterClickListioner listener)
	{
		this.m_OnEnterClickListioner = listener;
	}
	
	
	public interface OnEnterClickListioner
	{
		public void onClick();
	}
	@Override
	public void myKeyEvent(KeyEvent pkeyEvent) {
		if(pkeyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			int key = pkeyEvent.getKeyCode();
			// Only key-down events of these three keys count; every other key, including back, is
			// ignored.
			if(key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				if(m_OnEnterClickListioner != null)
				{
					m_OnEnterClickListioner.onClick();
				}
			}
		}
	}

}
