/*
 * Builds and reads flat lists of type-length-value elements (one type byte, one length byte, then
 * that many value bytes) for Bluetooth channel frames; toPayload and parse undo each other for
 * values of up to 255 bytes.
 */
package com.aliyun.alink.business.devicecenter.channel.ble;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The type-length-value frames of the Bluetooth channel: one byte type, one byte length, the value.
 */
public class TLV {

    public static class Element {
        public byte type;
        public byte length;
        public byte[] value;

        public Element(byte type, byte[] value) {
            this.type = type;
            this.value = value == null ? new byte[0] : value;
            // Stored as a signed byte, so a 200-byte value reads -56 here; toPayload ignores this
            // field and writes value.length instead.
            this.length = (byte) this.value.length;
        }
    }

    public static byte[] toPayload(List<Element> elements) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (elements == null) {
            return out.toByteArray();
        }
        for (Element element : elements) {
            out.write(element.type);
            out.write(element.value.length & 0xFF);
            out.write(element.value, 0, element.value.length);
        }
        return out.toByteArray();
    }

    /** Reads elements to the end; an element whose length runs past the end is dropped. */
    public static List<Element> parse(byte[] data) {
        List<Element> elements = new ArrayList<>();
        if (data == null) {
            return elements;
        }
        int i = 0;
        while (i + 2 <= data.length) {
            // Length is read unsigned; {0x01, 0x02, 0xAA, 0xBB, 0x03} yields one element of type 1
            // with value {0xAA, 0xBB}, and the lone trailing 0x03 is left because it cannot hold a
            // header.
            int length = data[i + 1] & 0xFF;
            if (i + 2 + length > data.length) {
                break;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i + 2, value, 0, length);
            elements.add(new Element(data[i], value));
            i += 2 + length;
        }
        return elements;
    }
}
