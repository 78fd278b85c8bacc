package com.tordedex.cloud.platform.CloudGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tordedex.cloud.platform.CocosMethods;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;

import lobby.Lobby;

/**
 * The lobby's part in the tests: the app launched to the lobby as it really runs, then the login
 * and the picked game's parameters set as the lobby sets them before it calls CloudGameManager.
 */
class LobbyPart {

    static AppActivity lobby() throws Exception {
        AppActivity lobby = Launch.toLobby(Launch.launch(), 60);
        assertNotNull("the lobby did not open", lobby);
        until(() -> Config.s_isInitSucc);
        CocosMethods.loginUserId = "u" + CocosMethods.userId;
        CocosMethods.vipType = 1;
        CocosMethods.startGameInfo = "{\"game_id\":\"1001\",\"game_name\":\"云游戏\"}";
        GamePara para = new GamePara();
        para.my_GameId = "1001";
        para.game_name = "云游戏";
        para.game_key = "g1001";
        Config.gamePara = para;
        Launch.server.balances.remove(CocosMethods.loginUserId);
        Lobby.callbacks.clear();
        return lobby;
    }

    /** The game screen the session started from the lobby. */
    static Intent gameStarted(AppActivity lobby) throws Exception {
        Intent game = Launch.nextStarted(lobby, 40);
        assertNotNull("no game started", game);
        assertEquals(CustomGameActivity.class.getName(), game.getComponent().getClassName());
        return game;
    }

    static boolean called(String info) {
        return Lobby.callbacks.contains("startGameCallBack " + info);
    }

    static void until(BooleanSupplier condition) throws Exception {
        assertTrue(Launch.idleUntil(condition, 10));
    }
}
