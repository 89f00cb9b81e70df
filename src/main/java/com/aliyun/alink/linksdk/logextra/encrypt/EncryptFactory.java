package com.aliyun.alink.linksdk.logextra.encrypt;

import android.content.Context;

/** Makes the encryption of the logs kept on disk: the security library's, keyed by the app's auth code. */
public class EncryptFactory {
    public IStaticDataEncrypt create(Context context, String authCode) {
        return SecurityGuardEncrypt.getInstance(context, authCode);
    }
}
