/*
 * Extracts every entry of a zip file below an output directory, streaming each through one 7 KB
 * buffer and creating directories as needed. Any exception leaves the loop at once and reaches the
 * caller.
 */
package com.tordedex.cloud.platform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {

    /**
     * 解压 zip 文件到目录，已有同名文件被覆盖。出错时抛给调用者
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        byte[] buffer = new byte[1024 * 7];
        while ((zipEntry = inZip.getNextEntry()) != null) {
            File file = new File(outPathString + File.separator + zipEntry.getName());
            if (zipEntry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int len;
                // read returns -1 at the end of the current entry, not of the archive, so each
                // file gets only its own bytes.
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        }
        inZip.close();
    }
}
