/*
 * Builds React Native's image views as subclasses that can drop and reload their image on request.
 * The manager keeps React Native's image manager behaviour and only swaps the view class. Code
 * that holds views off screen calls optimizeMemory and then restoreMemory when they are shown
 * again.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.image;

import android.content.Context;

import com.aliyun.alink.sdk.rn.external.viewmanagers.IMemoryOptimizable;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.image.GlobalImageLoadListener;
import com.facebook.react.views.image.ReactImageView;

/**
 * React Native's image view manager (same name), whose views let go of their image while a list
 * keeps them off screen.
 */
public class ReactImageManager extends com.facebook.react.views.image.ReactImageManager {

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        // No global image load listener is passed, so this view's loads report to none.
        return new OptimizableImageView(context, getDraweeControllerBuilder(), null, getCallerContext());
    }

    public static class OptimizableImageView extends ReactImageView implements IMemoryOptimizable {
        public OptimizableImageView(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder,
                                    GlobalImageLoadListener globalImageLoadListener, Object callerContext) {
            super(context, draweeControllerBuilder, globalImageLoadListener, callerContext);
        }

        @Override
        public void optimizeMemory() {
            // Detaching the Drawee controller lets go of the image it holds, as when the view
            // leaves its window.
            doDetach();
        }

        @Override
        public void restoreMemory() {
            // Reattaching makes the controller show the image again, loading it anew if it was let
            // go.
            doAttach();
        }
    }
}
