/*
 * Base activity that drops every touch event while more than one pointer is down. After creation
 * it runs the subclass hooks in a fixed order: initView, initData, initEvent, then initHandler.
 */
package com.aliyun.iot.ilop.page.mine.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;

public abstract class MinePTRBaseActivity extends BaseActivity {

    public final String TAG = this.getClass().getSimpleName();
    public android.os.Handler mHandler;

    public abstract void initData();
    public abstract void initEvent();
    public abstract void initHandler();
    public abstract void initView();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 检测到多点触控时直接拦截，不再分发事件
        if (ev.getPointerCount() > 1) {
            ILog.d(TAG, "Multitouch detected!");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * onPostCreate runs after onCreate and onStart, so the content view a subclass sets in
     * onCreate exists before initView looks up its views.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
        initHandler();
    }
}
