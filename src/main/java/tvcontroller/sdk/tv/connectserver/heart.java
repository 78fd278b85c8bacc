/*
 * Sends a heartbeat through connectWanServerMgr.sendMsg whenever the accumulated time exceeds
 * m_sendtime.
 */
package tvcontroller.sdk.tv.connectserver;

import org.json.JSONObject;

import tvcontroller.sdk.tv.other.uuidMgr;

public class heart
{
    float m_sendtime = 2f;
    float  m_elapsedtime = 0;

    private connectWanServerMgr m_WebSocketClientMgr;
    public heart( connectWanServerMgr webSocketClientMgr)
    {
        m_WebSocketClientMgr = webSocketClientMgr;
    }
    public void loop( float deltaTime )
    {
        m_elapsedtime+= deltaTime;
        // Strictly greater: with deltaTime 0.5 the fourth call reaches exactly 2 and waits, and
        // the fifth reaches 2.5 and sends. Resetting to 0 drops the 0.5 overshoot, even when
        // sending failed.
        if(m_elapsedtime>m_sendtime)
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
            m_elapsedtime = 0;
        }
    }
}
