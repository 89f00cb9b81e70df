/*
 * Collects React packages and hands them out wrapped in a BizPackage that shares this same list,
 * so onDestroy's clear also empties any package already handed out.
 */
package com.aliyun.alink.alirn.rnpackage.biz;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

public final class BizPackageHolder {

    public List<ReactPackage> packages = new ArrayList<>(10);

    public void addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
    }

    public ReactPackage getBizPackage() {
        return new BizPackage(packages);
    }

    public void onDestroy() {
        packages.clear();
    }

}
