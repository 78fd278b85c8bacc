/*
 * Builds an archive holding an empty folder entry, a 20000-byte library and a one-line version
 * file, unzips it over a folder that already has an older version file, and expects
 * ZIP.UnZipFolder to create the folder, write the library at full length and replace the old file;
 * a missing archive is expected to throw FileNotFoundException.
 */
package com.tordedex.cloud.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZIPTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void unzipMakesFoldersAndReplacesFiles() throws Exception {
        File zip = dir.newFile("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("empty/"));
            out.putNextEntry(new ZipEntry("lib/libMyGame.so"));
            out.write(new byte[20000]);
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write("2".getBytes());
        }
        File to = dir.newFolder("update");
        // The old text is longer than the new "2", so the equality check fails if the unzip
        // appends or leaves trailing bytes behind.
        Files.write(new File(to, "version.txt").toPath(), "1 (old)".getBytes());

        ZIP.UnZipFolder(zip.getPath(), to.getPath());
        assertTrue(new File(to, "empty").isDirectory());
        assertEquals(20000, new File(to, "lib/libMyGame.so").length());
        assertEquals("2", new String(Files.readAllBytes(new File(to, "version.txt").toPath())));
        assertThrows(FileNotFoundException.class, () -> ZIP.UnZipFolder(new File(to, "none.zip").getPath(), to.getPath()));
    }
}
