package com.aliyun.iot.ilop.page.mine.appwidget.business;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;

/**
 * Process-wide singleton. LruCache counts each entry as 1 by default, so at most 10 device
 * property lists are kept and the least recently used one is dropped when an 11th is added.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PropertyResponseCache {
    public static PropertyResponseCache getsInstance() {
        if (sInstance == null) {
            synchronized (PropertyResponseCache.class) {
                if (sInstance == null) {
                    sInstance = new PropertyResponseCache();
                }
            }
        }
        return sInstance;
    }
    public static volatile PropertyResponseCache sInstance;
    //用于缓存ArrayList<PropertyBean>
    //key为 productKey的hash值 + deviceName的hash值*31
    // value为 ArrayList<PropertyBean>
    public LruCache<Integer, ArrayList<PropertyBean>> cache = new LruCache<Integer,ArrayList<PropertyBean>>(10);//缓存大小为10

    public void clear(){
        cache.evictAll();
    };

    /**
     *  @method get 获取productKey DeviceName 对应的缓存 ArrayList<PropertyBean>
     *  @param productKey 阿里云平台的productKey
     *         deviceName 阿里云平台对应设备的DeviceName
     *  @return
     */
    public ArrayList<PropertyBean> get(String productKey, String  deviceName){
        // Both arguments must be non-null. Example: "a" (hash 97) and "b" (hash 98) give 97 +
        // 98*31 = 3135. Overflow wraps silently.
        int key = productKey.hashCode()+deviceName.hashCode()*31;//用两个hash值组合作为key
        // Returns null when no list is cached for this pair.
        if(cache.get(key)!=null){
            return cache.get(key);
        }
        return  null;
    }

    /**
     *  @method put 缓存 productKey deviceName 及其对应返回结果
     *  @param productKey 阿里云平台的productKey
     *         deviceName 阿里云平台对应设备的DeviceName
     *         propertyBeanList  属性列表信息
     *  @return 之前相同 productKey deviceName产品属性列表
     */
    public ArrayList<PropertyBean> put(String productKey, String  deviceName,
                                 ArrayList<PropertyBean> propertyBeanList){
        int key = productKey.hashCode()+deviceName.hashCode()*31;//用两个hash值组合作为key
        // Returns the list previously stored under the same key, or null. LruCache throws
        // NullPointerException for a null list.
        return cache.put(key,propertyBeanList);
    }

    /**
     *  @method remove 移除 productKey deviceName对应的产品属性列表缓存
     *  @param productKey 阿里云平台的productKey
     *         deviceName 阿里云平台对应设备的DeviceName
     *  @return 之前key 对应的数据
     */
    public ArrayList<PropertyBean> remove(String productKey, String  deviceName){
        int key = productKey.hashCode()+deviceName.hashCode()*31;//用两个hash值组合作为key
        return cache.remove(key);
    }

}
