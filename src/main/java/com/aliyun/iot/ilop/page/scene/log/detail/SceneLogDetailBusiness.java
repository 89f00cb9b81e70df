/*
 * Fetches the entries of one scene log through IntelligenceRepository and hands them to one
 * registered callback as a List of SceneLogDetail. getLogDetails chooses the delayed-log query for
 * logType 1 and the failure-log query for any other value, and both ask for page 1 with a page
 * size of 100. The failure-log path parses the ResponseModel data with fastjson and posts every
 * callback call to the UI thread. The delayed-log path calls the callback straight from the
 * repository's ApiCallBack without posting. Either path reports a null list when there are no
 * entries, and a message or null on failure.
 */
package com.aliyun.iot.ilop.page.scene.log.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDelayedDetail;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDelayedDetailList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDetail;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneLogDetailBusiness {

    public final static String TAG = "SceneLogDetailBusiness";
    /**
     * Holds a single listener; setCallback replaces it, and every delivery checks it for null
     * first, so results that arrive while it is unset are discarded.
     */
    public SceneLogDetailBusinessCallback callback;

    /**
     * Parses a fixed JSON page whose details array holds two entries into SceneLogDelayedDetail
     * objects and delivers them on the UI thread, taking the same route as a real delayed-log
     * result.
     */
    private void doMock() {
        String content = "{\n" +
                "        \"total\":1,\n" +
                "        \"pageNo\":1,\n" +
                "        \"pageSize\":10,\n" +
                "        \"details\":[\n" +
                "            {\n" +
                "                \"success\":true,\n" +
                "                \"detail\":\"示例WiFi网关GW100 - 撤布防模式控制 - 外出布防 设置设备参数 成功\",\n" +
                "                \"time\":1578289023000\n" +
                "            },\n" +
                "            {\n" +
                "                \"success\":false,\n" +
                "                \"failedReason\":\"请求参数错误\",\n" +
                "                \"detail\":\"示例WiFi网关GW100 - 撤布防模式控制 - 外出布防 设置设备参数\",\n" +
                "                \"time\":1578289003000\n" +
                "            }\n" +
                "        ]\n" +
                "    }";

        JSONObject jsonObject = JSON.parseObject(content);
        if (jsonObject.getJSONArray("details") != null) {
            List<SceneLogDelayedDetail> delayedDetails = JSON.parseArray(jsonObject.getString("details"), SceneLogDelayedDetail.class);
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // Copying into a new ArrayList widens the element type to SceneLogDetail,
                        // which the callback signature requires.
                        List<SceneLogDetail> sceneLogDetailList = new ArrayList<>(delayedDetails);
                        callback.onReceiveLogDetailList(sceneLogDetailList);
                    }
                }
            });

        }
    }

    public void getLogDetails(int logType, String logId, String sceneId, long time) {
        if (logType == 1) {
            loadDelayedLog(logId, sceneId, time);

        } else {
            loadDefLog(logId, sceneId, time);
        }
    }

    private void loadDefLog(String logId, String sceneId, long time) {
        Map<String, Object> param = new HashMap<>();
        // The failure-log query takes the log time inside this extra parameter map under the key
        // time, while the delayed query takes it as a plain argument.
        param.put("time", time);

        // Requests page 1 with a page size of 100 in one call, so any entries beyond that first
        // page are not fetched.
        IntelligenceRepository.getInstance().getSceneFailLogDetail(1, 100, logId, sceneId, param, new IIntelligenceCallback() {
            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A transport exception is reported as a null message, and the
                            // activity turns that into its generic network error toast.
                            callback.onFail(null);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Only code 200 counts as success; for any other code the server's localizedMsg,
                // which may be null, goes to onFail.
                if (responseModel.code == 200) {
                    Object data = responseModel.data;
                    if (data == null) {
                        // A 200 response with no data is treated as an empty log, not as a
                        // failure.
                        ThreadTools.runOnUiThread(() -> notifyEmptyLogDetails());
                        return;
                    }
                    // The data object is printed with toString and then parsed again, so whatever
                    // type it arrives as must print as JSON text.
                    JSONObject jsonObject = JSON.parseObject(data.toString());
                    // When the parsed object has no details array, the result is reported as
                    // empty.
                    if (jsonObject.getJSONArray("details") != null) {
                        List<SceneLogFailDetail> failDetails = JSON.parseArray(jsonObject.getString("details"), SceneLogFailDetail.class);
                        ThreadTools.runOnUiThread(() -> notifyLogDetails(failDetails));
                    } else {
                        ThreadTools.runOnUiThread(() -> notifyEmptyLogDetails());
                    }
                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(responseModel.localizedMsg);
                            }
                        }
                    });

                }
            }


            // Both helpers sit inside the anonymous callback and run only from the UI-thread posts
            // above.
            private void notifyEmptyLogDetails() {
                if (callback != null) {
                    callback.onReceiveLogDetailList(null);
                }
            }

            private void notifyLogDetails(List<SceneLogFailDetail> failDetails) {
                if (callback != null) {
                    List<SceneLogDetail> sceneLogDetailList = new ArrayList<>(failDetails);
                    callback.onReceiveLogDetailList(sceneLogDetailList);
                }
            }
        });
    }

    private void loadDelayedLog(String logId, String sceneId, long time) {
        IntelligenceRepository.getInstance().queryDelayedLogDetail(1, 100,
                logId, sceneId, time, new ApiCallBack<SceneLogDelayedDetailList>() {
                    @Override
                    public void onFail(int code, String errorMessage) {
                        // Called on the repository's callback thread without a UI-thread post,
                        // unlike the failure-log path.
                        if (callback != null) {
                            callback.onFail(errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(SceneLogDelayedDetailList result) {
                        // A null result, or a missing callback, goes to onFail(-1, null); a result
                        // whose details field is null counts as an empty log.
                        if (result != null && callback != null) {
                            if (result.details != null) {
                                List<SceneLogDetail> sceneLogDetailList = new ArrayList<>(result.details);
                                callback.onReceiveLogDetailList(sceneLogDetailList);
                            } else {
                                callback.onReceiveLogDetailList(null);
                            }
                        } else {
                            onFail(-1, null);
                        }
                    }
                });
    }

    public void setCallback(SceneLogDetailBusinessCallback callback) {
        this.callback = callback;
    }

    /**
     * A null list in onReceiveLogDetailList means no entries, and a null failMessage means no
     * server text was available.
     */
    public interface SceneLogDetailBusinessCallback {

        void onReceiveLogDetailList(List<SceneLogDetail> failLogDetails);

        void onFail(String failMessage);
    }
}
