/*
 * Sends a new scene to the repository under the currently selected home and reports the outcome
 * back to the view. The constructor binds this presenter to the view before any call. saveScene
 * rebuilds and checks the scene and shows loading only once both the scene and the home id are
 * present. Every result is moved to the UI thread: code 200 maps to success, any other code to
 * failure with the response's localized message, and an exception to failure without a message.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

/**
 * 创建场景界面 Presenter
 */
public class CreateScenePresenter extends AbstractCreateScenePresenter<CreateSceneContract.View> {

    public final static String TAG = "CreateScenePresenter";

    public CreateScenePresenter(@NonNull CreateSceneContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void saveScene() {

        IntelligenceInfo info = saveAndcheck();

        // Invalid scene: returns before showLoading, so no spinner is left showing.
        if(info == null){
            return;
        }

        // Without a selected home id the save stops silently, also before loading starts.
        if(TextUtils.isEmpty(BaseModelAppHolder.getInstance().getSelectedHomeId())){
            return;
        }

        view.showLoading();

        IntelligenceRepository.getInstance().createScene(info, BaseModelAppHolder.getInstance().getSelectedHomeId(), new IIntelligenceCallback() {
            @Override
            public void onSuccess(@NonNull final ResponseModel responseModel) {
                // onSuccess covers any server reply, so only code 200 counts as a saved scene.
                if(responseModel.code == 200){
                    ThreadTools.runOnUiThread(() -> notifySaveSuccess());
                }else {
                    ThreadTools.runOnUiThread(() -> notifySaveFail(responseModel));
                }
            }

            @Override
            public void onFail(Exception error) {
                ThreadTools.runOnUiThread(() -> notifySaveFailWithoutMessage());
            }

            private void notifySaveSuccess(){
                // Each notifier runs later on the UI thread and checks view for null before
                // calling it.
                if(view != null) {
                    view.saveSceneSuccess();
                }
            }

            private void notifySaveFail(ResponseModel model){
                if(view != null) {
                    view.saveSceneFail(model.localizedMsg);
                }
            }

            private void notifySaveFailWithoutMessage(){
                if(view != null) {
                    view.saveSceneFail(null);
                }
            }
        });
    }
}
