package com.aliyun.alink.page.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.BaseUrlHandler;

/**
 * Opens a plugin URL (online, or a developer's machine on ports 8080-8089) in the React Native
 * page, with the opener's extras.
 */
public class ReactUrlHandler extends BaseUrlHandler {

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean useForResult, int requestCode) {
        Intent intent = new Intent(context, RNActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtras(bundle != null ? bundle : new Bundle());
        if (useForResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
