package com.aliyun.iot.aep.component.scan;

import android.content.Context;

/**
 * Acts on the text of a scanned code (a product to add, a share to accept, a page to open).
 */
public interface IScanPlugin {

    /**
     * @return true when this plugin took the scanned text and acted on it
     */
    boolean executePlugin(Context context, String decodeResult);
}
