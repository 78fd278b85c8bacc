/*
 * Copies one asset to `folderPath/targetFileName`. It creates the folder if absent and deletes any
 * existing file there first. Open, read and write errors propagate to the caller.
 */
package com.tordedex.cloud.platform.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileFromAssets {

    public static void copy(Context context, String assetsFileName, String folderPath, String targetFileName) throws Exception{
        String newFilePath = folderPath + "/" + targetFileName;
        File folder = new File(folderPath);
        // `mkdir` creates only the last path segment. If a parent is missing, it fails without an
        // error, and opening the output stream then throws.
        if (!folder.exists())
            folder.mkdir();
        File file = new File(newFilePath);
        System.out.println("start file.exists():" + file.exists());
        if (file.exists()){
            file.delete();
        }
        System.out.println("file.exists():" + file.exists());
        AssetManager am = context.getResources().getAssets();
        try (InputStream in = am.open(assetsFileName);
             FileOutputStream out = new FileOutputStream(newFilePath)) {
            byte[] buffer = new byte[1024 * 7];
            int length = -1;
            // Copies in chunks of up to 7 KB until `read` returns -1 at the end of the asset.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }


}
