/*
 * Exposes BoneBenchmarkView to JavaScript under the component name "BoneBenchmark" and creates a
 * plain new view for each instance, with no props or events of its own.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.mark;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import javax.annotation.Nonnull;

public class MarkViewManager extends SimpleViewManager<BoneBenchmarkView> {

    @Nonnull
    @Override
    public BoneBenchmarkView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new BoneBenchmarkView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "BoneBenchmark";
    }
}
