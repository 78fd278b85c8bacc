/*
 * Callback for an HTTP call: response text with code and message, or an exception.
 */
package com.tordedex.cloud.platform.CloudGame.HttpUtils;

public interface HttpResultListener {

    void onResponse(String result, int retCode, String msg);

    void onFailure(Exception e);
}
