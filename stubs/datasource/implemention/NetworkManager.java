// Stand-in for the device-data SDK's NetworkManager: a service interface whose methods carry @Request annotations
// becomes calls to the mtop gateway, made by the app's own MtopServiceImpl.
package datasource.implemention;

import com.alibaba.ailabs.tg.network.mtop.MtopServiceImpl;

public final class NetworkManager {

    private static volatile MtopServiceImpl serviceImpl;

    private NetworkManager() {
    }

    public static <T> T getService(Class<T> service) {
        if (serviceImpl == null) {
            synchronized (NetworkManager.class) {
                if (serviceImpl == null) {
                    serviceImpl = new MtopServiceImpl.Builder().build();
                }
            }
        }
        return serviceImpl.create(service);
    }
}
