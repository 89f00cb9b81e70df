/*
 * Checks that the ids compiled into the R classes resolve in the running app. A jsbridge string id
 * reads back its text and has a fixed numeric value, and the app_name ids of two modules yield the
 * same string.
 */
package com.aliyun.alink.sdk.jsbridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ids the first commit's R classes hold reach the resources that aapt linked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {
    @Test
    public void committedRIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("The app has no such method for this page",
                context.getString(R.string.jsbridge_core_error_message_method_not_implemented));
        // Pins the id's number, so a relink that moves this resource fails here.
        assertEquals(0x7f1105c0, R.string.jsbridge_core_error_message_method_not_implemented);
        assertEquals(context.getString(com.aliyun.linksdk.coap.R.string.app_name),
                context.getString(com.aliyun.iot.ilop.R.string.app_name));
    }
}
