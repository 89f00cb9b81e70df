/*
 * Merges several transition creaters into one and asks them in priority order. First comes a
 * custom creater carried in the Bundle, then one built from the Bundle or JSON, then the default
 * registered with TransitionFactory or, failing that, a built-in grey-and-black default. Every
 * getter walks the list and returns the first value that counts as set, so the last entry supplies
 * anything earlier ones leave out. What counts as set differs per getter: a non-null ImageInfo
 * with a type, a duration above -1, a non-empty color array, a non-null title, or an int color
 * whose getter does not throw.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading;

import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.BoneTransitionCreater;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.DefaultBoneTransitionCreater;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.TransitionCreater;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.WorkBoneTransitionCreater;

import java.util.ArrayList;
import java.util.List;

public class BoneTransitionHolder extends BoneTransitionCreater {

    /**
     * Ordered from highest to lowest priority; the constructors fill it and the getters only read
     * it.
     */
    public List<TransitionCreater> creaters;

    public final TransitionCreater getCustomCreater(Bundle bundle) {
        if(bundle == null){
            return null;
        }
        // The custom creater is read as a Parcelable under this key. A missing key or a null
        // bundle leaves the custom slot out of the list.
        return bundle.getParcelable("CustomBoneTransitionCreater");
    }

    public BoneTransitionHolder(Bundle bundle) {
        creaters = new ArrayList<>();
        TransitionCreater customCreater = getCustomCreater(bundle);
        if(customCreater != null)
            creaters.add(customCreater);

        creaters.add(new WorkBoneTransitionCreater(bundle));

        // The factory's default is used only if one was registered. Otherwise a fixed default with
        // fade duration 200 and max interval 600 fills the last slot.
        BoneTransitionCreater tmp = TransitionFactory.getInstance().getDefaultTransitionCreater();
        if(tmp == null){
            tmp = DefaultBoneTransitionCreater.newBuilder()
                    .setTitleColor(Color.BLACK)
                    .setBackArrowColor(Color.BLACK)
                    .setFadeDuration(200)
                    .setMaxInterval(600)
                    .setErrorMessageColor(Color.BLACK)
                    .setBackground(Color.parseColor("#CCCCCC"))
                    .setProgressColors(new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#333333")})
                    .build();
        }
        creaters.add(tmp);
    }

    /**
     * Unlike the Bundle constructor, this one has no custom creater slot, so the list starts with
     * the JSON-built creater.
     */
    public BoneTransitionHolder(JSONObject json) {
        creaters = new ArrayList<>();

        creaters.add(new WorkBoneTransitionCreater(json));

        BoneTransitionCreater tmp = TransitionFactory.getInstance().getDefaultTransitionCreater();
        if(tmp == null){
            tmp = DefaultBoneTransitionCreater.newBuilder()
                    .setTitleColor(Color.BLACK)
                    .setBackArrowColor(Color.BLACK)
                    .setFadeDuration(200)
                    .setMaxInterval(600)
                    .setErrorMessageColor(Color.BLACK)
                    .setBackground(Color.parseColor("#CCCCCC"))
                    .setProgressColors(new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#333333")})
                    .build();
        }
        creaters.add(tmp);
    }

    @Override
    public int getBackArrowColor() {
        // A creater whose getter throws is skipped. The first one that returns wins even if it
        // returns 0, and 0 comes from this method only when every creater throws.
        for (TransitionCreater creater : creaters) {
            try{
                return creater.getBackArrowColor();
            }
            catch (Exception e){
                //skip
            }
        }
        return 0;
    }

    @Override
    public ImageInfo getBackground() {
        for (TransitionCreater creater : creaters) {
            ImageInfo tmp = creater.getBackground();
            if(tmp != null && tmp.getType() != null)
                return tmp;
        }
        return null;
    }

    @Override
    public ImageInfo getErrorIcon() {
        for (TransitionCreater creater : creaters) {
            ImageInfo tmp = creater.getErrorIcon();
            if(tmp != null && tmp.getType() != null)
                return tmp;
        }
        return null;
    }

    @Override
    public int getErrorMessageColor() {
        for (TransitionCreater creater : creaters) {
            try{
                return creater.getErrorMessageColor();
            }
            catch (Exception e){
                //skip
            }
        }
        return 0;
    }

    @Override
    public long getFadeDuration() {
        for (TransitionCreater creater : creaters) {
            // Negative values mean unset, while 0 is accepted. For example, if the Bundle-built
            // creater returns -1 and the built-in default returns 200, the result is 200; if all
            // return -1, the result is 0.
            long tmp = creater.getFadeDuration();
            if(tmp > -1)
                return tmp;
        }
        return 0;
    }

    @Override
    public long getMaxInterval() {
        for (TransitionCreater creater : creaters) {
            long tmp = creater.getMaxInterval();
            if(tmp > -1)
                return tmp;
        }
        return 0;
    }

    @Override
    public int[] getProgressColors() {
        for (TransitionCreater creater : creaters) {
            int[] tmp = creater.getProgressColors();
            if(tmp != null && tmp.length > 0)
                return tmp;
        }
        return null;
    }

    @Override
    public String getTitle() {
        for (TransitionCreater creater : creaters) {
            String tmp = creater.getTitle();
            if(tmp != null)
                return tmp;
        }
        return null;
    }

    @Override
    public int getTitleColor() {
        for (TransitionCreater creater : creaters) {
            try{
                return creater.getTitleColor();
            }
            catch (Exception e){
                //skip
            }
        }
        return 0;
    }

    @Override
    public boolean isImmersed() {
        // True as soon as any creater reports immersion; if none does, the inherited isImmersed
        // decides.
        boolean isImmersed = false;
        for (TransitionCreater creater : creaters) {
            isImmersed = creater.isImmersed();
            if(isImmersed)
                break;
        }
        return isImmersed || super.isImmersed();
    }
}
