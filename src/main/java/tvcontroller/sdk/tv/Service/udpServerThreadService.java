package tvcontroller.sdk.tv.Service;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import tvcontroller.sdk.tv.LanServerMgr;
import tvcontroller.sdk.tv.logMgr;
import tvcontroller.sdk.tv.netconfig;

/**
 * Replies to every UDP datagram on netconfig.udpsaomiaoport with JSON holding the TV's name, ip
 * and port. The reply goes back to the sender's address and port.
 */
class udpServerThreadService extends Thread {
    public udpServerThreadService() {
        try {
            logMgr.log("启动udp 监听服务器 port：" + netconfig.udpsaomiaoport);
            m_socket = new DatagramSocket(netconfig.udpsaomiaoport);
        }
        catch ( Exception e ) {
        }
    }

    DatagramSocket m_socket;


    /**
     * Returns "" if building the JSON fails, and the reply datagram is then empty.
     */
    String getSendJson() {
        try {
            JSONObject object = new JSONObject();

            object.put("name", LanServerMgr.gettvInfo().name);
            object.put("ip", LanServerMgr.gettvInfo().ip);
            object.put("port", LanServerMgr.gettvInfo().port);
            return object.toString();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }



    @Override
    public void run() {

        // Runs for the life of the thread. Each exception is logged and the next packet is
        // awaited. Without a socket (the port could not be bound) there is nothing to wait for.
        while (m_socket != null) {
            try {
                // Longer datagrams are cut to 1024 bytes. The reply never depends on what the
                // request contained.
                byte[] container = new byte[1024];
                DatagramPacket packet = new DatagramPacket(container, container.length);
                System.out.println("**** udp 服务器端已经启动，等待客户端发送数据");
                m_socket.receive(packet);                             // blocks until a packet is received


                InetAddress address = packet.getAddress();
                int port = packet.getPort();        //获取客户端的端口

                byte[] reply = getSendJson().getBytes();
                packet = new DatagramPacket(reply, reply.length, address, port);

                m_socket.send(packet);

            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
