/*
 * Stands in for the cloud side of the voice-assistant service authorisation: an account links to the
 * service with the code the service's app hands over, the link is queried and removed, and a linked
 * account lists the devices the service may control. The links are kept per account in the state's
 * "thirdPartyLinks". The paths are the ones the service page's business sends.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.page;
import static cloudstandin.CloudStandIn.str;

final class MinePaths {

    private final CloudStandIn cloud;

    private MinePaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new MinePaths(cloud).all(cloud.paths);
    }

    /** The identityId of the signed-in account the call carries the session of. */
    private String caller(CloudStandIn.Call c) throws CloudStandIn.Fail {
        JsonElement session = c.iotToken == null ? null : cloud.map("sessions").get(c.iotToken);
        if (session == null) throw new CloudStandIn.Fail(401, "not signed in");
        return str(session.getAsJsonObject(), "identityId");
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        if (!cloud.state.has("thirdPartyLinks")) cloud.state.add("thirdPartyLinks", new JsonObject());
        JsonObject links = cloud.map("thirdPartyLinks");

        p.put("/thirdparty/account/bind", (q, c) -> {
            String identityId = caller(c);
            JsonObject link = new JsonObject();
            link.addProperty("accountId", cloud.nextId("service-account"));
            link.addProperty("accountType", "VOICE_ASSISTANT");
            link.addProperty("authCode", need(q, "authCode"));
            link.addProperty("linkIndentityId", identityId);
            JsonArray ids = new JsonArray();
            ids.add(identityId);
            link.add("linkIdentityIds", ids);
            links.add(identityId, link);
            return link;
        });
        p.put("/thirdparty/account/get", (q, c) -> {
            JsonElement link = links.get(caller(c));
            return link == null ? new JsonObject() : link;
        });
        p.put("/thirdparty/account/unbind", (q, c) -> {
            String identityId = caller(c);
            if (!links.has(identityId)) throw new CloudStandIn.Fail(404, "no account is linked");
            links.remove(identityId);
            return new JsonObject();
        });
        p.put("/thirdparty/device/list", (q, c) -> {
            if (!links.has(caller(c))) throw new CloudStandIn.Fail(404, "no account is linked");
            JsonArray devices = new JsonArray();
            for (JsonElement one : cloud.list("devices")) {
                JsonObject device = one.getAsJsonObject();
                if (!CloudPaths.owns(cloud, device, c)) continue;
                JsonElement product = cloud.map("products").get(str(device, "productKey"));
                JsonObject entry = new JsonObject();
                entry.addProperty("iotId", str(device, "iotId"));
                entry.addProperty("deviceName", str(device, "deviceName"));
                entry.addProperty("nickName", str(device, "nickName"));
                entry.addProperty("productName", product == null ? null : str(product.getAsJsonObject(), "productName"));
                devices.add(entry);
            }
            return page(devices, q, "data");
        });
        p.put("/thirdparty/apptoapp/config/get", (q, c) -> {
            caller(c);
            JsonObject config = new JsonObject();
            config.addProperty("alexaAppUrl", cloud.base() + "/thirdparty/app/link");
            config.addProperty("lwaFallbackUrl", cloud.base() + "/thirdparty/web/link");
            return config;
        });
        p.put("/thirdparty/apptoapp/launch/get", (q, c) -> {
            caller(c);
            return new JsonObject();
        });
    }
}
