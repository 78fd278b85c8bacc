/*
 * Lists the account's online devices and lets a remote or gamepad pick one. init builds the panel
 * and scroll list, fills it through refreshEquioment, and schedules a refresh every ten seconds
 * while a game is playing. refreshEquioment rebuilds the rows from the JSON returned by
 * JavaHelper.getUserOnLineDoAction. myKeyEvent moves a selection index over m_vecChild, where -1
 * means the help button. Center/A opens the help layer or clicks the chosen row, whose
 * MyOnClickCallBack opens SwitchTVPopLayer unless that device is already in a game.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.MyUIView.MyScrollView;
import com.tordedex.cloud.platform.MyUIView.WrapContentTextView;
import com.tordedex.cloud.platform.utils.JavaHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentListLayer extends MyLayout {
    /**
     * Holds only each row's hidden highlight button, in list order, so an index here is a row
     * index; the highlight button also carries the row's click listener.
     */
    public Vector<View> m_vecChild = new Vector<View>();
    LinearLayout EquiomentLayOut;
    MyButton help;
    MyScrollView myScroll;
    public EquipmentListLayer(Context context) {
        super(context);
    }
    public static EquipmentListLayer create(Context context) {
        EquipmentListLayer equipment = new EquipmentListLayer(context);
        equipment.init(context);
        return equipment;
    }
    @Override
    public void init(Context context){
        super.init(context);
        // Game keys stay shielded while this list is open; removeSelf clears the flag again.
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(true);
        MyButton bg = MyButton.create(context, "/screens/SwitchTheGame/Equipment/a090_mask.png");
        bg.setPosition(0,0);
        addChild(bg);
        MyButton btnBG = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img_di.png",2);
        btnBG.setPosScaleType(4);
        btnBG.setPosition(Globe.landscapeSW/2, Globe.landscapeSH/2);
        addChild(btnBG);
        // The help button sits at the panel's top-right corner and stays GONE; its position is
        // used only as the focus target for index -1.
        help = MyButton.create(context, "/screens/SwitchTheGame/Equipment/bangzhu_xuanzhong.png",2);
        help.setPositionForFather(btnBG,btnBG.getActualWidth()-help.getActualWidth()+10,-10);
        help.setVisible(View.GONE);
        addChild(help);
        // The focus texture is switched to the help image, and the focus is positioned inside the
        // callback after that change.
        m_foucs.changTextureSize("/screens/SwitchTheGame/Equipment/bangzhu_xuanzhong.png",new MyButton.changtextureCallback() {
            @Override
            public void callback() {

                m_foucs.setPositionNoStretch(help.getPositionX(),help.getPositionY());
            }
        });

        // 列表
        myScroll = MyScrollView.create(context,1147, 375,2);
        myScroll.setPosScaleType(3);
        myScroll.setPositionForFather(btnBG,0,205);
        myScroll.setVerticalScrollBarEnabled(false);
        myScroll.cancelLongPress();
        addChild(myScroll);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Rows are stacked in this vertical layout inside the scroll view; refreshEquioment
        // empties and refills it.
        EquiomentLayOut=new LinearLayout(context);
        EquiomentLayOut.setLayoutParams(listParams);
        EquiomentLayOut.setOrientation(LinearLayout.VERTICAL);
        myScroll.addView(EquiomentLayOut);
        refreshEquioment();
        // The first refresh comes after ten seconds, then one every ten seconds; the task stops
        // itself once play ends.
        refreshTimer.schedule(refreshTimerTask, 10000, 10000);
    }
    Timer refreshTimer=new Timer();
    /**
     * Runs on the timer thread, so the rebuild is posted to the UI thread where the views are
     * changed.
     */
    TimerTask refreshTimerTask=new TimerTask() {
        @Override
        public void run() {
            m_context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once play stops the timer is cancelled and nulled, but this tick
                            // still refreshes one last time. A tick that comes after removeSelf
                            // does nothing.
                            if(refreshTimer==null){
                                return;
                            }
                            if(!Config.is_Playing){
                                refreshTimer.cancel();
                                refreshTimer=null;
                                refreshTimerTask.cancel();
                                refreshTimerTask=null;
                            }
                            refreshEquioment();
                        }
            });
        }
    };

    public void refreshEquioment(){
        // Clearing both first keeps m_vecChild in step with the rows shown.
        EquiomentLayOut.removeAllViews();
        m_vecChild.clear();
        String addEquipment="";
        rows:
        try {
            addEquipment=JavaHelper.getUserOnLineDoAction();
            // An empty response leaves the list empty and goes on to the focus check below.
            if(addEquipment.equals("")){
                break rows;
            }
            System.out.println("equioment:"+addEquipment);
            JSONObject object=new JSONObject(addEquipment);
            // Expects Data.UserList to be an array of entries with IsUserGame, Key, DeviceInfo and
            // LoginTime; a missing field throws and ends the loop, and rows already built stay in
            // place.
            JSONArray lists=object.getJSONObject("Data").getJSONArray("UserList");
            for(int i=0;i<lists.length();i++){
                JSONObject info_equipiment=lists.getJSONObject(i);
                // Each row is 125 design units tall, scaled by the landscape height factor.
                RelativeLayout.LayoutParams rowParams=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(125*Globe.landscapeScaleHeight));
                RelativeLayout currentBar = new RelativeLayout(m_context);
                currentBar.setLayoutParams(rowParams);
                EquiomentLayOut.addView(currentBar);

                MyButton currentBar_BtnBg_forChoose = MyButton.create(m_context, "/screens/SwitchTheGame/Equipment/img_xuanzhong_chang.png",2);
                currentBar_BtnBg_forChoose.setPosition(0, 0);
                currentBar.addView(currentBar_BtnBg_forChoose);
                currentBar_BtnBg_forChoose.setVisible(View.GONE);
                // Added in the same order as the rows, so m_vecChild.get(i) belongs to UserList
                // entry i.
                m_vecChild.add(currentBar_BtnBg_forChoose);

                MyButton currentBar_BtnBg = MyButton.create(m_context, "/screens/SwitchTheGame/Equipment/img_shouji.png",2);
                currentBar_BtnBg.setPosition(44, 63-currentBar_BtnBg.getActualHeight()/2);
                currentBar.addView(currentBar_BtnBg);

                String imgUrl="/screens/SwitchTheGame/Equipment/btn_kongxian.png";
                // In-game devices get the in-game status image and a listener that only shows a
                // message; idle ones keep the idle image.
                boolean isUserGame=info_equipiment.getBoolean("IsUserGame");
                String deviceKey=info_equipiment.getString("Key");
                if(isUserGame){
                    imgUrl="/screens/SwitchTheGame/Equipment/btn_youxizhong.png";
                }
                currentBar_BtnBg_forChoose.setOnClickListener(new MyOnClickCallBack(isUserGame,deviceKey));
                MyButton currentBar_GameMode = MyButton.create(m_context, imgUrl, 2);
                currentBar_GameMode.setPosition(825, 63-currentBar_GameMode.getActualHeight()/2);
                currentBar.addView(currentBar_GameMode);

                // The row index is appended to the device name, so entry 0 shows its DeviceInfo
                // followed by 0.
                String deviceName=info_equipiment.getString("DeviceInfo")+i;
                String loginTime=info_equipiment.getString("LoginTime");
                WrapContentTextView currentBar_DeviceName = new WrapContentTextView(m_context, 770,90,2);
                currentBar_DeviceName.setWrapContent(false);
                currentBar_DeviceName.setBigTextSize(deviceName, 36, Color.parseColor("#FFFFFF"));
                currentBar_DeviceName.setSmillTextSize(deviceName+"  "+loginTime, 24, Color.parseColor("#B0D7FF"));
                currentBar_DeviceName.setX(currentBar_BtnBg.getX()+Globe.landscapeScaleHeight*100);
                currentBar_DeviceName.setY(Globe.landscapeScaleHeight*18);
                currentBar.addView(currentBar_DeviceName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without key listening the focus marker is left untouched.
        if(m_isListionKeyEvent==false){
            return;
        }
        m_foucs.bringToFront();
        m_foucs.setVisible(View.VISIBLE);
        System.out.println("m_selectIndex:"+m_selectIndex);
        // 选中项已不存在时焦点回到帮助按钮
        if(m_vecChild.isEmpty()||m_selectIndex>=m_vecChild.size()||
                m_selectIndex==-1){
            m_selectIndex=-1;
            m_foucs.changTextureSize("/screens/SwitchTheGame/Equipment/bangzhu_xuanzhong.png",new MyButton.changtextureCallback() {
                @Override
                public void callback() {

                    m_foucs.setPositionNoStretch(help.getPositionX(),help.getPositionY());
                }
            });
        }
    }
    @Override
    public void removeSelf() {
        // The timer and task are cancelled and nulled, so a tick already posted to the UI thread
        // sees null and returns.
        if(refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer=null;
        }
        if(refreshTimerTask!=null){
            refreshTimerTask.cancel();
            refreshTimerTask=null;
        }
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(false);
        super.removeSelf();
    }
    /**
     * -1 selects the help button; 0 to size-1 select rows.
     */
    int m_selectIndex=-1;
    @Override
    public void myKeyEvent(KeyEvent keyEvent) {
        int keyCode=keyEvent.getKeyCode();
        if(keyEvent.getAction()== KeyEvent.ACTION_DOWN){
            System.out.println("view:: m_selectIndex"+m_selectIndex);
            if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
                // Up from -1 is ignored; Up from row 0 moves to -1 and switches the focus texture
                // back to the help image.
                if(m_selectIndex<=-1){
                    return;
                }
                m_selectIndex--;
                if(m_selectIndex!=-1){
                    // Moving between rows scrolls the list by 96 scaled units and places the focus
                    // at the highlight button's location.
                    myScroll.scrollBy(0, -(int)(96*Globe.landscapeScaleHeight));
                    m_foucs.setPositionNoStretch(getLocation(m_vecChild.get(m_selectIndex))[0], getLocation(m_vecChild.get(m_selectIndex))[1]);
                }else{
                    m_foucs.changTextureSize("/screens/SwitchTheGame/Equipment/bangzhu_xuanzhong.png");
                    m_foucs.setPositionNoStretch(help.getPositionX(), help.getPositionY());
                }
            }else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
                // Down stops at the last row: with three rows the index goes -1, 0, 1, 2, and a
                // further Down at 2 does nothing. With an empty list size-1 is -1, so Down from -1
                // also returns.
                if(m_selectIndex>=m_vecChild.size()-1){
                    return;
                }
                m_selectIndex++;
                if(m_selectIndex!=0){
                    myScroll.scrollBy(0, (int)(96*Globe.landscapeScaleHeight));
                    m_foucs.setPositionNoStretch(getLocation(m_vecChild.get(m_selectIndex))[0], getLocation(m_vecChild.get(m_selectIndex))[1]);
                }else{
                    // Entering the list from the help button swaps to the row highlight texture,
                    // without scrolling.
                    m_foucs.changTextureSize("/screens/SwitchTheGame/Equipment/img_xuanzhong_chang.png");
                    m_foucs.setPositionNoStretch(getLocation(m_vecChild.get(m_selectIndex))[0], getLocation(m_vecChild.get(m_selectIndex))[1]);
                }
            }else if((keyCode==KeyEvent.KEYCODE_DPAD_CENTER)||(keyCode==KeyEvent.KEYCODE_BUTTON_A)){
                if(m_selectIndex!=-1){
                    // Triggers the MyOnClickCallBack set on that row's highlight button in
                    // refreshEquioment.
                    m_vecChild.get(m_selectIndex).callOnClick();
                }else{
                    //点击帮助
                    ConnectHelpLayer layer= ConnectHelpLayer.create(m_context);
                    addChild(layer);
                }
            }else if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_BUTTON_B)){
                removeSelf();
            }
        }
    }
    /**
     * Holds one row's in-game flag and device key, captured when that row was built.
     */
    public class MyOnClickCallBack implements View.OnClickListener {
        boolean m_isGameing=false;
        String m_thirdKey="";
        MyOnClickCallBack(boolean isGameing,String thirdKey){
            m_isGameing=isGameing;
            m_thirdKey=thirdKey;
        }
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(m_isGameing){
                CocosMethods.showInfo("当前设备正在游戏中！");
            }else{
                // Opens the switch popup for this device key, passing m_ResizeLayout cast to
                // EquipmentListLayer.
                SwitchTVPopLayer layer= SwitchTVPopLayer.create(m_context,m_thirdKey, (EquipmentListLayer) m_ResizeLayout);
                addChild(layer);
            }
            // Reports the click to SensorsDataAutoTrackHelper after either branch.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
