/*
 * Keeps this device's identifiers in a single shared instance, backed by the private
 * SharedPreferences file named lock. init must run first with a Context, because read and save use
 * it. init loads the stored uuid and connect id, generates and stores a uuid if none was saved,
 * and creates a local id that is kept only in memory.
 */
package tvcontroller.sdk.tv.other;

import android.content.Context;
import android.content.SharedPreferences;

import tvcontroller.sdk.tv.createUUID;
import tvcontroller.sdk.tv.logMgr;

public class uuidMgr {
    static uuidMgr g_uuidMgr=null;
    public String  m_uuid = "";
    public String  m_uuid_local = "";
    public String  m_connectUUid = "";
    public static uuidMgr getMe()
    {
        if(g_uuidMgr == null)
            g_uuidMgr = new uuidMgr();
            return g_uuidMgr;
    }

    Context m_Context=null;
    public void init(Context context)
    {
        // Only the first Context is kept; later init calls return at once, so the identifiers are
        // set up once per process.
        if(m_Context != null)
        return;
        m_Context = context;
        CreateUUID();
    }

    public  void CreateUUID()
    {
         read();
        // An empty stored value means nothing was saved before, so a new id is made and written
        // back, keeping it the same across restarts.
        if ("".equals(m_uuid))
        {
            m_uuid = createUUID.getUUID();
            save();
        }
        if (m_uuid_local == "")
        {
            m_uuid_local = createUUID.getUUID();
        }
        logMgr.log("erweima:"+m_uuid);
    }




    public void read()
    {
        try {
            SharedPreferences sp = m_Context.getSharedPreferences("lock", Context.MODE_PRIVATE);
            m_uuid = sp.getString("uuid", "");
            // A missing key yields the empty string.
            m_connectUUid = sp.getString("connectuuid","");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void  save()
    {
        try
        {
            SharedPreferences sp = m_Context.getSharedPreferences("lock",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("uuid", m_uuid);
            edit.putString("connectuuid", m_connectUUid);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
