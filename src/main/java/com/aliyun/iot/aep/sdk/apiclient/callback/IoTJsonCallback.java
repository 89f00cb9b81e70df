package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the data of a successful answer into objects of the given class (a list of them when the
 * data is an array) before the wrapped callback gets it, with the JSON keys the class's @JSONField
 * annotations name. Data that does not fit is a failure.
 */
public class IoTJsonCallback implements IoTCallback {
    private static final Gson GSON = new Gson();

    private final IoTCallback callback;
    private final Class<?> clazz;

    public IoTJsonCallback(IoTCallback callback, Class<?> clazz) {
        this.callback = callback;
        this.clazz = clazz;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        callback.onFailure(request, e);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        if (response.getCode() != 200 || response.getData() == null) {
            callback.onResponse(request, response);
            return;
        }
        Object mapped;
        try {
            JsonElement element = JsonParser.parseString(json(response.getData()));
            if (element.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    list.add(JSON.parseObject(item.toString(), clazz));
                }
                mapped = list;
            } else {
                mapped = JSON.parseObject(element.toString(), clazz);
            }
        } catch (RuntimeException e) {
            callback.onFailure(request, e);
            return;
        }
        IoTResponseImpl typed = new IoTResponseImpl();
        typed.setId(response.getId());
        typed.setCode(response.getCode());
        typed.setMessage(response.getMessage());
        typed.setLocalizedMsg(response.getLocalizedMsg());
        typed.setRawData(response.getRawData());
        typed.setData(mapped);
        callback.onResponse(request, typed);
    }

    private static String json(Object data) {
        if (data instanceof String) {
            return GSON.toJson(data);
        }
        return data.toString();
    }
}
