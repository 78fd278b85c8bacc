/*
 * Starts one UDP listener thread per instance: init creates and starts it on the first call, and
 * later calls do nothing. getMe lazily creates a shared instance.
 */
package tvcontroller.sdk.tv.Service;

public class udpServerService {
    static udpServerService m_udpServer;
    static udpServerService getMe(){
        if(m_udpServer == null){
            m_udpServer  = new udpServerService();
        }
        return m_udpServer;
    }


    udpServerThreadService m_udpServerThread;


    public void init(){
        if(m_udpServerThread == null){
            m_udpServerThread = new  udpServerThreadService();
            m_udpServerThread.start();
        }
    }

}
