/*
 * Fetches API data through NewDataApiClient and a persisted cache in DataStore, with a strategy
 * code choosing the order. Remote fetches use NewDataApiClient.send, which stores any
 * NewDataReponse result under the MD5 key of the request's JSON. Local reads compute the same key
 * with requestMd5Get and look it up, so a cache hit needs an earlier successful remote call with
 * an equal request. The parse type is read from the callback's generic type before any branch
 * runs. deviceCount is a separate static value kept only through its getter and setter.
 */
package com.aliyun.iot.datamanager;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class DataManager<T> {
    public static int deviceCount = 0;
    /**
     * Has the same value 0 as STRATEGY_REMOTE_PREFER, so both names select the same case, and the
     * onFail test against this name is true only for remote-prefer calls.
     */
    public static final int STRATEGY_DEFALUT = 0; //同STRATEGY_REMOTE_PREFER
    public static final int STRATEGY_REMOTE_PREFER = 0; //远端优先，无则走本地
    public static final int STRATEGY_REMOTE_ONLY = 1; //只走远端
    public static final int STRATEGY_LOCAL_PREFER = 2; //本地优先，无则走远端
    public static final int STRATEGY_LOCAL_ONLY = 3; //只走本地

    public static int getDeviceCount() {
        return deviceCount;
    }

    public static void setDeviceCount(int deviceCount) {
        DataManager.deviceCount = deviceCount;
    }

    /**
     * Delegates to DataStoreUtil.clear, which empties the whole shared preferences file, not only
     * entries written through this class.
     */
    public static void clear() {
        DataStore.clear();
    }

    public static void store(NewDataReponse reponse){
        DataStore.put(reponse);
    }

    /**
     * A null request returns without any callback. The cache branches answer before this method
     * returns; the remote branches answer whenever ApiHelper calls back.
     */
    public static void get(@NonNull final BaseApiRequest request, final ApiCallBack callBack, final int strategy) {
        if (request == null){
            return;
        }
        ApiHelper.MappingClass mappingClass = getMappingClazz(callBack);
        switch(strategy) {
            case STRATEGY_REMOTE_PREFER:
            case STRATEGY_REMOTE_ONLY:
                NewDataApiClient.getInstance().send(request, mappingClass, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        if (callBack != null) {
                            callBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Example: with strategy 0, a network failure falls back to the cache and
                        // reports success with the stored object if one exists. With strategy 1
                        // the cache is skipped and the original errorCode and errorMsg are
                        // forwarded.
                        if (strategy == STRATEGY_DEFALUT) {
                            if (request == null){
                                if (callBack != null){
                                    callBack.onFail(errorCode,errorMsg);
                                }
                                return;
                            }
                            //只有 STRATEGY_REMOTE_PREFER 才走remote -> local 流程
                            NewDataReponse reponse = DataStore.getNew(NewDataApiClient.requestMd5Get(request));
                            if (callBack == null) {
                                return;
                            }
                            if (reponse == null) {
                                callBack.onFail(errorCode, errorMsg);
                            } else {
                                // The cached object is passed as is, a deserialized
                                // NewDataReponse, and is not reparsed through mappingClass.
                                callBack.onSuccess(reponse);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFail(errorCode, errorMsg);
                            }
                        }
                    }
                });
                break;
            // A cache hit answers with no network call. A miss sends with the caller's own
            // callBack, so a successful fetch refills the cache through NewDataApiClient.
            case STRATEGY_LOCAL_PREFER:
                if (request != null) {
                    NewDataReponse reponse = DataStore.getNew(NewDataApiClient.requestMd5Get(request));
                    if (reponse != null) {
                        //只走本地
                        if (callBack != null) {
                            callBack.onSuccess(reponse);
                        }
                    } else {
                        //local没有走remote
                        NewDataApiClient.getInstance().send(request, mappingClass, callBack);
                    }
                } else {
                    NewDataApiClient.getInstance().send(request, mappingClass, callBack);
                }
                break;

            case STRATEGY_LOCAL_ONLY:
                if (request != null) {
                    NewDataReponse reponse = DataStore.getNew(NewDataApiClient.requestMd5Get(request));
                    if (reponse != null) {
                        //只走本地
                        if (callBack != null) {
                            callBack.onSuccess(reponse);
                        }
                    } else {
                        //local没有
                        if (callBack != null) {
                            // Code 0 with this message marks a cache miss, and this strategy never
                            // reaches the network.
                            callBack.onFail(0, "no cache in DataManager");
                        }
                    }
                } else {
                    //没request直接返回
                    if (callBack != null) {
                        callBack.onFail(0, "no cache in DataManager");
                    }
                }
                break;

            // Any other value, for example 4 or -1, fails with code 0 and "wrong strategy".
            default:
                if (callBack != null) {
                    callBack.onFail(0, "wrong strategy");
                }
                break;
        }
    }

    /**
     * Reads the first type argument of the callback's generic superclass. Example: an anonymous
     * ApiCallBack<List<Foo>> gives raw type List, so isList is true and the element type Foo
     * becomes the mapping class. ApiCallBack<Foo> sets type to Foo, then the ParameterizedType
     * cast throws and is swallowed, leaving MappingClass(false, Foo). A null or raw callback
     * yields MappingClass(false, null).
     */
    public static ApiHelper.MappingClass getMappingClazz(ApiCallBack callBack) {
        boolean isList = false;
        Type type = null;
        Class clz;
        if (callBack != null) {
            try {
                type = ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                clz = (Class) ((ParameterizedType) type).getRawType();
                if (clz == List.class) {
                    isList = true;
                    try {
                        type = ((ParameterizedType) type).getActualTypeArguments()[0];
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }
        }
        return new ApiHelper.MappingClass(isList, (Class) type);
    }
}
