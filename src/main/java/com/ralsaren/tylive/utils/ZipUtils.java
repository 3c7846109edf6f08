/*
 * Packs a list of files into one flat zip archive, copying each file's bytes through one shared
 * buffer.
 */
package com.ralsaren.tylive.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the files, each under its own name, into zipFile, replacing what was there.
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Only the bare file name is stored, so two files with the same name from
                // different folders make putNextEntry throw a ZipException for a duplicate entry.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory. An empty list still gives a valid
            // zip with no entries.
            zos.close();
        }
    }
}
