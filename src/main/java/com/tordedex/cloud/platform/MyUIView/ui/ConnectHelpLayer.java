/*
 * Shows a help overlay: a full-screen image at the origin with a help picture placed on top at the
 * midpoint of the landscape design size. It is built through create, which runs init after
 * construction, and it closes itself when Back or gamepad B is pressed.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.view.KeyEvent;

import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;

public class ConnectHelpLayer extends MyLayout{

    public ConnectHelpLayer(Context context) {
        super(context);
    }

    public static ConnectHelpLayer create(Context context){
        ConnectHelpLayer connectHelpLayer=new ConnectHelpLayer(context);
        connectHelpLayer.init(context);
        return connectHelpLayer;
    }
    @Override
    public void init(Context context){
        super.init(context);
        MyButton bg=MyButton.create(m_context,"/screens/SwitchTheGame/Equipment/img.png");
        bg.setPosition(0,0);
        addChild(bg);
        MyButton helpImage=MyButton.create(m_context,"/screens/SwitchTheGame/Equipment/img_bangzhu_di.png",2);
        helpImage.setPosScaleType(4);
        helpImage.setPosition(Globe.landscapeSW/2,Globe.landscapeSH/2);
        addChild(helpImage);
    }
    @Override
    public void myKeyEvent(KeyEvent keyEvent) {
        int keyCode=keyEvent.getKeyCode();
        // Only key-down counts; every other key leaves the overlay open.
        if(keyEvent.getAction()==KeyEvent.ACTION_DOWN&&((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_BUTTON_B))){
            removeSelf();
        }
    }
    @Override
    public void removeSelf() {
        super.removeSelf();
    }
}
