/*
 * Turns an intent-scheme URL into an Intent and starts it from the given context, with the
 * caller's extras; a failure to parse or start is logged, not thrown.
 */
package com.aliyun.alink.page.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.BaseUrlHandler;

/**
 * Opens an "intent://" URL as the intent it describes (another app's page, a system setting).
 */
public class SystemUrlHandler extends BaseUrlHandler {

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean useForResult, int requestCode) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Marked browsable and stripped of an explicit component, the intent is resolved
            // through its filters rather than by a class the URL names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (useForResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A context that is not an activity has no task to start into, so the new-task
                // flag is needed; a result can only be asked for from an activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.w("SystemUrlHandler", "can't open " + url + ": " + e);
        }
    }
}
