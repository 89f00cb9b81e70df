/*
 * Shows a scene icon in an ImageView, either as a bundled drawable tinted locally or as a network
 * image loaded through Glide. A scene gives an icon URL and a color string. When the URL is one of
 * the fifteen listed entries and the color equals '#' plus one of the ten listed colors, the URL's
 * position selects a local drawable and the color's position selects the tint. Any other input is
 * fetched with Glide, with a fixed fallback drawable shown while loading and on error. The four
 * public arrays are parallel lookup tables read by every method, so their order must stay in step.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.component.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SceneIconLoadUtils {


    /**
     * Position i pairs with iconIDs[i] and iconSIDs[i]; adding, removing or reordering an entry
     * here without doing the same in both drawable arrays would tint the wrong icon or index past
     * an array's end.
     */
    public static String[] urls = new String[]{"http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_1.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_2.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_3.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_4.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_5.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_6.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_7.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_8.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_9.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_10.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_11.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_12.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_13.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_14.png",
            "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_15.png"

    };

    /**
     * Drawables used by loadSceneIcon, indexed by the matching position in urls.
     */
    public static int[] iconIDs = new int[]{R.drawable.scene_img_choice_icon_1,
            R.drawable.scene_img_choice_icon_2,
            R.drawable.scene_img_choice_icon_3,
            R.drawable.scene_img_choice_icon_4,
            R.drawable.scene_img_choice_icon_5,
            R.drawable.scene_img_choice_icon_6,
            R.drawable.scene_img_choice_icon_7,
            R.drawable.scene_img_choice_icon_8,
            R.drawable.scene_img_choice_icon_9,
            R.drawable.scene_img_choice_icon_10,
            R.drawable.scene_img_choice_icon_11,
            R.drawable.scene_img_choice_icon_12,
            R.drawable.scene_img_choice_icon_13,
            R.drawable.scene_img_choice_icon_14,
            R.drawable.scene_img_choice_icon_15};

    /**
     * Drawables used by loadSceneIconS, indexed the same way as iconIDs.
     */
    public static int[] iconSIDs = new int[]{R.drawable.scene_img_choice_icon_1_s,
            R.drawable.scene_img_choice_icon_2_s,
            R.drawable.scene_img_choice_icon_3_s,
            R.drawable.scene_img_choice_icon_4_s,
            R.drawable.scene_img_choice_icon_5_s,
            R.drawable.scene_img_choice_icon_6_s,
            R.drawable.scene_img_choice_icon_7_s,
            R.drawable.scene_img_choice_icon_8_s,
            R.drawable.scene_img_choice_icon_9_s,
            R.drawable.scene_img_choice_icon_10_s,
            R.drawable.scene_img_choice_icon_11_s,
            R.drawable.scene_img_choice_icon_12_s,
            R.drawable.scene_img_choice_icon_13_s,
            R.drawable.scene_img_choice_icon_14_s,
            R.drawable.scene_img_choice_icon_15_s};


    /**
     * Stored without the leading '#' and in upper case; every lookup compares exact strings, so
     * lower-case input never matches.
     */
    public static String[] inColors = new String[]{"FF454F",
            "FF7200",
            "FFBA00",
            "56DD1F",
            "03D0C4",
            "19BBFF",
            "4387FF",
            "A86AFB",
            "738DE1",
            "8C98B1"};


    /**
     * Strips every '#' before comparing, so both "#" + inColors[2] and inColors[2] give 2; null,
     * empty or unlisted colors give -1.
     */
    public static final int findColorInLocalIndex(String color) {
        int result = -1;
        if (!TextUtils.isEmpty(color)) {
            String strs = color.replace("#", "");
            for (int i = 0; i < inColors.length; i++) {
                if (inColors[i].equals(strs)) {
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against urls; null, empty or unlisted input gives -1.
     */
    public static final int findIconUrlInLocalIndex(String url) {
        int result = -1;
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(url)) {
                    return i;
                }
            }
        }
        return result;
    }


    /**
     * 加载场景icon
     */
    public static final void loadSceneIcon(Context context, ImageView imageView, String url, String color) {
        // Without a color there is no tint to apply, so the else branch goes straight to Glide.
        if (!TextUtils.isEmpty(color)) {
            int indexURL = -1;
            boolean hasUrl = false;
            int indexColor = -1;
            boolean hasColor = false;
            // equals is called on the array entries, so a null url matches nothing and the call
            // falls through to the Glide branch.
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(url)) {
                    hasUrl = true;
                    indexURL = i;
                    break;
                }
            }
            // The color table is searched only after a URL hit, because a color alone cannot pick
            // a local icon.
            if (hasUrl) {
                for (int i = 0; i < inColors.length; i++) {
                    // Unlike findColorInLocalIndex, the '#' is required here: "#" + inColors[i]
                    // matches but the bare hex does not, so a bare color takes the Glide path.
                    if (color.equals("#" + inColors[i])) {
                        hasColor = true;
                        indexColor = i;
                        break;
                    }
                }
            }
            if (hasColor && hasUrl) {
                // Only the URL position picks the drawable: a URL at position 4 loads iconIDs[4],
                // whatever the color index.
                int iconID = iconIDs[indexURL];
                int tintColor = Color.parseColor("#" + inColors[indexColor]);
                Drawable id = ContextCompat.getDrawable(context, iconID);
                // The tint is applied to a copied, mutated drawable, so the resource drawable
                // shared with other views keeps its own color.
                Drawable tintDrawable = SceneDrawableHelper.tintDrawable(id, tintColor);
                imageView.setImageDrawable(tintDrawable);
            } else {
                // The same image serves as placeholder and error drawable, so an unlisted or
                // failing URL still leaves a visible icon.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.scene_no_icon_img)
                        .error(R.drawable.scene_no_icon_img);
                Glide.with(context).load(url).apply(options).into(imageView);
            }

        } else {
            // A null url is replaced with an empty string before it is passed to Glide.
            if (url == null) {
                url = "";
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.scene_no_icon_img)
                    .error(R.drawable.scene_no_icon_img);
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }


    /**
     * 加载场景icon
     */
    public static final void loadSceneIconS(Context context, ImageView imageView, String url, String color) {
        // Same matching as loadSceneIcon, but a local match loads from iconSIDs instead of
        // iconIDs; a change to the matching rules in one method needs the same change in the
        // other.
        if (!TextUtils.isEmpty(color)) {
            int indexURL = -1;
            boolean hasUrl = false;
            int indexColor = -1;
            boolean hasColor = false;
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(url)) {
                    hasUrl = true;
                    indexURL = i;
                    break;
                }
            }
            if (hasUrl) {
                for (int i = 0; i < inColors.length; i++) {
                    if (color.equals("#" + inColors[i])) {
                        hasColor = true;
                        indexColor = i;
                        break;
                    }
                }
            }
            if (hasColor && hasUrl) {
                // The drawable comes from the iconSIDs table, again indexed only by the URL
                // position.
                int iconID = iconSIDs[indexURL];
                int tintColor = Color.parseColor("#" + inColors[indexColor]);
                Drawable id = ContextCompat.getDrawable(context, iconID);
                Drawable tintDrawable = SceneDrawableHelper.tintDrawable(id, tintColor);
                imageView.setImageDrawable(tintDrawable);
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.scene_no_icon_img)
                        .error(R.drawable.scene_no_icon_img);
                Glide.with(context).load(url).apply(options).into(imageView);
            }

        } else {
            if (url == null) {
                url = "";
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.scene_no_icon_img)
                    .error(R.drawable.scene_no_icon_img);
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }
}
