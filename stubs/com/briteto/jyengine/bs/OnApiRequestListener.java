// Stand-in for the WhaleCloud SDK's BS API listener: the reply body, HTTP code and message, or a failure.
package com.briteto.jyengine.bs;

public interface OnApiRequestListener {

    void onResponse(String result, int httpcode, String msg);

    void onFailure(Exception e);
}
