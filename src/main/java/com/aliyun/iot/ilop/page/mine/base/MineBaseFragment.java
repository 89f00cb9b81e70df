/*
 * Base fragment that wires up subclasses in a fixed order once the view exists: initView, then
 * initData, initEvent and initHandler. It funnels both ways a fragment can become visible, a
 * lifecycle resume or being un-hidden in a show/hide transaction, into the single onFragmentResume
 * hook.
 */
package com.aliyun.iot.ilop.page.mine.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.BaseFragment;

public abstract class MineBaseFragment<T> extends BaseFragment{

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public T mHandler;

    public abstract void initData();
    public abstract void initEvent();
    public abstract void initHandler();
    public abstract void initView();
    @Override
    public abstract void onFragmentResume();

    /**
     * Fires on show/hide transactions, where onResume is not called again; the hook runs only when
     * the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            onFragmentResume();
        }
    }

    /**
     * Final so subclasses refresh in onFragmentResume instead; the isHidden check stops a hidden
     * fragment from refreshing when its host activity resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if(isAdded() && !isHidden()){
            onFragmentResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because the later hooks read the view fields it fills in.
        initView();
        initData();
        initEvent();
        initHandler();
    }
}
