/*
 * Merges a list of React packages into one package, so a single registration yields the native
 * modules and view managers of all of them, in list order.
 */
package com.aliyun.alink.alirn.rnpackage.biz;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class BizPackage implements ReactPackage {

    public List<ReactPackage> packages = new ArrayList<>(10);

    public BizPackage(List<ReactPackage> pkgs) {
        // The caller's list is stored by reference, replacing the initial empty list, so later
        // changes to that list affect what this package creates.
        packages = pkgs;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> moduleList = new ArrayList<>();
        for (ReactPackage bp : packages) {
            List<NativeModule> moduleForPackage = bp.createNativeModules(reactContext);
            // Packages that return null are skipped; with no packages the result is an empty list
            // rather than null.
            if (moduleForPackage != null) {
                moduleList.addAll(moduleForPackage);
            }
        }
        return moduleList;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewList = new ArrayList<>();
        for (ReactPackage bp : packages) {
            List<ViewManager> viewForPackage = bp.createViewManagers(reactContext);
            if (viewForPackage != null) {
                viewList.addAll(viewForPackage);
            }
        }
        return viewList;
    }
}
