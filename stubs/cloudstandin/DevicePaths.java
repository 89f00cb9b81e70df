/*
 * Stands in for the smart-home cloud's room requests of the device pages' room manager: a room created in a
 * home, deleted, and the home's rooms put in a new order (the order the room list answers).
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.str;
import static cloudstandin.CloudStandIn.strings;

final class DevicePaths {

    private final CloudStandIn cloud;

    private DevicePaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new DevicePaths(cloud).all(cloud.paths);
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        p.put("/living/home/room/create", (q, c) -> {
            JsonObject room = new JsonObject();
            room.addProperty("roomId", cloud.nextId("room"));
            room.addProperty("homeId", home(q));
            room.addProperty("name", need(q, "name"));
            room.addProperty("backgroudImage", str(q, "backgroudImage"));
            cloud.list("rooms").add(room);
            return new JsonPrimitive(str(room, "roomId"));
        });
        p.put("/living/home/room/delete", (q, c) -> {
            home(q);
            JsonObject room = find(cloud.list("rooms"), "roomId", need(q, "roomId"));
            if (room == null) throw new CloudStandIn.Fail(404, "no room " + str(q, "roomId"));
            cloud.list("rooms").remove(room);
            for (JsonElement device : cloud.list("devices")) {
                if (str(room, "roomId").equals(str(device.getAsJsonObject(), "roomId"))) device.getAsJsonObject().remove("roomId");
            }
            return null;
        });
        p.put("/living/home/room/reorder", (q, c) -> {
            home(q);
            JsonArray rooms = cloud.list("rooms");
            JsonArray sorted = new JsonArray();
            for (JsonElement roomId : strings(q, "roomIdList")) {
                JsonObject room = find(rooms, "roomId", roomId.getAsString());
                if (room == null) throw new CloudStandIn.Fail(404, "no room " + roomId.getAsString());
                sorted.add(room);
            }
            for (JsonElement room : rooms) {
                if (!sorted.contains(room)) sorted.add(room);
            }
            while (rooms.size() > 0) rooms.remove(0);
            rooms.addAll(sorted);
            return null;
        });
    }

    private String home(JsonObject q) throws CloudStandIn.Fail {
        String homeId = need(q, "homeId");
        if (find(cloud.list("homes"), "homeId", homeId) == null) throw new CloudStandIn.Fail(404, "no home " + homeId);
        return homeId;
    }
}
