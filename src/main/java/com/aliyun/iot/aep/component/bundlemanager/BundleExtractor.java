package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.io.File;

/**
 * Unpacks a downloaded plugin bundle into a folder.
 */
public interface BundleExtractor {
    Result extract(File from, File to);

    default Result unzip(File from, File to) {
        return extract(from, to);
    }
}
