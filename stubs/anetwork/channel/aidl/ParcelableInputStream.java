// Stand-in for the network library's response body stream (an AIDL interface, so its calls may throw RemoteException).
package anetwork.channel.aidl;

import android.os.RemoteException;

public interface ParcelableInputStream {

    int length() throws RemoteException;

    int read(byte[] buffer) throws RemoteException;

    void close() throws RemoteException;
}
