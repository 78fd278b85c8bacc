// Stand-in for the WhaleCloud SDK's GameHandleManage: the four gamepad slots, filled from the input devices.
package com.briteto.jyengine.input.handle;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.briteto.common.util.LogUtil;

public class GameHandleManage {
    public static final int EMPTY_ID = -999;
    public static final GameHandle[] handles = new GameHandle[4];

    static {
        for (int i = 0; i < handles.length; i++) {
            handles[i] = new GameHandle(EMPTY_ID, "", 0);
        }
    }

    // Puts each physical gamepad or joystick into a slot, the rest stay empty.
    public static synchronized void scanHandles(Context context) {
        InputManager im = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        int n = 0;
        for (int id : im.getInputDeviceIds()) {
            InputDevice device = im.getInputDevice(id);
            if (device == null || device.isVirtual() || n >= handles.length) continue;
            int sources = device.getSources();
            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                handles[n++] = new GameHandle(id, device.getName(), device.getProductId());
            }
        }
        for (int i = n; i < handles.length; i++) {
            handles[i] = new GameHandle(EMPTY_ID, "", 0);
        }
        LogUtil.d("scanHandles: " + n);
    }
}
