/*
 * Drives the in-game start menu with controller key codes. Each test checks which frame holds
 * focus, which display grade ends up in the shared Config.gamePara, which toasts appear and
 * whether the game activity finishes. The first two tests run a full game through GameScreen and
 * press keys in sequence, so each press starts from the index the previous press left. The third
 * test builds the menu on a bare activity and feeds keys straight to the LayerKeyEventListener
 * singleton. In these tests index 1 sets grade 6, index 2 sets grade 7, index 3 sets grade 8,
 * index 6 restores the default, index 8 closes the menu and index 9 quits.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;
import com.tordedex.cloud.platform.CloudGame.GamePara;
import com.tordedex.cloud.platform.CocosMethods;

import lobby.Lobby;

import org.cocos2dx.cpp.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartMenuLayerTest {

    @Test
    public void longPressOpensTheMenuAGradeIsSetAndConfirmedQuitClosesTheGame() throws Exception {
        // Starting at grade 7 puts the menu's focus on the grade 7 frame, index 2.
        CustomGameActivity game = GameScreen.start(7);
        StartMenuLayer menu = GameScreen.openMenu(game, KEYCODE_DPAD_UP);
        assertEquals(2, menu.selectIndex);
        // LEFT moves focus from 2 to 1, the grade 6 frame, and A applies it.
        GameScreen.press(game, KEYCODE_DPAD_LEFT, KEYCODE_BUTTON_A);
        // The toast is awaited rather than asserted at once, because the change is only visible
        // some time after the key press.
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("修改成功"), 10));
        assertEquals(6, Config.gamePara.display_grade);

        // quit (1 -> 4 -> 7 -> 8 -> 9), then its dialog's confirm
        GameScreen.press(game, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_A);
        // RIGHT moves the quit dialog's focus to its confirm button, and A then ends the game.
        GameScreen.press(game, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(game::isFinishing, 10));
        // A confirmed quit reports gameStop to the lobby as well as finishing the activity.
        assertTrue(Lobby.callbacks.contains("startGameCallBack gameStop"));
    }

    @Test
    public void memberGradesNeedVipIndexSixRestoresSevenCloseAndCancelKeepTheGame() throws Exception {
        // Starting at grade 6 puts the focus on index 1 instead of 2.
        CustomGameActivity game = GameScreen.start(6);
        StartMenuLayer menu = GameScreen.openMenu(game, KEYCODE_BUTTON_START);
        assertEquals(1, menu.selectIndex);
        // With vipType 0, RIGHT twice (1 -> 2 -> 3) and A on the grade 8 frame are refused with
        // the member-only toast, and the grade stays 6.
        CocosMethods.vipType = 0;
        GameScreen.press(game, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_A);
        assertTrue(ShadowToast.showedToast("该画质为会员专享，成为会员立享最佳画质体验"));
        assertEquals(6, Config.gamePara.display_grade);
        // vipType is static, so the finally block returns it to 0 and later tests do not inherit
        // member status.
        try {
            CocosMethods.vipType = 1;
            // Focus is still on index 3, so a single A now applies grade 8.
            GameScreen.press(game, KEYCODE_BUTTON_A);
            assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("修改成功"), 10));
            assertEquals(8, Config.gamePara.display_grade);
        } finally {
            CocosMethods.vipType = 0;
        }
        // DOWN moves 3 -> 6, the restore frame, which puts grade 7 back.
        GameScreen.press(game, KEYCODE_DPAD_DOWN, KEYCODE_BUTTON_A);
        assertTrue(ShadowToast.showedToast("画质已还原为默认"));
        assertEquals(7, Config.gamePara.display_grade);

        // quit (6 -> 7 -> 8 -> 9), then its dialog's cancel: the game stays
        GameScreen.press(game, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_A, KEYCODE_BUTTON_A);
        // A condition that never holds makes idleUntil wait out its whole timeout, so a quit that
        // was wrongly pending would have had time to finish the activity.
        Launch.idleUntil(() -> false, 1);
        assertFalse(game.isFinishing());
        // Cancelling the dialog leaves focus on the quit frame.
        assertEquals(9, menu.selectIndex);
        // close (8)
        GameScreen.press(game, KEYCODE_DPAD_LEFT, KEYCODE_BUTTON_A);
        // Closing removes the layer only after a delay, so its absence is awaited.
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, StartMenuLayer.class) == null, 5));
        // Closing also clears the static isShow flag and turns system key monitoring off.
        assertEquals(0, StartMenuLayer.isShow);
        assertFalse(LayerKeyEventListener.getInstance().getSystemKeyMonitoring());
        assertFalse(game.isFinishing());
    }

    @Test
    public void focusStopsAtTheGridEdgesAndMovesBetweenRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosMethods.activity = activity;
        // A new GamePara gives the default grade. isShow is static and shared with other tests, so
        // it is cleared before the menu is created.
        Config.gamePara = new GamePara();
        StartMenuLayer.isShow = 0;
        StartMenuLayer menu = StartMenuLayer.create(activity);
        // key, and the index it leads to from the grade 7 frame (2); a key at an edge keeps the index
        int[][] walk = {
                {KEYCODE_DPAD_UP, 2}, {KEYCODE_DPAD_LEFT, 1}, {KEYCODE_DPAD_LEFT, 1}, {KEYCODE_DPAD_RIGHT, 2},
                {KEYCODE_DPAD_RIGHT, 3}, {KEYCODE_DPAD_RIGHT, 3}, {KEYCODE_DPAD_DOWN, 6}, {KEYCODE_DPAD_RIGHT, 6},
                {KEYCODE_DPAD_LEFT, 5}, {KEYCODE_DPAD_LEFT, 4}, {KEYCODE_DPAD_LEFT, 4}, {KEYCODE_DPAD_UP, 1},
                {KEYCODE_DPAD_DOWN, 4}, {KEYCODE_DPAD_DOWN, 7}, {KEYCODE_DPAD_LEFT, 7}, {KEYCODE_DPAD_UP, 4},
                {KEYCODE_DPAD_DOWN, 7}, {KEYCODE_DPAD_RIGHT, 10}, {KEYCODE_DPAD_RIGHT, 10}, {KEYCODE_DPAD_UP, 10},
                {KEYCODE_DPAD_DOWN, 10}, {KEYCODE_DPAD_LEFT, 7}, {KEYCODE_DPAD_DOWN, 8}, {KEYCODE_DPAD_LEFT, 8},
                {KEYCODE_DPAD_DOWN, 8}, {KEYCODE_DPAD_RIGHT, 9}, {KEYCODE_DPAD_RIGHT, 9}, {KEYCODE_DPAD_DOWN, 9},
                {KEYCODE_DPAD_UP, 7}};
        try {
            for (int[] step : walk) {
                // Only an ACTION_DOWN event is sent, delivered directly to the listener singleton
                // without passing through an activity.
                LayerKeyEventListener.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0]));
                assertEquals("key " + step[0], step[1], menu.selectIndex);
                // selectIndex is 1-based. Exactly the frame at btnSelectVec index selectIndex - 1
                // must be VISIBLE and every other frame GONE; for example, index 6 shows frame 5.
                for (int i = 0; i < menu.btnSelectVec.size(); i++) {
                    assertEquals(i == step[1] - 1 ? View.VISIBLE : View.GONE, menu.btnSelectVec.get(i).getVisibility());
                }
            }
        } finally {
            // The menu is exited even when an assertion fails, so a failed step does not leave it
            // open.
            menu.exit();
        }
    }
}
