/*
 * Tests the TV side of phone control from the running launcher. Keys a phone sends through the
 * relay, or straight to the TV's LAN server, must come out as injected key events. UDP discovery
 * must answer with the TV's name, LAN IP and server port. The relay client's heartbeat, reconnect
 * countdown and socket reuse are checked against Launch.relay, which keeps each client socket by
 * uuid and counts messages under type and sender. uuidMgr's m_uuid is the TV's identity, both as
 * the relay key and as the discovery name.
 */
package tvcontroller.sdk.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Launch;
import org.cocos2dx.cpp.MyActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvcontroller.sdk.tv.connectserver.connectWanServerMgr;
import tvcontroller.sdk.tv.discovery.CLocalIp;
import tvcontroller.sdk.tv.other.uuidMgr;

/**
 * The phone control as the launcher starts it (once per JVM: START_GAME -> startPhoneControl ->
 * TvSdk.init); the stand-in relay stands in for the relay server and the tests for the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSdkTest {

    private static String tv() {
        return uuidMgr.getMe().m_uuid;
    }

    private static int received(int type) {
        // Counts are kept under "type uuid", so this counts only what this TV sent; a type never
        // seen gives 0.
        return Launch.relay.received.getOrDefault(type + " " + tv(), 0);
    }

    /** The app up to the lobby, with its phone control logged in at the relay. */
    private static AppActivity lobby() throws Exception {
        AppActivity lobby = Launch.toLobby(Launch.launch(), 60);
        assertNotNull(lobby);
        // Reaching the lobby is not enough: the relay must also hold this TV's login, which may
        // arrive after the lobby is up.
        assertTrue(Launch.idleUntil(() -> Launch.relay.clients.containsKey(tv()), 10));
        return lobby;
    }

    /**
     * Robolectric has no input system: Instrumentation's injected keys (MyButton.sendKeyEvent) go
     * nowhere. This stands in for it, as the system does: each injected key goes to the focused
     * (latest resumed) activity's window, and is kept in keys.
     */
    private static InputManagerGlobal.TestSession deliverInjectedKeys(List<String> keys) {
        // The returned session must be closed, as the try-with-resources in each test does; every
        // other input-manager call on the proxy returns a default value.
        return InputManagerGlobal.createTestSession((IInputManager) Proxy.newProxyInstance(
                IInputManager.class.getClassLoader(), new Class<?>[] {IInputManager.class}, (proxy, method, args) -> {
                    // startsWith matches injectInputEvent and any longer-named variant of it.
                    if (method.getName().startsWith("injectInputEvent")) {
                        KeyEvent key = (KeyEvent) args[0];
                        keys.add(key.getAction() + " " + key.getKeyCode());
                        // Delivery is posted to the main looper, so the key reaches the activity
                        // only when idleUntil turns the looper; the injection itself returns true
                        // at once.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Activity focused = null;
                            // The last resumed activity that is not finishing is taken as the
                            // focused one.
                            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                                if (!a.isFinishing()) focused = a;
                            }
                            focused.getWindow().getDecorView().dispatchKeyEvent(key);
                        });
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    // Array.newInstance(type, 1) holds the default of a primitive type, so element
                    // 0 gives 0, false or '\0' with no per-type switch; void and object returns
                    // give null.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }));
    }

    @Test
    public void phoneKeyThroughTheRelayIsPressedInTheApp() throws Exception {
        AppActivity lobby = lobby();
        List<String> keys = new Vector<>();
        try (InputManagerGlobal.TestSession input = deliverInjectedKeys(keys)) {
            WebSocket phone = new WebSocketFactory().createSocket("ws://127.0.0.1:" + Launch.relay.getPort()).connect();
            // Type 0 logs the phone in under its own uuid; type 1002 then carries keycode 4
            // (Back), addressed to this TV through srcid.
            phone.sendText("{\"type\":0,\"uuid\":\"phone7\"}");
            phone.sendText("{\"type\":1002,\"keycode\":4,\"uuid\":\"phone7\",\"srcid\":\"" + tv() + "\"}");
            assertTrue(Launch.idleUntil(lobby::isFinishing, 10));   // Back reached the lobby
            phone.disconnect();
        }
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP, so one 1002 message must become one full
        // press of Back.
        assertEquals(List.of("0 4", "1 4"), keys);
    }

    @Test
    public void udpDiscoveryAnswersWithTheTvsNameIpAndPortWhereItsLanServerPressesKeys() throws Exception {
        AppActivity lobby = lobby();
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/tordedexCloud.properties")) {
            settings.load(in);
        }
        JSONObject reply;
        try (DatagramSocket udp = new DatagramSocket()) {
            // With a 10 s receive timeout, a silent TV fails the test with SocketTimeoutException
            // instead of hanging it.
            udp.setSoTimeout(10000);
            byte[] ask = "tv?".getBytes();
            udp.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(),
                    Integer.parseInt(settings.getProperty("udpDiscoveryPort"))));
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            udp.receive(answer);
            reply = new JSONObject(new String(answer.getData(), 0, answer.getLength()));
        }
        assertEquals(tv(), reply.getString("name"));
        // The reply's ip must equal the address CLocalIp reports, and its port the localServerPort
        // setting.
        assertEquals(CLocalIp.getLocalHostLANAddress().getHostAddress(), reply.getString("ip"));
        assertEquals(settings.getProperty("localServerPort"), reply.getInt("port") + "");

        List<String> keys = new Vector<>();
        try (InputManagerGlobal.TestSession input = deliverInjectedKeys(keys)) {
            WebSocket phone = new WebSocketFactory()
                    .createSocket("ws://" + reply.getString("ip") + ":" + reply.getInt("port")).connect();
            // On the LAN server the phone logs in with type 1000 instead of 0, and its key message
            // carries no srcid.
            phone.sendText("{\"type\":1000,\"uuid\":\"phone7\"}");
            phone.sendText("{\"type\":1002,\"keycode\":4}");
            assertTrue(Launch.idleUntil(lobby::isFinishing, 10));
            phone.disconnect();
        }
        assertEquals(List.of("0 4", "1 4"), keys);
    }

    @Test
    public void relayClientSendsAHeartbeatEvery2s() throws Exception {
        Launch.launch();
        MyActivity.startPhoneControl();
        // The count before waiting is the baseline, so only heartbeats from here on count.
        int beats = received(13);
        assertTrue(Launch.idleUntil(() -> received(13) > beats, 5));
        long first = System.currentTimeMillis();
        assertTrue(Launch.idleUntil(() -> received(13) > beats + 1, 5));
        // The period runs between two successive heartbeats, not from startup. It must fall within
        // 1900 to 2400 ms, which leaves room for the 20 ms looper steps and sleeps in idleUntil.
        long period = System.currentTimeMillis() - first;
        assertTrue(period + " ms", period >= 1900 && period <= 2400);
    }

    @Test
    public void relayClientReconnectsWhenTheCountdownRunsOutAndLogsInAgain() throws Exception {
        Launch.launch();
        MyActivity.startPhoneControl();
        assertTrue(Launch.idleUntil(() -> Launch.relay.clients.containsKey(tv()), 10));
        int logins = received(0);
        // Closing the TV's socket from the relay side drops the link.
        Launch.relay.clients.get(tv()).close();
        assertTrue(Launch.idleUntil(() -> !connectWanServerMgr.getMe().isConnected(), 5));
        Launch.idleUntil(() -> false, 1);
        assertFalse(connectWanServerMgr.getMe().isConnected());   // no retry before the countdown
        connectWanServerMgr.getMe().loop(300);                     // the rest of its 300 s pass
        // Both a new type 0 login and a fresh entry in clients are needed to show the client
        // reconnected and logged in again.
        assertTrue(Launch.idleUntil(() -> received(0) > logins && Launch.relay.clients.containsKey(tv()), 10));
    }

    @Test
    public void relayClientKeepsItsOpenSocketAndConnectsWhenItHasNoneYet() throws Exception {
        Launch.launch();
        MyActivity.startPhoneControl();
        assertTrue(Launch.idleUntil(() -> Launch.relay.clients.containsKey(tv()), 10));
        org.java_websocket.WebSocket running = Launch.relay.clients.get(tv());
        // init on the connected manager must keep its open socket, so isConnected stays true.
        connectWanServerMgr.getMe().init();
        assertTrue(connectWanServerMgr.getMe().isConnected());

        connectWanServerMgr client = connectWanServerMgr.g_connectWanServerMgr;
        // With the static field cleared, getMe is expected to give a manager that has made no
        // socket yet; the running one is kept in client and put back in finally.
        connectWanServerMgr.g_connectWanServerMgr = null;
        try {
            connectWanServerMgr.getMe().loop(301);      // the countdown runs out before any socket was made
            // A different socket under the TV's uuid shows that the fresh manager connected on its
            // own.
            assertTrue(Launch.idleUntil(() -> Launch.relay.clients.get(tv()) != running, 10));
            Launch.relay.clients.get(tv()).close();     // the running client logs in again with its next heartbeat
        } finally {
            connectWanServerMgr.g_connectWanServerMgr = client;
        }
    }

    @Test
    public void discoveryServerWhosePortIsTakenEnds() throws Exception {
        Launch.launch();
        MyActivity.startPhoneControl();                 // its discovery server holds the port
        for (String name : new String[] {"tvcontroller.sdk.tv.Service.udpServerThreadService",
                "tvcontroller.sdk.tv.discovery.udpServerThread"}) {
            // Each discovery server class is built through its declared no-argument constructor by
            // reflection, then run while the app's own server holds the UDP port.
            Constructor<?> make = Class.forName(name).getDeclaredConstructor();
            make.setAccessible(true);
            Thread server = (Thread) make.newInstance();
            server.start();
            // join waits at most 2 s; a thread still alive then means the server kept running on
            // the taken port.
            server.join(2000);
            assertFalse(name, server.isAlive());
        }
    }
}
