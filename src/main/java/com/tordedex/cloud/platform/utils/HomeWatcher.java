/*
 * Detects Home key presses from broadcasts. One inner receiver handles the system-dialog-close
 * action, a `KEY_HOME` action and a key-press action carrying a key code. It reads the `reason`
 * extra and calls the listener's `onHomePressed` for the Home key or `onHomeLongPressed` for
 * recent apps. Set the listener, then call `startWatch`; `stopWatch` unregisters the receiver.
 */
package com.tordedex.cloud.platform.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

public class HomeWatcher {

    // 回调接口
    public interface OnHomePressedListener {
        public void onHomePressed();

        public void onHomeLongPressed();
    }

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;
    static final String TAG = "HomeWatcher";

    // 构造函数
    public HomeWatcher(Context context) {
        mContext = context;
        mRecevier = new InnerRecevier();
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    // 设置监听
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    // 开始监听，注册广播
    public void startWatch() {
        // The same receiver is registered under three filters. A single `unregisterReceiver` call
        // in `stopWatch` removes all three registrations.
        if (mRecevier != null) {
            mContext.registerReceiver(mRecevier, mFilter);
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction("KEY_HOME");
            mContext.registerReceiver(mRecevier, homeFilter);

            IntentFilter keyFilter = new IntentFilter();
            keyFilter.addAction("net.sunniwell.action.KEY_PRESS_DOWN");
            mContext.registerReceiver(mRecevier, keyFilter);
        }
    }

    // 停止监听，注销广播
    public void stopWatch() {
        if (mRecevier != null) {
            // `unregisterReceiver` throws `IllegalArgumentException` if the receiver is not
            // registered, so `stopWatch` must follow a `startWatch` and must not run twice.
            mContext.unregisterReceiver(mRecevier);
        }
    }

    // 广播接收者
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action111:" + action);

            // 若是系统级对话框的关闭，则获取关闭的原因
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals("KEY_HOME") ||
                    (action.equals("net.sunniwell.action.KEY_PRESS_DOWN") &&
                            intent.getIntExtra("keyCode", 0) == KeyEvent.KEYCODE_HOME)) {
                // All three accepted actions still need the `reason` extra. A key-press broadcast
                // with the Home key code but no `reason` is ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                System.out.println("reason:" + reason);


                // Nothing happens without a listener. Reasons other than `homekey` and
                // `recentapps`, such as `globalactions`, are ignored.
                if (reason != null && mListener != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // Home键监听
                        mListener.onHomePressed();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // 长按Home键监听
                        mListener.onHomeLongPressed();
                    }
                }
            }
        }
    }
}
