/*
 * Runs the lobby's whole path to a game once and prints each step. Launch brings the app to the
 * lobby and waits for Config.s_isInitSucc. The test then sets the login and Config.gamePara as the
 * lobby does, and calls CloudGameManager.startGameLoading, which starts a CustomGameActivity; the
 * test builds that activity itself with Robolectric from the started intent. Once the stream is
 * up, it turns on the on-screen display, sets a code rate, saves the window to a PNG, closes the
 * game and lists Lobby.callbacks. Config, CocosMethods and Lobby.callbacks are static state shared
 * with the app, so these steps have to run in this order.
 */
package com.tordedex.cloud.platform.CloudGame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tordedex.cloud.platform.CocosMethods;

import java.io.File;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lobby.Lobby;

/**
 * The lobby's part (README): the app started to the lobby, then a game's parameters set and the
 * game played and closed through CloudGameManager as the lobby does. Prints each step and the
 * callbacks the lobby gets, and saves target/game-screen.png (drawn with Robolectric's native
 * graphics).
 * Run with: mvn -q test -Dtest=LobbyExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyExample {

    private static void step(String text) {
        System.out.println("==> " + text);
    }

    @Test
    public void play() throws Exception {
        // Launch.toLobby waits up to the given timeout of 60 for the lobby activity, and returns
        // null if it never appears.
        AppActivity lobby = Launch.toLobby(Launch.launch(), 60);
        assertNotNull("the lobby did not open", lobby);
        // startGameLoading is only called once SDK init has reported success; the flag is set
        // asynchronously, so the test polls for it.
        assertTrue(Launch.idleUntil(() -> Config.s_isInitSucc, 20));
        step("lobby up, WhaleCloud SDK loaded with a token from " + Config.BsUrl + "jyapi/getToken");

        // what the lobby sets before it starts a game
        CocosMethods.loginUserId = "u" + CocosMethods.userId;
        CocosMethods.vipType = 1;
        CocosMethods.startGameInfo = "{\"game_id\":\"1001\",\"game_name\":\"云游戏\"}";
        Config.gamePara.my_GameId = "1001";
        Config.gamePara.game_name = "云游戏";
        Config.gamePara.game_key = "g1001";
        Config.gamePara.display_grade = 7;
        CloudGameManager manager = CloudGameManager.getInstance();
        manager.setGSName("gs-example");
        // Cleared here so that the list printed at the end holds only the callbacks from this one
        // game.
        Lobby.callbacks.clear();

        step("startGameLoading: game " + Config.gamePara.my_GameId + " (" + Config.gamePara.game_key + ") on " + Config.gamePara.gs_name);
        manager.startGameLoading(lobby);
        // startGameLoading only asks the lobby to start an activity, and Robolectric does not
        // launch started activities, so the intent is taken from the lobby and the activity is
        // built from it by hand.
        Intent start = Launch.nextStarted(lobby, 20);
        assertNotNull("no game started", start);
        step("game session: " + start.getStringExtra("GameData"));
        step("getGameIsPlaying: " + manager.getGameIsPlaying() + ", isHandelEnter: " + manager.isHandelEnter());

        CustomGameActivity game = Robolectric.buildActivity(CustomGameActivity.class, start).setup().get();
        // Waits until the stream reports that it is displayed and the loading layer has been
        // detached from its parent.
        assertTrue(Launch.idleUntil(() -> Config.is_game_display && game.loadingLayer.getParent() == null, 20));
        step("stream up: loading layer gone, start tip shown, gamepad check running");
        manager.setIsShowOSD(true);
        manager.setCodeRate(8);
        // A condition that is never true just idles the looper for the whole timeout, so the
        // overlay and code rate change are in place before the screenshot.
        Launch.idleUntil(() -> false, 4);
        File png = new File("target/game-screen.png");
        Launch.savePng(game.getWindow().getDecorView(), png);
        step("game screen (QoS overlay, gamepad QR prompt) saved to " + png);

        manager.closeGame();
        // closeGame finishes the activity asynchronously; the result is not asserted because the
        // callbacks are printed either way.
        Launch.idleUntil(game::isFinishing, 10);
        step("closed; callbacks the lobby got:");
        for (String callback : Lobby.callbacks) {
            System.out.println("    " + callback);
        }
    }
}
