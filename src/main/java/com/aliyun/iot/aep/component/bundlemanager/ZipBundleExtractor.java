/*
 * Unpacks every file entry of a zip archive under a target directory, writing each one through
 * BundleFileUtils.saveSource. On an exception the target directory is deleted. In every path the
 * zip is closed and the archive file itself is deleted afterwards. Failures are reported as code
 * 300.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.text.TextUtils;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okio.Okio;

public class ZipBundleExtractor implements BundleExtractor {

    public BundleComponents config;

    public ZipBundleExtractor(BundleComponents config) {
        this.config = config;
    }

    @Override
    public Result extract(File from, File to) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(from);
            Enumeration<? extends ZipEntry> e = zf.entries();

            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                String entryName = entry.getName();
                // 跳过可能解压到目标目录之外的条目
                if (!entryName.contains("../") && (TextUtils.isEmpty(entryName) || !entryName.contains(".."))) {
                    File dest = new File(to, entryName);
                    // Directory entries write nothing. Directories come from the parents of file
                    // entries, so an empty directory in the archive is not recreated.
                    if (!entry.isDirectory()) {
                        File dir = dest.getParentFile();
                        // This early return leaves any files already extracted in place. The
                        // finally block still closes the zip and deletes the archive.
                        if (!dir.exists() && !dir.mkdirs()) {
                            return Result.failure(300, "unzip error,create file:" + dir.getAbsolutePath() + "  failure");
                        }
                        BundleFileUtils.saveSource(Okio.buffer(Okio.source(zf.getInputStream(entry))), dest);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Removes whatever was extracted before the exception, so a failed extraction leaves
            // no partial bundle.
            BundleFileUtils.deleteFile(to);
            return Result.failure(300, ex);
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }
            // The archive is deleted even after a failure, so a retry needs a fresh download.
            BundleFileUtils.deleteFile(from);
        }

        return Result.success();
    }

}
