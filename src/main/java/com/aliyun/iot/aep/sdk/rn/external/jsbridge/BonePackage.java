/*
 * Registers BoneBridge with React Native lazily. getNativeModules returns one ModuleSpec whose
 * provider builds the module only when it is requested, module info is read by reflection on this
 * package, and no view managers are supplied.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

/**
 * Package of BoneBridge
 */
public class BonePackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List<ModuleSpec> moduleSpecList = new ArrayList<ModuleSpec>(1);
        moduleSpecList.add(ModuleSpec.nativeModuleSpec(BoneBridge.class, new Provider() {

            @Override
            public NativeModule get() {
                // Builds a new BoneBridge for the captured context each time the provider is
                // asked.
                return new BoneBridge(reactContext);
            }
        }));
        return moduleSpecList;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

    @Override
    public List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
