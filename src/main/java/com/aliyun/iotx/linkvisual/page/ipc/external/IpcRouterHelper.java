/*
 * Holds one route-path string constant; neither the constructor nor registerPage does any work.
 */
package com.aliyun.iotx.linkvisual.page.ipc.external;

public class IpcRouterHelper {
    public static final String ROUTER_CODE = "page/lvcamera/devicepanel";

    public IpcRouterHelper() {
    }

    public static void registerPage() {
    }

}
