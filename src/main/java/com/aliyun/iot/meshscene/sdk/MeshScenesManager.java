/*
 * Each public method turns one mesh-scene operation into a cloud API request and reports the
 * decoded answer to a MeshScenesManagerCallback. A method fills a parameter map and passes it to
 * send, together with a path and a Reader lambda that turns the response data into beans. Most
 * methods start the map from homeParams, which holds the currently selected home. sceneNameUpdate,
 * sightTaskDelete, sightgroupGetConfig and configDeviceSet take homeId from the caller, and
 * previewTask takes it from the task. send routes transport errors, non-200 codes and unreadable
 * data to failure, and everything else to success. The singleton keeps no fields, so calls do not
 * depend on each other or on their order.
 */
package com.aliyun.iot.meshscene.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.meshscene.bean.IdentifyListItemBean;
import com.aliyun.iot.meshscene.bean.SightBean;
import com.aliyun.iot.meshscene.bean.SightCategoryBean;
import com.aliyun.iot.meshscene.bean.SightDetailBean;
import com.aliyun.iot.meshscene.bean.SightDeviceBean;
import com.aliyun.iot.meshscene.bean.SightGroupBean;
import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;
import com.aliyun.iot.meshscene.bean.SightRoomBean;
import com.aliyun.iot.meshscene.bean.SightTaskBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mesh scenes of the home the user chose, in the cloud: the scenes (a scene has a number the mesh
 * devices know it by), their tasks (a category's devices, rooms or groups, and the properties they are set
 * to), what a task can be set on and to, and the devices a scene is sent to.
 */
public class MeshScenesManager {
    /**
     * Used as the log tag by send and by previewTask's callback.
     */
    public static final String TAG = "MeshScenesManager";
    /**
     * Every request built in send carries this version and AUTH_TYPE, so changing either one
     * affects every path below at once.
     */
    public static final String API_VERSION = "1.0.0";
    public static final String AUTH_TYPE = "iotAuth";

    /**
     * One cloud path per operation; send also writes the path into its error log lines, so
     * failures can be traced to the operation.
     */
    public static final String PATH_SIGHT_CREATE = "/living/mesh/sight/create";
    public static final String PATH_SIGHT_LIST = "/living/mesh/sight/list";
    public static final String PATH_SIGHT_DETAIL = "/living/mesh/sight/detail/get";
    public static final String PATH_SIGHT_NAME_UPDATE = "/living/mesh/sight/name/update";
    public static final String PATH_SIGHT_BATCH_USED = "/living/mesh/sight/batch/used";
    public static final String PATH_CATEGORY_LIST = "/living/mesh/sight/category/list";
    public static final String PATH_DEVICE_LIST = "/living/mesh/sight/device/list";
    public static final String PATH_ROOM_LIST = "/living/mesh/sight/room/list";
    public static final String PATH_GROUP_LIST = "/living/mesh/sight/group/list";
    public static final String PATH_TASK_ACTION_QUERY = "/living/mesh/sight/task/action/query";
    public static final String PATH_TASK_CREATE = "/living/mesh/sight/task/create";
    public static final String PATH_TASK_UPDATE = "/living/mesh/sight/task/update";
    public static final String PATH_TASK_DELETE = "/living/mesh/sight/task/delete";
    public static final String PATH_TASK_PREVIEW = "/living/mesh/sight/task/preview";
    public static final String PATH_CONFIG_GET = "/living/mesh/sight/config/get";
    public static final String PATH_CONFIG_DEVICE_SET = "/living/mesh/sight/config/device/set";
    public static final String PATH_SWITCH_BIND = "/living/mesh/sight/switch/bind";

    /**
     * Created when the class loads; since the instance holds no fields, every caller can share it
     * with no setup call first.
     */
    private static final MeshScenesManager INSTANCE = new MeshScenesManager();

    public static MeshScenesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the raw data of a 200 answer into what the callback expects; any exception it throws
     * is caught in send and reported as failure code 0.
     */
    private interface Reader<T> {
        T read(Object data);
    }

    /**
     * The scene is created in the home selected at the moment of the call, and the answer's data
     * is parsed as a single SightBean.
     */
    public void createScene(String name, MeshScenesManagerCallback<SightBean> callback) {
        Map<String, Object> params = homeParams();
        params.put("name", name);
        send(PATH_SIGHT_CREATE, params, data -> JSON.parseObject(text(data), SightBean.class), callback);
    }

    /**
     * The answer's data is parsed as a JSON array, so a single object in place of an array fails
     * to parse and reaches failure.
     */
    public void sceneListGet(MeshScenesManagerCallback<List<SightBean>> callback) {
        send(PATH_SIGHT_LIST, homeParams(), data -> JSON.parseArray(text(data), SightBean.class), callback);
    }

    /**
     * Both the scene id and its number are sent, so the caller needs both from an earlier
     * SightBean.
     */
    public void sightDetailQuery(String sightId, int sightNumber, MeshScenesManagerCallback<SightDetailBean> callback) {
        Map<String, Object> params = homeParams();
        params.put("sightId", sightId);
        params.put("sightNumber", sightNumber);
        send(PATH_SIGHT_DETAIL, params, data -> JSON.parseObject(text(data), SightDetailBean.class), callback);
    }

    /**
     * Unlike createScene, the home comes from the caller, and the answer's data reaches success
     * unparsed because the reader returns it as is.
     */
    public void sceneNameUpdate(String homeId, String sightId, String name, MeshScenesManagerCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("sightId", sightId);
        params.put("name", name);
        send(PATH_SIGHT_NAME_UPDATE, params, data -> data, callback);
    }

    /**
     * The scenes (by number) are in use on a switch now.
     */
    public void sightBatchUsed(List<Integer> sightNumbers, MeshScenesManagerCallback<ResponseModel> callback) {
        // The list goes into the map as given, under sightNumberList; ResponseModel.succeed builds
        // the success value from the answer's data.
        Map<String, Object> params = homeParams();
        params.put("sightNumberList", sightNumbers);
        send(PATH_SIGHT_BATCH_USED, params, ResponseModel::succeed, callback);
    }

    public void categoryListGet(MeshScenesManagerCallback<List<SightCategoryBean>> callback) {
        send(PATH_CATEGORY_LIST, homeParams(), data -> JSON.parseArray(text(data), SightCategoryBean.class), callback);
    }

    /**
     * The devices of the category in the home; the task (taskId, may be none) is the one being edited.
     */
    public void deviceListGet(String categoryKey, String sightId, String taskId,
                              MeshScenesManagerCallback<List<SightDeviceBean>> callback) {
        // objectParams adds the selected home, the category, the scene and the task; a null taskId
        // is put into the map as a null value.
        send(PATH_DEVICE_LIST, objectParams(categoryKey, sightId, taskId),
                data -> JSON.parseArray(text(data), SightDeviceBean.class), callback);
    }

    public void roomListGet(String categoryKey, String sightId, String taskId,
                            MeshScenesManagerCallback<List<SightRoomBean>> callback) {
        send(PATH_ROOM_LIST, objectParams(categoryKey, sightId, taskId),
                data -> JSON.parseArray(text(data), SightRoomBean.class), callback);
    }

    /**
     * Same parameters as deviceListGet and roomListGet; only the path and the bean type differ.
     */
    public void gourpListGet(String categoryKey, String sightId, String taskId,
                             MeshScenesManagerCallback<List<SightGroupBean>> callback) {
        send(PATH_GROUP_LIST, objectParams(categoryKey, sightId, taskId),
                data -> JSON.parseArray(text(data), SightGroupBean.class), callback);
    }

    /**
     * The properties the devices, rooms or groups of a task (sightRelObjDTOList) of the category can be set to.
     */
    public void taskactionQuery(String categoryKey, String sightId, String taskId, JSONArray sightRelObjDTOList,
                                MeshScenesManagerCallback<List<TaskTaskactionBean>> callback) {
        Map<String, Object> params = objectParams(categoryKey, sightId, taskId);
        // Serialising to text and parsing it again puts a new fastjson JSONArray into the map, not
        // the caller's instance, so later changes to the argument do not reach this request.
        params.put("sightRelObjDTOList", JSON.parseArray(JSON.toJSONString(sightRelObjDTOList)));
        send(PATH_TASK_ACTION_QUERY, params, data -> JSON.parseArray(text(data), TaskTaskactionBean.class), callback);
    }

    public void createTask(String sightId, String taskName, String categoryKey, int sightNumber,
                           JSONObject targetProperties, JSONArray sightRelObjDTOList,
                           MeshScenesManagerCallback<SightTaskBean> callback) {
        // Unlike taskUpdate, the category is sent and no taskId is sent, since the task does not
        // exist yet; the new task comes back as a SightTaskBean.
        Map<String, Object> params = homeParams();
        params.put("sightId", sightId);
        params.put("sightNumber", sightNumber);
        params.put("taskName", taskName);
        params.put("categoryKey", categoryKey);
        params.put("targetProperties", targetProperties);
        params.put("sightRelObjDTOList", JSON.parseArray(JSON.toJSONString(sightRelObjDTOList)));
        send(PATH_TASK_CREATE, params, data -> JSON.parseObject(text(data), SightTaskBean.class), callback);
    }

    public void taskUpdate(String sightId, int sightNumber, String taskName, String taskId,
                           JSONObject targetProperties, JSONArray sightRelObjDTOList,
                           MeshScenesManagerCallback<ResponseModel> callback) {
        // Sends taskId but no categoryKey; the task's category is not changed through this call.
        Map<String, Object> params = homeParams();
        params.put("sightId", sightId);
        params.put("sightNumber", sightNumber);
        params.put("taskName", taskName);
        params.put("taskId", taskId);
        params.put("targetProperties", targetProperties);
        params.put("sightRelObjDTOList", JSON.parseArray(JSON.toJSONString(sightRelObjDTOList)));
        send(PATH_TASK_UPDATE, params, ResponseModel::succeed, callback);
    }

    public void sightTaskDelete(String homeId, String sightId, int sightNumber, String taskId,
                                MeshScenesManagerCallback<ResponseModel> callback) {
        // Home, scene and task all come from the caller; the selected home is not read here.
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("sightId", sightId);
        params.put("sightNumber", sightNumber);
        params.put("taskId", taskId);
        send(PATH_TASK_DELETE, params, ResponseModel::succeed, callback);
    }

    /**
     * The task's devices take its properties now, to be seen; nothing is saved.
     */
    public void previewTask(SightTaskBean task) {
        // A null task returns before any request is built, and no callback is ever called.
        if (task == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", task.getHomeId());
        params.put("sightId", task.getSightId());
        params.put("categoryKey", task.getCategoryKey());
        params.put("targetProperties", task.getTargetProperties());
        params.put("sightRelObjDTOList", JSON.parseArray(JSON.toJSONString(task.getSightRelObjDTOList())));
        // The result is only logged: neither success nor failure reaches the caller, and the
        // answer's data is passed through unparsed.
        send(PATH_TASK_PREVIEW, params, data -> data, new MeshScenesManagerCallback<Object>() {
            @Override
            public void success(Object data) {
                ALog.d(TAG, "previewTask success");
            }

            @Override
            public void failure(int code, String message) {
                ALog.e(TAG, "previewTask failure code:" + code + " message:" + message);
            }
        });
    }

    /**
     * The devices the scene is to be sent to (all devices of its tasks' devices, rooms and groups).
     */
    public void sightgroupGetConfig(String homeId, String sightId, MeshScenesManagerCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("sightId", sightId);
        // The callback here is untyped, so the compiler does not check it against the reader; its
        // success receives a List of SightGroupTaskConfigDeviceBean.
        send(PATH_CONFIG_GET, params, data -> JSON.parseArray(text(data), SightGroupTaskConfigDeviceBean.class),
                callback);
    }

    /**
     * Sends the scene (by number) to one of its devices: the device keeps what the scene sets it to.
     */
    void configDeviceSet(String homeId, String sightId, int sightNumber, String iotId,
                         MeshScenesManagerCallback<ResponseModel> callback) {
        // Package-private, so only code in this package can send a scene to a device; the home
        // comes from the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("sightId", sightId);
        params.put("sightNumber", sightNumber);
        params.put("iotId", iotId);
        send(PATH_CONFIG_DEVICE_SET, params, ResponseModel::succeed, callback);
    }

    /**
     * Binds a key of a mesh switch (the node identify, its switch number) of the device to a scene.
     */
    void switchBind(String iotId, IdentifyListItemBean key, MeshScenesManagerCallback<ResponseModel> callback) {
        // key must not be null, because its getters run before send; the scene number sent is
        // key.getSceneNumber().
        Map<String, Object> params = homeParams();
        params.put("iotId", iotId);
        params.put("identify", key.getIdentify());
        params.put("switchNumber", key.getSwitchNumber());
        params.put("sightNumber", key.getSceneNumber());
        params.put("sightId", key.getSightId());
        send(PATH_SWITCH_BIND, params, ResponseModel::succeed, callback);
    }

    private static Map<String, Object> homeParams() {
        Map<String, Object> params = new HashMap<>();
        // The selected home is read again on every call, so a home switch between two calls is
        // picked up. Each call returns a new mutable map, which the caller then adds to.
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        return params;
    }

    private static Map<String, Object> objectParams(String categoryKey, String sightId, String taskId) {
        Map<String, Object> params = homeParams();
        params.put("categoryKey", categoryKey);
        params.put("sightId", sightId);
        params.put("taskId", taskId);
        return params;
    }

    /**
     * The answer's data as JSON text (it may come as org.json values, the library's values or plain values).
     */
    private static String text(Object data) {
        // A null stays null; a String is returned as is. Any other value becomes its toString
        // text, so a fastjson JSONArray of one object becomes "[{...}]" text that parseArray can
        // read again.
        if (data == null) {
            return null;
        }
        if (data instanceof String) {
            return (String) data;
        }
        return String.valueOf(data);
    }

    /**
     * callback is untyped here, so nothing ties the reader's T to it; each caller must pass a
     * reader that produces what its callback expects.
     */
    private static <T> void send(final String path, Map<String, Object> params, final Reader<T> reader,
                                 final MeshScenesManagerCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(API_VERSION)
                .setAuthType(AUTH_TYPE)
                .setParams(params)
                .build();
        // A new factory and client are obtained for every request; the answer arrives on the
        // client's callback thread.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.e(TAG, path + " onFailure " + e);
                if (callback != null) {
                    // A transport error has no cloud code, so the failure code is 0; the message
                    // is null when the exception is null.
                    callback.failure(0, e == null ? null : e.getMessage());
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // With no callback, the answer is dropped before its data is read, so the reader
                // never runs.
                if (callback == null) {
                    return;
                }
                if (ioTResponse.getCode() != 200) {
                    // Prefers the localized message: for example, code 401 with a null
                    // localizedMsg gives failure(401, getMessage()).
                    String message = ioTResponse.getLocalizedMsg() != null ? ioTResponse.getLocalizedMsg()
                            : ioTResponse.getMessage();
                    callback.failure(ioTResponse.getCode(), message);
                    return;
                }
                T data;
                // Only the reader is inside the try. An exception thrown by callback.success at
                // the end is not turned into a failure call; it propagates to the client.
                try {
                    data = reader.read(ioTResponse.getData());
                } catch (Exception e) {
                    ALog.e(TAG, path + " answer not read " + e);
                    callback.failure(0, e.getMessage());
                    return;
                }
                callback.success(data);
            }
        });
    }
}
