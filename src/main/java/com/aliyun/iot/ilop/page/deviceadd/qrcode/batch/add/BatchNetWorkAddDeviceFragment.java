/*
 * Screen for the first step of batch device adding. It acts as the View of
 * BatchNewWorkAddDeviceContract. On its first view creation it builds the presenter and reads the
 * main device id from the arguments. Each onViewCreated starts a spinner and the presenter's
 * timer. The presenter then pushes elapsed time, label text, and finally success or failure.
 * Success routes to a single-device or a group guide, based on how many ids were bound, and closes
 * the activity. Failure adds a failure fragment that receives the count, the per-device results as
 * JSON, and the bound ids.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.BaseFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete.BatchAddDeviceFailureFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量扫码添加设备第一步
 */
public class BatchNetWorkAddDeviceFragment extends BaseFragment implements BatchNewWorkAddDeviceContract.View{

    public TextView tvAddLabel;
    public TextView tvTime;
    public ImageView mProgressBar;
    public BatchNewWorkAddDeviceContract.Presenter presenter;
    public View rootView;
    /**
     * Appended to the bound ids on both success and failure, when it is not empty, so the main
     * device counts as bound.
     */
    public String mMainDeviceIotId ;//主设备ID

    public BatchNetWorkAddDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        if(presenter != null)
        {
            // The presenter is detached and the spinner animation cleared before super.onDestroy
            // tears the fragment down.
            presenter.detachView();
        }
        if(mProgressBar != null)
        {
            mProgressBar.clearAnimation();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        if(presenter != null)
        {
            // The presenter hears about Back first; the return value still comes from the base
            // class.
            presenter.back();
        }
        return super.onBack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            //防止每次创建导致UI错乱
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.devcie_add_sdk_batch_network_add_fragment_layout, container, false);
                presenter = new BatchNewWorkAddDevicePresenter(this);
                if(getArguments() != null)
                {
                    mMainDeviceIotId = getArguments().getString("MAINDEVICEIOT");
                }
            }
            return  rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar.setTopBar(getActivity(),getString(R.string.device_batch_add_devices),getString(R.string.please_make_sure));
        tvTime=(TextView)view.findViewById(R.id.tv_time);
        tvAddLabel=(TextView)view.findViewById(R.id.tv_add_label);
        mProgressBar = (ImageView) view.findViewById(R.id.progress_bar);
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.deviceadd_distribution_loading);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        mProgressBar.startAnimation(rotateAnimation);
        // Runs on every onViewCreated. Because the root view is reused, a recreated view starts
        // the presenter's timer again.
        presenter.starTime();

    }

    @Override
    public void updataProgressTime( int time) {
        // Guards against updates that arrive before onViewCreated has found the views.
        if(tvTime != null)
        {
            tvTime.setText(time+"");
        }
    }

    @Override
    public void updataLableTv(String value) {
        // Expects onViewCreated to have already set tvAddLabel.
        tvAddLabel.setText(value);
    }

    @Override
    public void goToBatchDeviceSuccess(int totalNumber,ArrayList<String> bindSuccessIds) {
        if(getActivity() != null && getActivity() instanceof ProvisionActivity)
        {
            //1、将主设备增加到绑定列表中去
            if(!TextUtils.isEmpty(mMainDeviceIotId)) {
                // Adds to the caller's list in place. For example, with one id from the presenter
                // plus a main device, the size becomes 2 and the group guide opens.
                bindSuccessIds.add(mMainDeviceIotId);
            }
            //2、如果是单个设备绑定成功就直接跳转配网成功界面，大于一个设备就跳转添加设备成功界面
            Bundle bundle = new Bundle();
            // Exactly one id opens the single-device guide. Otherwise the group guide opens only
            // when more than one id is bound. With no ids, nothing opens.
            if(bindSuccessIds.size() == 1)
            {
                bundle.putString("IOTID",bindSuccessIds.get(0));
                Router.getInstance().toUrl(getActivity().getApplicationContext(),"https://com.aliyun.iot.ilop/page/device/deploy/guide",bundle);
            }else if(bindSuccessIds.size() > 1 ) {
                bundle.putStringArrayList("DEVICE_BIND_SUCCESS", bindSuccessIds);
                Router.getInstance().toUrl(getActivity().getApplicationContext(),"https://com.aliyun.iot.ilop/page/device/group/deploy/guide",bundle);
            }
            // The activity finishes on every path through this branch, including when no ids were
            // bound.
            getActivity().finish();
        }
    }

    @Override
    public void goToBatchDeviceFail(int totalNumber, List<BatchDeviceInfo> list,ArrayList<String>  bindSuccessIds) {

        if(getActivity() != null && getActivity() instanceof ProvisionActivity)
        {
            if(!TextUtils.isEmpty(mMainDeviceIotId)) {
                bindSuccessIds.add(mMainDeviceIotId);
            }
            if (bindSuccessIds!=null){
                ILog.e("DEVICE_BIND_SUCCESS",bindSuccessIds.toString());
            }
            ProvisionActivity provisionActivity = (ProvisionActivity) getActivity();
            BatchAddDeviceFailureFragment batchAddDeviceFailureFragment = new BatchAddDeviceFailureFragment();
            Bundle bundle = new Bundle();
            // The key is named SUCCESS_COUNT_KEY but holds totalNumber exactly as the presenter
            // passed it.
            bundle.putInt("SUCCESS_COUNT_KEY",totalNumber);
            // The per-device results are sent to the failure screen as a fastjson string instead
            // of as Serializable objects.
            bundle.putString("LIST_DATA_KEY", JSON.toJSON(list).toString());
            bundle.putStringArrayList("DEVICE_BIND_SUCCESS",bindSuccessIds);
            batchAddDeviceFailureFragment.setArguments(bundle);
            // The failure screen is added on top through ProvisionActivity, and the activity stays
            // open.
            provisionActivity.addFragment(batchAddDeviceFailureFragment);
        }
    }
}
