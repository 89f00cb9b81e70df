// Stand-in for the network library's request: URL, method and headers.
package anetwork.channel;

import java.util.List;

public interface Request {

    String getUrlString();

    String getMethod();

    void setMethod(String method);

    void setHeader(Header header);

    List<Header> getHeaders();
}
