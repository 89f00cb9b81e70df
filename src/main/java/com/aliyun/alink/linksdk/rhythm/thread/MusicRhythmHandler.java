/*
 * Delivers Visualizer results to a ResultCallBack on the main thread. Messages with what 200 and a
 * non-null obj are cast to Visualizer.Result and passed on; all other messages are ignored.
 */
package com.aliyun.alink.linksdk.rhythm.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.linksdk.rhythm.listener.ResultCallBack;
import com.aliyun.iot.visualizer.Visualizer;

public class MusicRhythmHandler extends Handler {

    public final static String TAG = "Handler";
    public ResultCallBack callback;


    public MusicRhythmHandler(ResultCallBack callBack) {
        // Bound to the main looper, so the callback always runs on the UI thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        callback = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 200:
                if (null != msg.obj) {
                    // obj must be a Visualizer.Result, or this cast throws ClassCastException.
                    Visualizer.Result result = (Visualizer.Result) msg.obj;
                    callback.resultCallBack(result);
                }
                break;
        }
    }

}
