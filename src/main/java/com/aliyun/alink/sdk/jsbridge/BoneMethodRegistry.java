/*
 * Maps exported names to methods of a plugin object through reflection and calls them with a
 * callback appended. register scans the object's declared methods for the MethodExported
 * annotation with BoneCallback as the last parameter. call looks a method up by name and invokes
 * it on the object it is given. That object must be an instance of the class that declares the
 * registered method.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

public class BoneMethodRegistry {

    /**
     * Keyed by export name; a later method with the same name replaces the earlier one.
     */
    public Map<String, MethodInvoker> methods = new HashMap<>(5);
    /**
     * call returns false while this is false; register sets it to true.
     */
    public boolean enabled = true;

    public void register(Object o) {

        try {
            Class clazz = o.getClass();
            // Only methods declared on the runtime class are scanned, not inherited ones; an
            // exception ends the scan and keeps the entries added so far.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {

                if (method.isAnnotationPresent(MethodExported.class)) {
                    Class[] parameterTypes = method.getParameterTypes();
                    // The last parameter must be exactly BoneCallback (== rather than a subtype
                    // check), so methods with no parameters are skipped.
                    if (parameterTypes.length > 0 && parameterTypes[parameterTypes.length -1] == BoneCallback.class) {
                        MethodExported methodExported = method.getAnnotation(MethodExported.class);
                        // An empty annotation name falls back to the Java method name.
                        if (TextUtils.isEmpty(methodExported.name())) {
                            this.methods.put(method.getName(), new MethodInvoker(method));
                        } else {
                            this.methods.put(methodExported.name(), new MethodInvoker(method));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        enabled = true;
    }

    public void clear() {
        this.methods.clear();
    }

    /**
     * 调用插件的函数
     *
     * @param methodName 函数名称
     * @param parameters 参数
     * @param callback   结果回调
     * @return 是否成功处理
     */
    public boolean call(Object o, String methodName, Object[] parameters, BoneCallback callback) {
        // Returns false without invoking for an unknown name or a disabled registry; true means
        // the method was invoked, not that it succeeded.
        if (enabled && this.methods.containsKey(methodName)) {
            MethodInvoker methodInvoker = this.methods.get(methodName);
            methodInvoker.invoke(o, parameters, callback);
            return true;
        }
        return false;
    }

    public static class MethodInvoker {

        public Method method;
        public MethodInvoker(Method method) {
            this.method = method;
        }

        /**
         * SneakyThrows lets the checked reflection exceptions be rethrown without a throws clause.
         */
        @SneakyThrows
        public void invoke(Object o, Object[] parameters, BoneCallback callback) {
            // The parameters array must not be null; [a, b] becomes invoke(o, a, b, callback), so
            // its length plus one must equal the method's parameter count.
            List<Object> ps = new ArrayList<>(parameters.length +1);
            for (Object v : parameters) {
                ps.add(v);
            }
            ps.add(callback);
            // Each failure is logged and rethrown unchanged.
            try {
                this.method.invoke(o, ps.toArray());
            } catch (IllegalAccessException e) {
                Log.e("APluginRegistry", String.format(Locale.ENGLISH, "can not invoke method:object=%s,method=%s, parameters=%s", o, this.method, parameters));
                e.printStackTrace();
                throw e;
            } catch (InvocationTargetException e) {
                Log.e("APluginRegistry", String.format(Locale.ENGLISH, "can not invoke method:object=%s,method=%s, parameters=%s", o, this.method, parameters));
                e.printStackTrace();
                throw e;
            } catch (Throwable e) {
                Log.e("APluginRegistry", String.format(Locale.ENGLISH, "can not invoke method:object=%s,method=%s, parameters=%s", o, this.method, parameters));
                e.printStackTrace();
                throw e;
            }
        }
    }
}
