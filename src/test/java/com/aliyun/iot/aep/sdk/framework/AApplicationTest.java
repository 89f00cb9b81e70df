/*
 * Checks that the application base, installed as the Robolectric application, has set the app info
 * and context before the test body runs, and that a gateway request can then be made. The request
 * goes through MtopCommonHelper to the CloudStandIn server, which is started before each test and
 * stopped after it. The listener writes into a plain array, and the test polls that array while
 * idling the main looper, so that results queued there are delivered.
 */
package com.aliyun.iot.aep.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOtaProgressRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOtaProgressResp;
import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.alibaba.ailabs.tg.mtop.MtopCommonHelper;
import com.alibaba.ailabs.tg.mtop.OnResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloudstandin.CloudStandIn;
import mtopsdk.mtop.domain.BaseOutDo;

/** The application base sets up the app info the gateway calls read: a gateway call made right after the start gets its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class AApplicationTest {
    /**
     * Started afresh in setUp and stopped in tearDown, so each test has its own server.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aGatewayCallAfterTheStartReadsTheAppInfo() throws Exception {
        // @Config makes AApplication the application, so its startup has run before this line.
        assertNotNull(AbsApplication.getAppInfo());
        assertEquals(RuntimeEnvironment.getApplication(), AbsApplication.getAppContext());

        MtopCommonHelper helper = new MtopCommonHelper();
        // initMtop takes its environment from the app info, which is why the app info has to be
        // set before any gateway call.
        helper.initMtop(RuntimeEnvironment.getApplication(), AbsApplication.getAppInfo().getEnv());
        IotReportOtaProgressRequest request = new IotReportOtaProgressRequest();
        request.status = "50";
        // Index 0 holds "success" or the error code, and index 1 holds the error message; the wait
        // loop watches only index 0.
        final String[] outcome = new String[2];
        OnResponseListener listener = new OnResponseListener() {
            @Override
            public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag) {
                outcome[0] = "success";
            }

            @Override
            public void onResponseFailed(int userFlag, String errorCode, String errorMsg) {
                outcome[0] = errorCode;
                outcome[1] = errorMsg;
            }
        };
        // 7 is the userFlag that is handed back to the listener; the call must return a non-null
        // value.
        assertNotNull(helper.asyncRequestApi(request, IotReportOtaProgressResp.class, "POST", listener, 7));
        // At most 200 rounds of 20 ms, about 4 seconds; each round runs whatever is queued on the
        // main looper.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the stand-in answers (it refuses a report that names no device): the call went out
        assertEquals("FAIL_BIZ_ERROR", outcome[0]);
        assertEquals("request parameter error: authInfo is missing", outcome[1]);
    }
}
