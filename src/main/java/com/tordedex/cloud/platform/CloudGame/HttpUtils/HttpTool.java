/*
 * Sends an asynchronous POST through one shared OkHttpClient and reports to the listener on
 * OkHttp's callback thread, not the UI thread. onResponse receives every HTTP status, error codes
 * included, so callers must check the code themselves; onFailure covers network errors and a body
 * that cannot be read.
 */
package com.tordedex.cloud.platform.CloudGame.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body on OkHttp's own threads; the listener gets the body text, HTTP code and
 * message, or the failure.
 */
public class HttpTool {

    /**
     * One client for all requests, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void httpPost(String url, RequestBody body, final HttpResultListener listener) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    listener.onResponse(result, response.code(), response.message());
                } catch (IOException e) {
                    listener.onFailure(e);
                } finally {
                    // Closing in finally releases the connection even when reading the body threw.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }
        });
    }
}
