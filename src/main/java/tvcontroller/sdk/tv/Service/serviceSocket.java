/*
 * Runs the LAN WebSocket server that phone remotes connect to: each incoming text is parsed as
 * JSON, checked for an integer "type" and handed unchanged to LanServerMgr. A string-keyed map of
 * TvSdk.MobileInfo holds per-client heartbeat countdowns that loop decreases and expires.
 * initUdpServer separately starts the UDP listener thread that answers discovery packets.
 */
package tvcontroller.sdk.tv.Service;

import java.io.BufferedReader;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import tvcontroller.sdk.tv.LanServerMgr;
import tvcontroller.sdk.tv.TvSdk;
import tvcontroller.sdk.tv.discovery.TvInfo;
import tvcontroller.sdk.tv.logMgr;
import tvcontroller.sdk.tv.netconfig;

public class serviceSocket extends WebSocketServer {

	public udpServerService         m_udpServer;
	BufferedReader m_sysin;

	/**
	 * Returns a new, default-constructed TvInfo on every call, so changes made to one result are
	 * not seen by later calls.
	 */
	public static TvInfo gettvInfo(){
		return  new TvInfo();
	}


	public serviceSocket( int port ) throws UnknownHostException {
		super( new InetSocketAddress( port ) );
	}
	public void initUdpServer(){
		m_udpServer = new udpServerService();
		m_udpServer.init();
	}



	public serviceSocket( InetSocketAddress address ) {
		super( address );
	}


	/**
	 * Binds to netconfig.localserverport and returns null instead of throwing if construction
	 * fails, so callers must check the result.
	 */
	public static serviceSocket create() {
		try {
			return new serviceSocket(netconfig.localserverport);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return  null;
	}


	public void loop( float deltaTime ) {

		try {
			for(String skey:m_Mobilelist.keySet()) {
				TvSdk.MobileInfo mobile = m_Mobilelist.get(skey);
				mobile.m_hearttime -= deltaTime;
				if(mobile.m_hearttime < 0 ) { //移除 没有收到心跳包的客户端
					// Returning right after the removal stops the key-set iteration once the map
					// has changed, so at most one expired client is dropped per call and any
					// others go on later calls.
					m_Mobilelist.remove(skey);
					return;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}


	}


	@Override
	public void onOpen( WebSocket conn, ClientHandshake handshake ) {

		logMgr.log("手机遥控器连接了：");
	}

	@Override
	public void onClose( WebSocket conn, int code, String reason, boolean remote ) {

		logMgr.log("手机遥控器推出了：");

	}

	void sendmsg( WebSocket conn,JSONObject task ) {
		conn.send(task.toString() );
	}


	@Override
	public void onMessage( WebSocket conn, String message ) {

		try {
			JSONObject cmd = new JSONObject( message );

			// Throws when "type" is missing or not an integer, which skips forwarding; the
			// exception is only printed.
			cmd.getInt("type");
			LanServerMgr.getMe().onMessage(conn, message);


		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}


	public  List<TvSdk.MobileInfo> getMobileInfoList() {
		List<TvSdk.MobileInfo> list = new ArrayList<>();
		for(String key : m_Mobilelist.keySet()){
			list.add(m_Mobilelist.get(key));
		}
		return list;
	}

	Map<String,TvSdk.MobileInfo> m_Mobilelist = new HashMap<>();



	@Override
	public void onError( WebSocket conn, Exception ex ) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
		logMgr.log("启动websocket 成功！：");
		System.out.println("Server started!");

	}


}
