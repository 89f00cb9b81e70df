/*
 * Callbacks the "me" page implements so each answer from its handler can be shown: the dots for
 * new items, the account, its avatar and error text.
 */
package com.aliyun.iot.ilop.page.mine.home.interfaces;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

/**
 * What the "me" page shows for its handler.
 */
public interface IMineHomePageFragment {

    void showAboutNotify(boolean isNew);

    void showError(@Nullable String message);

    void showFeedBackNotify(boolean isNew);

    void showMessageCenterNotify(boolean isNew);

    void showPersonInfo(UserInfo info);

    void showSettingsNotify(boolean isNew);

    void shwoAvatar(Uri uri);
}
