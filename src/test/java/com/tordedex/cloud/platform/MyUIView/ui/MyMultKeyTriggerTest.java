/*
 * Tests MyMultKeyTrigger's long press. Feeding a key again and again through inputKey with the
 * current time, as a held key repeats, fires the listener once after about two seconds. A key
 * released early never fires. Both tests use Launch.idleUntil as a polling loop, which calls held
 * on each check.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMultKeyTriggerTest {

    private final MyMultKeyTrigger trigger = new MyMultKeyTrigger();
    private final AtomicInteger fired = new AtomicInteger();

    /**
     * Each poll feeds the key once more with the current time and reports whether the listener has
     * fired at least the given number of times.
     */
    private boolean held(int keyCode, int times) {
        trigger.inputKey(keyCode, System.currentTimeMillis());    // key repeats while held
        return fired.get() >= times;
    }

    @Test
    public void holdingStartFiresOnceAfterTwoSeconds() throws Exception {
        trigger.setOnLongPressCallBackListener(fired::incrementAndGet);
        long pressed = System.currentTimeMillis();
        assertTrue(Launch.idleUntil(() -> held(KeyEvent.KEYCODE_BUTTON_START, 1), 4));
        // At least 1.9 s must pass between the first feed and the fire.
        assertTrue(System.currentTimeMillis() - pressed >= 1900);
        // Holding another key for a further second must not bring a second fire.
        assertFalse(Launch.idleUntil(() -> held(KeyEvent.KEYCODE_DPAD_UP, 2), 1));
        assertEquals(1, fired.get());
    }

    @Test
    public void shortPressAndOtherKeysDoNotFire() throws Exception {
        trigger.setOnLongPressCallBackListener(fired::incrementAndGet);
        trigger.inputKey(KeyEvent.KEYCODE_DPAD_UP, System.currentTimeMillis());
        Launch.idleUntil(() -> false, 1);
        // Released after about a second, before the long-press time is reached.
        trigger.removeKey(KeyEvent.KEYCODE_DPAD_UP, System.currentTimeMillis());
        // DOWN fed for three seconds still does not fire, so not every held key counts as a long
        // press.
        assertFalse(Launch.idleUntil(() -> held(KeyEvent.KEYCODE_DPAD_DOWN, 1), 3));
    }
}
