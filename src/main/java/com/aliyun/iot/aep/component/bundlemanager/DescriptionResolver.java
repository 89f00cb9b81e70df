/*
 * Returns the text of a plugin's describe.json from the live folder ocacheV2/<hash>. It answers
 * 404 when the file is missing, is not a regular file, or is empty.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.io.File;

public class DescriptionResolver extends BundleResolver {

    public DescriptionResolver(BundleComponents manager) {
        super(manager);
    }

    @Override
    public Result resolve(String pluginUrl) {
        File usrCacheFile = BundleFiles.tempDescribeFile(pluginUrl);
        if (!usrCacheFile.exists() || !usrCacheFile.isFile()) {
            return Result.failure(404, "no description");
        } else if (usrCacheFile.length() == 0) {

            return Result.failure(404, "descirp file length = 0");
        }
        // readText's Result, success or failure, is passed through unchanged.
        return BundleFileUtils.readText(usrCacheFile);
    }
}
