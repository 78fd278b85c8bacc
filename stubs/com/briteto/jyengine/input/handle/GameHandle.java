// Stand-in for the WhaleCloud SDK's GameHandle: one gamepad slot; an empty slot has device id -999.
package com.briteto.jyengine.input.handle;

public class GameHandle {
    private int devicedId;
    private String name;
    private int productId;

    public GameHandle(int devicedId, String name, int productId) {
        this.devicedId = devicedId;
        this.name = name;
        this.productId = productId;
    }

    public int getDevicedId() {
        return devicedId;
    }

    public String getName() {
        return name;
    }

    public int getProductId() {
        return productId;
    }
}
