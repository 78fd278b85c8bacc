/*
 * Shows a full-screen "switching" overlay while a stage switch runs, and polls for its result
 * every two seconds on a Timer thread. The timer starts in init. Each run of its task asks
 * JavaHelper for a pending switch message. A non-empty message is parsed as JSON, the overlay
 * removes itself, and notice types "1" or "3" report success to CloudGameManager before the
 * message's Description is shown. The timer and task fields are shared between the timer thread
 * and removeSelf, so each of them can already be null when the other side reaches it.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.MyUIView.WrapContentTextView;
import com.tordedex.cloud.platform.utils.JavaHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SwitchingPopLayer extends MyLayout{


    /**
     * A cancelled Timer cannot be scheduled again, so each layer instance polls only through this
     * one timer and must be rebuilt with create to poll again.
     */
    Timer switchStageTimer = new Timer();
    TimerTask switchStageTimerTask = new TimerTask() {
        @Override
        public void run() {
            //判断游戏是否开始了。
            if(!Config.is_Playing){
                switchStageTimer.cancel();
                switchStageTimer = null;
                switchStageTimerTask.cancel();
                switchStageTimerTask = null;
            }
            //判断切换结束
            String messages = JavaHelper.getSwitchStageDoAction();
            // An empty string means the switch has no result yet; the next check comes 2000 ms
            // later.
            if(!messages.equals("")){
                try {
                    JSONObject object = new JSONObject(messages);
                    String type = object.getJSONObject("Data").getString("NoticeType");
                    removeSelf();
                    // Only notice types 1 and 3 count as a successful switch; any other type still
                    // closes the overlay and shows the description.
                    if (type.equals("1")||type.equals("3")) {
                        CloudGameManager.getInstance().switchTheGameSuccess();
                    }
                    CocosMethods.showInfo(object.getString("Description"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public SwitchingPopLayer(Context context){
        super(context);
        // Sized to the scaled landscape screen so the overlay covers the whole game view.
        this.setLayoutParams(new FrameLayout.LayoutParams((int)(Globe.landscapeSW*Globe.landscapeScaleWidht), (int)(Globe.landscapeSH*Globe.landscapeScaleHeight)));
    }

    public static SwitchingPopLayer create(Context context){
        SwitchingPopLayer popLayer = new SwitchingPopLayer(context);
        popLayer.init(context);
        return popLayer;
    }

    @Override
    public void init(Context context) {

        //定时消息
        switchStageTimer.schedule(switchStageTimerTask,0,2000);
        MyButton bg = MyButton.create(m_context,"/screens/SwitchTheGame/Equipment/img.png");
        bg.setPosition(0,0);
        addChild(bg);

        WrapContentTextView textView = new WrapContentTextView(m_context, 770,100,2);
        textView.setWrapContent(false);
        textView.setBigTextSize("切换中。。。", 80, Color.WHITE);
        // Centres the 770×100 text box by taking half the scaled screen size minus half the scaled
        // box size, on each axis.
        textView.setX((Globe.landscapeSW/2)*Globe.landscapeScaleWidht-770*Globe.landscapeScaleHeight/2);
        textView.setY((Globe.landscapeSH/2)*Globe.landscapeScaleHeight-100*Globe.landscapeScaleHeight/2);
        addChild(textView);
    }

    @Override
    public void myKeyEvent(KeyEvent event) {

    }

    @Override
    public void removeSelf() {
        // The timer may have stopped itself already, when play ended in the same run.
        if(switchStageTimer!=null){
            switchStageTimer.cancel();
            switchStageTimer = null;
        }
        if(switchStageTimerTask!=null){
            switchStageTimerTask.cancel();
            switchStageTimerTask = null;
        }
        super.removeSelf();
    }
}
