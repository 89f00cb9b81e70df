/*
 * Plays a short beep from the app's packaged raw resource by submitting the work to a shared
 * background thread pool, so the caller returns at once.
 */
package com.aliyun.iot.ilop.page.scan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.aliyun.iot.aep.sdk.scan.R;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.taobao.accs.utl.ALog;

public class SoundUtil {

    public static  String TAG  = "SoundUtil";

    /**
     * The task holds on to the context and uses it later on the pool thread to build the resource
     * URI and load the ringtone.
     */
    public static void  playScanSound(final Context context){
        try {
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    Uri notification = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://" + context.getPackageName() + "/" + R.raw.beep);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    r.play();
                }
            });
        }catch (Exception e){
            // Failures caught here are only logged at debug level; nothing is passed back to the
            // caller.
            ALog.d(TAG, " Failed to play the scan prompt sound,"+"errorMesage:"+e.getMessage());
        }

    }

}
