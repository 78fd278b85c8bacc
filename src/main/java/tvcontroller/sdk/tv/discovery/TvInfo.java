/*
 * Describes this device for discovery replies: its LAN address, the configured local server port,
 * and, as its name, the identifier kept by uuidMgr.
 */
package tvcontroller.sdk.tv.discovery;

import tvcontroller.sdk.tv.logMgr;
import tvcontroller.sdk.tv.netconfig;
import tvcontroller.sdk.tv.other.uuidMgr;

public class TvInfo {

    public String ip;
    public int port;
    public String name;
    public TvInfo()
    {
        try
        {
            // If the address lookup throws, the stack trace is printed and ip stays null.
            ip = CLocalIp.getLocalHostLANAddress().getHostAddress();
            logMgr.log("本机ip:" + ip );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        port = netconfig.localserverport;
        // Holds the empty string unless uuidMgr.init has already run.
        name = uuidMgr.getMe().m_uuid;
    }
}
