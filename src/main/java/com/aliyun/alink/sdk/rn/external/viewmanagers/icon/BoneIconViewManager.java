/*
 * Registers the "BoneIcon" text component, which pairs a ReactTextView with BoneIconShadowNode.
 * Each new shadow node is handed the manager's default font family. Measurement goes through React
 * Native's TextLayoutManager. On the local-data path, updateLocalData builds a Spannable from the
 * attributed string and wraps it in a ReactTextUpdate, which then reaches the view through
 * updateExtraData. After each prop transaction the view is refreshed once.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.icon;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.facebook.react.views.text.ReactTextAnchorViewManager;
import com.facebook.react.views.text.ReactTextUpdate;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.TextAttributeProps;
import com.facebook.react.views.text.TextInlineImageSpan;
import com.facebook.react.views.text.TextLayoutManager;
import com.facebook.yoga.YogaMeasureMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nullable;

public class BoneIconViewManager extends ReactTextAnchorViewManager<ReactTextView, BoneIconShadowNode> {

    /**
     * Read only when a shadow node is created, so setting it affects only icons created
     * afterwards. It stays null until setDefaultFontFamily is called.
     */
    public String defaultFontFamily;

    @Override
    public BoneIconShadowNode createShadowNodeInstance() {
        return new BoneIconShadowNode(this.defaultFontFamily);
    }

    @Override
    public Class<BoneIconShadowNode> getShadowNodeClass() {
        return BoneIconShadowNode.class;
    }

    @Override
    public ReactTextView createViewInstance(ThemedReactContext context) {
        return new ReactTextView(context);
    }

    @Override
    public long measure(ReactContext context, ReadableNativeMap localData, ReadableNativeMap props,
                        float width, YogaMeasureMode widthMode, float height,
                        YogaMeasureMode heightMode) {
        // Returns the width and height packed into one long, as computed by TextLayoutManager for
        // the given size constraints and measure modes.
        return TextLayoutManager.measureText(context, localData, props, width, widthMode, height, heightMode);
    }

    @Override
    @Nullable
    public Map getExportedCustomDirectEventTypeConstants() {
        // The native event topTextLayout is delivered to the JS prop onTextLayout.
        return MapBuilder.of(
                "topTextLayout",
                MapBuilder.of("registrationName", "onTextLayout"));
    }

    @Override
    public Map<String, String> getNativeProps() {
        // Collects prop names from the @ReactProp annotations on both classes, so the shadow
        // node's "icon" prop is exported too.
        return ViewManagerPropertyUpdater.getNativeProps(BoneIconViewManager.class, BoneIconShadowNode.class);
    }

    @Override
    public void onAfterUpdateTransaction(ReactTextView view) {
        super.onAfterUpdateTransaction(view);
        // Refreshes the view once after all props of an update batch have been applied, rather
        // than once per prop.
        view.updateView();
    }

    @Override
    public void updateExtraData(ReactTextView viewParent, Object extraData) {
        // The cast assumes extraData is a ReactTextUpdate, like the one updateLocalData returns.
        ReactTextUpdate update = (ReactTextUpdate) extraData;

        if (update.containsImages()) {
            // Inline image spans are bound to this view before the text is set on it.
            TextInlineImageSpan.possiblyUpdateInlineImageSpans(update.getText(), viewParent);
        }

        viewParent.setText(update);
    }

    @Override
    public Object updateLocalData(ReactTextView view, ReactStylesDiffMap props,
                                  ReactStylesDiffMap localData) {
        // The attributed string arrives in local data. The Spannable built from it is stored on
        // the view and also returned inside the update.
        Spannable spanned = createSpannable(view, localData.getMap("attributedString"));
        view.setSpanned(spanned);

        // Paddings and text alignment are taken from the current props.
        TextAttributeProps textAttributeProps = new TextAttributeProps(props);

        return new ReactTextUpdate(
                spanned,
                -1,
                false,
                textAttributeProps.getStartPadding(),
                textAttributeProps.getTopPadding(),
                textAttributeProps.getEndPadding(),
                textAttributeProps.getBottomPadding(),
                textAttributeProps.getTextAlign(),
                /* textBreakStrategy */ 1,
                0);
    }

    // Calls TextLayoutManager's non-public spannable builder via reflection
    private Spannable createSpannable(ReactTextView view, ReadableMap attributedString) {
        try {
            // The method is looked up on every call. If it is missing, inaccessible or throws, the
            // stack trace is printed and an empty SpannableString is returned, so the icon shows
            // no text instead of failing.
            Method method = TextLayoutManager.class.getDeclaredMethod("getOrCreateSpannableForText", Context.class, ReadableMap.class);
            method.setAccessible(true);
            return (Spannable) method.invoke(null, view.getContext(), attributedString);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return new SpannableString("");
    }

    public void setDefaultFontFamily(String defaultFontFamily) {
        this.defaultFontFamily = defaultFontFamily;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * The name JS uses to find this component, as returned by getName.
     */
    protected static final String REACT_CLASS = "BoneIcon";
}
