/*
 * init reads an asset once into static fields, and the getters only return them, so before init
 * they hold 0 and null.
 */
package tvcontroller.sdk.tv;

import android.content.Context;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Ports and relay address from tordedexCloud.properties (localServerPort, udpDiscoveryPort,
 * relayServerUrl). init must run before connectWanServerMgr is loaded.
 */
public class netconfig {

    public static int localserverport;   //手机遥控器 websocket 端口
    public static int udpsaomiaoport;    //udp 扫描端口
    static String zhongzhuanIp;          //中转服务器
    static int zhongzhuanPort;

    public static void init(Context context)
    {
        try
        {
            Properties props = new Properties();
            InputStream in = context.getAssets().open("tordedexCloud.properties");
            props.load(in);
            in.close();
            // A missing key makes parseInt throw; the catch then leaves this field and every later
            // one at its old value.
            localserverport = Integer.parseInt(props.getProperty("localServerPort"));
            udpsaomiaoport = Integer.parseInt(props.getProperty("udpDiscoveryPort"));
            URI uri = new URI(props.getProperty("relayServerUrl"));
            zhongzhuanIp = uri.getHost();
            zhongzhuanPort = uri.getPort();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getzhongzhuanfuwuqiportServerIp()
    {
        return zhongzhuanIp;
    }

    public static int getzhongzhuanfuwuqiportServerport()
    {
        return zhongzhuanPort;
    }
}
