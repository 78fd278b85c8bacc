/*
 * Pops up a dialog with a QR code that a phone can scan to act as a virtual gamepad. The code
 * encodes the login user, boss id, game id and device SN. While the dialog is open, init calls
 * setShieldGameKeyCode(true) on LayerKeyEventListener. removeSelf undoes that call and clears
 * CloudGameManager's reference to this layer. On key-down, Back, gamepad A, D-pad centre and Enter
 * all stop CloudGameManager's check schedule and close the dialog.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.utils.MakeQRCode;

public class VirtualGamePadLayer extends MyLayout {


    public VirtualGamePadLayer(Context context) {
        super(context);
    }

    public static VirtualGamePadLayer create(Context context){
        VirtualGamePadLayer virtualGamePadLayer = new VirtualGamePadLayer(context);
        virtualGamePadLayer.init(context);
        return virtualGamePadLayer;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(true);
        MyButton background = MyButton.create(context, "/screens/SwitchTheGame/Equipment/img.png");
        background.setPosition(0,0);
        addChildNoVec(background);

        // The popup frame is laid out with position type 4 at the centre point of the landscape
        // screen.
        MyButton imgbg = MyButton.create(context, "/screens/VirtualGamePadScreen/popup.png",2);
        imgbg.setPosScaleType(4);
        imgbg.setPosition(Globe.landscapeSW/2,Globe.landscapeSH/2);
        addChildNoVec(imgbg);

        // The query string joins the login user id, boss id, current game id and device SN; it is
        // rendered below as a 195×195 bitmap.
        String url = "https://gamepad.example/ExtApi/H5Handler?UserId="+ CocosMethods.loginUserId+"&BossId="+ CocosMethods.bossId+"&GameId="+Config.gamePara.my_GameId+"&SN="+CocosMethods.userId;
        MyButton myButtonQR = MyButton.create(context, MakeQRCode.getInstance().generateBitmap(url,195,195,Color.WHITE),2);
        myButtonQR.setPosScaleType(4);
        myButtonQR.setPosition(1081,Globe.landscapeSH-473);
        addChild(myButtonQR);



        MyButton confirm = MyButton.create(context, "/screens/VirtualGamePadScreen/btn.png",2);
        confirm.setPosScaleType(4);
        confirm.setPosition(923,Globe.landscapeSH-282);
        addChild(confirm);
        // The confirm button is registered through setFoucs with btn_select.png as its selected
        // image.
        this.setFoucs(confirm, "/screens/VirtualGamePadScreen/btn_select.png");
    }

    @Override
    public void myKeyEvent(KeyEvent event) {
        // Logs the key code of every event, key-up included, before any filtering.
        System.out.println("keyEvent111:"+event.getKeyCode());
        // Only key-down is handled, so one press closes the dialog once instead of on both down
        // and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The check schedule is stopped before the layer is removed, so both happen
                    // for every closing key.
                    CloudGameManager.getInstance().stopCheckHandlerSchedule();
                    removeSelf();
                    break;
            }
        }
    }

    @Override
    public void removeSelf() {
        // After the base removal, the manager's field is cleared so it no longer points at this
        // removed layer.
        super.removeSelf();
        CloudGameManager.getInstance().virtualGamePadLayer = null;
        // Reverses the setShieldGameKeyCode(true) call made in init.
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(false);
    }
}
