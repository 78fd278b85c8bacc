/*
 * Answers UDP discovery probes. The thread binds the scan port when it is constructed, then loops:
 * it waits for any datagram and replies to the sender's address and port with a JSON description
 * of this TV taken from LanServerMgr's TvInfo. The probe's contents are never examined, so every
 * datagram received gets a reply.
 */
package tvcontroller.sdk.tv.discovery;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import tvcontroller.sdk.tv.LanServerMgr;
import tvcontroller.sdk.tv.logMgr;
import tvcontroller.sdk.tv.netconfig;

class udpServerThread extends Thread {
   DatagramSocket m_socket;
   /**
    * If binding the port fails, the exception is dropped and m_socket stays null; run then ends.
    */
   public udpServerThread()
   {
       try
       {
           logMgr.log("启动udp 监听服务器 port："+netconfig.udpsaomiaoport);
           m_socket = new DatagramSocket(netconfig.udpsaomiaoport);
       }catch (Exception e)
       {

       }
   }

   /**
    * Builds an object with name, ip and port keys; if building it throws, an empty string is
    * returned and sent instead.
    */
   String getSendJson()
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("name",LanServerMgr.gettvInfo().name);
            object.put("ip",LanServerMgr.gettvInfo().ip);
            object.put("port",LanServerMgr.gettvInfo().port);


            return  object.toString();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

       return "";
    }

    @Override
    public void run() {
        // The loop only ends when no socket was bound; a receive or send error is printed and the
        // loop waits for the next probe.
        while (m_socket != null) {
            try
            {
                // A datagram longer than 1024 bytes is cut short, which does not matter here
                // because its payload is never read.
                byte[] bytes = new byte[1024];
                DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
                System.out.println("**** udp 服务器端已经启动，等待客户端发送数据");
                m_socket.receive(dp);//此方法在接收到数据报之前会一直阻塞
                InetAddress clientAddress = dp.getAddress();//发送数据端的ip地址
                int clientPort = dp.getPort();//发送端的端口
                // The reply is encoded with the platform default charset.
                byte[] endata = getSendJson().getBytes();
                DatagramPacket sendPacket = new DatagramPacket(endata, endata.length,clientAddress, clientPort);
                m_socket.send(sendPacket);
            }catch (Exception e)
            {
               e.printStackTrace();
            }
        }
    }
}
