/*
 * Each stage of the start is waited for by polling Launch.idleUntil on a static field or on the
 * content view, and is then printed. The stages are the server list, the version check, the
 * optional update screen, the unzip, the channel login and SDK init.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.MyUIView.ui.UpdateLayer;
import com.tordedex.cloud.platform.NetHander;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stand-in servers, then MyActivity under Robolectric, driven until
 * the lobby (AppActivity) is up. Prints each step and saves target/update-screen.png (drawn with
 * the native graphics, so that views are drawn where they are placed).
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static void step(String text) {
        System.out.println("==> " + text);
    }

    @Test
    public void start() throws Exception {
        step("stand-in servers on 127.0.0.1 (ports from tordedexCloud.properties)");
        MyActivity launcher = Launch.launch();
        ViewGroup content = launcher.findViewById(android.R.id.content);
        // A non-empty long-link URL is taken as the sign that the server list has been read.
        Launch.idleUntil(() -> !NetHander.LongLinkServerUrl.isEmpty(), 30);
        step("server list: platform API " + CocosMethods.serverURL + ", long link " + NetHander.LongLinkServerUrl);
        // Stops on whichever comes first: the update screen is added, or a hot version arrives
        // from the version check.
        Launch.idleUntil(() -> content.getChildCount() > 0 || CocosMethods.hotVersion > 0, 30);
        step("device user id " + CocosMethods.userId + "; version check: hot version " + CocosMethods.hotVersion
                + " md5 " + CocosMethods.hotMd5 + ", app version " + CocosMethods.serverApkVersion);
        // The update screen may not appear at all, so this wait is optional and short, and the run
        // goes on without a capture.
        if (Launch.idleUntil(() -> content.getChildCount() > 0 && content.getChildAt(0) instanceof UpdateLayer, 10)) {
            // One more second of looper time lets the layer lay out before capture; a view with
            // zero width or height would make Bitmap.createBitmap throw.
            Launch.idleUntil(() -> false, 1);
            File png = new File("target/update-screen.png");
            Launch.savePng(content.getChildAt(0), png);
            step("update screen saved to " + png + "; downloading " + CocosMethods.hotUrl);
        }
        AppActivity lobby = Launch.toLobby(launcher, 60);
        assertNotNull("the lobby did not open", lobby);
        step("unzipped " + new File(CocosMethods.updateFilePath, "libMyGame.so") + ", hot version "
                + NetHander.rms.getString(MyActivity.rmsCode, 1) + " stored");
        step("channel login done (3rd user " + com.tordedex.tv.sdk.utils.NetHander.threeRdUserId + ")");
        // The SDK flag is polled on its own because it can still be false when the lobby activity
        // is already up.
        Launch.idleUntil(() -> Config.s_isInitSucc, 20);
        step("lobby up: AppActivity, libMyGame.so loaded, WhaleCloud SDK ready=" + Config.s_isInitSucc);
    }
}
