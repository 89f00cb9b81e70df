package com.aliyun.iot.ilop.page.scene.create;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.bumptech.glide.Glide;

/**
 * The first page of a create activity (create or edit a scene or automation): a top bar over the
 * page's layout, the scene's icon and its colour, and newIntentType, which tells onNewIntent what the
 * choosing flow the page started was for (4128 add a task, 4129 edit one, 4130 add a condition,
 * 4132 edit one).
 */
public abstract class BaseCreateFragment<T extends BasePresenter> extends SceneBaseFragment {
    public View root;
    public UINavigationBar topbar;
    public int selectIconIndex = -1;
    public int selectColorIndex = -1;
    public int newIntentType;
    public String iconUrl;
    public String iconColor;
    /** The scene's name as the page shows it. */
    public String title;
    /** The activity the page is in, kept from onAttach (answers may come after it is gone). */
    public Activity activity;

    public abstract int getLayoutID();

    public abstract String initTitle();

    public abstract AppCompatImageView initBaseIconView();

    public abstract void iniPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.scene_fragment_base_create, container, false);
        topbar = root.findViewById(R.id.scene_create_top_bar);
        FrameLayout content = root.findViewById(R.id.scene_create_content);
        inflater.inflate(getLayoutID(), content, true);
        iniPresenter();
        initView();
        return root;
    }

    public void initView() {
        topbar.setTitle(initTitle());
    }

    @Override
    public boolean onBack() {
        back();
        return true;
    }

    /** Leaves the page (the create pages ask first when something would be lost). */
    public void back() {
        getActivity().finish();
    }

    public String getIconColor() {
        return iconColor;
    }

    /** A new scene starts with the first icon colour. */
    public void createIconAndColor() {
        upTopIconViwImp(0, 0);
    }

    /** The icon and colour chosen on the icon page. */
    public void upDataIcon(int selectIconIndex, int colorIndex) {
        upTopIconViwImp(selectIconIndex, colorIndex);
    }

    public void upTopIconViwImp(int selectIconIndex, int colorIndex) {
        this.selectIconIndex = selectIconIndex;
        this.selectColorIndex = colorIndex;
        String[] colors = getResources().getStringArray(R.array.scene_icon_colors);
        iconColor = colors[Math.max(0, colorIndex) % colors.length];
        tintIcon();
    }

    /** Shows the icon and colour a scene has already. */
    public void editSceneIconInit(String color, String url) {
        iconColor = color;
        iconUrl = url;
        tintIcon();
        AppCompatImageView iconView = initBaseIconView();
        if (iconView != null && !TextUtils.isEmpty(url)) {
            Glide.with(iconView.getContext()).load(url).into(iconView);
        }
    }

    private void tintIcon() {
        AppCompatImageView iconView = initBaseIconView();
        if (iconView == null || TextUtils.isEmpty(iconColor)) {
            return;
        }
        try {
            ViewCompat.setBackgroundTintList(iconView, ColorStateList.valueOf(Color.parseColor(iconColor)));
        } catch (IllegalArgumentException e) {
            // a colour the cloud keeps in another form: the icon keeps its colour
        }
    }

    /** The property (or the property of an event, propertyType 3) of a device's TSL with this identifier. */
    public DeviceTslResponse.Property findDeviceTSLProperty(String identifier, int propertyType, ThingAbilityWithTslResponse tslResponse) {
        if (tslResponse == null || tslResponse.getDeviceTslResponse() == null || identifier == null) {
            return null;
        }
        DeviceTslResponse tsl = tslResponse.getDeviceTslResponse();
        if (tsl.getProperties() != null) {
            for (DeviceTslResponse.Property property : tsl.getProperties()) {
                if (identifier.equals(property.getIdentifier())) {
                    return property;
                }
            }
        }
        if (propertyType == 3 && tsl.getEvents() != null) {
            for (DeviceTslResponse.EventAttribute event : tsl.getEvents()) {
                if (event.getProperties() == null) {
                    continue;
                }
                for (DeviceTslResponse.Property property : event.getProperties()) {
                    if (identifier.equals(property.getIdentifier())) {
                        return property;
                    }
                }
            }
        }
        return null;
    }
}
