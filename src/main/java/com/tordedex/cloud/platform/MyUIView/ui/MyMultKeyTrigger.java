/*
 * Detects a key gesture from key codes the caller feeds in, in one of two modes chosen by
 * check_type. In long-press mode, inputKey on a press of any key listed in MULT_KEY stamps the
 * press time and starts a polling thread. removeKey on that key's release stamps the release time.
 * The thread fires the listener if no release came within CHECK_NUM_ALLAW_MAX_DELAYED ms. In
 * combination mode, inputKey and removeKey keep a list of held keys that checkMultKey tests, and
 * firstEventTime and lastEventTime are shared with the polling thread.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.view.KeyEvent;

import java.util.Vector;

/**
 * 多按建检测
 */
public class MyMultKeyTrigger {
    private static String TAG = "MyMultKeyTrigger";
    //在释放时检查的按键组合，值为按键的keycode
    private static final int MULT_KEY[] = {KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_DPAD_UP};
    private static boolean ALLAW_SETTING_DELAYED_FLAG = true;//是否容忍不同keyevent时间差
    private static int CHECK_NUM_ALLAW_MAX_DELAYED = 2000;//容忍的组合键时间差(毫秒)
    /**
     * Holds LONG_PRESS_TYPE and is not reassigned here, so the combination branches only run if
     * this value is changed.
     */
    private static CHECK_TYPE check_type = CHECK_TYPE.LONG_PRESS_TYPE;

    private enum CHECK_TYPE {
        COMBINATION_TYPE,//释放组合键
        LONG_PRESS_TYPE//长按
    }

    private Vector<Integer> inputKeyVec = new Vector<>();
    private volatile long firstEventTime = 0;
    private volatile long lastEventTime = 0;
    /**
     * Stops a second polling thread from starting while a press is pending; removeKey clears it,
     * reSet does not.
     */
    private boolean isActivate = false;

    public MyMultKeyTrigger() {
        reSet();
    }

    public void reSet() {
        firstEventTime = 0;
        lastEventTime = 0;
        inputKeyVec.clear();
    }

    public void inputKey(int keyCode, long eventTime) {
        if (check_type == CHECK_TYPE.LONG_PRESS_TYPE) {
            if (!isActivate && checkKeyInMult(keyCode)) {
                isActivate = true;
                firstEventTime = eventTime;
                lastEventTime = eventTime;
                new Thread() {
                    public void run() {
                        // Sleeps 100 ms per pass while t*100 < 2000, so at most 20 passes, about
                        // two seconds, and leaves early once removeKey changes lastEventTime.
                        for (int t = 0; t * 100 < CHECK_NUM_ALLAW_MAX_DELAYED; t++) {
                            try {
                                sleep(100);
                                if (lastEventTime != firstEventTime) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Fires when no release came (times still equal) or the release came at
                        // least 2000 ms after the press; e.g. press at 5000 and release at 5800
                        // gives an 800 ms gap and no callback. The listener runs on this
                        // background thread.
                        if (lastEventTime == firstEventTime || (lastEventTime - firstEventTime) >= CHECK_NUM_ALLAW_MAX_DELAYED) {
                            if (mListener != null) {
                                mListener.longPressCallBack();
                            }
                        }
                    }
                }.start();
            }
        } else {
            if (inputKeyVec.isEmpty()) {
                firstEventTime = eventTime;
            }
            inputKeyVec.add(keyCode);
            lastEventTime = eventTime;
        }
    }

    public void removeKey(int keyCode, long eventTime) {
        if (check_type == CHECK_TYPE.LONG_PRESS_TYPE) {
            if (checkKeyInMult(keyCode)) {
                isActivate = false;
                lastEventTime = eventTime;
            }
        } else {
            // Removes only the first matching entry, so a key recorded twice needs two releases.
            for (int i = 0; i < inputKeyVec.size(); i++) {
                if (inputKeyVec.get(i) == keyCode) {
                    inputKeyVec.remove(i);
                    break;
                }
            }
        }
    }

    public boolean checkKeyInMult(int keyCode) {
        for (int j = 0; j < MULT_KEY.length; j++) {
            if (MULT_KEY[j] == keyCode) {
                return true;
            }
        }
        return false;
    }

    public boolean checkMultKey() {
        //判断是否满足命运则的多按键
        if (check_type == CHECK_TYPE.COMBINATION_TYPE && ALLAW_SETTING_DELAYED_FLAG && lastEventTime - firstEventTime > CHECK_NUM_ALLAW_MAX_DELAYED) {//时间超时
            return false;
        } else if (inputKeyVec.size() >= MULT_KEY.length) {
            // Counts each held entry found in MULT_KEY, so repeats of one listed key each count;
            // reaching MULT_KEY.length clears the state so the same hold cannot match twice.
            int sucCount = 0;
            for (int i = 0; i < inputKeyVec.size(); i++) {
                if (checkKeyInMult(inputKeyVec.get(i))) {
                    sucCount++;
                    if (sucCount == MULT_KEY.length) {//满足命定的组合键
                        reSet();//清空数据
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private OnLongPressListener mListener = null;

    public void setOnLongPressCallBackListener(OnLongPressListener listener) {
        this.mListener = listener;
    }

    public interface OnLongPressListener {
        void longPressCallBack();
    }
}
