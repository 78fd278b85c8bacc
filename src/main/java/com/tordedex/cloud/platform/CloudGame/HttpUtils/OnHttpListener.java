/*
 * Same callback shape as HttpResultListener: response text, code and message, or a failure
 * exception.
 */
package com.tordedex.cloud.platform.CloudGame.HttpUtils;

public interface OnHttpListener {
    void onResponse(String result, int retCode, String msg);

    void onFailure(Exception e);
}
