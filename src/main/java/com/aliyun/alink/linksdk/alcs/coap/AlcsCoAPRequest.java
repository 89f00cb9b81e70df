/*
 * Holds one outgoing CoAP request as plain data: the method and message type are fixed when it is
 * built, and the destination, port, URI, payload and scheme are filled in afterwards through
 * setters. Destination, URI and payload stay null until they are set.
 */
package com.aliyun.alink.linksdk.alcs.coap;

import java.net.InetAddress;

/** A CoAP request: method, message type, destination, URI (its path is sent) and payload. */
public class AlcsCoAPRequest {
    /**
     * Final with no setter, so a request needing another method or message type must be built
     * anew.
     */
    private final AlcsCoAPConstant.Code code;
    private final AlcsCoAPConstant.Type type;
    private InetAddress destination;
    /**
     * Defaults to 5683, the same port AlcsCoAPContext starts with.
     */
    private int destinationPort = 5683;
    private String uri;
    private String payload;
    private String scheme = "coap";

    public AlcsCoAPRequest(AlcsCoAPConstant.Code code, AlcsCoAPConstant.Type type) {
        this.code = code;
        this.type = type;
    }

    public AlcsCoAPConstant.Code getCode() {
        return code;
    }

    public AlcsCoAPConstant.Type getType() {
        return type;
    }

    public InetAddress getDestination() {
        return destination;
    }

    public void setDestination(InetAddress destination) {
        this.destination = destination;
    }

    public int getDestinationPort() {
        return destinationPort;
    }

    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
