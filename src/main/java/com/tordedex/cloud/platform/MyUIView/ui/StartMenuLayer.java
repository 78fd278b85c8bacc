/*
 * Builds a pop-up menu layer over the cloud game and drives it entirely from remote-control key
 * events. init lays out six picture-quality buttons, a virtual-key toggle, close, quit and
 * switch-game buttons, each paired with a hidden focus frame stored in btnSelectVec, plus a hidden
 * quit-confirm dialog. myKeyEvent moves selectIndex across that grid and shows only the matching
 * frame. On confirm it sets the stream code rate, opens the edit layer, closes the menu, shows the
 * dialog, or opens the device list. When the static isShow is 1, init builds only a loading image,
 * which the 3-second timer then removes through exit.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;

import java.util.Vector;

public class StartMenuLayer extends  MyLayout{
	private MyButton virtualImage;//虚拟键
	/**
	 * Static, so it outlives any one menu; init removes a still-attached edit layer before
	 * building a new menu.
	 */
	private static EditLayout editLayout;//编辑状态
	/**
	 * Ranges 1 to 10 and maps to btnSelectVec index selectIndex - 1: 1-6 quality buttons, 7
	 * virtual key, 8 close, 9 quit, 10 switch game.
	 */
	public int selectIndex = 1;//控件列表选择下标  默认为一
	private MyButton switchGameImage;//换游戏
	private MyButton quiteImage;//退出图片
	private MyButton btn_again;//取消
	private MyButton btn_yes;//确定
	private MyButton btn_again_select;//取消框
	private MyButton btn_yes_select;//确定框
	/**
	 * Once true, myKeyEvent drops every key, leaving input to the edit layer.
	 */
	public boolean on_off = false;//虚拟键开关
	/**
	 * Filled in init in selection order, so its order must match the selectIndex numbering for the
	 * focus loop to light the right frame.
	 */
	Vector<MyButton> btnSelectVec = new Vector<MyButton>();//控件列表选择键合集
	/**
	 * When 1, init builds only the loading image and the timer may close the layer; exit resets it
	 * to 0.
	 */
	public static int isShow = 0;
	/**
	 * Set only after the full menu is built; keys are dropped before that and in loading-image
	 * mode, where the focus list and dialog do not exist.
	 */
	private boolean mInitEnd = false;

	/**
	 * Sleeps 3 seconds on a new thread, then exits only if isShow is still 1 at that moment.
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
						StartMenuLayer.this.exit();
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
	public StartMenuLayer(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		(int)(Globe.landscapeSW * Globe.landscapeScaleWidht), (int)(Globe.landscapeSH * Globe.landscapeScaleHeight));
		this.setLayoutParams(params);
		
	}
	public  static StartMenuLayer create(Context context)
	{
		StartMenuLayer rt = new StartMenuLayer(context);
		rt.init(context);
		return rt;
	}
	@Override
	public void init(Context context) {

		// Inverts the code-rate mapping used on confirm (codeRate = selectIndex + 5), so the
		// current display_grade lights its own button; e.g. display_grade 8 gives index 3.
		this.selectIndex = Config.gamePara.display_grade - 5;
		if(editLayout != null)
		{
			editLayout.removeSelf();
			editLayout = null;
		}
		// Key monitoring is enabled only for the full menu, the same isShow test exit uses before
		// disabling it.
		if(isShow != 1)
		{
			LayerKeyEventListener.getInstance().setSystemKeyMonitoring(true);
			//菜单界面
			MyButton  backgroundImage = MyButton.create(context,"/screens/StartMenu/popup.png",1);
			backgroundImage.setPosition(489,223);
			addChild(backgroundImage);



			//添加控件列表按钮
			for(int i = 1;i<= 6;i++)
			{
                MyButton button_menu = MyButton.create(context,"/screens/StartMenu/btn_menu_"+i+".png",1);
              MyButton  menu_focus = MyButton.create(context,"/screens/StartMenu/focus_1.png",1);
              // Buttons 1-3 form the top row at y 383 and 4-6 the second row at y 473, 260 apart;
              // e.g. i = 5 sits at x 370 + 260*2 = 890.
              if(i<=3)
				{
					button_menu.setPosition(370+260*i,383);
					menu_focus.setPosition(370+260*i,383);
				}
				else{
					button_menu.setPosition(370+260*(i - 3),473);
					menu_focus.setPosition(370+260*(i - 3),473);
				}
                // Only the frame for the initial selection starts visible.
                if(selectIndex != i)
                {
                	menu_focus.setVisibility(View.GONE);
                }
                addChild(button_menu);
				addChild(menu_focus);
				btnSelectVec.add(menu_focus);

			}

			//虚拟键按钮
			virtualImage = MyButton.create(context, "/screens/StartMenu/btn_off.png",1);
			if(on_off)
			{
				virtualImage.changTexture("/screens/StartMenu/btn_on.png");
			}
			virtualImage.setPosition(630,613);
			addChild(virtualImage);

			MyButton  virtual_focus = MyButton.create(context,"/screens/StartMenu/focus_1.png",1);

			virtual_focus.setPosition(630,613);

			addChild(virtual_focus);
			virtual_focus.setVisibility(View.GONE);
			// Entry 7; the close, quit and switch-game frames follow as 8, 9 and 10.
			btnSelectVec.add(virtual_focus);
			//关闭按钮
			MyButton close = MyButton.create(context, "/screens/StartMenu/btn_close.png", 1);
			close.setPosition(630,723);
			addChild(close);
			MyButton  close_focus = MyButton.create(context,"/screens/StartMenu/focus_2.png",1);
			close_focus.setPosition(630,723);
			addChild(close_focus);
			close_focus.setVisibility(View.GONE);
			btnSelectVec.add(close_focus);
			//退出按钮
			MyButton quite = MyButton.create(context, "/screens/StartMenu/btn_quit.png", 1);
			quite.setPosition(1080,723);
			addChild(quite);
			MyButton  quit_focus = MyButton.create(context,"/screens/StartMenu/focus_2.png",1);
			quit_focus.setPosition(1080,723);
			addChild(quit_focus);
			quit_focus.setVisibility(View.GONE);
			btnSelectVec.add(quit_focus);
			//切换游戏按钮
			switchGameImage = MyButton.create(context, "/screens/StartMenu/btn_lianjieshouji.png", 1);
			switchGameImage.setPosition(905,628);
			addChild(switchGameImage);
			MyButton  switch_focus = MyButton.create(context,"/screens/StartMenu/focus_1.png",1);
			switch_focus.setPosition(890,613);
			addChild(switch_focus);
			switch_focus.setVisibility(View.GONE);
			btnSelectVec.add(switch_focus);

			this.initQuitLayer(context);
			mInitEnd = true;
		}
		else
		{
			// Loading-image mode: no buttons or dialog are created and mInitEnd stays false.
			MyButton  loading = MyButton.create(context, "/screens/StartMenu/Loading_start.png", 1);
			loading.setPosition(1100,813);
			addChild(loading);
		}

	}
	
	/**
	 * The dialog parts start hidden and reuse the close and quit button positions, so they cover
	 * those buttons when shown.
	 */
	public void initQuitLayer(Context context)
	{
		this.quiteImage = MyButton.create(context, "/screens/StartMenu/quite_popup.png",1);
		quiteImage.setPosition(489,223);
		addChild(quiteImage);
		quiteImage.setVisibility(View.GONE);
		
		this.btn_again = MyButton.create(context, "/screens/StartMenu/btn_again.png", 1);
		btn_again.setPosition(630,723);
		addChild(btn_again);
		btn_again.setVisibility(View.GONE);
		
		this.btn_again_select = MyButton.create(context,"/screens/StartMenu/focus_2.png",1);
		btn_again_select.setPosition(630,723);
		addChild(btn_again_select);
		btn_again_select.setVisibility(View.GONE);

		this.btn_yes = MyButton.create(context, "/screens/StartMenu/btn_yes.png", 1);
		btn_yes.setPosition(1080,723);
		addChild(btn_yes);
		btn_yes.setVisibility(View.GONE);

		this.btn_yes_select = MyButton.create(context,"/screens/StartMenu/focus_2.png",1);
		btn_yes_select.setPosition(1080,723);
		addChild(btn_yes_select);
		btn_yes_select.setVisibility(View.GONE);
	}
	
	public void showTipImage()
	{
		reckonStartTipTime();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Requests another draw after every draw, so the layer repaints continuously.
		this.invalidate();
	}
	@Override
	public void myKeyEvent(KeyEvent pkeyEvent) {
		System.out.println("on_off:"+on_off+"|"+mInitEnd);
		// on_off is checked first, so once the edit layer is opened this menu no longer reacts.
		if(on_off == true || mInitEnd == false)
			return;
		
		System.out.println("pkeyEvent:"+pkeyEvent.getKeyCode()+"|"+pkeyEvent.getAction());
		
		// Key-up events are ignored.
		if(pkeyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{

			switch(pkeyEvent.getKeyCode())
			{
			// Up from 10 matches no branch, so the selection stays put.
			case KeyEvent.KEYCODE_DPAD_UP://上
				// While the quit dialog is open, up and down do nothing and the selection is
				// frozen.
				if(quiteImage.getVisibility() == View.VISIBLE)
				{
					return;
				}
				if(this.selectIndex <= 3)
					return;
				else if(this.selectIndex >= 4 && this.selectIndex <= 6)
				{
					this.selectIndex -= 3;
				}
				else if(this.selectIndex == 7)//虚拟键
				{
					this.selectIndex = 4;
				}
				else if(this.selectIndex == 8 || this.selectIndex == 9)//关闭、退出
				{
					this.selectIndex = 7;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN://下
				if(quiteImage.getVisibility() == View.VISIBLE)
				{
					return;
				}
				// Down from 10 also matches no branch and stays at 10.
				if(this.selectIndex == 8 || this.selectIndex == 9)
					return;
				else if(this.selectIndex == 7)
				{
					this.selectIndex = 8;
				}
				else if(this.selectIndex >= 4 && this.selectIndex <= 6)
				{
					this.selectIndex = 7;
				}
				else if(this.selectIndex >= 1 && this.selectIndex <= 3)
				{
					this.selectIndex += 3;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT://左
				if(quiteImage.getVisibility() == View.VISIBLE)
				{
					// In the dialog, left moves the focus to cancel and right to confirm; nothing
					// wraps.
					if(btn_again_select.getVisibility() == View.GONE)
					{
						btn_again_select.setVisibility(View.VISIBLE);
						btn_yes_select.setVisibility(View.GONE);
					}
					return;
				}
				// Left edge: 1, 4, 7 and 8 stay; 10 jumps back to 7 and the rest step one left,
				// e.g. 9 to 8.
				if(this.selectIndex == 1 || this.selectIndex == 4||this.selectIndex == 7||this.selectIndex == 8)
					return;
				else if(this.selectIndex == 10)
				{
					this.selectIndex = 7;
				}
				else
				{
					this.selectIndex -= 1;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT://右
				if(quiteImage.getVisibility() == View.VISIBLE)
				{
					if(btn_yes_select.getVisibility() == View.GONE)
					{
						btn_again_select.setVisibility(View.GONE);
						btn_yes_select.setVisibility(View.VISIBLE);
					}
					return;
				}
				// Right edge: 3, 6, 9 and 10 stay; 7 jumps to switch game (10) and the rest step
				// one right, e.g. 8 to 9.
				if(this.selectIndex == 3 || this.selectIndex == 6 || this.selectIndex == 9||this.selectIndex==10)
					return;
				else if(this.selectIndex == 7) {
					this.selectIndex = 10;
				}
				else
				{
					this.selectIndex += 1;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				System.out.println("selectIndex:"+this.selectIndex);

				if(quiteImage.getVisibility() == View.VISIBLE)
				{
					// The visible frame picks the action: cancel hides all five dialog parts,
					// confirm exits and closes the game.
					if(btn_again_select.getVisibility() == View.VISIBLE)//取消
					{
						this.quiteImage.setVisibility(View.GONE);
						this.btn_again.setVisibility(View.GONE);
						this.btn_again_select.setVisibility(View.GONE);
						this.btn_yes.setVisibility(View.GONE);
						this.btn_yes_select.setVisibility(View.GONE);
					}
					else if(btn_yes_select.getVisibility() == View.VISIBLE)//确定
					{
						this.exit();
						CloudGameManager.getInstance().closeGame();
					}

					return;
				}
				if(this.selectIndex >= 1 && this.selectIndex <= 6)
				{
					// The default 7 is used only for button 6; buttons 1-5 map to 6-10, e.g.
					// button 4 sends 9.
					int codeRate = 7;
					if(this.selectIndex != 6)
					{
						codeRate = this.selectIndex + 5;
					}
					// Buttons 3-5 need vipType other than 0; otherwise a toast is shown and the
					// rate is left unchanged.
					if(this.selectIndex >= 3 && this.selectIndex <= 5)
					{
						if(CocosMethods.vipType == 0)
						{
							Toast.makeText(CocosMethods.activity, "该画质为会员专享，成为会员立享最佳画质体验", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if(this.selectIndex == 6)
					{
						Toast.makeText(CocosMethods.activity, "画质已还原为默认", Toast.LENGTH_SHORT).show();
					}
					CloudGameManager.getInstance().setCodeRate(codeRate);
				}
				else if(this.selectIndex == 7)//虚拟键
				{
					this.on_off = !on_off;
					if(on_off)
					{
						this.virtualImage.changTexture("/screens/StartMenu/btn_on.png");
						// Posted so the menu is removed and the edit layer added after this key
						// event finishes, through the button's UI-thread queue.
						virtualImage.post(new Runnable() {
						    @Override
						    public void run() {
								exit();
								editLayout = EditLayout.create(CustomGameActivity.m_Context);
								CloudGameManager.getInstance().addView(editLayout);
						    }
						});

					}
					else
					{
						this.virtualImage.changTexture("/screens/StartMenu/btn_off.png");
					}
				}
				else if(this.selectIndex == 8)//关闭
				{
					exit();
				}
				else if(this.selectIndex == 9)//退出
				{
					// btn_yes_select stays hidden, so the dialog opens with cancel focused.
					this.quiteImage.setVisibility(View.VISIBLE);
					this.btn_again.setVisibility(View.VISIBLE);
					this.btn_again_select.setVisibility(View.VISIBLE);
					this.btn_yes.setVisibility(View.VISIBLE);
				}
				else if(this.selectIndex == 10)// 换游戏
				{
					// The device list is added before this menu is removed.
					EquipmentListLayer layer = EquipmentListLayer.create(m_context);
					CloudGameManager.getInstance().addView(layer);
					exit();
				}
				// Confirm returns here, so the focus loop below does not run and the frames keep
				// their state.
				return;
			default:
				break;
			}

			// 只显示当前选中项的焦点框
			for (int i = 0 ;i<btnSelectVec.size();i++)
			{
				// Any selectIndex outside 1 to 10 hides every frame.
				if(i == this.selectIndex - 1)
				{
					btnSelectVec.get(i).setVisibility(View.VISIBLE);
				}
				else
				{
					btnSelectVec.get(i).setVisibility(View.GONE);
				}
			}
		}

	}
	public void showControlTip()
	{
	}
	public void exit()
	{
		// Uses the same isShow test as init, so monitoring is turned off only in the mode where
		// init turned it on.
		if(isShow != 1)
		{
			LayerKeyEventListener.getInstance().setSystemKeyMonitoring(false);
		}
		isShow = 0;
		this.removeSelf();
	} 
}
