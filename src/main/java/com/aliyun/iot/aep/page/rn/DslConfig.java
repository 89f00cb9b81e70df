/*
 * Parses a DSL document once in the constructor, keeping the background and title objects and the
 * immersed flag from its extraInfo. The overridden getters turn these into the loading page's
 * look. The background becomes a colour, a gradient or an image. The title, arrow, error and
 * progress colours are chosen from the background's gray value, and the title is matched to the
 * program's language. A parse failure or a missing part leaves the fields null or false, and the
 * getters then give null or the base class's value.
 */
package com.aliyun.iot.aep.page.rn;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.aliyun.alink.page.rn.loading.creater.BoneTransitionCreater;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;

import java.util.Arrays;

/**
 * A plugin page's loading look from its DSL (the configId's document, as the DSL API answers it;
 * its "extraInfo" holds background, title and isImmersed, directly or under "dsl"). Values it has
 * none for are left to the next creator (PageConfig), as its base class does.
 */
public class DslConfig extends BoneTransitionCreater {

    public JSONObject backgroundJson;
    public JSONObject titleJson;
    public boolean immersed;

    public DslConfig(String dsl) {
        try {
            // An empty or null dsl skips parsing and leaves every field at its default.
            JSONObject extraInfo = extraInfo(TextUtils.isEmpty(dsl) ? null : JSON.parseObject(dsl));
            if (extraInfo != null) {
                backgroundJson = extraInfo.getJSONObject("background");
                titleJson = extraInfo.getJSONObject("title");
                immersed = extraInfo.getBooleanValue("isImmersed");
            }
        } catch (Exception e) {
            // Bad JSON is logged, not thrown, so a page with a broken DSL still gets a config with
            // defaults.
            e.printStackTrace();
        }
    }

    public static JSONObject extraInfo(JSONObject document) {
        if (document == null) {
            return null;
        }
        // An extraInfo at the top level wins over any nested "dsl".
        if (document.get("extraInfo") instanceof JSONObject) {
            return document.getJSONObject("extraInfo");
        }
        // "dsl" may be an object or a JSON string; both are searched by recursion, so e.g.
        // {"dsl":"{\"extraInfo\":{...}}"} yields the inner extraInfo.
        Object inner = document.get("dsl");
        if (inner instanceof JSONObject) {
            return extraInfo((JSONObject) inner);
        }
        if (inner instanceof String) {
            return extraInfo(JSON.parseObject((String) inner));
        }
        return null;
    }

    @Override
    public ImageInfo getBackground() {
        try {
            if (backgroundJson != null) {
                String type = backgroundJson.getString("type");
                // Type names match ignoring case; an unknown type, or a colour or URL that fails
                // to parse, gives null.
                if ("color".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.ImageType.Color, Color.parseColor(backgroundJson.getString("color")));
                }
                if ("gradient".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.ImageType.Drawable, gradient(backgroundJson.getJSONArray("colors")));
                }
                if ("image".equalsIgnoreCase(type)) {
                    return new ImageInfo(ImageInfo.ImageType.Image, Uri.parse(backgroundJson.getString("url")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Colour stops in the order of their percentage, bottom to top.
     */
    public static GradientDrawable gradient(JSONArray stops) {
        final int length = stops.size();
        JSONObject[] sorted = new JSONObject[length];
        for (int i = 0; i < length; i++) {
            sorted[i] = stops.getJSONObject(i);
        }
        // Stops are sorted by percentage, a missing one reading as 0; e.g. red at 100 and blue at
        // 0 give colours blue then red, so blue is at the bottom.
        Arrays.sort(sorted, (a, b) -> Double.compare(a.getDoubleValue("percentage"), b.getDoubleValue("percentage")));
        int[] colors = new int[length];
        for (int i = 0; i < length; i++) {
            colors[i] = Color.parseColor(sorted[i].getString("color"));
        }
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    }

    /**
     * Black over a light background ("gray" 65 or more), white over a dark one.
     */
    @Override
    public int getTitleColor() {
        if (backgroundJson != null) {
            // A missing gray reads as 0 and so gives white; e.g. gray 70 gives black, gray 40
            // white.
            return backgroundJson.getIntValue("gray") >= 65 ? Color.BLACK : Color.WHITE;
        }
        return super.getTitleColor();
    }

    @Override
    public int getBackArrowColor() {
        // The back arrow and the error message follow the title colour.
        return getTitleColor();
    }

    @Override
    public int getErrorMessageColor() {
        return getTitleColor();
    }

    @Override
    public int[] getProgressColors() {
        if (backgroundJson != null) {
            // The progress runs from transparent white to dark gray over a light background, or to
            // white over a dark one.
            int end = backgroundJson.getIntValue("gray") >= 65 ? Color.parseColor("#333333") : Color.WHITE;
            return new int[]{Color.parseColor("#00FFFFFF"), end};
        }
        return super.getProgressColors();
    }

    /**
     * The title in the program's language (BoneConfig "language"), if the DSL has one.
     */
    @Override
    public String getTitle() {
        try {
            JSONArray values = titleJson == null ? null : titleJson.getJSONArray("values");
            // The entry is picked by a case-insensitive match to BoneConfig's "language"; no
            // match, no values or no language gives null.
            String language = BoneConfig.get("language");
            if (values != null && language != null) {
                for (int i = 0; i < values.size(); i++) {
                    JSONObject value = values.getJSONObject(i);
                    if (language.equalsIgnoreCase(value.getString("language"))) {
                        return value.getString("value");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isImmersed() {
        // True only when extraInfo had isImmersed set to true; a missing value reads as false.
        return immersed;
    }
}
