package com.aliyun.alink.sdk.rn.external.viewmanagers;

/**
 * A view that can let go of its memory (its image) while off screen in a list, and take it back
 * when shown again.
 */
public interface IMemoryOptimizable {
    void optimizeMemory();

    void restoreMemory();
}
