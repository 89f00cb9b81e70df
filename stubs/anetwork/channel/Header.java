// Stand-in for the network library's request header.
package anetwork.channel;

public interface Header {

    String getName();

    String getValue();
}
