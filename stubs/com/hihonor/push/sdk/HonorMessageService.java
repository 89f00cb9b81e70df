// Stand-in for the Honor push SDK's message service: subclasses get data messages and new tokens. Binding gives
// nothing; there is no Honor push service on this host to deliver any.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }

    public void onNewToken(String token) {
    }
}
