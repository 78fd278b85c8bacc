/*
 * Drives the launcher through its update paths against the servers from Launch. Each test tunes
 * Launch.server through versionHold, serverListFailures, zipFailures or appVersion, then checks
 * files in CocosMethods.updateFilePath, the stored rms value, toasts and started intents.
 * serverListFailures is expected to be used up by retries. versionHold and appVersion are put back
 * in finally, because Launch.servers creates the server object only once.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordedex.cloud.platform.CloudGame.Config;
import com.tordedex.cloud.platform.CocosMethods;
import com.tordedex.cloud.platform.NetHander;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private static File zip() {
        return new File(CocosMethods.updateFilePath, "libMyGame.zip");
    }

    @Test
    public void firstLaunchDownloadsUnzipsStoresHotVersionAndOpensLobby() throws Exception {
        AppActivity lobby = Launch.toLobby(Launch.launch(), 60);
        assertNotNull(lobby);
        assertTrue(new File(CocosMethods.updateFilePath, "libMyGame.so").exists());
        // The server's hot version is compared as a string with the value stored under
        // MyActivity.rmsCode.
        assertEquals(Launch.server.hotVersion + "", NetHander.rms.getString(MyActivity.rmsCode, 1));
        assertTrue(Launch.idleUntil(() -> Config.s_isInitSucc, 20));
    }

    @Test
    public void secondLaunchDoesNotDownloadAgain() throws Exception {
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        // Setting the archive's time to 0 marks it: a second download would rewrite the file and
        // change the time, so a 0 after the second launch shows none happened.
        zip().setLastModified(0);
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        assertEquals(0, zip().lastModified());
        // the hot-update folder is opened for reading, not for other apps to write the game's code
        File lib = new File(CocosMethods.updateFilePath, "libMyGame.so");
        assertFalse(Files.getPosixFilePermissions(lib.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void versionCheckRunsOffTheMainThread() throws Exception {
        // A Hold keeps the version request open until release. Were the request made on the main
        // thread, idleUntil's looper step would block and held could never be seen.
        Launch.servers().versionHold = new StandInServer.Hold();
        try {
            MyActivity launcher = Launch.launch();
            // the main looper keeps turning while the version request waits for its answer
            assertTrue(Launch.idleUntil(() -> Launch.server.versionHold.held, 20));
            Launch.server.versionHold.release();
            assertNotNull(Launch.toLobby(launcher, 60));
        } finally {
            Launch.server.versionHold = null;
        }
    }

    @Test
    public void zipWhoseMd5DiffersFromTheServersIsFetchedAgain() throws Exception {
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        // Six bytes whose md5 differs from the server's, so the next launch must fetch the archive
        // again.
        try (FileOutputStream out = new FileOutputStream(zip())) {
            out.write("broken".getBytes());
        }
        // The library the lobby loaded stays mapped in this JVM: the new unzip must write a new
        // file, not rewrite the mapped one under it.
        new File(CocosMethods.updateFilePath, "libMyGame.so").delete();
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        // A length above six bytes shows a real archive replaced the broken one.
        assertTrue(zip().length() > "broken".length());
    }

    @Test
    public void failedServerListIsRetried() throws Exception {
        // The first two server-list requests fail, and the third is expected to succeed.
        Launch.servers().serverListFailures = 2;
        assertNotNull(Launch.toLobby(Launch.launch(), 60));
        assertEquals(0, Launch.server.serverListFailures);
        // a good list on the third try: no busy message, and no exit (System.exit) after it
        Launch.idleUntil(() -> false, 2);
        assertFalse(ShadowToast.showedToast("服务器繁忙，请稍后再试。"));
    }

    @Test
    public void failedDownloadIsShownAndTheAppCloses() throws Exception {
        // One failed archive download is expected to show the failure toast and finish the
        // launcher without starting the lobby.
        Launch.servers().zipFailures = 1;
        MyActivity launcher = Launch.launch();
        assertTrue(Launch.idleUntil(() -> ShadowToast.showedToast("加载失败，请重试。"), 30));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void newerAppVersionDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // A server app version above the app's 1 is expected to make the launcher fetch update.apk
        // and start an ACTION_VIEW install intent.
        Launch.servers().appVersion = 2;
        try {
            Intent install = Launch.nextStarted(Launch.launch(), 60);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The intent's data is a file path, and it must point at update.apk in the update
            // folder.
            File apk = new File(install.getData().getPath());
            assertEquals(new File(CocosMethods.updateFilePath, "update.apk"), apk);
            assertTrue(apk.length() > 0);
            // the installer may read the APK, no other app may replace it
            assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
            assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        } finally {
            Launch.server.appVersion = 1;
        }
    }
}
