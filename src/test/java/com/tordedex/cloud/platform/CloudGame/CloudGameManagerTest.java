/*
 * Drives CloudGameManager from a lobby activity against Launch.server, checking the lobby's
 * callbacks, the game intent it launches and the server's state afterwards. LobbyPart builds the
 * lobby, and its until and called helpers wait for a condition and test for a callback. Settings
 * in Config and on the server are changed per test, so the queue and key tests restore them in
 * finally.
 */
package com.tordedex.cloud.platform.CloudGame;

import static com.tordedex.cloud.platform.CloudGame.LobbyPart.called;
import static com.tordedex.cloud.platform.CloudGame.LobbyPart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.input.handle.GameHandleManage;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.sensorsData.SensorsDataTool;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lobby.Lobby;

@RunWith(RobolectricTestRunner.class)
public class CloudGameManagerTest {
    private final CloudGameManager manager = CloudGameManager.getInstance();

    private static boolean queuePosition(int pos) {
        // Compares through Integer.equals, so a missing entry (null) counts as no match instead of
        // failing on unboxing; with no entry, queuePosition(1) is false.
        return Integer.valueOf(pos).equals(Launch.server.queuePositions.get(CocosMethods.userId));
    }

    @Test
    public void lobbyStartsAGameOnItsGsAndSeesItPlaying() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        manager.setGSName("gs-lobby");
        // With queueLength at 0, no queue callback comes first, so gameStart is the only callback.
        manager.startGameLoading(lobby);
        Intent game = LobbyPart.gameStarted(lobby);
        assertEquals(Arrays.asList("startGameCallBack gameStart"), Lobby.callbacks);
        JSONObject data = new JSONObject(game.getStringExtra("GameData"));
        assertEquals("gs-lobby", data.getString("gs_name"));
        // The sc_id sent in GameData is the one the manager stored in Config for this session.
        assertEquals(data.getInt("sc_id"), Config.sc_id);
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_NORMAL, game.getSerializableExtra("start_game_mode"));
        assertEquals("{\"isStarting\":true,\"gameId\":\"1001\",\"gameName\":\"云游戏\"}", manager.getGameIsPlaying());
    }

    @Test
    public void queuedStartReportsEachPollThenStartsWhenTheCountdownRunsOut() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        // Two players are ahead, so the first answer reports position 2, and each poll tick below
        // moves it forward by one.
        Launch.server.queueLength = 2;
        try {
            manager.startGameLoading(lobby);
            until(() -> called("gameQueue"));
            assertEquals(2, Config.queue_pos);
            assertNotNull("no 10 s poll scheduled", manager.queTimer);
            // the poll timer's ticks, run at once
            manager.queTimerTask.run();
            // After the first tick, the server holds position 1 for this user.
            until(() -> queuePosition(1));
            manager.queTimerTask.run();
            // The second tick reaches the front and reports gameQueueSucc.
            until(() -> called("gameQueueSucc"));
            assertNull("polling went on after our turn", manager.queTimer);
            // Set to 1 so the countdown that follows gameQueueSucc runs out soon and the game
            // starts.
            Config.m_QueueCountDown = 1;
            LobbyPart.gameStarted(lobby);
            assertEquals(Arrays.asList("startGameCallBack gameQueue", "startGameCallBack gameQueueSucc",
                    "startGameCallBack gameQueueCancle", "startGameCallBack gameStart"), Lobby.callbacks);
        } finally {
            // Put back in finally so a failed assertion leaves no queue for the next test.
            Launch.server.queueLength = 0;
        }
    }

    @Test
    public void cancelQueueStopsPollingAndALaterPollIsReportedAsFailed() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        // With play_Game_Source 1, the queue callback is hostGameQueue instead of gameQueue.
        Config.gamePara.play_Game_Source = 1;
        Launch.server.queueLength = 3;
        try {
            manager.startGameLoading(lobby);
            until(() -> called("hostGameQueue"));
            manager.cancelQueue();
            until(() -> called("cancelQueue"));
            assertNull(manager.queTimer);
            assertFalse(Launch.server.queue.containsKey("" + Config.play_queue_id));
            // a poll already under way when the queue was left: the server no longer knows it
            Launch.server.queuePositions.remove(CocosMethods.userId);
            manager.getPlayQueue(lobby, false);
            // A poll the server cannot match answers position -1, and no gameQueueSucc callback
            // may follow it.
            until(() -> queuePosition(-1));
            assertFalse(called("gameQueueSucc"));
        } finally {
            Launch.server.queueLength = 0;
        }
    }

    @Test
    public void startSignedWithAnotherKeyIsRefusedAndTheAnswerReachesTheLobby() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        // The real key is kept so finally restores it even when the wait fails.
        String key = Config.sign_key;
        Config.sign_key = "not-the-shared-key";
        try {
            manager.startGameLoading(lobby);
            until(() -> !Lobby.callbacks.isEmpty());
        } finally {
            Config.sign_key = key;
        }
        // Strips the callback prefix to reach the JSON answer, e.g. "startGameCallBack {...}"
        // leaves {...}, whose status here is 403.
        String answer = Lobby.callbacks.get(0).substring("startGameCallBack ".length());
        assertEquals(403, new JSONObject(answer).getInt("status"));
        // The refused start launched no game activity.
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void reconPlayGameRejoinsTheSessionAndSendsTheSavedGradeAgain() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        manager.startGameLoading(lobby);
        LobbyPart.gameStarted(lobby);
        int sc = Config.sc_id;
        // the lobby comes back to the running session (as after a restart) with the grade it saved
        Config.sc_id = 0;
        Config.gamePara.sc_id = "" + sc;
        Config.gamePara.display_grade = 9;
        manager.reconPlayGame(lobby);
        Intent game = LobbyPart.gameStarted(lobby);
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_RECONNECT, game.getSerializableExtra("start_game_mode"));
        assertEquals(sc, new JSONObject(game.getStringExtra("GameData")).getInt("sc_id"));
        // The grade goes to the server after the reconnect, so this waits rather than asserting at
        // once.
        until(() -> Launch.server.sessions.get("" + sc).optInt("display_grade") == 9);
    }

    @Test
    public void isHandelEnterTellsAPadFromEmptySlots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Scanned first with no pad attached, so every slot starts empty.
        GameHandleManage.scanHandles(app);
        assertFalse(manager.isHandelEnter());
        InputManager input = app.getSystemService(InputManager.class);
        // A gamepad-source device with id 7 is added to the InputManager shadow; it counts only
        // once scanHandles runs again.
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(7).setName("Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD).build());
        try {
            GameHandleManage.scanHandles(app);   // as the SDK does when it loads
            assertTrue(manager.isHandelEnter());
            assertEquals("Pad", SensorsDataTool.getInstance().SolidHandle_Model);
        } finally {
            // Removed and scanned again in finally, so later tests see no pad.
            shadowOf(input).removeInputDevice(7);
            GameHandleManage.scanHandles(app);
        }
    }
}
