package tvcontroller.sdk.tv;

import android.content.Context;

import tvcontroller.sdk.tv.Service.serviceSocket;
import tvcontroller.sdk.tv.connectserver.connectWanServerMgr;
import tvcontroller.sdk.tv.other.uuidMgr;

/**
 * Phone remote control: LAN WebSocket server with its UDP discovery reply, and the relay client.
 */
public class TvSdk {

    public static class MobileInfo
    {
        public float m_hearttime;
    }

    public static serviceSocket m_server = null;
    static boolean m_started = false;

    /**
     * Starts once; the loop thread ticks every 0.1 s, so heart sends every 2 s (its 20th tick).
     */
    public static void init(Context context)
    {
        if(m_started)
            return;
        m_started = true;
        netconfig.init(context);
        uuidMgr.getMe().init(context);

        m_server = serviceSocket.create();
        if(m_server != null)
        {
            m_server.setReuseAddr(true);    // a phone's closed connection keeps the port in TIME_WAIT
            m_server.start();
            m_server.initUdpServer();
        }
        connectWanServerMgr.getMe().init();

        new Thread()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(100);
                        if(m_server != null)
                            m_server.loop(0.1f);
                        connectWanServerMgr.getMe().loop(0.1f);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
