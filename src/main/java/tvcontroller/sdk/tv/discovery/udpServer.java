/*
 * Lazily creates one shared instance whose init starts the discovery listener thread; later init
 * calls find the stored thread and do nothing.
 */
package tvcontroller.sdk.tv.discovery;

public class udpServer {

    //-----------------变量---------------


    static udpServer  m_udpServer = null;

   static udpServer getMe()
    {
        if(m_udpServer == null)
        {
            m_udpServer = new udpServer();
        }

        return m_udpServer;
    }

    udpServerThread m_udpServerThread = null;
    public udpServer(){

    }


    public void init()
    {
        // This check keeps repeated init calls from starting a second listener.
        if(m_udpServerThread == null)
        {
            m_udpServerThread = new udpServerThread();
            m_udpServerThread.start();
        }
    }
}
