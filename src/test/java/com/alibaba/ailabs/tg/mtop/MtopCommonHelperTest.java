/*
 * Sends requests through MtopHelper.asyncRequestApi with the cloud as gateway and checks three
 * outcomes. The gateway's business refusal reaches the listener; a processor whose before-hook
 * returns false stops the request with a null return; and a network error results when no gateway
 * is reachable. The listener writes into fields that awaitAnswer polls.
 */
package com.alibaba.ailabs.tg.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOnlineStatusRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOnlineStatusResp;
import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.mtop.callback.MtopProcessorCallback;
import com.alibaba.ailabs.tg.network.mtop.inner.MtopHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloudstandin.CloudStandIn;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtopCommonHelperTest {
    private CloudStandIn cloud;
    private String errorCode;
    private String errorMessage;
    private BaseOutDo answer;

    /**
     * Stores either the answer or the code and message; awaitAnswer stops on whichever is set.
     */
    private final OnResponseListener listener = new OnResponseListener() {
        @Override
        public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag) {
            answer = baseOutDo;
        }

        @Override
        public void onResponseFailed(int userFlag, String code, String message) {
            errorCode = code;
            errorMessage = message;
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        AbsApplication.mAppInfo = AbsApplication.sDefaultAppInfo;
    }

    @After
    public void tearDown() {
        // The processor list belongs to a singleton, so the vetoing processor added in one test is
        // removed here before it can stop later tests' requests.
        MtopProcessorManager.getInstance().mMtopProcessorCallbackList.clear();
        cloud.stop();
    }

    private void awaitAnswer() throws InterruptedException {
        // Polls for up to 10 s, sleeping 50 ms and then idling the main looper so a posted answer
        // runs.
        long end = System.currentTimeMillis() + 10000;
        while (errorCode == null && answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anOnlineStatusReportGoesThroughTheMtopGatewayAndItsRefusalComesBack() throws Exception {
        IotReportOnlineStatusRequest request = new IotReportOnlineStatusRequest();
        // The authInfo names no productKey, so the gateway refuses with a FAIL_BIZ code whose
        // message mentions productKey; 7 is the user flag.
        request.setAuthInfo("{\"deviceName\":\"unknown\"}");
        request.setStatus("online");

        MtopHelper.getInstance().asyncRequestApi(request, IotReportOnlineStatusResp.class, "POST", listener, 7);
        awaitAnswer();

        assertNull(answer);
        assertTrue(errorCode, errorCode.startsWith("FAIL_BIZ"));
        assertTrue(errorMessage, errorMessage.contains("productKey"));
    }

    @Test
    public void aBeforeProcessorSayingNoKeepsTheRequestFromBeingSent() {
        MtopProcessorManager.getInstance().addProcessor(new MtopProcessorCallback() {
            @Override
            public boolean beforeRequestProcessor(IMTOPDataObject request, Class<?> outClass, OnResponseListener l, int userFlag) {
                return false;
            }

            @Override
            public boolean afterRequestProcessor(IMTOPDataObject request, Class<?> outClass, OnResponseListener l, int userFlag,
                                                 boolean handled, BaseOutDo baseOutDo, String code, String message, String... extras) {
                return true;
            }
        });

        // A null return shows the request was not sent once the before-hook said false.
        assertNull(MtopHelper.getInstance().asyncRequestApi(new IotReportOnlineStatusRequest(),
                IotReportOnlineStatusResp.class, "POST", listener, 7));
    }

    @Test
    public void withoutAGatewayTheCallerHearsANetworkError() throws Exception {
        // Stopping the cloud and clearing the iot.mtop.base property leaves no gateway; the error
        // code must then be ANDROID_SYS_NETWORK_ERROR, and no answer arrives.
        cloud.stop();
        System.clearProperty("iot.mtop.base");

        MtopHelper.getInstance().asyncRequestApi(new IotReportOnlineStatusRequest(), IotReportOnlineStatusResp.class,
                "POST", listener, 7);
        awaitAnswer();

        assertNull(answer);
        assertEquals("ANDROID_SYS_NETWORK_ERROR", errorCode);
    }
}
