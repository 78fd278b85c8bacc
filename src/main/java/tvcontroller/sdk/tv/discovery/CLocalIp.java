/*
 * Picks this device's IPv4 address on the LAN by scanning every network interface.
 */
package tvcontroller.sdk.tv.discovery;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CLocalIp {

    /**
     * First site-local IPv4 address, else any other non-loopback IPv4 one, else loopback.
     */
    public static InetAddress getLocalHostLANAddress() throws Exception
    {
        InetAddress candidate = null;
        for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InetAddress addr : Collections.list(iface.getInetAddresses()))
            {
                if (addr.isLoopbackAddress() || !(addr instanceof Inet4Address))
                    continue;
                // A site-local address (10/8, 172.16/12, 192.168/16) ends the search at once, even
                // when a public address was seen earlier.
                if (addr.isSiteLocalAddress())
                    return addr;
                // Only the first other address is kept, so interface order decides which one wins.
                if (candidate == null)
                    candidate = addr;
            }
        }
        return candidate != null ? candidate : InetAddress.getLoopbackAddress();
    }
}
