/*
 * Lazily creates the single MtopHelper on first request, using double-checked locking.
 */
package com.alibaba.ailabs.tg.network.mtop.inner;

import com.alibaba.ailabs.tg.mtop.MtopCommonHelper;

/**
 * The one MtopCommonHelper the app's mtop calls go through.
 */
public class MtopHelper extends MtopCommonHelper {
    /**
     * Being volatile, a fully built instance is seen by any thread that reads it unlocked.
     */
    private static volatile MtopHelper sInstance;

    public static MtopHelper getInstance() {
        if (sInstance == null) {
            synchronized (MtopHelper.class) {
                if (sInstance == null) {
                    sInstance = new MtopHelper();
                }
            }
        }
        return sInstance;
    }
}
