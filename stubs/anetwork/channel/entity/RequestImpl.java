// Stand-in for the network library's request: a URL, a method (GET unless set) and headers (one per name).
package anetwork.channel.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import anetwork.channel.Header;
import anetwork.channel.Request;

public class RequestImpl implements Request {

    private final String url;
    private String method = "GET";
    private final List<Header> headers = new ArrayList<>();

    public RequestImpl(String url) {
        this.url = url;
    }

    @Override
    public String getUrlString() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public void setMethod(String method) {
        if (method != null) {
            this.method = method;
        }
    }

    @Override
    public void setHeader(Header header) {
        if (header == null || header.getName() == null) {
            return;
        }
        for (Iterator<Header> it = headers.iterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(header.getName())) {
                it.remove();
            }
        }
        headers.add(header);
    }

    @Override
    public List<Header> getHeaders() {
        return headers;
    }
}
