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
     * Starts once; the loop thread ticks every 0.5 s.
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
                        Thread.sleep(500);
                        if(m_server != null)
                            m_server.loop(0.5f);
                        connectWanServerMgr.getMe().loop(0.5f);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
