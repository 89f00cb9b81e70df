// Stand-in for the network library's DegradableNetwork: sends the request with OkHttp (a served package) and reads
// the whole answer. A request that fails gives status code -1 and no body.
package anetwork.channel.degrade;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import anetwork.channel.Header;
import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.aidl.Connection;
import anetwork.channel.aidl.ParcelableInputStream;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DegradableNetwork implements Network {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final Context context;

    public DegradableNetwork(Context context) {
        this.context = context;
    }

    @Override
    public Connection getConnection(Request request, Object requestContext) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrlString());
        for (Header header : request.getHeaders()) {
            builder.header(header.getName(), header.getValue() == null ? "" : header.getValue());
        }
        // Requests here carry no body, so OkHttp throws IllegalArgumentException for a method that
        // needs one, such as POST; the library's requests can carry a body.
        builder.method(request.getMethod(), null);
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
            return new Answer(response.code(), response.message(), response.headers().toMultimap(), body);
        } catch (IOException | IllegalArgumentException e) {
            return new Answer(-1, String.valueOf(e.getMessage()), Collections.<String, List<String>>emptyMap(), null);
        }
    }

    private static final class Answer implements Connection {
        private final int code;
        private final String desc;
        private final Map<String, List<String>> headers;
        private final byte[] body;

        Answer(int code, String desc, Map<String, List<String>> headers, byte[] body) {
            this.code = code;
            this.desc = desc;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public int getStatusCode() {
            return code;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public Map<String, List<String>> getConnHeadFields() {
            return headers;
        }

        @Override
        public ParcelableInputStream getInputStream() {
            if (body == null) {
                return null;
            }
            final ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ParcelableInputStream() {
                @Override
                public int length() {
                    return body.length;
                }

                @Override
                public int read(byte[] buffer) {
                    return in.read(buffer, 0, buffer.length);
                }

                @Override
                public void close() {
                }
            };
        }

        /**
         * Does nothing, since the whole answer was read already; the library's cancel stops the
         * request.
         */
        @Override
        public void cancel() {
        }
    }
}
