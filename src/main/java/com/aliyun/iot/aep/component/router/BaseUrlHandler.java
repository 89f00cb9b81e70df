/*
 * Handles a routed URL by starting an activity whose intent data is that URL, with any extras
 * copied from the bundle. getUrls returns the live mUrls list.
 */
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUrlHandler implements IUrlHandler {
    public List<String> mUrls = new ArrayList<>();

    public List<String> getUrls() {
        return mUrls;
    }

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        if(bundle != null){
            intent.putExtras(bundle);
        }
        // A result is requested only when the context is an Activity; otherwise forResult and
        // requestCode are ignored.
        if (forResult && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent,requestCode);
        }else {
            // Starting an activity from a non-Activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK or Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
