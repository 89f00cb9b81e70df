package com.aliyun.alink.sdk.rn.external.viewmanagers.shape;

import android.view.View;

import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.art.ARTRenderableViewManager;

/**
 * React Native's ART shape ("ARTShape") in the ALink package: a shape is drawn by its surface from
 * its shadow node and has no view of its own.
 */
public class ARTShapeViewManager extends ViewManager<View, ReactShadowNode> {
    public final ARTRenderableViewManager shapes = ARTRenderableViewManager.createARTShapeViewManager();

    @Override
    public String getName() {
        return shapes.getName();
    }

    @Override
    public ReactShadowNode createShadowNodeInstance() {
        return shapes.createShadowNodeInstance();
    }

    @Override
    public Class<? extends ReactShadowNode> getShadowNodeClass() {
        return shapes.getShadowNodeClass();
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        throw new IllegalStateException("ARTShape does not map into a native view");
    }

    @Override
    public void updateExtraData(View root, Object extraData) {
        throw new IllegalStateException("ARTShape does not map into a native view");
    }
}
