/*
 * Asks the user to confirm switching the game to another device, with confirm and cancel buttons
 * under one focus frame. Left and right move m_selectIndex between the buttons. Confirm shows a
 * switching layer, sends the switch request with the chosen third key and the current game
 * parameters, then removes both this popup and the parent device list. Cancel, back or B remove
 * only this popup.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.view.KeyEvent;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.utils.JavaHelper;

public class SwitchTVPopLayer extends MyLayout {

	public SwitchTVPopLayer(Context context) {
		super(context);
	}
	public static SwitchTVPopLayer create(Context context,String thirdKey,EquipmentListLayer fatherLayer)
	{
		SwitchTVPopLayer rt = new SwitchTVPopLayer(context);
		rt.s_ThridKey = thirdKey;
		rt.m_fatherLayer = fatherLayer;
		rt.init(context);
		return rt;
	}
	EquipmentListLayer m_fatherLayer;
	private String s_ThridKey = "";
	/**
	 * Set on the first confirm and never cleared here, so repeated confirm presses send only one
	 * request.
	 */
	private boolean m_isSwitching = false;//是否正在切换
	@Override
	public void init(Context context) {
		super.init(context);
		MyButton background = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img.png");
		background.setPosition(0, 0);
		// Backgrounds use addChildNoVec and only the two buttons use addChild; myKeyEvent relies
		// on vecChild then holding confirm at 0 and cancel at 1.
		addChildNoVec(background);
		
		MyButton tipbackground = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img_tishi.png",2);
		tipbackground.setPosScaleType(4);
		tipbackground.setPosition(Globe.landscapeSW/2, Globe.landscapeSH/2);
		addChildNoVec(tipbackground);
		
		MyButton btn_qd = MyButton.create(context, "/screens/SwitchTheGame/Equipment/btn_queding.png",2);
		btn_qd.setPosScaleType(3);
		btn_qd.setPositionForFather(tipbackground, 83, 390);
		addChild(btn_qd);
		
		MyButton btn_qx = MyButton.create(context, "/screens/SwitchTheGame/Equipment/btn_quxiao.png",2);
		btn_qx.setPosScaleType(3);
		btn_qx.setPositionForFather(tipbackground, 486, 390);
		addChild(btn_qx);
		
		this.setFoucs(btn_qd, "/screens/SwitchTheGame/Equipment/btn_xuanzhong.png");
	}

	/**
	 * 0 is confirm, 1 cancel; left and right stop at these ends without moving the frame.
	 */
	int m_selectIndex = 0;
	@Override
	public void myKeyEvent(KeyEvent pkeyEvent) {
		System.out.println("swtichTvPop:"+pkeyEvent.getKeyCode());
		if (pkeyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			int key = pkeyEvent.getKeyCode();
			if(key == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if(m_selectIndex == 0)
				{
					return;
				}
				else
				{
					m_selectIndex--;
					setFoucs((MyButton) vecChild.get(m_selectIndex), "/screens/SwitchTheGame/Equipment/btn_xuanzhong.png");
				}
			}
			else if(key == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if(m_selectIndex == 1)
				{
					return;
				}
				else
				{
					m_selectIndex++;
					setFoucs((MyButton) vecChild.get(m_selectIndex), "/screens/SwitchTheGame/Equipment/btn_xuanzhong.png");
				}
			}
			else if(key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_ENTER)
			{
				if(m_isSwitching)
				{
					return;
				}
				if(m_selectIndex == 0)
				{
					m_isSwitching = true;
					SwitchingPopLayer mSwitchingPopLayer = SwitchingPopLayer.create(m_context);
					CloudGameManager.getInstance().addView(mSwitchingPopLayer);
					// The request goes out after the switching layer is shown, and the parent list
					// is removed after this popup.
					JavaHelper.SendSwitchTheGameRequestDoAction(s_ThridKey,Config.gamePara.my_GameId,Config.gamePara.game_name,Config.gamePara.sc_id);
					removeSelf();
					m_fatherLayer.removeSelf();
				}
				else
				{
					this.removeSelf();
				}
			}
			else if(key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_BUTTON_B)
			{
				this.removeSelf();
			}
		}
	}
}
