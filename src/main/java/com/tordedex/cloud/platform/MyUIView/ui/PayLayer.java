/*
 * Shows a purchase screen built from a server-supplied JSON config and drives a payment through
 * the game engine bridge. init fetches the config, stores the product, joins the payment ids and
 * adds a background, submit and back buttons, and focus overlays for both. onDraw counts frames
 * and reveals the buttons after delayTime frames, and only then does myKeyEvent accept navigation
 * and confirm keys. pay requests an order, sends a pay command through CocosMethods and polls
 * CocosMethods.gamePayResult on a background thread. The static isPaying flag blocks a second
 * payment and keeps exit from closing the layer mid-payment.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.Globe;
import com.tordedex.cloud.platform.MyUIView.MyButton;
import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.tordedex.cloud.platform.NetHander;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLayer extends MyLayout {
    /**
     * Comma-joined PaymentId values built in init, e.g. ids 1 and 3 give "1,3"; sent unchanged as
     * payWay in the pay request.
     */
    String payWay = "";
    /**
     * Focus overlays, parallel to btnVec by index: 0 is submit, 1 is back.
     */
    Vector<MyButton> selectBtnVec = new Vector<>();
    /**
     * Submit at index 0 and back at index 1, hidden until onDraw reveals them.
     */
    Vector<MyButton> btnVec = new Vector<>();
    /**
     * Frame counter raised by each onDraw; key input is ignored until it passes delayTime.
     */
    int delay = 0;
    int delayTime = 60;
    /**
     * Focused button index; it starts at 1, so the back button has focus first.
     */
    int currIndex = 1;

    /**
     * Static, so one payment in progress blocks pay and exit across instances; init resets it, and
     * the poll thread or a failed order request clears it.
     */
    public static boolean isPaying = false;
    ProductInfos productInfos;

    public static class ProductInfos {
        String productId;
        String productName;
        int currencyAmount;
        int virtualCurrencyAmount;
    }

    /**
     * Static index into BuyBgList that selects which background init shows.
     */
    public static int curShowIndex = 0;

    /**
     * Construction and init are split; create runs both, so a layer built with the constructor
     * alone has no buttons.
     */
    public static PayLayer create(Context context) {
        PayLayer layer = new PayLayer(context);
        layer.init(context);
        return layer;

    }

    public PayLayer(Context context) {
        super(context);
        setWillNotDraw(false);
        // Sizes the layer to the landscape screen size times the Globe scale factors.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (Globe.landscapeSW * Globe.landscapeScaleWidht), (int) (Globe.landscapeSH * Globe.landscapeScaleHeight));
        this.setLayoutParams(lp);
    }

    @Override
    public void init(Context context) {
        // Game key input is blocked while this layer is open; removeSelf clears the flag again.
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(true);
        NetHander netConnect = new NetHander();
        String buyInfo = netConnect.getGameConfig();
        isPaying = false;
        productInfos = new ProductInfos();
        // An empty reply means the config fetch failed; removing the layer also lifts the key
        // block.
        if (buyInfo.equals("")) {//数据获取出现问题，直接退出界面
            removeSelf();
        } else {
            // A missing key or parse error stops building at that point and is only logged,
            // leaving whatever buttons were added before it.
            try {
                JSONObject buyInfoObj = new JSONObject(buyInfo);
                productInfos.productId = buyInfoObj.getJSONObject("BuyProp").getString("BuyPopId");
                productInfos.productName = buyInfoObj.getJSONObject("BuyProp").getString("BuyPopName");
                productInfos.currencyAmount = buyInfoObj.getJSONObject("BuyProp").getInt("PopNum");
                productInfos.virtualCurrencyAmount = buyInfoObj.getJSONObject("BuyProp").getInt("AwardNum");
                JSONArray payList = buyInfoObj.getJSONArray("PaymentList");
                for (int j = 0; j < payList.length(); j++) {
                    JSONObject payInfo = payList.getJSONObject(j);
                    payWay += payInfo.getInt("PaymentId");
                    // Puts a comma between ids but none after the last.
                    if (j < payList.length() - 1) {
                        payWay += ",";
                    }
                }
                {//bg
                    // Uses the curShowIndex entry of BuyBgList for both the image and its layout
                    // box.
                    JSONObject bgImage = buyInfoObj.getJSONArray("BuyBgList").getJSONObject(curShowIndex).getJSONObject("BuyBgImage");
                    JSONObject ui = buyInfoObj.getJSONArray("BuyBgList").getJSONObject(curShowIndex).getJSONObject("BuyBgUI");
                    MyButton btn = MyButton.createForUrl(context, bgImage.getString("Url"), ui.getInt("w"), ui.getInt("h"), 3);
                    btn.setPosition(ui.getInt("x"), ui.getInt("y"));
                    this.addChild(btn);
                }
                {//确定按钮
                    JSONObject submitImage = buyInfoObj.getJSONObject("BuySubmitImage");
                    JSONObject ui = buyInfoObj.getJSONObject("BuySubmitUI");
                    MyButton btn = MyButton.createForUrl(context, submitImage.getString("Url"), ui.getInt("w"), ui.getInt("h"), 3);
                    btn.setPosition(ui.getInt("x"), ui.getInt("y"));
                    // Hidden until onDraw reveals it after delayTime frames.
                    btn.setVisible(View.GONE);
                    this.addChild(btn);
                    btnVec.add(btn);
                    btn.setOnClickCallBackListener(new MyButton.OnClickCallBackListener() {
                        @Override
                        public void onActionDown() {
                            // Touch and key confirm share isPaying, so only the first one starts
                            // pay until the flag clears.
                            if (!isPaying) {
                                isPaying = true;
                                pay();
                            }
                        }

                        @Override
                        public void onActionUp() {

                        }
                    });
                }
                {//返回按钮
                    JSONObject backImage = buyInfoObj.getJSONObject("BuyBackImage");
                    JSONObject ui = buyInfoObj.getJSONObject("BuyBackUI");
                    MyButton btn = MyButton.createForUrl(context, backImage.getString("Url"), ui.getInt("w"), ui.getInt("h"), 3);
                    btn.setPosition(ui.getInt("x"), ui.getInt("y"));
                    btn.setVisible(View.GONE);
                    this.addChild(btn);
                    btnVec.add(btn);
                    btn.setOnClickCallBackListener(new MyButton.OnClickCallBackListener() {
                        @Override
                        public void onActionDown() {
                            exit();
                        }

                        @Override
                        public void onActionUp() {

                        }
                    });
                }
                {//选中的确定按钮
                    JSONObject submitImage = buyInfoObj.getJSONObject("BuySubmitImageFocus");
                    MyButton btn = MyButton.createForUrl(context, submitImage.getString("Url"), submitImage.getInt("W"), submitImage.getInt("H"), 3);
                    // Placed over the submit button at zero offset so the overlay covers it when
                    // focused.
                    btn.setPositionForFather(btnVec.get(0), 0, 0);
                    btn.setVisible(View.GONE);
                    this.addChild(btn);
                    selectBtnVec.add(btn);
                }
                {//选中的返回按钮
                    JSONObject backImage = buyInfoObj.getJSONObject("BuyBackImageFocus");
                    MyButton btn = MyButton.createForUrl(context, backImage.getString("Url"), backImage.getInt("W"), backImage.getInt("H"), 3);
                    btn.setPositionForFather(btnVec.get(1), 0, 0);
                    btn.setVisible(View.GONE);
                    this.addChild(btn);
                    selectBtnVec.add(btn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void pay() {
        NetHander netConnect = new NetHander();
        // An empty string signals a failed order request.
        String payOrder = netConnect.getOrderNum(productInfos.productId);
        if (payOrder.equals("")) {
            isPaying = false;
            NetHander.showInfo("下单失败！");
        } else {
            try {
                JSONObject jSONObject = new JSONObject(payOrder);
                String orderCode = jSONObject.getString("OrderCode");
                String notifyUrl = jSONObject.getString("BuyBackUrl");

                JSONObject info = new JSONObject();
                info.put("userId", CocosMethods.loginUserId);
                info.put("productId", productInfos.productId);
                info.put("orderId", orderCode);
                info.put("payWay", payWay);
                info.put("notifyUrl", notifyUrl);
                info.put("iapId", productInfos.productName);
                info.put("currencyAmount", productInfos.currencyAmount);
                info.put("virtualCurrencyAmount", productInfos.virtualCurrencyAmount);
                // Wraps the request as {"order":"pay","info":{...}} for cocosCall.
                JSONObject order = new JSONObject();
                order.put("order", "pay");
                order.put("info", info);

                CocosMethods.cocosCall(order.toString());
                new Thread() {
                    public void run() {
                        try {
                            // Polls every 100 ms until the engine side fills gamePayResult; there
                            // is no timeout.
                            while (CocosMethods.gamePayResult.equals("")) {
                                sleep(100);
                            }
                            isPaying = false;
                            JSONObject payOutObj = new JSONObject(CocosMethods.gamePayResult);
                            if (payOutObj.getString("payResult").equals("true")) {
                                CocosMethods.showInfo("购买成功！");
                                removeSelf();
                            } else {
                                CocosMethods.showInfo("充值失败，请重新尝试！");
                            }
                            // Clears the shared result so the next pay waits for a fresh reply
                            // instead of reading this one.
                            CocosMethods.gamePayResult = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void myKeyEvent(KeyEvent event) {
        System.out.println("pkeyEvent:" + event.getKeyCode() + "|" + event.getAction());
        // Drops key-up events and every key before the buttons appear; with delayTime 60, keys
        // count from the 61st frame on.
        if (delay <= delayTime || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        System.out.println("currIndex:" + currIndex + "|isPaying" + isPaying);
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                // Index 1 is back, so confirm exits; index 0 is submit and starts pay.
                if (currIndex == 1) {//back
                    exit();
                } else {
                    if (!isPaying) {
                        isPaying = true;
                        pay();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Moves focus between the two buttons, hiding the old overlay before showing the
                // new one; at either end the key does nothing.
                if (currIndex > 0) {
                    selectBtnVec.get(currIndex).setVisible(View.GONE);
                    currIndex--;
                    selectBtnVec.get(currIndex).setVisible(View.VISIBLE);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currIndex < btnVec.size() - 1) {
                    selectBtnVec.get(currIndex).setVisible(View.GONE);
                    currIndex++;
                    selectBtnVec.get(currIndex).setVisible(View.VISIBLE);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                exit();
                break;

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        delay++;
        // Runs once, on the frame where the counter equals delayTime, showing both buttons and the
        // overlay for currIndex.
        if (delay == delayTime) {
            for (int i = 0; i < btnVec.size(); i++) {
                btnVec.get(i).setVisible(View.VISIBLE);
            }
            selectBtnVec.get(currIndex).setVisible(View.VISIBLE);
        }
        // Asking for a redraw every frame keeps onDraw, and with it the delay counter, running.
        invalidate();
    }

    @Override
    public void removeSelf() {
        // Unblocks game keys before the layer goes away.
        LayerKeyEventListener.getInstance().setShieldGameKeyCode(false);
        super.removeSelf();
    }

    void exit() {
        // During a payment the layer stays open; back keys and the back button do nothing until
        // the poll thread clears isPaying.
        if (!isPaying) {
            removeSelf();
        }
    }
}
