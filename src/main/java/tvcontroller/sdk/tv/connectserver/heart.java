package tvcontroller.sdk.tv.connectserver;

import org.json.JSONObject;

import tvcontroller.sdk.tv.other.uuidMgr;

/**
 * Sends a heartbeat once the summed deltaTime exceeds m_sendtime. With ticks of 0.5, it sends on
 * the fifth tick, because 2.5 > 2.
 */
public class heart
{
    float m_sendtime = 2f;
    float  m_sendflag = 0;

    private connectWanServerMgr m_WebSocketClientMgr;
    public heart( connectWanServerMgr webSocketClientMgr1)
    {
        m_WebSocketClientMgr = webSocketClientMgr1;
    }
    public void loop( float deltaTime )
    {
        m_sendflag+= deltaTime;
        if(m_sendflag>m_sendtime)
        {
            try {
                JSONObject task = new JSONObject();
                task.put("type", e_basemsg.e_basemsg_heart);
                task.put("id", uuidMgr.getMe().m_uuid);
                m_WebSocketClientMgr.sendMsg(task);
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            // Reset to zero rather than reduced by m_sendtime, so leftover time is lost. It is
            // also reset when the send throws.
            m_sendflag = 0;
        }
    }
}
