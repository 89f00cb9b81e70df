/*
 * Loads the home's control groups page by page from the control group module, and loads a device's
 * ability and TSL data, caching it in the host activity. pageNum is shared state: getGroupList
 * resets it to 1, loadMore raises it before fetching, and a failed request lowers it again. A
 * successful response goes to showGroupList for page 1 and to appendGroupList for later pages.
 * allLoaded follows once the total is below pageNum * pageSize. The view is held weakly, and
 * callbacks return early after isDestroyed.
 */
package com.aliyun.iot.ilop.page.scene.action.group;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.base.BasePresenterImpl;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.network.IoTCallbackAdapter;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.controlgroup.response.HomeControlGroupQueryResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.api.model.ControlGroupModel;
import com.aliyun.iot.modules.base.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseGroupPresenter extends BasePresenterImpl implements ChooseGroupContract.Presenter {

    /**
     * Pages are numbered from 1. pageSize is sent with each request and also used in the
     * end-of-list test.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    /**
     * A weak reference, so a pending callback does not keep the view alive. Each use checks that
     * the referent is still there.
     */
    public WeakReference<ChooseGroupContract.View> mView;
    public String homeId = null;

    private void fetchData(){
        IControlGroupModule mControlGroupModule = ModuleManager.getInstance().getModule(IControlGroupModule.class);
        // When the module is not registered, no request is made and no view callback runs.
        if(mControlGroupModule != null){
            // The JSON array of property identifiers and the other arguments are passed to the
            // query unchanged.
            mControlGroupModule.homeControlGroupQuery(homeId, pageNum, pageSize, "[\"allPowerstate\",\"powerstate\",\"PowerSwitch\",\"LightSwitch\",\"WorkSwitch\",\"powerstate1\",\"powerstate2\",\"powerstate3\"]",1, new ApiCallBack<HomeControlGroupQueryResponse>() {
                @Override
                public void onFail(int i, String s) {
                    // Undoes the loadMore increment so the next request asks for the same page.
                    // For example, loadMore moves from 2 to 3, and the failure sets it back to 2.
                    if(pageNum > 1){
                        pageNum--;
                    }
                    if(isDestroyed()){
                        return;
                    }
                    if(null != mView &&  null != mView.get() ) {
                        mView.get().getGroupListError(new Exception("code="+i + ", msg="+s));
                    }
                }

                @Override
                public void onSuccess(HomeControlGroupQueryResponse response) {
                    if(isDestroyed()){
                        return;
                    }
                    try{

                        List<ControlGroupModel> controlGroupModelList = response.getControlGroupModels();

                        if(pageNum > 1){
                            if(null != mView && null != mView.get() ){
                                mView.get().appendGroupList(controlGroupModelList);
                            }
                        }else{
                            if(null != mView &&  null != mView.get() ){
                                mView.get().showGroupList(controlGroupModelList);
                            }
                        }
                        // Example with pageSize 20 and a total of 45: page 2 tests 45 < 40, which
                        // is false, and page 3 tests 45 < 60, which is true, so allLoaded runs.
                        // With a total of exactly 40, page 2 gives 40 < 40, which is false, so one
                        // more page is requested.
                        if(response.getTotal() < pageNum * pageSize){
                            if(null != mView && null != mView.get() ){
                                mView.get().allLoaded();
                            }
                        }

                    }catch (Exception e){
                        // Exceptions thrown by the view callbacks above are also caught and only
                        // logged here.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public ChooseGroupPresenter(ChooseGroupContract.View view, String homeId) {
        mView = new WeakReference<>(view);
        this.homeId = homeId;
    }

    @Override
    public void die() {
        super.die();
        if (mView != null && mView.get() != null) {
            // Clears the reference so later callbacks find no view.
            mView.clear();
            mView = null;
        }
    }

    @Override
    public void getDeviceTsl(final String iotId,final int flowType) {
        // The cache lookup is keyed by iotId and flowType and needs the view's context to be a
        // SceneBaseCreateActivity. A cache hit answers immediately without showing loading.
        ThingAbilityWithTslResponse tslResponse = ((SceneBaseCreateActivity) mView.get().getContext()).findThingAbilityWithTsl(iotId,flowType);
        if (tslResponse != null) {
            mView.get().showDeviceProperty(iotId, tslResponse);
            return;
        }
        mView.get().showLoading();
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, flowType,"CA",new IoTCallbackAdapter<ThingAbilityWithTslResponse>(mView.get().getContext()) {
            @Override
            public void onFailureOverrideThis(Exception e) {
                if(isDestroyed()){
                    return;
                }
                super.onFailureOverrideThis(e);
                if (null != mView && null != mView.get()) {
                    mView.get().dismissLoading();
                }
            }

            @Override
            public void onResponse(ThingAbilityWithTslResponse response) {
                if(isDestroyed()){
                    return;
                }
                if (null != mView && null != mView.get()) {
                    mView.get().dismissLoading();
                    ((SceneBaseCreateActivity) mView.get().getContext()).addThingAbilityWithTsl(iotId,flowType,response);
                    mView.get().showDeviceProperty(iotId, response);
                }
            }
        });
    }

    @Override
    public void getGroupList() {
        // A reload always starts again from the first page.
        pageNum = 1;
        fetchData();

    }

    @Override
    public void loadMore() {
        // Raised before the request, and rolled back in onFail if the request fails.
        pageNum++;
        fetchData();
    }

}
