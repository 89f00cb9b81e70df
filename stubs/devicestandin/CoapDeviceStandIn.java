/*
 * Stands in for a device on the local network that speaks CoAP (RFC 7252 over UDP): a plain server on
 * loopback that answers each request with the JSON its path is given ({"code":200,"data":..}),
 * echoing the request's message id and token. It listens on the loopback address the system property
 * alcs.coap.host names (127.0.0.1 when unset), where AlcsCoAP sends, on the request's port.
 */
package devicestandin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoapDeviceStandIn implements AutoCloseable {
    private final DatagramSocket socket;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The paths and payloads of the requests it got, in order. */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();

    public CoapDeviceStandIn(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(System.getProperty("alcs.coap.host", "127.0.0.1"), port));
        Thread thread = new Thread(this::serve, "coap-device-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** What the device answers to a request for path (e.g. "/dev/core/service/dev"). */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    private void serve() {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = reply(packet.getData(), packet.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private byte[] reply(byte[] data, int length) {
        if (length < 4 || (data[0] & 0xC0) != 0x40) {
            return null;
        }
        int tokenLength = data[0] & 0x0F;
        int position = 4 + tokenLength;
        StringBuilder path = new StringBuilder();
        int option = 0;
        while (position < length && (data[position] & 0xFF) != 0xFF) {
            int delta = (data[position] & 0xF0) >> 4;
            int optionLength = data[position] & 0x0F;
            position++;
            if (delta == 13) {
                delta = (data[position++] & 0xFF) + 13;
            }
            if (optionLength == 13) {
                optionLength = (data[position++] & 0xFF) + 13;
            } else if (optionLength == 14) {
                optionLength = ((data[position] & 0xFF) << 8 | (data[position + 1] & 0xFF)) + 269;
                position += 2;
            }
            option += delta;
            if (option == 11) {
                path.append('/').append(new String(data, position, optionLength, StandardCharsets.UTF_8));
            }
            position += optionLength;
        }
        String payload = position < length ? new String(data, position + 1, length - position - 1, StandardCharsets.UTF_8) : "";
        requests.add(new String[]{path.toString(), payload});
        String answer = answers.get(path.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean confirmable = ((data[0] >> 4) & 0x03) == 0;
        out.write(0x40 | ((confirmable ? 2 : 1) << 4) | tokenLength);
        out.write(answer == null ? (4 << 5) | 4 : (2 << 5) | 5);
        out.write(data[2]);
        out.write(data[3]);
        out.write(data, 4, tokenLength);
        if (answer != null) {
            out.write(0xFF);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
