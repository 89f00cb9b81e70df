/*
 * Stands in for the smart-home cloud's home API: the account's homes, the rooms of a home and the devices
 * moved between them, batch renaming, and the control groups of a home (the paths the app's home, room,
 * user-device and control-group modules call), computed from the stand-in's state.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.page;
import static cloudstandin.CloudStandIn.str;
import static cloudstandin.CloudStandIn.strings;

final class FrameworkPaths {

    private final CloudStandIn cloud;

    private FrameworkPaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        if (!cloud.state.has("homes")) cloud.state.add("homes", new JsonArray());
        new FrameworkPaths(cloud).all(cloud.paths);
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        // homes and rooms
        p.put("/living/home/query", (q, c) -> {
            JsonArray homes = new JsonArray();
            for (JsonElement home : cloud.list("homes")) {
                // a home naming its account is that account's alone, a home naming none every account's (a call without a token sees all)
                String owner = str(home.getAsJsonObject(), "identityId");
                if (owner == null || c.identityId == null || owner.equals(c.identityId)) homes.add(homeView(home.getAsJsonObject()));
            }
            return page(homes, q, "data");
        });
        p.put("/living/home/room/list", (q, c) -> {
            String homeId = home(q);
            JsonArray rooms = new JsonArray();
            int order = 0;
            for (JsonElement room : cloud.list("rooms")) {
                JsonObject one = room.getAsJsonObject();
                if (!homeId.equals(homeOf(one))) continue;
                JsonObject view = one.deepCopy();
                view.addProperty("order", order++);
                view.addProperty("deviceCnt", count(homeId, str(one, "roomId"), false));
                view.addProperty("deviceOnlineCnt", count(homeId, str(one, "roomId"), true));
                rooms.add(view);
            }
            return page(rooms, q, "items");
        });
        p.put("/living/home/room/device/update", (q, c) -> {
            String homeId = home(q);
            String roomId = str(q, "roomId");
            if (roomId != null && !roomId.isEmpty()) {
                JsonObject room = find(cloud.list("rooms"), "roomId", roomId);
                if (room == null || !homeId.equals(homeOf(room))) throw new CloudStandIn.Fail(404, "no room " + roomId + " in home " + homeId);
            }
            for (JsonElement iotId : strings(q, "iotIdList")) {
                JsonObject device = cloud.device(one("iotId", iotId.getAsString()));
                device.addProperty("homeId", homeId);
                if (roomId == null || roomId.isEmpty()) device.remove("roomId");
                else device.addProperty("roomId", roomId);
            }
            return null;
        });
        p.put("/living/home/device/nickname/update", (q, c) -> {
            for (JsonElement item : array(q, "deviceList")) {
                JsonObject rename = item.getAsJsonObject();
                cloud.device(rename).addProperty("nickName", need(rename, "nickName"));
            }
            return null;
        });

        // control groups of a home
        p.put("/living/home/controlgroup/query", (q, c) -> {
            String homeId = home(q);
            JsonArray groups = new JsonArray();
            for (JsonElement group : cloud.list("groups")) {
                JsonObject one = group.getAsJsonObject();
                if (homeId.equals(homeOf(one))) groups.add(groupView(one));
            }
            return page(groups, q, "data");
        });
        p.put("/living/home/controlgroup/create", (q, c) -> {
            String homeId = home(q);
            String productKey = need(q, "productKey");
            JsonArray iotIds = strings(q, "iotIdList");
            if (iotIds.size() == 0) throw new CloudStandIn.Fail(460, "request parameter error: iotIdList is empty");
            for (JsonElement iotId : iotIds) {
                JsonObject device = cloud.device(one("iotId", iotId.getAsString()));
                if (!productKey.equals(str(device, "productKey"))) {
                    throw new CloudStandIn.Fail(460, "device " + iotId.getAsString() + " is not of product " + productKey);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("controlGroupId", cloud.nextId("group"));
            group.addProperty("name", need(q, "name"));
            group.addProperty("homeId", homeId);
            group.addProperty("productKey", productKey);
            group.add("iotIds", iotIds);
            cloud.list("groups").add(group);
            JsonObject created = new JsonObject();
            created.addProperty("controlGroupId", str(group, "controlGroupId"));
            created.addProperty("protocol", protocol(productKey));
            return created;
        });
        p.put("/living/home/controlgroup/delete", (q, c) -> {
            cloud.list("groups").remove(group(q));
            return null;
        });
        p.put("/living/home/controlgroup/device/update", (q, c) -> {
            JsonObject group = group(q);
            JsonArray iotIds = strings(q, "iotIdList");
            for (JsonElement iotId : iotIds) cloud.device(one("iotId", iotId.getAsString()));
            group.add("iotIds", iotIds);
            return null;
        });
        p.put("/living/home/controlgroup/product/query", (q, c) -> {
            String homeId = home(q);
            JsonArray products = new JsonArray();
            for (JsonElement device : cloud.list("devices")) {
                JsonObject one = device.getAsJsonObject();
                if (!homeId.equals(homeOf(one))) continue;
                JsonObject view = deviceView(one);
                JsonObject product = new JsonObject();
                product.addProperty("productKey", str(view, "productKey"));
                product.addProperty("productName", str(view, "productName"));
                product.addProperty("productIcon", str(view, "image"));
                if (!products.contains(product)) products.add(product);
            }
            return page(products, q, "data");
        });
        p.put("/living/home/controlgroup/device/query", (q, c) -> {
            String homeId = home(q);
            String productKey = need(q, "productKey");
            JsonArray devices = new JsonArray();
            for (JsonElement device : cloud.list("devices")) {
                JsonObject one = device.getAsJsonObject();
                if (homeId.equals(homeOf(one)) && productKey.equals(str(one, "productKey"))) devices.add(deviceView(one));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", devices.size());
            answer.add("data", devices);
            return answer;
        });
    }

    // --- helpers ---

    /** The home a device, room or group is in: its homeId, or the first home when it names none. */
    private String homeOf(JsonObject thing) {
        String homeId = str(thing, "homeId");
        if (homeId != null) return homeId;
        JsonArray homes = cloud.list("homes");
        return homes.size() > 0 ? str(homes.get(0).getAsJsonObject(), "homeId") : "";
    }

    /** The homeId the request names, which must be a home of the account. */
    private String home(JsonObject q) throws CloudStandIn.Fail {
        String homeId = need(q, "homeId");
        if (find(cloud.list("homes"), "homeId", homeId) == null) throw new CloudStandIn.Fail(404, "no home " + homeId);
        return homeId;
    }

    private JsonObject homeView(JsonObject home) {
        JsonObject view = home.deepCopy();
        String homeId = str(home, "homeId");
        int rooms = 0;
        for (JsonElement room : cloud.list("rooms")) if (homeId.equals(homeOf(room.getAsJsonObject()))) rooms++;
        view.addProperty("roomCnt", rooms);
        view.addProperty("deviceCnt", count(homeId, null, false));
        view.addProperty("deviceOnlineCnt", count(homeId, null, true));
        return view;
    }

    /** The devices of the home (and room, when given), or only those online (status 1). */
    private int count(String homeId, String roomId, boolean online) {
        int count = 0;
        for (JsonElement device : cloud.list("devices")) {
            JsonObject one = device.getAsJsonObject();
            boolean inRoom = roomId == null || roomId.equals(str(one, "roomId"));
            if (homeId.equals(homeOf(one)) && inRoom && (!online || num(one, "status", 0) == 1)) count++;
        }
        return count;
    }

    /** A device as the lists show it (the answer of /uc/getByAccountAndDev). */
    private JsonObject deviceView(JsonObject device) throws CloudStandIn.Fail {
        return cloud.paths.get("/uc/getByAccountAndDev").answer(one("iotId", str(device, "iotId")), new CloudStandIn.Call()).getAsJsonObject();
    }

    private JsonObject group(JsonObject q) throws CloudStandIn.Fail {
        JsonObject group = find(cloud.list("groups"), "controlGroupId", need(q, "controlGroupId"));
        if (group == null) throw new CloudStandIn.Fail(404, "no group " + str(q, "controlGroupId"));
        return group;
    }

    /** A group as the home's list shows it: its first device stands for it (key and image of its product). */
    private JsonObject groupView(JsonObject group) throws CloudStandIn.Fail {
        JsonObject view = new JsonObject();
        String id = str(group, "controlGroupId");
        view.addProperty("controlGroupId", id);
        view.addProperty("elementId", id);
        view.addProperty("groupAddress", id);
        view.addProperty("name", str(group, "name"));
        view.addProperty("productKey", str(group, "productKey"));
        JsonArray iotIds = group.has("iotIds") ? group.getAsJsonArray("iotIds") : new JsonArray();
        for (JsonElement iotId : iotIds) {
            JsonObject device = find(cloud.list("devices"), "iotId", iotId.getAsString());
            if (device == null) continue;
            JsonObject master = deviceView(device);
            view.addProperty("masterDeviceIotId", iotId.getAsString());
            view.addProperty("productKey", str(master, "productKey"));
            view.addProperty("productImage", str(master, "image"));
            break;
        }
        view.addProperty("deviceCnt", iotIds.size());
        view.addProperty("controlGroupStatus", view.has("masterDeviceIotId") ? "VALID" : "INVALID");
        return view;
    }

    /** How a group of the product is reached: the product's protocol, else over the cloud. */
    private String protocol(String productKey) {
        JsonElement product = cloud.map("products").get(productKey);
        String protocol = product == null ? null : str(product.getAsJsonObject(), "protocol");
        return protocol == null ? "cloud" : protocol;
    }

    private static JsonArray array(JsonObject q, String key) {
        JsonElement value = q.get(key);
        if (value != null && value.isJsonPrimitive()) value = JsonParser.parseString(value.getAsString());
        return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
    }

    private static JsonObject one(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }
}
