/*
 * Holds one scene's id, name, description, icon, icon colour and enable/valid flags for the widget
 * pages. JSONConverter.parseScene fills instances, and the class passes them between components as
 * a Parcelable.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class AppWidgetScene implements Parcelable {

    /**
     * id
     */
    public String id;
    /**
     * 名称
     */
    public String name;
    /**
     * 描述
     */
    public String description;
    /**
     * 是否开启?
     */
    public boolean enable;
    /**
     * 图标
     */
    public String icon;
    /**
     * 图标颜色
     */
    public String iconColor;
    /**
     * 是否有效
     */
    public boolean valid;

    /**
     * A run-time counter that is neither parceled nor compared. Any scene rebuilt from a Parcel
     * starts it again at 0, because the field initializer runs before the Parcel constructor body.
     */
    public AtomicInteger prepareToExecute = new AtomicInteger(0);

    public AppWidgetScene() {
    }

    /**
     * 场景对象相同，但是名称不同，则判定为不相等对象。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals an AppWidgetScene. Any
        // of the strings may be null.
        if (o == null || AppWidgetScene.class != o.getClass()) return false;
        AppWidgetScene scene = (AppWidgetScene) o;
        return enable == scene.enable && valid == scene.valid && Objects.equals(id, scene.id) && Objects.equals(name, scene.name) && Objects.equals(description, scene.description) && Objects.equals(icon, scene.icon) && Objects.equals(iconColor, scene.iconColor);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal scenes share a hash; the counter
     * is left out, so changing it never moves a scene within a hash set.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, enable, icon, iconColor, valid);
    }

    @NonNull
    @Override
    public String toString() {
        return "name: " + name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeString(this.iconColor);
        // Both booleans travel as one byte each, and the Parcel constructor must read all fields
        // in this same order.
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
    }

    public AppWidgetScene(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.enable = in.readByte() != 0;
        this.icon = in.readString();
        this.iconColor = in.readString();
        this.valid = in.readByte() != 0;
    }

    public static final Creator<AppWidgetScene> CREATOR = new Creator<AppWidgetScene>() {
        @Override
        public AppWidgetScene createFromParcel(Parcel source) {
            return new AppWidgetScene(source);
        }

        @Override
        public AppWidgetScene[] newArray(int size) {
            return new AppWidgetScene[size];
        }
    };
}
