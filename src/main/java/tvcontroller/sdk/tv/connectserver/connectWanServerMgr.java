/*
 * Keeps one client WebSocket to the relay server built from netconfig's address and port, and
 * forwards every text it receives to LanServerMgr. Connecting is asynchronous: init opens the
 * socket, and onConnected sends the login message once it is open. The caller drives loop with
 * elapsed time; while connected it ticks the heartbeat, and while disconnected it counts down,
 * then closes and reopens the socket. Outgoing messages are stamped with this device's ids from
 * uuidMgr and are dropped silently when the socket is not open.
 */
package tvcontroller.sdk.tv.connectserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import tvcontroller.sdk.tv.LanServerMgr;
import tvcontroller.sdk.tv.logMgr;
import tvcontroller.sdk.tv.netconfig;
import tvcontroller.sdk.tv.other.uuidMgr;

public class connectWanServerMgr extends WebSocketAdapter
{
    public static connectWanServerMgr g_connectWanServerMgr;

    private static final int TIMEOUT = 30000;

    private static final String SERVERURl = "ws://"+netconfig.getzhongzhuanfuwuqiportServerIp()+":"+netconfig.getzhongzhuanfuwuqiportServerport();

    /**
     * Lazily creates the shared instance on the first call; reconnectEx works through this shared
     * instance.
     */
    public static connectWanServerMgr getMe()
    {
        if(g_connectWanServerMgr==null)
        {
            g_connectWanServerMgr= new connectWanServerMgr();
        }
        return g_connectWanServerMgr;
    }



    /**
     * Heartbeat timer bound to this manager; it sends through sendMsg, so it only reaches the
     * server while the socket is open.
     */
    heart m_heart = new heart(this);

    public void reconnectEx() {
        logMgr.log("重新连接中转服务器");

        if(g_connectWanServerMgr!=null && g_connectWanServerMgr.m_WebSocket!=null)  //销毁
        {
            g_connectWanServerMgr.m_WebSocket.sendClose();
        }
        getMe().init();
    }


    public void init(){
        try {
            logMgr.log("开始连接服务器"+SERVERURl);
            m_WebSocket = connect();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    WebSocket m_WebSocket = null;
    WebSocketFactory m_WebSocketFactory = null;
    /**
     * Connect to the server.
     */
    private WebSocket connect() throws IOException, WebSocketException
    {
        // Does not open a second connection while the current socket is open: that one is kept.
        if(this.isConnected())
        {
            return m_WebSocket;
        }
        // A new factory and socket are made on each attempt; TIMEOUT sets a 30000 ms connection
        // timeout.
        m_WebSocketFactory= new WebSocketFactory();
        m_WebSocketFactory.setConnectionTimeout( TIMEOUT );

        m_WebSocket = m_WebSocketFactory.createSocket( SERVERURl );
        m_WebSocket.addListener(this);
        m_WebSocket.addExtension("permessage-deflate");
        // Returns before the connection is made; success arrives later through onConnected and
        // failure through onConnectError.
        m_WebSocket.connectAsynchronously();
        return  m_WebSocket;
    }

    /**
     * Countdown before the next reconnect attempt, in the same units as the deltaTime passed to
     * loop.
     */
    float m_connectTime = 300;
    public void loop( float deltaTime ) {
        if(isConnected())
        {
            m_heart.loop(deltaTime);
        }
        if(isConnected() == false) {

            m_connectTime -= deltaTime;
            // Reconnects only once the countdown goes below zero: with deltaTime 1, the 301st
            // disconnected call reaches -1 and triggers reconnectEx, and the timer is reset to
            // 300.
            if (m_connectTime < 0) {
                m_connectTime = 300;
                //重新连接
                reconnectEx();
            }
        }
    }



    public boolean isConnected()
    {
        if(m_WebSocket==null)
        {
            return false;
        }
        return  m_WebSocket.isOpen();
    }

    public void sendMsg( JSONObject task )
    {
        try{
            if(isConnected()==false)
            {
                return;
            }
        // The ids are added to the caller's JSONObject itself, so the passed object is changed;
        // srcid is the stored connect id.
        task.put("uuid",uuidMgr.getMe().m_uuid);
        task.put("srcid", uuidMgr.getMe().m_connectUUid);

        m_WebSocket.sendText(task.toString());
        m_WebSocket.flush();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void sendMsg( String toMobileUUID,JSONObject task )
    {
        try{
            if(isConnected()==false)
            {
                return;
            }

            if(uuidMgr.getMe().m_connectUUid=="")
            {
                return;
            }
            task.put("uuid",uuidMgr.getMe().m_uuid);
            // Unlike the one-argument form, srcid is the given mobile id instead of the stored
            // connect id.
            task.put("srcid", toMobileUUID);

            m_WebSocket.sendText(task.toString());
            m_WebSocket.flush();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }




    @Override
    public void onTextMessage( WebSocket websocket, String text )
    {
        {
            // Relayed messages have no LAN socket, so null is passed as the connection.
            LanServerMgr.getMe().onMessage(null,text);
        }
    }

    @Override
    public void onConnected( WebSocket websocket, Map<String, List<String>> headers )
    {
        logMgr.log("连接中转服务器！ok" );
        login();
    }

    public void login() {
        try {
            JSONObject data = new JSONObject();
            // Login carries type e_basemsg_login and uuid; sendMsg also adds srcid and sets uuid
            // again to the same value.
            data.put("type", e_basemsg.e_basemsg_login);
            data.put("uuid", uuidMgr.getMe().m_uuid);
            sendMsg( data);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }


    @Override
    public void onConnectError( WebSocket websocket, WebSocketException exception )
    {
        logMgr.log("连接中转服务器失败!");
        exception.printStackTrace();
    }

    @Override
    public void onDisconnected( WebSocket websocket,
                                WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                                boolean closedByServer )
    {
        logMgr.log( "中转服务器断开连接!" );
    }
}
