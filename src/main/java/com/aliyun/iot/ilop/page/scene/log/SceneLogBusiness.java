/*
 * Fetches one page of scene execution logs through the repository and reports the outcome to the
 * registered callback on the UI thread. A 200 response with a "logs" array is parsed into SceneLog
 * objects. Page 1 goes to onReceiveLogList and later pages go to loadMore, with allLoaded
 * following once the server's total is reached. A 200 response with no data or no "logs" array is
 * reported as a null list. A non-200 code becomes onFail with the server message, and a transport
 * failure becomes onFail(null). The callback field is read when each result is delivered, not when
 * the request starts.
 */
package com.aliyun.iot.ilop.page.scene.log;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.modules.api.intelligence.response.SceneLog;

import java.util.List;

public class SceneLogBusiness {
    public static final String TAG = "SceneLogBusiness";
    /**
     * Sent with every request and multiplied by the page number to decide when every log has been
     * loaded.
     */
    public static final int PAGE_SIZE = 20;
    public SceneLogBusinessCallback callback;

    public void getLogs(int pageNo, Activity activity) {

        // The current time is taken anew on every call, for later pages as well as the first.
        IntelligenceRepository.getInstance().getSceneLogList(pageNo, PAGE_SIZE, System.currentTimeMillis(), new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if( responseModel.code == 200 ){
                    Object object = responseModel.data;
                    if( object == null ){
                        // Null data is reported like a missing "logs" array for the requested
                        // page.
                        ThreadTools.runOnUiThread(() -> deliverEmptyPage(pageNo));
                    }else{
                        // The data is turned into text and parsed as a JSON object; a payload that
                        // is not a JSON object makes fastjson throw here, on the repository's
                        // callback thread.
                        JSONObject responseJson = JSON.parseObject( object.toString() );
                        JSONArray logs = responseJson.getJSONArray("logs");
                        if( logs != null ){
                            // The array is read again as a string so that fastjson can bind each
                            // element to SceneLog.
                            List<SceneLog> logModels = JSON.parseArray(responseJson.getString("logs"), SceneLog.class);
                            // Without a registered callback the parsed page is discarded.
                            if( callback != null){
                                ThreadTools.runOnUiThread(() -> deliverLogs(responseJson,pageNo,logModels));
                            }
                        }else{
                            ThreadTools.runOnUiThread(() -> deliverEmptyPage(pageNo));
                        }

                    }
                }else{
                    ThreadTools.runOnUiThread(() -> deliverError(responseModel));
                }
            }


            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(this::deliverFailure);
            }

            // Example: with total 45, page 2 gives 40 < 45, so more can load; page 3 gives 60 >=
            // 45, so allLoaded follows loadMore. A missing total reads as 0, so allLoaded then
            // follows every page.
            private void deliverLogs(JSONObject responseJson, int pageNo, List<SceneLog> logModels){

                int total = responseJson.getIntValue("total");
                if( pageNo > 1 ){
                    callback.loadMore(logModels);
                }else{
                    callback.onReceiveLogList(logModels);
                }
                if( pageNo * PAGE_SIZE >= total ){
                    callback.allLoaded();
                }

            }

            // Page 1 with no logs goes to onReceiveLogList(null) and any other page goes to
            // loadMore(null), which the list screen treats as the end of the data.
            private void deliverEmptyPage(int pageNo){

                if( pageNo == 1){
                    callback.onReceiveLogList(null);
                }else{
                    callback.loadMore(null);
                }

            }


            private void deliverError(ResponseModel responseModel){
                if( callback != null){
                    callback.onFail(responseModel.message);
                }
            }

            private void deliverFailure(){
                if( callback != null){
                    callback.onFail(null);
                }
            }

        });
    }

    public void setCallback(SceneLogBusinessCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the log list screen; this class invokes each method on the UI thread.
     */
    public interface SceneLogBusinessCallback{
        public void loadMore(List<SceneLog> logs);
        public void onReceiveLogList( List<SceneLog> logs );// logs can be null
        public void allLoaded();
        public void onFail(String msg);//msg can be null
    }

}
