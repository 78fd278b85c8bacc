package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.RelayServer;
import standin.StandInServer;

/** Test and start support: the stand-in servers, and driving the app's threads and main looper. */
public class Launch {
    public static StandInServer server;
    public static RelayServer relay;

    /** Starts the stand-in servers once, on the ports the settings name. */
    public static synchronized StandInServer servers() throws Exception {
        if (server == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/tordedexCloud.properties")) {
                settings.load(in);
            }
            server = new StandInServer();
            server.start(URI.create(settings.getProperty("configServerUrl")).getPort());
            relay = new RelayServer(URI.create(settings.getProperty("relayServerUrl")).getPort());
            relay.setReuseAddr(true);
            relay.start();
        }
        return server;
    }

    /**
     * Runs the main looper, its clock moving on with real time (so layout frames and delayed posts
     * run), until the condition holds; false after the given seconds.
     */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the given one started, once it starts one (null after the given seconds). */
    public static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, seconds);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launches MyActivity against the stand-in servers. */
    public static MyActivity launch() throws Exception {
        servers();
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    /** Drives the launcher until it starts the lobby; returns the lobby, or null. */
    public static AppActivity toLobby(MyActivity launcher, int seconds) throws Exception {
        Intent lobby = nextStarted(launcher, seconds);
        if (lobby == null || !AppActivity.class.getName().equals(lobby.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(AppActivity.class, lobby).setup().get();
    }

    /** Saves what the view shows as a PNG. */
    public static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
