/*
 * Exposes the BoneBootStrap native module to React Native as a lazy package with no view managers;
 * the builder's SDK-ready wait looks this module up.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class ALinkCorePackage extends LazyReactPackage {

    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List<ModuleSpec> moduleSpecList = new ArrayList<>(3);
        // The provider creates the module only when React first asks for it, using the context
        // captured here.
        moduleSpecList.add(ModuleSpec.nativeModuleSpec(BoneBootStrap.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new BoneBootStrap(reactContext);
            }
        }));
        return moduleSpecList;
    }

    @Override
    public List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata is read by reflection from this package's class.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
