/*
 * Builds a service from an annotated interface with MtopServiceImpl. It checks that a parameter
 * name matching no field of the request class is reported to the callback as a failure, carrying
 * the caller's user flag.
 */
package com.alibaba.ailabs.tg.network.mtop;

import static org.junit.Assert.assertEquals;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOnlineStatusRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOnlineStatusResp;
import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.Callback;
import com.alibaba.ailabs.tg.network.annotation.Parameters;
import com.alibaba.ailabs.tg.network.annotation.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MtopCallTest {
    interface MisnamedService {
        @Request({IotReportOnlineStatusRequest.class, IotReportOnlineStatusResp.class})
        @Parameters({"onlineStatus"})
        Call<IotReportOnlineStatusResp> report(String status);
    }

    @Test
    public void aParameterNamingNoRequestFieldIsReportedToTheCallback() {
        final List<String> failures = new ArrayList<>();
        new MtopServiceImpl.Builder().build().create(MisnamedService.class).report("online")
                .enqueue(new Callback<IotReportOnlineStatusResp>() {
                    @Override
                    public void onSuccess(int userFlag, IotReportOnlineStatusResp result) {
                    }

                    @Override
                    public void onFailure(int userFlag, String errorCode, String errorMessage) {
                        failures.add(userFlag + " " + errorCode);
                    }
                }, 7);

        // Checked right after enqueue with no looper idling, so the failure must be delivered
        // before enqueue returns, and exactly once.
        assertEquals(1, failures.size());
        assertEquals("7 ApiMethod request field not found", failures.get(0));
    }
}
