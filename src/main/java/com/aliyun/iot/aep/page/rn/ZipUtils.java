/*
 * Streams each zip entry into a file under the target folder. The destination's canonical path is
 * checked first, so no entry is written outside the folder.
 */
package com.aliyun.iot.aep.page.rn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into a folder; an entry whose path leaves the folder is refused.
 */
public class ZipUtils {
    public static void unzip(InputStream input, File dir) {
        try {
            // The trailing separator stops a sibling with a shared prefix from passing: with root
            // "/data/a/", a file in "/data/ab" is rejected.
            String root = dir.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(input);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" is refused
                // before anything is written for it.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside its folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates parent folders because a zip may list files without separate directory
                // entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // read returns -1 at the end of the current entry. That ends this copy, and
                    // getNextEntry moves to the next one.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // I/O failures surface unchecked. Files unpacked before the failure stay on disk.
            throw new IllegalStateException("unzip failed", e);
        }
    }
}
