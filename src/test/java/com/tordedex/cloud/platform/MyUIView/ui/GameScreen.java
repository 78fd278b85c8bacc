package com.tordedex.cloud.platform.MyUIView.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briteto.jyengine.WhaleCloud;
import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;
import com.tordedex.cloud.platform.CloudGame.GamePara;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.tvplatform.R;

import java.io.InputStream;
import java.net.URI;

import lobby.Lobby;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;
import org.robolectric.Robolectric;

/** The layer tests' game screen, started as the lobby starts a game, and a remote's keys on it. */
public class GameScreen {

    /** Ends a game an earlier test left running: its stream, and the handle check its undestroyed activity keeps. */
    public static void endEarlierGame() {
        WhaleCloud.getInstance().stopGame("next test");
        CloudGameManager.getInstance().stopCheckHandlerSchedule();
    }

    /** Lobby, startGameLoading, the started CustomGameActivity; returns once its loading tip has gone. */
    static CustomGameActivity start(int displayGrade) throws Exception {
        endEarlierGame();
        AppActivity lobby = Launch.toLobby(Launch.launch(), 60);
        assertNotNull(lobby);
        assertTrue(Launch.idleUntil(() -> Config.s_isInitSucc, 20));
        Config.gamePara = new GamePara();
        Config.gamePara.my_GameId = "1001";
        Config.gamePara.game_key = "key1001";
        Config.gamePara.display_grade = displayGrade;
        Lobby.callbacks.clear();
        CloudGameManager.getInstance().startGameLoading(lobby);
        CustomGameActivity game = Robolectric.buildActivity(CustomGameActivity.class, Launch.nextStarted(lobby, 30)).setup().get();
        // the first frames swap the loading layer for the tip (the menu's loading image) for 3 s
        assertTrue(Launch.idleUntil(() -> StartMenuLayer.isShow == 1 && layer(game, StartMenuLayer.class) != null, 20));
        assertTrue(Launch.idleUntil(() -> StartMenuLayer.isShow == 0 && layer(game, StartMenuLayer.class) == null, 10));
        return game;
    }

    /** Holds the key until the long press opens the start menu, then lets it go. */
    static StartMenuLayer openMenu(Activity game, int keyCode) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        assertTrue(Launch.idleUntil(() -> StartMenuLayer.isShow == 2 && layer(game, StartMenuLayer.class) != null, 5));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return layer(game, StartMenuLayer.class);
    }

    static void press(Activity game, int... keyCodes) {
        for (int keyCode : keyCodes) {
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The topmost layer of the class on the game screen, or null. */
    static <T extends View> T layer(Activity game, Class<T> type) {
        ViewGroup layers = game.findViewById(R.id.game_other_layout);
        for (int i = layers.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(layers.getChildAt(i))) {
                return type.cast(layers.getChildAt(i));
            }
        }
        return null;
    }

    /** Draws the view n times, as the display's frames would (Robolectric draws none). */
    public static void frames(View view, int n) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            view.draw(canvas);
        }
    }

    /** Another device's request to the platform server. */
    static String request(String path) throws Exception {
        try (InputStream in = URI.create(CocosMethods.serverURL).resolve(path).toURL().openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
