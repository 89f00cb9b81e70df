/*
 * Runs the API client end to end against an HTTP server on loopback that listens on a free port.
 * Before each test the server starts and a system property points the client at it; afterwards the
 * earlier value of that property is restored. The server's handler records each request's method,
 * path and JSON body in shared lists, then replies with the answer and status the test set
 * beforehand. Calls are sent asynchronously, and the Result helper turns the callback into a latch
 * the test waits on before checking what was sent and what came back.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTJsonCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The API client's calls reach a server on loopback as the contract says, and its answers come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class IoTAPIClientTest {

    /**
     * Created anew in startServer and stopped in stopServer; one test stops it early so that
     * nothing listens on its port.
     */
    private HttpServer server;
    /**
     * The value the base property held before the test, or null if it was unset, so that
     * stopServer can either restore it or clear it.
     */
    private String previousBase;
    /**
     * Entries read like "POST /living/home/query", one per request in arrival order, so index 0 is
     * the first call a test made.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Filled under the same lock as paths, so entry i here and entry i in paths always belong to
     * the same request.
     */
    private final List<JSONObject> bodies = new ArrayList<>();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it; it must
     * be set before a request arrives, since the handler calls getBytes on it.
     */
    private volatile String answer;
    /**
     * Sent as the HTTP status along with answer; JUnit builds a new instance for each test, so a
     * change such as 404 does not carry over to the next test.
     */
    private volatile int httpStatus = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the operating system pick a free port, and a backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so every request the client makes lands in this
        // handler.
        server.createContext("/", exchange -> {
            try {
                // The handler runs on the server's thread; holding the lock keeps the two lists
                // paired while a test reads them.
                synchronized (bodies) {
                    paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                    bodies.add(new JSONObject(read(exchange.getRequestBody())));
                }
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so a body that is not a JSON
                // object is wrapped before it leaves the handler.
                throw new IOException(e);
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of the UTF-8 encoding, not the character count,
            // so non-ASCII answers are not cut short.
            exchange.sendResponseHeaders(httpStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // setProperty returns the previous value, which is kept for stopServer.
        previousBase = System.setProperty(IoTAPIClientImpl.API_BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        if (previousBase == null) {
            System.clearProperty(IoTAPIClientImpl.API_BASE_PROPERTY);
        } else {
            System.setProperty(IoTAPIClientImpl.API_BASE_PROPERTY, previousBase);
        }
        server.stop(0);
    }

    /**
     * Collects every byte before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Holds one asynchronous outcome: whichever callback fires first stores its value and counts
     * the latch down once, and the test thread reads the atomic references after awaiting it.
     */
    private static final class Result {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<IoTResponse> response = new AtomicReference<>();
        final AtomicReference<Exception> failure = new AtomicReference<>();

        IoTCallback callback() {
            return new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    failure.set(e);
                    done.countDown();
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse r) {
                    response.set(r);
                    done.countDown();
                }
            };
        }

        /**
         * Fails with "no answer" if neither callback fires within 10 seconds, so a hung call
         * cannot block the test run.
         */
        void await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void callReachesTheServerAndItsAnswerReachesTheCaller() throws Exception {
        // The stored token and language are expected later in the body's request section as
        // iotToken "token-1" and language "en-US".
        IoTCredentialManageImpl.getInstance(RuntimeEnvironment.getApplication()).setIoTCredential("token-1", "identity-1");
        IoTSmart.setLanguage("en-US");
        answer = "{\"code\":200,\"message\":\"success\",\"data\":{\"homeId\":\"h1\",\"rooms\":[1,2]},\"id\":\"x\"}";

        // The scheme is HTTPS, yet the call is expected at the plain-HTTP loopback base set in
        // startServer.
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/living/home/query")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("pageNo", 1)
                .addParam("iotIds", java.util.Arrays.asList("a", "b"))
                .build();
        Result result = new Result();
        new IoTAPIClientFactory().getClient().send(request, result.callback());
        result.await();

        // The API path becomes the URL path of a POST; the body is an envelope with the request's
        // id, version "1.0", a request section with apiVer and the credentials, and params, where
        // the list arrives as a JSON array.
        assertEquals("POST /living/home/query", paths.get(0));
        JSONObject body = bodies.get(0);
        assertEquals(request.getId(), body.getString("id"));
        assertEquals("1.0", body.getString("version"));
        assertEquals("1.0.0", body.getJSONObject("request").getString("apiVer"));
        assertEquals("token-1", body.getJSONObject("request").getString("iotToken"));
        assertEquals("en-US", body.getJSONObject("request").getString("language"));
        assertEquals(1, body.getJSONObject("params").getInt("pageNo"));
        assertEquals("b", body.getJSONObject("params").getJSONArray("iotIds").getString(1));

        // Data arrives as org.json types: the object becomes a JSONObject and the nested rooms
        // array a JSONArray of length 2.
        IoTResponse response = result.response.get();
        assertEquals(200, response.getCode());
        JSONObject data = (JSONObject) response.getData();
        assertEquals("h1", data.getString("homeId"));
        assertEquals(2, ((JSONArray) data.get("rooms")).length());
    }

    @Test
    public void errorCodeReachesTheCallerAndARefusedTokenIsTold() throws Exception {
        IoTCredentialManageImpl manager = IoTCredentialManageImpl.getInstance(RuntimeEnvironment.getApplication());
        // With the credential cleared, the body must carry no iotToken key, which the first
        // assertion below checks.
        manager.clearIoTCredential();
        AtomicBoolean told = new AtomicBoolean();
        // The listener sits on the shared manager instance, so it is reset to null right after the
        // await to keep it out of other tests.
        manager.setIotTokenInvalidListener(() -> told.set(true));
        // The HTTP status stays 200; the 401 lives only in the JSON code, yet the client must
        // still pass code and messages through and call the token-invalid listener.
        answer = "{\"code\":401,\"message\":\"iotToken invalid\",\"localizedMsg\":\"please sign in\"}";

        Result result = new Result();
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath("/uc/listBindingByAccount")
                .setApiVersion("1.0.8").setAuthType("iotAuth").build(), result.callback());
        result.await();
        manager.setIotTokenInvalidListener(null);

        assertFalse(bodies.get(0).getJSONObject("request").has("iotToken"));
        assertEquals(401, result.response.get().getCode());
        assertEquals("iotToken invalid", result.response.get().getMessage());
        assertEquals("please sign in", result.response.get().getLocalizedMsg());
        assertNull(result.response.get().getData());
        assertTrue(told.get());
    }

    @Test
    public void anAnswerThatIsNoJsonCarriesTheHttpStatus() throws Exception {
        // When the body is not JSON, the response is expected to take its code from the HTTP
        // status (404) and its message from the raw text.
        httpStatus = 404;
        answer = "not found";
        Result result = new Result();
        IoTAPIClientImpl.getInstance().send(new IoTRequestBuilder().setPath("/no/such/api").setApiVersion("1.0.0").build(), result.callback());
        result.await();
        assertEquals(404, result.response.get().getCode());
        assertEquals("not found", result.response.get().getMessage());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        // Stopping the server first leaves nothing listening, so onFailure must fire and no
        // response may be stored.
        server.stop(0);
        Result result = new Result();
        IoTAPIClientImpl.getInstance().send(new IoTRequestBuilder().setPath("/living/home/query").setApiVersion("1.0.0").build(), result.callback());
        result.await();
        assertNotNull(result.failure.get());
        assertNull(result.response.get());
    }

    /**
     * Public fields with the same names as the JSON keys, so IoTJsonCallback can fill them from
     * each element of data.
     */
    public static class Home {
        public String homeId;
        public String name;
    }

    @Test
    public void jsonCallbackTurnsDataIntoTheCallersClass() throws Exception {
        answer = "{\"code\":200,\"data\":[{\"homeId\":\"h1\",\"name\":\"Flat\"},{\"homeId\":\"h2\",\"name\":\"Office\"}]}";
        Result result = new Result();
        // IoTJsonCallback wraps the plain callback with the target class; an array in data becomes
        // a List of Home in the same order, so index 1 is "Office".
        IoTAPIClientImpl.getInstance().send(new IoTRequestBuilder().setPath("/living/home/list").setApiVersion("1.0.0").build(),
                new IoTJsonCallback(result.callback(), Home.class));
        result.await();
        List<?> homes = (List<?>) result.response.get().getData();
        assertEquals("Office", ((Home) homes.get(1)).name);
    }
}
