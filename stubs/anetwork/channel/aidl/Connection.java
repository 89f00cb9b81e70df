// Stand-in for the network library's connection (an AIDL interface): status code, headers and body of the answer.
package anetwork.channel.aidl;

import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface Connection {

    int getStatusCode() throws RemoteException;

    String getDesc() throws RemoteException;

    Map<String, List<String>> getConnHeadFields() throws RemoteException;

    ParcelableInputStream getInputStream() throws RemoteException;

    void cancel() throws RemoteException;
}
