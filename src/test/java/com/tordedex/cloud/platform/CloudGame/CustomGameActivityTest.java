/*
 * Plays a game from the lobby through to CustomGameActivity and checks what the screen does as
 * Launch.server changes its answers: loading and tip layers, handle prompts, balance and
 * maintenance notices, play-time reports and input reaching the stream. play starts the game and
 * builds the activity from the intent the lobby launched. Before ends any game an earlier class
 * left running, and After closes a running game, waits for its notices and destroys the screen, so
 * no prompt or screen carries into the next test. Conditions are polled with until and
 * Launch.idleUntil rather than asserted at once, since the screen's checks and reports arrive
 * later.
 */
package com.tordedex.cloud.platform.CloudGame;

import static com.tordedex.cloud.platform.CloudGame.LobbyPart.called;
import static com.tordedex.cloud.platform.CloudGame.LobbyPart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.briteto.jyengine.WhaleCloud;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.ui.GameLoadingLayer;
import com.tordedex.cloud.platform.MyUIView.ui.GameScreen;
import com.tordedex.cloud.platform.MyUIView.ui.PayLayer;
import com.tordedex.cloud.platform.MyUIView.ui.StartMenuLayer;
import com.tordedex.cloud.platform.MyUIView.ui.VirtualGamePadLayer;
import com.tordedex.cloud.platform.MyUIView.ui.VirtualGamePadOffLineLayer;
import com.tordedex.cloud.platform.sensorsData.SensorsDataTool;
import com.tordedex.cloud.tvplatform.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CustomGameActivityTest {
    /**
     * Set by play and read by After; it stays null in a test that starts no game, and After then
     * does nothing.
     */
    private ActivityController<CustomGameActivity> screen;

    /** The lobby starts the game; its screen comes up as the system builds it. */
    private CustomGameActivity play(AppActivity lobby) throws Exception {
        CloudGameManager.getInstance().startGameLoading(lobby);
        // setup runs create, start, resume and visible, so the loading layer is already attached
        // when play returns.
        screen = Robolectric.buildActivity(CustomGameActivity.class, LobbyPart.gameStarted(lobby)).setup();
        return screen.get();
    }

    /** A game another test class left running: its stream, and the handle check that would put a prompt up. */
    @Before
    public void endEarlierGame() {
        GameScreen.endEarlierGame();
    }

    /** A game still running is closed as the lobby closes it; the finished screen is destroyed. */
    @After
    public void end() throws Exception {
        if (screen != null) {
            // A screen already finishing, as after a quit or an empty balance, needs no closeGame.
            if (!screen.get().isFinishing()) {
                CloudGameManager.getInstance().closeGame();
                Launch.idleUntil(() -> screen.get().isFinishing(), 10);
            }
            // the notices the screen put up have shown before the next test: the idle notice, shown
            // once on the first frame or as it closes before one, and the pad's first connect
            until(() -> ShadowToast.showedToast("提示：长时间无操作，将会退出游戏。"));
            // The handle check is stopped so it cannot put a prompt on the next test's screen.
            CloudGameManager.getInstance().stopCheckHandlerSchedule();
            // The connect toast is awaited only when a pad connected; while isFirstConnect is
            // still set, no such toast came.
            if (!CloudGameManager.getInstance().isFirstConnect) {
                until(() -> ShadowToast.showedToast("虚拟手柄已连接"));
            }
            // Runs the rest of the lifecycle so the activity is torn down before the next test.
            screen.pause().stop().destroy();
        }
    }

    private BooleanSupplier shown(Class<?> layer) {
        return () -> {
            // Only direct children of gameOtherLayout are searched, so a layer nested deeper would
            // not count.
            for (int i = 0; i < screen.get().gameOtherLayout.getChildCount(); i++) {
                if (layer.isInstance(screen.get().gameOtherLayout.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        };
    }

    private static BooleanSupplier not(BooleanSupplier condition) {
        // Negates a condition, for waits until a layer has gone.
        return () -> !condition.getAsBoolean();
    }

    private void rotate(int orientation) {
        Configuration config = new Configuration(screen.get().getResources().getConfiguration());
        config.orientation = orientation;
        // configurationChange either recreates the activity or calls onConfigurationChanged,
        // depending on the changes it declares it handles; the assertSame after it shows it was
        // not recreated.
        screen.configurationChange(config);
    }

    /** A minute passes: the next QoS sample sends the play-time report, which the server sees. */
    private void minutePasses(BooleanSupplier reported) throws Exception {
        // A last_Time of 0 puts the previous report as far back as it can go, so the next sample
        // counts a minute as passed.
        screen.get().last_Time = 0;
        until(reported);
    }

    @Test
    public void screenLoadsUntilTheStreamHasBandwidthThenShowsTheTipAndChecksTheHandle() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        // Handle state 100 answers that the pad is connected, so the first-connect prompt is taken
        // down.
        Launch.server.handleStates.put(CocosMethods.userId, 100);
        CustomGameActivity game = play(lobby);
        assertTrue(shown(GameLoadingLayer.class).getAsBoolean());
        // Right after setup the game is not yet displayed; the loading layer stays until the
        // stream reports bandwidth.
        assertFalse(Config.is_game_display);
        until(() -> Config.is_game_display);
        until(not(shown(GameLoadingLayer.class)));
        until(shown(StartMenuLayer.class));
        // first connect: the gamepad prompt, taken down by the check that finds the pad connected
        until(shown(VirtualGamePadLayer.class));
        until(not(shown(VirtualGamePadLayer.class)));
        until(not(shown(StartMenuLayer.class)));
        // a rotation resizes the stream on the same screen: no new loading layer or report
        until(() -> Launch.server.balances.containsKey(CocosMethods.loginUserId));
        int balance = Launch.server.balances.get(CocosMethods.loginUserId);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertSame(game, screen.get());
        CloudGameManager.getInstance().setIsShowOSD(true);
        // The portrait size is 1080x640 scaled by Globe.scaleWidht, e.g. a scale of 1.0 gives "
        // 1080x640 "; the spaces stop a longer number from matching.
        until(() -> game.statesTextView.getText().toString().contains(" " + (int) (1080 * Globe.scaleWidht) + "x" + (int) (640 * Globe.scaleWidht) + " "));
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        // Landscape uses 1920x1080 scaled by landscapeScaleHeight instead.
        until(() -> game.statesTextView.getText().toString().contains(" " + (int) (1920 * Globe.landscapeScaleHeight) + "x" + (int) (1080 * Globe.landscapeScaleHeight) + " "));
        assertFalse(shown(GameLoadingLayer.class).getAsBoolean());
        // An unchanged balance shows the rotation sent no extra play-time report.
        assertEquals(balance, (int) Launch.server.balances.get(CocosMethods.loginUserId));
        // Set back so the manager's OSD flag does not carry into the next test.
        CloudGameManager.getInstance().setIsShowOSD(false);
    }

    @Test
    public void handleCheckShowsTheQrLayerOfEachStateAndRemovesItWhenThePadConnects() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        String me = CocosMethods.userId;
        Launch.server.handleStates.put(me, 100);
        play(lobby);
        // Waits until the first-connect prompt is past, so the states below exercise the repeated
        // check.
        until(() -> !CloudGameManager.getInstance().isFirstConnect);
        // State 101 brings up the offline QR layer and 400 the gamepad layer, and 100 takes either
        // one down.
        Launch.server.handleStates.put(me, 101);
        until(shown(VirtualGamePadOffLineLayer.class));
        Launch.server.handleStates.put(me, 100);
        until(not(shown(VirtualGamePadOffLineLayer.class)));
        Launch.server.handleStates.put(me, 400);
        until(shown(VirtualGamePadLayer.class));
        Launch.server.handleStates.put(me, 100);
        until(not(shown(VirtualGamePadLayer.class)));
        // OK dismisses a prompt while a check is on its way, and the stream does not get it
        Launch.server.handleStates.put(me, 400);
        until(shown(VirtualGamePadLayer.class));
        // Cleared so the assertion below sees only input sent after the prompt came up.
        WhaleCloud.sentInputs.clear();
        // The Hold keeps the next handle-check answer back until release, so OK is pressed while a
        // check is on its way.
        Launch.server.handleHold = new StandInServer.Hold();
        try {
            until(() -> Launch.server.handleHold.held);
            // DPAD_CENTER is key code 23, the value looked for in sentInputs below.
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            until(not(shown(VirtualGamePadLayer.class)));
            assertFalse(WhaleCloud.sentInputs.contains("key down 23"));
        } finally {
            // Released in finally so a failure does not leave the server holding its answer.
            Launch.server.handleHold.release();
            Launch.server.handleHold = null;
        }
        // the answer to that check, coming after the prompt has gone, puts up no new prompt
        assertFalse(Launch.idleUntil(shown(VirtualGamePadLayer.class), 2));
    }

    @Test
    public void balanceAtABuyThresholdShowsThePurchaseLayerAndAnEmptyOneEndsTheGame() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        Launch.server.balances.put(CocosMethods.loginUserId, 12);
        Launch.server.handleStates.put(CocosMethods.userId, 100);
        play(lobby);
        // the first report leaves 11; once the pad prompt has gone, the next leaves 10, the second
        // DiamondNum of BuyBgList
        until(() -> !CloudGameManager.getInstance().isFirstConnect && Launch.server.balances.get(CocosMethods.loginUserId) == 11);
        minutePasses(shown(PayLayer.class));
        assertEquals(1, PayLayer.curShowIndex);
        until(() -> ShadowToast.showedToast("当前钻石余额为：10，将在10分钟内返回大厅，请注意保存进度。"));
        // Back, once the layer takes keys (60 frames), closes it only: the quit dialog does not open
        GameScreen.frames(screen.get().payLayer, 61);
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until(not(shown(PayLayer.class)));
        // No dialog means the pay layer consumed Back and the quit prompt never opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An empty balance makes the next report end the game with a top-up notice.
        Launch.server.balances.put(CocosMethods.loginUserId, 0);
        minutePasses(() -> ShadowToast.showedToast("钻石余额不足，请充值后再玩"));
        until(() -> Config.is_CloseIng);
        assertFalse("close not pending", Config.is_CloseGameHeartbeat);
    }

    @Test
    public void stopNoticeAndTipsAreShownAndAnotherCodeEndsTheGame() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        // Maintenance is set ten minutes ahead, and the tip counts whole minutes: ten minutes less
        // the time already passed truncates to 9.
        long at = System.currentTimeMillis() + 10 * 60000;
        Launch.server.maintenanceAt = at;
        try {
            play(lobby);
            // Formatted in the device's default time zone; the toast must match this text exactly.
            String notice = "服务器将于 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)) + " 停服维护";
            until(() -> ShadowToast.showedToast(notice));
            assertTrue(ShadowToast.showedToast("9 分钟后停服维护，请及时保存进度"));
            assertFalse(Config.is_CloseIng);
            // Moving maintenance to now turns the next report into a stop.
            Launch.server.maintenanceAt = System.currentTimeMillis();
            minutePasses(() -> ShadowToast.showedToast("服务器维护中，请稍后再玩"));
            until(() -> Config.is_CloseIng);
            assertEquals("999", SensorsDataTool.getInstance().AbnormalGameExitReason);
        } finally {
            Launch.server.maintenanceAt = 0;
        }
    }

    @Test
    public void twoEmptyPlayTimeRepliesInARowEndTheGame() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        String user = CocosMethods.loginUserId;
        play(lobby);
        until(() -> Launch.server.balances.containsKey(user));
        // playTimeFailures is how many of the coming replies the server sends empty; it counts
        // down by one per report.
        Launch.server.playTimeFailures = 1;
        minutePasses(() -> Launch.server.playTimeFailures == 0);
        // the game goes on: a good reply comes, and puts the count back
        int left = Launch.server.balances.get(user);
        minutePasses(() -> Launch.server.balances.get(user) == left - 1);
        // Two empty replies in a row end the game, even though the earlier single one did not.
        Launch.server.playTimeFailures = 2;
        minutePasses(() -> Launch.server.playTimeFailures == 1);
        minutePasses(() -> Launch.server.playTimeFailures == 0);
        // The screen finishes on its own here; no closeGame is called.
        until(screen.get()::isFinishing);
        assertTrue(called("gameStop"));
    }

    @Test
    public void keysAndSticksReachTheStreamAndBackAsksBeforeStoppingIt() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        Launch.server.handleStates.put(CocosMethods.userId, 100);
        CustomGameActivity game = play(lobby);
        until(() -> !CloudGameManager.getInstance().isFirstConnect);
        // Cleared after the first-connect prompt so only the inputs below are compared.
        WhaleCloud.sentInputs.clear();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
        axes.setAxisValue(MotionEvent.AXIS_X, 1f);
        axes.setAxisValue(MotionEvent.AXIS_RZ, -0.5f);
        // One pointer from a joystick source; only X and RZ are set, so every other axis reads 0.
        game.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[] {axes},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        // 96 is the key code of BUTTON_A; in the stick entry, X's 1.0 comes first and RZ's -0.5
        // fourth.
        assertEquals(Arrays.asList("key down 96", "key up 96", "stick 1.0,0.0,0.0,-0.5,0.0,0.0"), WhaleCloud.sentInputs);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        // Still 3 inputs: Back opened the dialog and was not sent to the stream.
        assertEquals(3, WhaleCloud.sentInputs.size());
        // Confirming stops the game, and the server then no longer lists the user as playing.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(game::isFinishing);
        assertTrue(called("gameStop"));
        assertFalse(Launch.server.playing.contains(CocosMethods.userId));
    }

    @Test
    public void lobbyTurnsTheQosOverlayOnAndOffChangesTheGradeAndClosesTheGame() throws Exception {
        AppActivity lobby = LobbyPart.lobby();
        CloudGameManager manager = CloudGameManager.getInstance();
        CustomGameActivity game = play(lobby);
        View osd = game.findViewById(R.id.qosLayout);
        // The QoS overlay starts out hidden.
        assertEquals(View.GONE, osd.getVisibility());
        manager.setIsShowOSD(true);
        until(() -> osd.getVisibility() == View.VISIBLE && game.statesTextView.getText().toString().contains("会话ID: " + Config.sc_id));
        manager.setIsShowOSD(false);
        until(() -> osd.getVisibility() == View.GONE);
        // the server's level config for the grade, taken by the stream (54101)
        manager.setCodeRate(9);
        // The toast confirms the change before the server's session record is checked.
        until(() -> ShadowToast.showedToast("修改成功"));
        // The server's session record under sc_id now holds the new grade.
        assertEquals(9, Launch.server.sessions.get("" + Config.sc_id).optInt("display_grade"));
        manager.closeGame();
        until(game::isFinishing);
        assertTrue(called("gameStop"));
        assertFalse(Launch.server.playing.contains(CocosMethods.userId));
    }
}
