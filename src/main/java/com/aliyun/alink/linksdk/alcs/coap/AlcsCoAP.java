/*
 * Sends CoAP requests over UDP from a cached thread pool, with a new socket for each request.
 * createNewCoAPContext registers a context under an increasing id that sendRequest resolves, and
 * resources are only stored in a map keyed "contextId:name". exchange encodes the request with a
 * random message id and a 4-byte token and sends it. It then reads datagrams until one decodes
 * with that token or a receive times out after the context's wait time. The handler learns the
 * result as STATUS_OK with the answer, STATUS_TIMEOUT or STATUS_ERROR.
 */
package com.aliyun.alink.linksdk.alcs.coap;

import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The local CoAP channel to devices on the same network (RFC 7252 messages over UDP). A request
 * goes to its destination, or to the host the system property "alcs.coap.host" names when it is
 * set (so that a device stand-in on this machine answers), and the first answer within the
 * context's wait time goes to the handler.
 */
public class AlcsCoAP {
    public static final String TAG = "AlcsCoAP";
    public static final String HOST_PROPERTY = "alcs.coap.host";
    public static final int STATUS_OK = 0;
    public static final int STATUS_TIMEOUT = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Ids start at 1 and increase, so 0 never names a context.
     */
    private static final AtomicLong NEXT_CONTEXT_ID = new AtomicLong(1);
    /**
     * Static and never cleared here, so contexts are shared by every AlcsCoAP instance.
     */
    private static final Map<Long, AlcsCoAPContext> CONTEXTS = new ConcurrentHashMap<>();
    private static final Map<String, AlcsCoAPResource> RESOURCES = new ConcurrentHashMap<>();
    /**
     * A cached pool gives each waiting request its own thread for as long as it waits.
     */
    private static final ExecutorService SENDER = Executors.newCachedThreadPool();
    private static final Random RANDOM = new Random();
    /**
     * Static like the maps, so setLogLevel on any instance changes logging for all.
     */
    private static volatile int logLevel = 3;

    /** How much the channel logs: 4 (debug) logs every message. */
    public void setLogLevel(int level) {
        logLevel = level;
    }

    public long createNewCoAPContext(AlcsCoAPContext context) {
        long id = NEXT_CONTEXT_ID.getAndIncrement();
        CONTEXTS.put(id, context);
        return id;
    }

    /** A context that also offers the resource. */
    public long createCoAPContext(AlcsCoAPContext context, AlcsCoAPResource resource) {
        long id = createNewCoAPContext(context);
        if (resource != null) {
            RESOURCES.put(id + ":" + resource.getName(), resource);
        }
        return id;
    }

    /** Offers the resource on the context at resourceUri, for the device at address. */
    public void registerAllResource(long contextId, AlcsCoAPResource resource, String address, String resourceUri) {
        // Keyed by resourceUri here but by resource name in createCoAPContext; address is only
        // logged.
        RESOURCES.put(contextId + ":" + resourceUri, resource);
        ALog.d(TAG, "registerAllResource " + resourceUri + " for " + address);
    }

    public void sendRequest(long contextId, final AlcsCoAPRequest request, final IAlcsCoAPReqHandler handler) {
        // An unknown id fails at once on the caller's thread with STATUS_ERROR and a null context;
        // otherwise the handler runs on a pool thread.
        final AlcsCoAPContext context = CONTEXTS.get(contextId);
        if (context == null) {
            complete(handler, null, STATUS_ERROR, null);
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                exchange(context, request, handler);
            }
        });
    }

    private void exchange(AlcsCoAPContext context, AlcsCoAPRequest request, IAlcsCoAPReqHandler handler) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast is allowed so the destination may be a broadcast address, and the first
            // matching answer from any host wins.
            socket.setBroadcast(true);
            // setSoTimeout(0) would wait forever, hence at least 1 ms; the timeout applies to each
            // receive, so datagrams without the token restart the wait.
            socket.setSoTimeout(Math.max(1, context.getWaitTime()));
            String host = System.getProperty(HOST_PROPERTY);
            // The system property wins, then the request's own destination, then the context's
            // address; getByName may resolve a host name through DNS.
            InetAddress destination = host != null && !host.isEmpty() ? InetAddress.getByName(host)
                    : request.getDestination() != null ? request.getDestination() : InetAddress.getByName(context.getAddress());
            // A value in 0..65535, the 16-bit CoAP message id.
            int messageId = RANDOM.nextInt(0x10000);
            byte[] token = new byte[4];
            RANDOM.nextBytes(token);
            byte[] message = encode(request, messageId, token);
            socket.send(new DatagramPacket(message, message.length, destination, request.getDestinationPort()));
            if (logLevel >= 4) {
                ALog.d(TAG, "sent " + request.getCode() + " " + request.getURI() + " to " + destination);
            }
            byte[] buffer = new byte[64 * 1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Datagrams that are not a CoAP answer with this token are skipped and reading
                // continues.
                AlcsCoAPResponse response = decode(packet.getData(), packet.getLength(), token);
                if (response != null) {
                    response.setAddress(packet.getAddress().getHostAddress());
                    complete(handler, context, STATUS_OK, response);
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            ALog.w(TAG, "no answer to " + request.getURI());
            complete(handler, context, STATUS_TIMEOUT, null);
        } catch (Exception e) {
            ALog.w(TAG, "request " + request.getURI() + " failed: " + e);
            complete(handler, context, STATUS_ERROR, null);
        }
    }

    private static void complete(IAlcsCoAPReqHandler handler, AlcsCoAPContext context, int status, AlcsCoAPResponse response) {
        if (handler != null) {
            // The handler always receives a response object; on failure it has code 0 and a null
            // payload.
            handler.onReqComplete(context, status, response != null ? response : new AlcsCoAPResponse(0, null));
        }
    }

    /** The request as a CoAP message: header, token, Uri-Path options, payload. */
    static byte[] encode(AlcsCoAPRequest request, int messageId, byte[] token) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Version 1 in the top two bits (0x40), the type's value in the next two, the token length
        // in the low four; a type value of 0 with a 4-byte token gives 0x44.
        out.write(0x40 | (request.getType().value << 4) | token.length);
        out.write(request.getCode().value);
        out.write(messageId >> 8);
        out.write(messageId & 0xFF);
        out.write(token, 0, token.length);
        // Options are delta-coded: the first Uri-Path option (number 11) carries delta 11 and each
        // later one delta 0, so "/a/b" becomes 0xB1 'a', then 0x01 'b'.
        int lastOption = 0;
        for (String segment : pathOf(request.getURI()).split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            byte[] value = segment.getBytes(StandardCharsets.UTF_8);
            writeOption(out, 11 - lastOption, value);
            lastOption = 11;
        }
        // The 0xFF marker is written only when there is a payload, as CoAP requires.
        if (request.getPayload() != null && !request.getPayload().isEmpty()) {
            out.write(0xFF);
            byte[] payload = request.getPayload().getBytes(StandardCharsets.UTF_8);
            out.write(payload, 0, payload.length);
        }
        return out.toByteArray();
    }

    /** The answer in a CoAP message with this token, or null when it is not one. */
    static AlcsCoAPResponse decode(byte[] data, int length, byte[] token) {
        // Needs the 4-byte header and version 1 in the top two bits; anything else is not treated
        // as an answer.
        if (length < 4 || (data[0] & 0xC0) != 0x40) {
            return null;
        }
        int tokenLength = data[0] & 0x0F;
        // The token must match in length and in every byte to tie the datagram to this request.
        if (tokenLength != token.length || length < 4 + tokenLength) {
            return null;
        }
        for (int i = 0; i < tokenLength; i++) {
            if (data[4 + i] != token[i]) {
                return null;
            }
        }
        int code = data[1] & 0xFF;
        int position = 4 + tokenLength;
        // Options are stepped over, not read: the delta and length nibbles take one extra byte
        // when 13 (add 13) or two when 14 (add 269), and the loop stops at the 0xFF marker or the
        // end.
        while (position < length && (data[position] & 0xFF) != 0xFF) {
            int delta = (data[position] & 0xF0) >> 4;
            int optionLength = data[position] & 0x0F;
            position++;
            if (delta == 13) {
                position++;
            } else if (delta == 14) {
                position += 2;
            }
            if (optionLength == 13) {
                // A length nibble of 13 followed by the byte 7 means a 20-byte option.
                optionLength = (data[position] & 0xFF) + 13;
                position++;
            } else if (optionLength == 14) {
                optionLength = ((data[position] & 0xFF) << 8 | (data[position + 1] & 0xFF)) + 269;
                position += 2;
            }
            position += optionLength;
        }
        byte[] payload = new byte[0];
        // Stopping at 0xFF leaves the payload after the marker; with no marker, or when options
        // ran past the end, the payload stays empty.
        if (position < length) {
            payload = new byte[length - position - 1];
            System.arraycopy(data, position + 1, payload, 0, payload.length);
        }
        // The code byte is a 3-bit class and a 5-bit detail, so 0x45 becomes 2 * 100 + 5 = 205,
        // the 2.05 response.
        return new AlcsCoAPResponse((code >> 5) * 100 + (code & 0x1F), payload);
    }

    private static void writeOption(ByteArrayOutputStream out, int delta, byte[] value) {
        int length = value.length;
        // Lengths under 13 fit the nibble, 13 to 268 add one byte of length - 13, and larger ones
        // add two bytes of length - 269; a 20-byte segment writes nibble 13, then 7. The delta
        // here is only ever 11 or 0, so it never needs extension.
        int lengthNibble = length < 13 ? length : length < 269 ? 13 : 14;
        out.write((delta << 4) | lengthNibble);
        if (lengthNibble == 13) {
            out.write(length - 13);
        } else if (lengthNibble == 14) {
            out.write((length - 269) >> 8);
            out.write((length - 269) & 0xFF);
        }
        out.write(value, 0, length);
    }

    /** The path of a URI such as "coap://host/a/b", "host/a/b" or "/a/b". */
    private static String pathOf(String uri) {
        if (uri == null) {
            return "";
        }
        if (uri.contains("://")) {
            String path = URI.create(uri).getPath();
            return path == null ? "" : path;
        }
        int slash = uri.indexOf('/');
        return slash < 0 ? "" : uri.substring(slash);
    }
}
