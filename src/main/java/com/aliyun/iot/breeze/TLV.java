package com.aliyun.iot.breeze;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Type-length-value lists as the Breeze system commands carry them: one byte type, one byte
 * length, then the value. A null value is sent with length 0 (a query for that type).
 */
public class TLV {

    public static class Element {
        public byte type;
        public byte[] value;

        public Element(byte type, byte[] value) {
            this.type = type;
            this.value = value;
        }
    }

    public static byte[] toPayload(List<Element> elements) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (elements == null) {
            return out.toByteArray();
        }
        for (Element element : elements) {
            out.write(element.type);
            int length = element.value == null ? 0 : element.value.length;
            out.write(length & 0xff);
            if (length > 0) {
                out.write(element.value, 0, length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads elements until the data ends; an element whose length runs past the end stops the
     * parse and is dropped.
     */
    public static List<Element> parse(byte[] data) {
        List<Element> elements = new ArrayList<>();
        if (data == null) {
            return elements;
        }
        int i = 0;
        while (i + 2 <= data.length) {
            byte type = data[i];
            int length = data[i + 1] & 0xff;
            if (i + 2 + length > data.length) {
                break;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i + 2, value, 0, length);
            elements.add(new Element(type, value));
            i += 2 + length;
        }
        return elements;
    }
}
