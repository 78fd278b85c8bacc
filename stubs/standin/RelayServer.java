// Stand-in for the phone-control relay server (中转服务器) that connectWanServerMgr connects to.
// A client logs in with {"type":0,"uuid":"<its uuid>"}; heartbeats ({"type":13,...}) keep that uuid on
// the connection. Any other message goes, as it is, to the client whose uuid is in its "srcid" field
// (the field the TV fills with the peer's uuid in connectWanServerMgr.sendMsg), e.g. a phone sends
// {"type":1002,"keycode":21,"uuid":"<phone>","srcid":"<tv>"}. Bound to 127.0.0.1 only.
package standin;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class RelayServer extends WebSocketServer {
    public final Map<String, WebSocket> clients = new ConcurrentHashMap<>();   // uuid -> connection
    public final Map<String, Integer> received = new ConcurrentHashMap<>();    // "<type> <uuid>" -> messages so far

    public RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("[relay] ws://127.0.0.1:" + getPort() + "/");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("[relay] open " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.values().remove(conn);
        System.out.println("[relay] close " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject msg = new JSONObject(text);
            int type = msg.optInt("type", -1);
            received.merge(type + " " + msg.optString("uuid"), 1, Integer::sum);
            if (type == 0 || type == 13) {
                if (clients.put(msg.getString("uuid"), conn) != conn) {
                    System.out.println("[relay] login " + msg.getString("uuid"));
                }
                return;
            }
            WebSocket peer = clients.get(msg.optString("srcid"));
            if (peer == null || peer == conn) {
                System.out.println("[relay] dropped (no peer " + msg.optString("srcid") + "): " + text);
                return;
            }
            peer.send(text);
            System.out.println("[relay] " + msg.optString("uuid") + " -> " + msg.optString("srcid") + ": " + text);
        } catch (Exception e) {
            System.out.println("[relay] bad message: " + text);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
