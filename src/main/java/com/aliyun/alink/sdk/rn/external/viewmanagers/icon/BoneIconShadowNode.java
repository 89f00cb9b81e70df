/*
 * Shadow node for the icon text component. It defaults to black text with font scaling off,
 * optionally takes a default font family, and turns the "icon" prop into its single raw-text
 * child, so the glyph is laid out like ordinary text.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.icon;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactRawTextShadowNode;
import com.facebook.react.views.text.ReactTextShadowNode;

import javax.annotation.Nullable;

public class BoneIconShadowNode extends ReactTextShadowNode {

    public BoneIconShadowNode() {
        this.setColor(Color.BLACK);
        // With font scaling off, the system font size setting does not resize icons.
        this.setAllowFontScaling(false);
    }

    public BoneIconShadowNode(String defaultFontFamily) {
        this();
        this.mFontFamily = defaultFontFamily;
    }

    @ReactProp(name = "icon")
    public void setIconFont(@Nullable String icon) {
        // A null or empty icon leaves the current text unchanged.
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        ReactRawTextShadowNode child;
        // The first child is reused and is assumed to be a raw text node; if there are no
        // children, one is created at index 0.
        if (this.getChildCount() > 0) {
            child = (ReactRawTextShadowNode) getChildAt(0);
        } else {
            child = new ReactRawTextShadowNode();
            addChildAt(child, 0);
        }
        // HTML entities are decoded first, for example "&amp;" becomes "&".
        child.setText(Html.fromHtml(icon).toString());
        // Marks the node as updated so the new text is measured and laid out again.
        this.markUpdated();
    }
}
