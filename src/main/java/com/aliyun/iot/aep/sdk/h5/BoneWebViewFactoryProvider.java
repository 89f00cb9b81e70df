/*
 * Holds one process-wide BoneWebViewFactory slot that callers fill and clear.
 * getBoneWebViewFactory returns the registered factory, or a new SystemWebViewFactory whenever
 * none is set. Registering replaces the slot and returns the previous factory. Unregistering
 * clears the slot only when given the same instance, so only the current factory can remove
 * itself.
 */
package com.aliyun.iot.aep.sdk.h5;

import com.aliyun.iot.aep.sdk.h5.impl.SystemWebViewFactory;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.util.Locale;

public class BoneWebViewFactoryProvider {
    /**
     * Null means nothing is registered; both register and unregister compare against it by
     * identity, not equals.
     */
    public static BoneWebViewFactory registeredFactory;

    public static BoneWebViewFactory getBoneWebViewFactory() {
        BoneWebViewFactory factory = registeredFactory;
        if (factory == null) {
            // The fallback is not stored, so each call made without a registration builds a fresh
            // instance.
            return new SystemWebViewFactory();
        }
        return factory;
    }

    /**
     * register a new {@link BoneWebViewFactory} which registered at last will replace previous registered one.
     *
     * @param factory, a new {@link BoneWebViewFactory}
     * @return old {@link BoneWebViewFactory}, null for not registered yet or same one registered again.
     */
    public static BoneWebViewFactory registerBoneWebViewFactory(BoneWebViewFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory can not be null");
        }

        BoneWebViewFactory old = registeredFactory;
        // Re-registering the current instance changes nothing and returns null, the same result as
        // a first registration into an empty slot.
        if (old == factory) {
            ALog.w("BoneWebViewFactoryProvider", "registerBoneWebViewFactory with same one, do nothing");
            return null;
        }

        registeredFactory = factory;
        ALog.d("BoneWebViewFactoryProvider", String.format(
                Locale.ENGLISH,
                "registerBoneWebViewFactory register new factory: %s, old one:%s",
                factory, old));
        return old;
    }

    public static BoneWebViewFactory unregisterBoneWebViewFactory(BoneWebViewFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory can not be null");
        }
        // A factory that a later registration has already replaced leaves the current one in
        // place, and the call returns null.
        if (registeredFactory != factory) {
            ALog.w("BoneWebViewFactoryProvider", "unregisterBoneWebViewFactory with another one, do nothing");
            return null;
        }

        registeredFactory = null;
        ALog.d("BoneWebViewFactoryProvider", String.format(
                Locale.ENGLISH,
                "unregisterBoneWebViewFactory unregister factory: %s",
                factory));
        return factory;
    }
}
