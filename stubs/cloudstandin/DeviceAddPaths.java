/*
 * Stands in for the cloud's side of adding devices that the device-center and the add-device pages ask for
 * beyond CloudPaths: the devices waiting to be provisioned that a provisioned device found (state "enrollees",
 * each {foundByProductKey, foundByDeviceName, productKey, deviceName}), the Zigbee devices in pairing mode
 * near a gateway (state "zigbeeJoiners", each {gatewayIotId, productKey, deviceName}: they join while the
 * gateway permits joining, and the gateway reports each on the device channel), and experience (virtual)
 * devices created from a scanned code and bound to the account. A device waiting to be provisioned may say
 * more of itself: "boundToAnotherAccount": true (the cloud refuses to bind it, code 2064). A device that got on
 * the network reports itself with its bind token (/awss/token/report: productKey, deviceName, token; state
 * "onlineDevices"), which /living/awss/token/bind/get then hands to the app.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.str;

final class DeviceAddPaths {

    private final CloudStandIn cloud;

    private DeviceAddPaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        DeviceAddPaths paths = new DeviceAddPaths(cloud);
        cloud.paths.put("/awss/enrollee/list/get", (q, c) -> paths.enrollees(q));
        cloud.paths.put("/living/virtual/device/experience/create", (q, c) -> paths.experience(q, c));
        cloud.paths.put("/awss/token/report", (q, c) -> paths.online(q));
        CloudStandIn.Handler bind = cloud.paths.get("/awss/token/user/bind");
        cloud.paths.put("/awss/token/user/bind", (q, c) -> {
            JsonObject device = paths.waiting(q);
            if (device != null && device.has("boundToAnotherAccount") && device.get("boundToAnotherAccount").getAsBoolean()) {
                throw new CloudStandIn.Fail(2064, "the device is bound to another account");
            }
            return bind.answer(q, c);
        });
        CloudStandIn.Handler permit = cloud.paths.get("/thing/gateway/permit");
        cloud.paths.put("/thing/gateway/permit", (q, c) -> {
            JsonElement answer = permit.answer(q, c);
            paths.join(need(q, "iotId"));
            return answer;
        });
    }

    /** A device on the network: its bind token, the newest last. */
    private JsonElement online(JsonObject q) throws CloudStandIn.Fail {
        JsonObject device = new JsonObject();
        device.addProperty("productKey", need(q, "productKey"));
        device.addProperty("deviceName", need(q, "deviceName"));
        device.addProperty("token", need(q, "token"));
        if (!cloud.state().has("onlineDevices")) {
            cloud.state().add("onlineDevices", new JsonArray());
        }
        cloud.list("onlineDevices").add(device);
        return null;
    }

    /** The pairing Zigbee devices near the gateway join it; it reports each as thing/topo/add/status. */
    private void join(String gatewayIotId) {
        if (!cloud.state().has("zigbeeJoiners")) {
            return;
        }
        JsonArray joiners = cloud.list("zigbeeJoiners");
        for (int i = joiners.size() - 1; i >= 0; i--) {
            JsonObject joiner = joiners.get(i).getAsJsonObject();
            if (gatewayIotId.equals(str(joiner, "gatewayIotId"))) {
                JsonObject status = new JsonObject();
                status.addProperty("status", 0);
                status.addProperty("subProductKey", str(joiner, "productKey"));
                status.addProperty("subDeviceName", str(joiner, "deviceName"));
                cloud.push("/sys/" + gatewayIotId + "/app/down/thing/topo/add/status", status);
                joiners.remove(i);
            }
        }
    }

    /** The device waiting to be provisioned that the request names (productKey, deviceName), or null. */
    private JsonObject waiting(JsonObject q) {
        if (!cloud.state().has("enrollees")) {
            return null;
        }
        for (JsonElement one : cloud.list("enrollees")) {
            JsonObject enrollee = one.getAsJsonObject();
            if (str(enrollee, "productKey").equals(str(q, "productKey")) && str(enrollee, "deviceName").equals(str(q, "deviceName"))) {
                return enrollee;
            }
        }
        return null;
    }

    private JsonArray enrollees(JsonObject q) throws CloudStandIn.Fail {
        String productKey = need(q, "productKey");
        String deviceName = need(q, "deviceName");
        String wanted = str(q, "enrolleeProductKey");
        JsonArray found = new JsonArray();
        if (!cloud.state().has("enrollees")) {
            return found;
        }
        for (JsonElement one : cloud.list("enrollees")) {
            JsonObject enrollee = one.getAsJsonObject();
            if (productKey.equals(str(enrollee, "foundByProductKey")) && deviceName.equals(str(enrollee, "foundByDeviceName"))
                    && (wanted == null || wanted.isEmpty() || wanted.equals(str(enrollee, "productKey")))) {
                JsonObject device = new JsonObject();
                device.addProperty("productKey", str(enrollee, "productKey"));
                device.addProperty("deviceName", str(enrollee, "deviceName"));
                found.add(device);
            }
        }
        return found;
    }

    /** A new device of the product, named by the stand-in, bound to the account as a bind would. */
    private JsonObject experience(JsonObject q, CloudStandIn.Call call) throws CloudStandIn.Fail {
        JsonObject bind = new JsonObject();
        bind.addProperty("productKey", need(q, "productKey"));
        bind.addProperty("deviceName", cloud.nextId("experience"));
        if (q.has("homeId")) {
            bind.add("homeId", q.get("homeId"));
        }
        JsonElement iotId = cloud.paths.get("/awss/enrollee/user/bind").answer(bind, call);
        JsonObject device = new JsonObject();
        device.add("iotId", iotId);
        device.addProperty("productKey", str(bind, "productKey"));
        device.addProperty("deviceName", str(bind, "deviceName"));
        return device;
    }
}
