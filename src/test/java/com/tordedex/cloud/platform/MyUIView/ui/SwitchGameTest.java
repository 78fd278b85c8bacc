/*
 * Walks the flow that moves a running game to another TV of the same user. Other TVs are
 * registered through GameScreen.request, the device list is opened from the start menu, a row is
 * picked and confirmed, and the test waits for the switching layer's polling to end in the success
 * pop. The helpers build on one another: otherTv sets up a TV and returns its row, openList
 * reaches the list, toRow moves focus to a row, and confirmSwitch chains them up to the point
 * where polling starts. Static values such as Config.is_Playing and NetHander.LongLinkServerUrl
 * are changed inside try/finally so that later tests see their usual values.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.NetHander;

import lobby.Lobby;

import org.cocos2dx.cpp.Launch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Switching the game to another TV: EquipmentListLayer, SwitchTVPopLayer, SwitchingPopLayer, SwitchGameSucessPop. */
@RunWith(RobolectricTestRunner.class)
public class SwitchGameTest {

    /** Another TV of this platform registers, in a game or not; its row in the list the lobby answers. */
    private static int otherTv(String mac, boolean inGame) throws Exception {
        // The Description in the registration answer is the new TV's key, which is the value the
        // online list reports under Key.
        String key = new JSONObject(GameScreen.request("/GetUserLegal.ashx?Mac=" + mac)).getString("Description");
        // Reporting play time marks the TV as being in a game, and exiting marks it free.
        GameScreen.request((inGame ? "/UpdatePlayTime.ashx?SN=" : "/ExitGame.ashx?SN=") + key);
        // The online list is fetched after the status update, so the matching row carries that
        // status.
        JSONArray rows = new JSONObject(GameScreen.request("/longlink/GetUserOnLine?UserId=" + CocosMethods.userId))
                .getJSONObject("Data").getJSONArray("UserList");
        int row = 0;
        // The scan has no bound of its own. If the key is absent, getJSONObject throws a
        // JSONException past the last row, which fails the test instead of looping forever.
        while (!rows.getJSONObject(row).getString("Key").equals(key)) {
            row++;
        }
        return row;
    }

    /** Menu, switch game (2 -> 5 -> 7 -> 10), A: the device list, focus on its help button. */
    private static EquipmentListLayer openList(CustomGameActivity game) throws Exception {
        GameScreen.openMenu(game, KEYCODE_BUTTON_START);
        GameScreen.press(game, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, EquipmentListLayer.class) != null, 5));
        // Opening the list removes the start menu.
        assertNull(GameScreen.layer(game, StartMenuLayer.class));
        return GameScreen.layer(game, EquipmentListLayer.class);
    }

    private static void toRow(CustomGameActivity game, int row) {
        // Focus starts on the help button above row 0, so reaching row n takes n + 1 presses of
        // DOWN; row 2 takes 3.
        for (int i = 0; i <= row; i++) {
            GameScreen.press(game, KEYCODE_DPAD_DOWN);
        }
    }

    /** The list, the row, A, and A again on the confirmation: the switching layer polls. */
    private static void confirmSwitch(CustomGameActivity game, int row) throws Exception {
        EquipmentListLayer list = openList(game);
        // This guards against a row index the list does not contain.
        assertTrue(row < list.m_vecChild.size());
        toRow(game, row);
        GameScreen.press(game, KEYCODE_BUTTON_A);
        // The first A on a row pushes the confirmation pop as the list's newest child.
        assertTrue(list.vecChild.lastElement() instanceof SwitchTVPopLayer);
        GameScreen.press(game, KEYCODE_BUTTON_A);
        // Confirming closes the list, leaving only the switching layer on screen.
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, SwitchingPopLayer.class) != null
                && GameScreen.layer(game, EquipmentListLayer.class) == null, 5));
    }

    @Test
    public void switchToAFreeTvIsConfirmedAndItsSuccessReturnsToTheLobby() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        // Each test registers its own MAC.
        confirmSwitch(game, otherTv("02:00:00:00:5e:02", false));
        // the switching layer polls the stage until the lobby reports the switch done
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, SwitchGameSucessPop.class) != null, 15));
        assertNull(GameScreen.layer(game, SwitchingPopLayer.class));
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("切换成功"), 5));
        // A on the success pop finishes the game and reports SwitchTheGame to the lobby.
        GameScreen.press(game, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(game::isFinishing, 5));
        assertTrue(Lobby.callbacks.contains("startGameCallBack SwitchTheGame"));
    }

    @Test
    public void switchResultThatComesAsPlayEndsStillSucceeds() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        confirmSwitch(game, otherTv("02:00:00:00:5e:03", false));
        // one poll has found no result yet; play ends before the next brings it
        assertTrue(Launch.idleUntil(() -> {
            synchronized (Launch.server) {
                return Integer.valueOf(1).equals(Launch.server.switchPolls.get(CocosMethods.userId));
            }
        }, 5));
        // Play ends between two polls. The success pop must still appear when the next poll brings
        // the result.
        Config.is_Playing = false;
        try {
            assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, SwitchGameSucessPop.class) != null, 10));
            assertNull(GameScreen.layer(game, SwitchingPopLayer.class));
            assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("切换成功"), 5));
        } finally {
            // is_Playing is static, so it is restored for the tests that follow.
            Config.is_Playing = true;
        }
    }

    @Test
    public void listEmptiedByARefreshFocusesHelpAndATickAfterItClosedDoesNothing() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        // One free TV gives the list a row, so focus can sit on row 0 before the refresh.
        otherTv("02:00:00:00:5e:04", false);
        EquipmentListLayer list = openList(game);
        toRow(game, 0);
        // The URL is static; it is saved here so the finally block can restore it.
        String longLink = NetHander.LongLinkServerUrl;
        NetHander.LongLinkServerUrl = "http://127.0.0.1:1/";     // the list request fails: ""
        try {
            // The failed request empties the list. Focus falls back to the help button, which the
            // A below confirms by opening ConnectHelpLayer.
            list.refreshEquioment();
        } finally {
            NetHander.LongLinkServerUrl = longLink;
        }
        GameScreen.press(game, KEYCODE_BUTTON_A);
        assertTrue(list.vecChild.lastElement() instanceof ConnectHelpLayer);

        // a refresh tick posted to the UI thread just before the list closes, once play has ended
        Thread tick = new Thread(list.refreshTimerTask);
        tick.start();
        // Joining guarantees the tick has been posted before the list is removed, fixing the
        // order: tick posted, list closed, tick run.
        tick.join();
        list.removeSelf();
        Config.is_Playing = false;
        try {
            // Idling the main looper runs the pending tick only now, after the list is closed and
            // play has ended. The list must not come back.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Config.is_Playing = true;
        }
        assertNull(GameScreen.layer(game, EquipmentListLayer.class));
    }

    @Test
    public void busyTvIsRefusedAndTheHelpPageClosesWithBack() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        // This TV reports play time, so it is listed as busy.
        int row = otherTv("02:00:00:00:5e:01", true);
        EquipmentListLayer list = openList(game);
        // Focus is still on the help button, so A opens the help page.
        GameScreen.press(game, KEYCODE_BUTTON_A);
        assertTrue(list.vecChild.lastElement() instanceof ConnectHelpLayer);
        GameScreen.press(game, KEYCODE_BACK);
        assertFalse(list.getChildAt(list.getChildCount() - 1) instanceof ConnectHelpLayer);
        // BACK removes the help page, and the list listens to keys again.
        assertTrue(list.m_isListionKeyEvent);

        toRow(game, row);
        int children = list.getChildCount();
        // A on a busy row only shows the busy toast. The unchanged child count shows no
        // confirmation pop was added.
        GameScreen.press(game, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("当前设备正在游戏中！"), 5));
        assertEquals(children, list.getChildCount());
        // BACK closes the list and releases the game key shielding without ending the game.
        GameScreen.press(game, KEYCODE_BACK);
        assertNull(GameScreen.layer(game, EquipmentListLayer.class));
        assertFalse(LayerKeyEventListener.getInstance().getShieldGameKeyCode());
        assertFalse(game.isFinishing());
    }
}
