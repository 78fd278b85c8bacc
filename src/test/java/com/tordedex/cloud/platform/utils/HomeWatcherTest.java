/*
 * Checks that HomeWatcher turns system broadcasts into calls on its OnHomePressedListener,
 * recorded in order in calls. Each test gets a fresh activity and a watcher started in watch().
 * send() attaches the reason extra, broadcasts the intent and idles the main looper, so the
 * registered receiver has run before any assertion.
 */
package com.tordedex.cloud.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWatcherTest {

    private Activity activity;
    private HomeWatcher watcher;
    /**
     * This records the listener's calls by name for each test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void watch() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        watcher = new HomeWatcher(activity);
        watcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                calls.add("home");
            }

            @Override
            public void onHomeLongPressed() {
                calls.add("recent");
            }
        });
        // Watching starts only after the listener is set.
        watcher.startWatch();
    }

    private void send(Intent intent, String reason) {
        activity.sendBroadcast(intent.putExtra("reason", reason));
        // Robolectric delivers broadcasts on the main looper, so draining it makes delivery
        // synchronous.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeAndRecentAppsReasonsReachTheListener() {
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), "homekey");
        // The recentapps reason maps to onHomeLongPressed.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), "recentapps");
        assertEquals("[home, recent]", calls.toString());
    }

    @Test
    public void otherReasonsAndKeysAreIgnoredAndStopWatchEndsTheWatch() {
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), "globalactions");
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), null);
        Intent key = new Intent("net.sunniwell.action.KEY_PRESS_DOWN");
        send(new Intent(key).putExtra("keyCode", KeyEvent.KEYCODE_BACK), "homekey");
        send(new Intent(key).putExtra("keyCode", KeyEvent.KEYCODE_HOME), "homekey");
        send(new Intent("KEY_HOME"), "homekey");
        // The five broadcasts produce only two onHomePressed calls and no onHomeLongPressed call.
        assertEquals("[home, home]", calls.toString());

        watcher.stopWatch();
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), "homekey");
        // After stopWatch, a homekey broadcast no longer reaches the listener.
        assertEquals(2, calls.size());
    }
}
