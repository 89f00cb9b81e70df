/*
 * Tests, under Robolectric with a plain Application, that calls made by the program's own classes
 * get answers shaped by the cloud's current state. A login region carries a name set in the state
 * and an endpoint equal to the cloud's address. A share-notice call yields true. A region query
 * without an account gets error 460. Each test starts its own CloudStandIn and stops it
 * afterwards.
 */
package cloudstandin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The program's own callers get answers computed from the stand-in's state, and its error for what it lacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAnswersTest {

    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Turns queryLoginRegion into a blocking call that answers ["ok", region] on success or [code,
     * message] on failure, and fails the test if neither arrives within 10 seconds.
     */
    private static Object[] askRegion(String account) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // PHONE and 86 stay fixed; only the account varies between tests.
        RegionManager.queryLoginRegion("PHONE", account, "86", new ApiDataCallBack<RegionInfo2>() {
            @Override
            public void onSuccess(RegionInfo2 region) {
                answer.set(new Object[]{"ok", region});
            }

            @Override
            public void onFail(int code, String message) {
                answer.set(new Object[]{code, message});
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper runs callbacks posted to it, which Robolectric holds until asked;
        // the 10 ms sleep gives other threads time to answer.
        while (answer.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void anAccountsRegionComesFromTheStateAndTheRunningAddress() throws Exception {
        // The state is changed just before the call, so the expected name can only come from
        // reading the state per request.
        cloud.state().getAsJsonObject("region").addProperty("regionEnglishName", "Harbour");
        Object[] answer = askRegion("13800000000");
        assertEquals("ok", answer[0]);
        RegionInfo2 region = (RegionInfo2) answer[1];
        assertEquals("Harbour", region.regionEnglishName);
        assertEquals(cloud.base().substring("http://".length()), region.apiGatewayEndpoint);
    }

    /** A call whose answer's data is a plain value (here true) gets that value. */
    @Test
    public void aPlainValueAnswerReachesTheCaller() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The callback type is written out in full because the imported ApiDataCallBack is a
        // different class with the same name.
        BaseApiClient.send("/uc/clearShareNoticeList", "1.0.0", Scheme.HTTPS, null, new com.aliyun.iot.base.ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer.set(new Object[]{"ok", data});
            }

            @Override
            public void onFail(int code, String message) {
                answer.set(new Object[]{code, message});
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ok", answer.get()[0]);
        assertEquals(Boolean.TRUE, answer.get()[1]);
    }

    @Test
    public void aRequestWithoutItsParameterGetsTheCloudsErrorCode() throws Exception {
        Object[] answer = askRegion(null);
        // The test expects code 460 and a message mentioning the account when the account
        // parameter is null.
        assertEquals(460, answer[0]);
        assertTrue(String.valueOf(answer[1]), String.valueOf(answer[1]).contains("account"));
    }
}
