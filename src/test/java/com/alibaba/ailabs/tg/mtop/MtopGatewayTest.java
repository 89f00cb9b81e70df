/*
 * Initialises an MtopCommonHelper in ONLINE mode and sends an OTA progress report that carries
 * only a status. It checks that the gateway's refusal reaches the listener with user flag 42, its
 * code and its message once the main looper is idled.
 */
package com.alibaba.ailabs.tg.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOtaProgressRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOtaProgressResp;
import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloudstandin.CloudStandIn;
import mtopsdk.mtop.domain.BaseOutDo;

/** A gateway request made the way the app makes it, its answer back on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MtopGatewayTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        AbsApplication.mAppInfo = AbsApplication.sDefaultAppInfo;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theGatewaysRefusalReachesTheListenerWithItsCodeAndFlag() throws Exception {
        MtopCommonHelper helper = new MtopCommonHelper();
        helper.initMtop(RuntimeEnvironment.getApplication(), IAppInfo.EnvMode.ONLINE);
        IotReportOtaProgressRequest request = new IotReportOtaProgressRequest();
        request.status = "50";
        // Slot 0 holds the user flag as text, or "success", slot 1 the error code and slot 2 the
        // message.
        final String[] failure = new String[3];

        // the helper holds its listener weakly: the caller keeps it
        OnResponseListener listener = new OnResponseListener() {
            @Override
            public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag) {
                // Marks an unexpected success, so the wait ends and the flag assertion shows it.
                failure[0] = "success";
            }

            @Override
            public void onResponseFailed(int userFlag, String errorCode, String errorMsg) {
                failure[0] = String.valueOf(userFlag);
                failure[1] = errorCode;
                failure[2] = errorMsg;
            }
        };
        // A non-null return shows the request was dispatched.
        assertNotNull(helper.asyncRequestApi(request, IotReportOtaProgressResp.class, "POST", listener, 42));
        // Up to 200 rounds of 20 ms, about 4 s; each round idles the main looper, where the answer
        // is delivered.
        for (int i = 0; i < 200 && failure[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("42", failure[0]);
        assertEquals("FAIL_BIZ_ERROR", failure[1]);
        // The request sets no authInfo, which is what the refusal names.
        assertEquals("request parameter error: authInfo is missing", failure[2]);
    }
}
