// Stand-in for the security SDK's store of keys shipped inside the app.
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index, String authCode) throws SecException;
}
