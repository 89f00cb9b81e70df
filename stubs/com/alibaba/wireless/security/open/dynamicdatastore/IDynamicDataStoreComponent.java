// Stand-in for the security SDK's data store: strings kept by key.
package com.alibaba.wireless.security.open.dynamicdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataStoreComponent {

    int putString(String key, String value) throws SecException;

    String getString(String key) throws SecException;

    void removeString(String key) throws SecException;
}
