/*
 * Stands in for a Wi-Fi device that failed provisioning and offers diagnosis on the local network: over CoAP
 * (a CoapDeviceStandIn on the loopback address alcs.coap.host names, port 5683, where AlcsCoAP sends) it answers
 * its error code (/sys/device/diagnose/errcode/get) and, asked for its log (/sys/{productKey}/{deviceName}/device/log/get
 * with the phone's upload URL, the log's name and a token), says how much log it keeps and then uploads it to that
 * URL: fragments of at most FRAGMENT_SIZE bytes, each Base64 with its HMAC-SHA1 (hex) under the token.
 */
package devicestandin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DiagnosisDeviceStandIn implements AutoCloseable {
    public static final int PORT = 5683;
    public static final int FRAGMENT_SIZE = 64;
    private final CoapDeviceStandIn coap;
    private final String logPath;
    private final byte[] log;
    private volatile boolean closed;
    /** The answers of the phone's log server to each fragment uploaded. */
    public final List<String> uploadAnswers = new CopyOnWriteArrayList<>();

    public DiagnosisDeviceStandIn(String productKey, String deviceName, String errorCode, String errorMessage, String log) throws SocketException {
        this.log = log.getBytes(StandardCharsets.UTF_8);
        coap = new CoapDeviceStandIn(PORT);
        JsonObject error = new JsonObject();
        error.addProperty("code", errorCode);
        error.addProperty("errMsg", errorMessage);
        coap.answer("/sys/device/diagnose/errcode/get", ok(error).toString());
        JsonObject kept = new JsonObject();
        kept.addProperty("logMode", 0);
        kept.addProperty("logNameSign", Integer.toHexString(Arrays.hashCode(this.log)));
        kept.addProperty("signSecretType", 0);
        kept.addProperty("logSize", this.log.length);
        kept.addProperty("fragmentCount", (this.log.length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE);
        logPath = "/sys/" + productKey + "/" + deviceName + "/device/log/get";
        coap.answer(logPath, ok(kept).toString());
        coap.answer(logPath + "/finish", ok(null).toString());
        coap.answer("/sys/device/diagonsis/finish", ok(null).toString());
        Thread uploader = new Thread(this::uploadWhenAsked, "diagnosis-device-stand-in");
        uploader.setDaemon(true);
        uploader.start();
    }

    /** The requests the device got: path and payload. */
    public List<String[]> requests() {
        return coap.requests;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** Each time the phone asks for the log, the log goes to the URL of its latest request, once it has had the answer. */
    private void uploadWhenAsked() {
        int handled = 0;
        while (!closed) {
            try {
                Thread.sleep(100);
                int asked = coap.requests.size();
                if (asked == handled) {
                    continue;
                }
                Thread.sleep(500);
                String[] last = null;
                for (String[] request : coap.requests.subList(handled, asked)) {
                    if (logPath.equals(request[0])) {
                        last = request;
                    }
                }
                handled = asked;
                if (last != null) {
                    upload(JsonParser.parseString(last[1]).getAsJsonObject().getAsJsonObject("params"));
                }
            } catch (Exception e) {
                uploadAnswers.add(String.valueOf(e));
            }
        }
    }

    private void upload(JsonObject params) throws Exception {
        String token = params.get("token").getAsString();
        for (int index = 0; index * FRAGMENT_SIZE < log.length; index++) {
            byte[] fragment = Arrays.copyOfRange(log, index * FRAGMENT_SIZE, Math.min(log.length, (index + 1) * FRAGMENT_SIZE));
            String data = Base64.getEncoder().encodeToString(fragment);
            JsonObject body = new JsonObject();
            body.addProperty("logName", params.get("logName").getAsString());
            body.addProperty("data", data);
            body.addProperty("sign", hmacSha1(token, data));
            body.addProperty("index", index);
            body.addProperty("rawSize", fragment.length);
            HttpURLConnection connection = (HttpURLConnection) new URL(params.get("httpServerURL").getAsString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            uploadAnswers.add(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            connection.disconnect();
        }
    }

    private static String hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() {
        closed = true;
        coap.close();
    }
}
