/*
 * Describes an action that switches another scene or automation, and carries it between the scene
 * pages as a Parcelable. writeToParcel writes the TCA fields first, then sceneId, name, icon,
 * color and swtichType, and the Parcel constructor reads them in that same order. Identity rests
 * on sceneId alone, so a hash set of these actions holds one entry per target scene.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * An action on another scene or automation ("action/automation/setSwitch"): swtichType 1 switches it
 * on, 0 off (-1 not chosen yet). Two are the same when they name the same scene.
 */
public class SceneAction extends TCA {
    public String sceneId;
    public String name;
    public String icon;
    public String color;
    public int swtichType = -1;

    public SceneAction() {
    }

    protected SceneAction(Parcel in) {
        super(in);
        sceneId = in.readString();
        name = in.readString();
        icon = in.readString();
        color = in.readString();
        swtichType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sceneId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(color);
        dest.writeInt(swtichType);
    }

    public static final Creator<SceneAction> CREATOR = new Creator<SceneAction>() {
        @Override
        public SceneAction createFromParcel(Parcel in) {
            return new SceneAction(in);
        }

        @Override
        public SceneAction[] newArray(int size) {
            return new SceneAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only sceneId counts: two actions on the same scene are equal even when one switches it
        // on and the other off, and TextUtils.equals makes two null ids equal.
        return o instanceof SceneAction && TextUtils.equals(sceneId, ((SceneAction) o).sceneId);
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null id into "null", so null ids hash alike, which keeps hashCode
        // in step with equals.
        return String.valueOf(sceneId).hashCode();
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSwtichType() {
        return swtichType;
    }

    public void setSwtichType(int swtichType) {
        this.swtichType = swtichType;
    }
}
