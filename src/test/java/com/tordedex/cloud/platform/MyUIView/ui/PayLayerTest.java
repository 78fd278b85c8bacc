/*
 * Tests the pay layer that a game shows when a play-time report leaves a low diamond balance.
 * lowBalanceGame sets the server's starting balance to 31, starts a game, checks the layer's
 * buttons and moves focus to submit. The tests then press A and follow the order and payment
 * through the server and the channel SDK's test hooks, reading the outcome from the toast shown.
 * The server's starting balance is put back to 60 in finally, because the same server serves later
 * tests.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.holybladesdk.sdk.PaidBillingShadow;
import com.holybladesdk.sdk.TordedexSDKClient;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;
import com.tordedex.tv.sdk.utils.NetHander;

import org.cocos2dx.cpp.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayLayerTest {

    /** A game whose first play-time report leaves 30 diamonds, the config's first threshold; focus on submit. */
    private static CustomGameActivity lowBalanceGame() throws Exception {
        GameScreen.endEarlierGame();
        Launch.servers().startBalance = 31;
        // Stored balances are cleared so the user starts from startBalance, not from a balance
        // left by an earlier test.
        Launch.server.balances.clear();
        try {
            CustomGameActivity game = GameScreen.start(7);
            PayLayer pay = GameScreen.layer(game, PayLayer.class);
            // background, submit, back and their focus frames, placed as the game config says
            assertEquals(5, pay.vecChild.size());
            // Submit sits at x 660 and back at x 1020, within one pixel.
            assertEquals(660, pay.btnVec.get(0).getX(), 1);
            assertEquals(1020, pay.btnVec.get(1).getX(), 1);
            // the buttons show, focus on back, and keys are taken after 60 frames
            GameScreen.frames(pay, 61);
            assertEquals(View.VISIBLE, pay.btnVec.get(0).getVisibility());
            // Focus starts on back, index 1, which shows as its visible focus frame.
            assertEquals(View.VISIBLE, pay.selectBtnVec.get(1).getVisibility());
            // A dismisses the virtual gamepad prompt the first frames put over it; left moves to submit
            if (GameScreen.layer(game, VirtualGamePadLayer.class) != null) {
                GameScreen.press(game, KEYCODE_BUTTON_A);
            }
            GameScreen.press(game, KEYCODE_DPAD_LEFT);
            // currIndex 0 is submit, so the next A press places the order.
            assertEquals(0, pay.currIndex);
            return game;
        } finally {
            Launch.server.startBalance = 60;
        }
    }

    @Test
    public void lowBalanceLayerOrdersAndPaysThroughTheChannelSdkWhichAnswersUnpaid() throws Exception {
        CustomGameActivity game = lowBalanceGame();
        PayLayer pay = GameScreen.layer(game, PayLayer.class);
        GameScreen.press(game, KEYCODE_BUTTON_A);
        // The channel SDK answers unpaid, so the layer shows the recharge-failed toast.
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("充值失败，请重新尝试！"), 20));
        assertTrue(NetHander.orderCode.startsWith("TD"));
        // The channel's order is left in the SDK's list of unfinished orders for that CP and game
        // id.
        assertTrue(TordedexSDKClient.getUnfinshOrders(null, NetHander.threeRdCpId[0], NetHander.threeRdGameId[0])
                .contains(NetHander.threeRdOrderCode));
        // isPaying is static and is cleared after the failure, so the user can press again while
        // the same layer stays on screen.
        assertFalse(PayLayer.isPaying);
        assertSame(pay, GameScreen.layer(game, PayLayer.class));
    }

    @Test
    public void emptyOrderReplyFailsTheOrderAndTheUserTriesAgainUntilPaid() throws Exception {
        CustomGameActivity game = lowBalanceGame();
        // The server answers the next order request with an empty reply, once.
        Launch.server.orderFailures = 1;
        GameScreen.press(game, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("下单失败！"), 10));
        assertFalse(PayLayer.isPaying);
        // Makes the billing shadow report the order as paid; it is static, so it is reset in
        // finally to keep it from affecting other tests.
        PaidBillingShadow.paid = true;
        try {
            GameScreen.press(game, KEYCODE_BUTTON_A);
            assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("购买成功！"), 20));
        } finally {
            PaidBillingShadow.paid = false;
        }
        // After a successful purchase the layer removes itself from the game screen.
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, PayLayer.class) == null, 5));
    }
}
