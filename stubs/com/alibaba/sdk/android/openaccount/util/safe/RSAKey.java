/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util.safe;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import org.json.JSONObject;

/** The account service's public key that passwords are encrypted with; fetched once. */
public class RSAKey {

    private static volatile String key;

    public static String getRsaPubkey() {
        if (key == null) {
            Result<JSONObject> answer = RpcUtils.invoke(null, null, "rsakey");
            if (answer.code == Result.SUCCESS && answer.data != null) key = answer.data.optString("publicKey", null);
        }
        return key;
    }
}
