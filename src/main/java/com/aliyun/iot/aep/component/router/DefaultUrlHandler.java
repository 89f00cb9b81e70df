package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The router's fallback for URLs no handler is registered for: a VIEW intent on the URL.
 */
public class DefaultUrlHandler extends AsyncUrlHandler {

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode, IAsyncHandlerCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (startActForResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            if (callback != null) {
                callback.asyncHandle(true);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.asyncHandle(false);
            }
        }
    }
}
