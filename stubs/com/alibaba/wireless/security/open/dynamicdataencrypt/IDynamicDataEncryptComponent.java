// Stand-in for the security SDK's encryption of the app's own data with a key bound to the device.
package com.alibaba.wireless.security.open.dynamicdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataEncryptComponent {

    String dynamicEncryptDDp(String data) throws SecException;

    String dynamicDecryptDDp(String data) throws SecException;
}
