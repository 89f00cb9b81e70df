/*
 * Bundles what a plugin is started with: the Android context, an auth provider and a cloud proxy;
 * each field stays null until set.
 */
package com.aliyun.alink.linksdk.alcs.lpbs.plugin;

import android.content.Context;

import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProvider;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.ILpbsCloudProxy;

/** What a bridge plugin is started with. */
public class PluginConfig {
    public Context context;
    public IAuthProvider authProvider;
    public ILpbsCloudProxy lpbsCloudProxy;
}
