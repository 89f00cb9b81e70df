/*
 * Base page for the page manager. Its onBack lets the manager go on with a back step. It logs each
 * Android lifecycle step, plus two hooks that the manager drives: onFragmentRefresh and
 * onFragmentResume. Subclasses override onBack to return true when they handle a back press
 * themselves.
 */
package com.aliyun.iot.ilop.page.message.base.pagemanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.ILog;

public class AFragment extends BaseFragment{
    public static final String TAG = "AFragment";

    public void AFragmnet(){

    }

    @Override
    public boolean onBack() {
        ILog.d(TAG,"onBack:"+getClass().getName());
        // Returning false lets executeBack in the manager go on to pop this page. A subclass that
        // returns true stops the back step there.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.d(TAG,"onCreate");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ILog.d(TAG,"onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentRefresh() {
        ILog.d(TAG,"onFragmentRefresh:" + getClass().getName());
    }

    @Override
    public void onFragmentResume() {
        // The manager's back-stack listener calls this on the page that has just become current.
        // The log shows whether that page is really visible and not hidden.
        ILog.d(TAG,"onFragmentResume:" + getClass().getName()
                +"state-v:"+isVisible()
                +",state-hidden:"+isHidden());
    }

    @Override
    public void onResume() {
        ILog.d(TAG,"onResume()");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ILog.d(TAG,"onViewCreated()");

    }

}
