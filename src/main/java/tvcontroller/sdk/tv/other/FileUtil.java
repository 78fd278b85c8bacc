/*
 * Stores whole files as strings under the external storage root: saveFile replaces any existing
 * file with the given text, getFile reads it back, and deletefile removes it. Each method catches
 * and prints its own exceptions and does not pass them on.
 */
package tvcontroller.sdk.tv.other;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    public static void saveFile(String  data ,String filepath)
    {
        try
        {
            File file = new File(Environment.getExternalStorageDirectory(), filepath);
            if(file.exists())
                file.delete();

            file.createNewFile();
            try (FileOutputStream os = new FileOutputStream(file)) {
                // Text is encoded with the platform default charset, the same charset getFile uses
                // to decode it.
                os.write(data.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void deletefile(String  filepath)
    {
        try
        {

           File file = new File(Environment.getExternalStorageDirectory(), filepath);
            file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFile(String  filepath)
    {

        File file = new File(Environment.getExternalStorageDirectory(), filepath);
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] b = new byte[1024];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1, so the file is read whole whatever
            // its size.
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            byte[] ba = bos.toByteArray();
            bos.close();
            return new String(ba);
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
       // A missing or unreadable file gives the empty string, the same result as an empty file.
       return  "";
    }

}
