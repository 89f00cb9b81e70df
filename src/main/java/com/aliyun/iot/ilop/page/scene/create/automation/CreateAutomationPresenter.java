/*
 * Saves a new automation: it validates and builds it, then sends it to the repository under the
 * currently selected home. Each result is switched to the UI thread and handed to the view only
 * while one is still set. Response code 200 counts as success; any other code, or an exception, is
 * reported as a failure.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

public class CreateAutomationPresenter  extends AbstractCreateAutomationPresenter<CreateAutomationContract.View> {

    public static final String TAG = CreateAutomationPresenter.class.getSimpleName();

    public CreateAutomationPresenter(@NonNull CreateAutomationContract.View view) {
        this.view = view;
        // The view receives this presenter at construction, before any of its methods are called.
        this.view.setPresenter(this);
    }


    @Override
    public void showSunAndTimeExclusion() {
        view.showSunAndTimeExclusion();
    }

    @Override
    public void saveAutomation() {
        // An invalid automation returns silently, before any loading indicator is shown.
        IntelligenceInfo intelligenceInfo = saveAndcheck();
        if (intelligenceInfo == null)
            return;
        // With no selected home nothing is sent and no message is shown.
        if (TextUtils.isEmpty(BaseModelAppHolder.getInstance().getSelectedHomeId())) {
            return;
        }


        view.showLoading();
        IntelligenceRepository.getInstance().createScene(intelligenceInfo, BaseModelAppHolder.getInstance().getSelectedHomeId(), new IIntelligenceCallback() {
            @Override
            public void onFail(Exception e) {
                // An exception passes no message, so the view shows its generic failure text.
                ThreadTools.runOnUiThread(()-> notifyFail() );
            }

            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Only code 200 counts as success; any other code passes the server's localized
                // message to the view.
                if(responseModel.code == 200){
                    ThreadTools.runOnUiThread(()-> notifySuccess() );
                }else {
                    ThreadTools.runOnUiThread(()-> notifyFail(responseModel) );
                }
            }

            private void notifyFail(ResponseModel responseModel) {
                if (view != null) {
                    view.saveSceneFail(responseModel.localizedMsg);
                }
            }

            private void notifyFail() {
                if (view != null) {
                    view.saveSceneFail(null);
                }
            }

            private void notifySuccess() {
                if (view != null) {
                    view.saveSceneSuccess();
                }
            }
        });
    }
}
