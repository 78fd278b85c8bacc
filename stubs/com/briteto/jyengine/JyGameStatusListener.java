// Stand-in for the WhaleCloud SDK's game status listener: the session callbacks, called from the SDK thread.
package com.briteto.jyengine;

import java.util.Map;

public interface JyGameStatusListener {

    void onGameStarting();

    void onGameBegin();

    void onGameQos(Map<String, String> qosinfo);

    void onEvent(int event, String msg);

    void onGameFeedBack(JyFeedBackEvent event);

    void onGameStop();

    void onError(int error, String msg);

    void onForwardMsgFromGs(String msg);
}
