/*
 * Registers a set of custom view managers and two native modules with React Native as one lazy
 * package. createViewManagers builds all ten view managers on each call. getNativeModules wraps
 * the recycler-view and picker modules in providers, so each module object is created only when
 * the framework asks for it. Module metadata comes from the framework's reflective lookup for this
 * package class rather than being listed here.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.viewmanagers.apicker.PickerAndroidViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.icon.BoneIconViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.image.ReactImageManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.mark.MarkViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewCellViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.shape.ARTShapeViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.shape.ARTSurfaceViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.swiperefresh.SwipeRefreshViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.text.BlackReactTextViewManager;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class ALinkExternalPackage extends LazyReactPackage {
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Each call returns new manager instances in a fixed-size list.
    return Arrays.<ViewManager>asList(
      new BlackReactTextViewManager(),
      new PickerAndroidViewManager(),
      new BoneIconViewManager(),
      new SwipeRefreshViewManager(),
      new RecyclerViewManager(),
      new RecyclerViewCellViewManager(),
      new ReactImageManager(),
      new ARTSurfaceViewManager(),
      new ARTShapeViewManager(),
      new MarkViewManager()
    );
  }

  @Override
  public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
    // The capacity of 4 is only an initial size; two specs are added.
    List<ModuleSpec> moduleSpecs = new ArrayList<>(4);
    // The anonymous provider captures the final context parameter, and each call to get() builds a
    // new module with it.
    moduleSpecs.add(ModuleSpec.nativeModuleSpec(RecyclerViewManager.RecyclerViewManagerModule.class, new Provider<NativeModule>() {
      public RecyclerViewManager.RecyclerViewManagerModule get() {
        return new RecyclerViewManager.RecyclerViewManagerModule(context);
      }
    }));
    // Same lazy pattern as above, this time for the picker's module.
    moduleSpecs.add(ModuleSpec.nativeModuleSpec(PickerAndroidViewManager.PickerModule.class, new Provider<NativeModule>() {
      public PickerAndroidViewManager.PickerModule get() {
        return new PickerAndroidViewManager.PickerModule(context);
      }
    }));
    return moduleSpecs;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
  }
}
