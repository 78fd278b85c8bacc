/*
 * Sets the activity on CocosMethods, loads libMyGame.so from CocosMethods.updateFilePath, then
 * asks CloudGameManager for a token.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.tordedex.cloud.platform.CloudGame.CloudGameManager;
import com.tordedex.cloud.platform.CocosMethods;

/**
 * 游戏大厅，大厅逻辑在热更新目录的 libMyGame.so 中
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosMethods.activity = this;
        // System.load needs a full file path, so updateFilePath must already name the hot-update
        // directory when onCreate runs.
        System.load(CocosMethods.updateFilePath + "/libMyGame.so");
        CloudGameManager.getInstance().getToken(getApplication());
    }
}
