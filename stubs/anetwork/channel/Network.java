// Stand-in for the network library's Network: opens a connection for a request.
package anetwork.channel;

import anetwork.channel.aidl.Connection;

public interface Network {

    Connection getConnection(Request request, Object context);
}
