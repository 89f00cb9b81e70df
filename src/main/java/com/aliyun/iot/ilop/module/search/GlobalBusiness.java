/*
 * Fetches the full product catalogue from the IoT cloud and filters it by keyword.
 * allProductRequest parses the response into DeviceData entries, appends them to
 * ApplicationHelper.globalProductList and hands that list to a GlobalCallBack. searchRequset works
 * only on the list a caller stores through getAllProduct, so that call must come first; until it
 * does, searches return without any callback. Search results reach SearchCallBack on the main
 * thread.
 */
package com.aliyun.iot.ilop.module.search;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.ApplicationHelper;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共业务逻辑
 */
public class GlobalBusiness {
    /**
     * Source list for keyword search. It stays null until getAllProduct is called, and while it is
     * null searchRequset does nothing.
     */
    public List<DeviceData> productList;
    public Context context;
    public static String TAG = "provision-GlobalBusiness";

    public GlobalBusiness(Context context) {
        this.context = context;
    }

    /**
     * Requests the product list over HTTPS with IoT auth. No network, a transport error or a
     * non-200 code each end in callBack.onFailed with a message; success passes on the shared
     * global list.
     */
    public void allProductRequest(final GlobalCallBack callBack) {

        // Without a network the request is never sent, and the failure message comes from the
        // app's string resources.
        if (NetworkUtils.isNetworkConnected()) {

            IoTRequest ioTRequest = new IoTRequestBuilder()
                    .setPath("awss/enrollee/product/all/list")
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion("1.0.7")
                    .setAuthType("iotAuth")
                    .build();

            new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {

                    ILog.d(TAG, "onFailure：" + e.toString());
                    callBack.onFailed(e.getMessage());
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                    if (ioTResponse.getCode() == HttpURLConnection.HTTP_OK) {

                        // A 200 response is expected to carry a JSON array of groups, each of
                        // which may hold its own productList array.
                        JSONArray resp = (JSONArray) ioTResponse.getData();

                        for (int i = 0; i < resp.length(); i++) {

                            JSONObject jsonObject;
                            // The try covers a whole group, so a JSONException on one product
                            // skips the rest of that group and the loop moves on to the next
                            // group. A missing productKey or productName causes this, because
                            // getString requires both. Products already added stay in the list.
                            try {
                                jsonObject = resp.getJSONObject(i);

                                if (jsonObject != null && jsonObject.has("productList")) {
                                    JSONArray productList = jsonObject.optJSONArray("productList");

                                    for (int j = 0; j < productList.length(); j++) {
                                        JSONObject productObject = productList.getJSONObject(j);
                                        String productKey = productObject.getString("productKey");
                                        String productName = productObject.getString("productName");
                                        // netType and productImage are optional; when they are
                                        // absent, the DeviceData fields keep their defaults.
                                        boolean netTypeFlag = productObject.has("netType");
                                        boolean productImageFlag = productObject.has("productImage");

                                        DeviceData deviceData = new DeviceData();
                                        if (netTypeFlag) {
                                            int type = productObject.getInt("netType");
                                            deviceData.netType = type;
                                        }
                                        if (productImageFlag) {
                                            String image = productObject.getString("productImage");
                                            deviceData.productImage = image;
                                        }

                                        deviceData.productKey = productKey;
                                        deviceData.name = productName;

                                        // Products with an empty name are dropped, so they never
                                        // reach the global list or any search.
                                        if (!TextUtils.isEmpty(productName)) {
                                            ApplicationHelper.globalProductList.add(deviceData);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The list passed on is the shared static ApplicationHelper list, not a
                        // fresh copy. It is cast to a raw List to fit the List<Object> parameter.
                        callBack.onSuccess((List) ApplicationHelper.globalProductList);
                    } else {
                        callBack.onFailed(ioTResponse.getMessage());
                    }
                }
            });
        } else {
            callBack.onFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
        }
    }


    /**
     * Stores the list that later searches filter. The reference is kept as given, so later changes
     * to that list show up in searches.
     */
    public void getAllProduct(List<DeviceData> productList) {

        this.productList = productList;
    }


    /**
     * 根据产品关键字
     */
    public void searchRequset(final String key, final SearchCallBack searchCallBack) {

        // Without a stored product list or a callback the method returns at once, and the caller
        // gets no result at all.
        if (productList == null) {
            return;
        }
        if (searchCallBack == null) {
            return;
        }

        // Each call builds a new result list; it is final so the posted Runnable can read it.
        final List<DeviceData> searchProductList = new ArrayList<>();

        //如果key为空，不搜索
        if (TextUtils.isEmpty(key)) {
            // An empty or null key yields an empty result, which is still delivered through the
            // callback.
            searchProductList.clear();
        } else {
            for (int i = 0; i < productList.size(); i++) {
                // A product matches when its name contains the key as typed or ignoring case. For
                // key "lamp", the name "Desk Lamp" fails the first test but passes the second,
                // since "desk lamp" contains "lamp".
                if (productList.get(i).name.contains(key) || productList.get(i).name.toLowerCase().contains(key.toLowerCase())) {
                    searchProductList.add(productList.get(i));
                }
            }
        }
        //返回回调
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by the listener are caught and logged here, so they do not
                // escape into the main-thread handler.
                try {
                    searchCallBack.onSearchSuccess(searchProductList);
                } catch (Exception e) {
                    ILog.e(TAG, "exception happen when call listener.onSuccess", e);
                    e.printStackTrace();
                }
            }
        });
    }
}
