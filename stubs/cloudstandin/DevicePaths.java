/*
 * Stands in for the smart-home cloud's room requests of the device pages' room manager: a room created in a
 * home, deleted, and the home's rooms put in a new order (the order the room list answers); and the home's
 * mesh scenes ("sights", state "sights"): a scene has a number the mesh devices know it by and tasks, each
 * setting a category's devices, rooms or control groups to properties from the product's thing model; a scene
 * is sent to each of its devices (a device that is not online does not take it), and switch keys are bound to
 * scenes. The devices are plain stand-ins: what they took is kept on them.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.page;
import static cloudstandin.CloudStandIn.str;
import static cloudstandin.CloudStandIn.strings;

final class DevicePaths {

    private final CloudStandIn cloud;

    private DevicePaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new DevicePaths(cloud).all(cloud.paths);
        new DevicePaths(cloud).meshSights(cloud.paths);
        new DevicePaths(cloud).homeDevices(cloud.paths);
    }

    /** The home's own devices (owned by the account; those of a room, when roomId is given), a page at a time, with their switch properties. */
    private void homeDevices(Map<String, CloudStandIn.Handler> p) {
        p.put("/living/home/element/query", (q, c) -> {
            home(q);
            JsonArray items = new JsonArray();
            for (JsonElement element : cloud.list("devices")) {
                JsonObject device = element.getAsJsonObject();
                if (!CloudPaths.owns(cloud, device, c)) continue;
                if (str(q, "roomId") != null && !str(q, "roomId").equals(str(device, "roomId"))) continue;
                JsonObject product = product(device);
                JsonObject item = new JsonObject();
                for (String key : new String[]{"iotId", "deviceName", "productKey", "nickName", "status", "roomId", "mac"}) {
                    if (device.has(key)) item.add(key, device.get(key));
                }
                for (String key : new String[]{"productName", "netType", "nodeType", "thingType", "categoryKey", "panelPageRouterUrl"}) {
                    if (product.has(key)) item.add(key, product.get(key));
                }
                item.addProperty("productImage", str(product, "image"));
                item.addProperty("categoryImage", str(product, "image"));
                JsonObject room = find(cloud.list("rooms"), "roomId", str(device, "roomId"));
                if (room != null) item.addProperty("roomName", str(room, "name"));
                JsonArray propertyList = new JsonArray();
                JsonObject values = device.has("properties") ? device.getAsJsonObject("properties") : new JsonObject();
                JsonObject specs = product.has("properties") ? product.getAsJsonObject("properties") : new JsonObject();
                for (String identifier : new String[]{"PowerSwitch", "LightSwitch", "WorkSwitch"}) {
                    if (!values.has(identifier)) continue;
                    JsonObject property = new JsonObject();
                    property.addProperty("identifier", identifier);
                    property.addProperty("name", specs.has(identifier) ? str(specs.getAsJsonObject(identifier), "name") : identifier);
                    property.addProperty("value", str(values, identifier));
                    property.addProperty("latestUpdateMillis", device.has("updated") ? num(device, "updated", 0) : 0);
                    propertyList.add(property);
                }
                item.add("propertyList", propertyList);
                items.add(item);
            }
            return page(items, q, "items");
        });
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

    // ---- mesh scenes ----

    private JsonArray sights() {
        if (!cloud.state.has("sights")) cloud.state.add("sights", new JsonArray());
        return cloud.list("sights");
    }

    private JsonObject sight(JsonObject q) throws CloudStandIn.Fail {
        JsonObject sight = find(sights(), "sightId", need(q, "sightId"));
        if (sight == null) throw new CloudStandIn.Fail(404, "no mesh scene " + str(q, "sightId"));
        if (!sight.has("tasks")) sight.add("tasks", new JsonArray());
        if (!sight.has("sentIotIds")) sight.add("sentIotIds", new JsonArray());
        return sight;
    }

    private static JsonObject sightBean(JsonObject sight) {
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"sightId", "sightNumber", "name", "homeId", "description", "sightTaskPropChange",
                "sightTaskObjListChange"}) {
            if (sight.has(key)) bean.add(key, sight.get(key));
        }
        return bean;
    }

    private JsonObject product(JsonObject device) {
        JsonObject products = cloud.map("products");
        String productKey = str(device, "productKey");
        return productKey != null && products.has(productKey) ? products.getAsJsonObject(productKey) : new JsonObject();
    }

    private String categoryOf(JsonObject device) {
        return str(product(device), "categoryKey");
    }

    private String nameOf(JsonObject device) {
        String nickName = str(device, "nickName");
        return nickName == null || nickName.isEmpty() ? str(product(device), "productName") : nickName;
    }

    /** The devices a relation (objRelType, objRelList) stands for, of the category when one is given. */
    private JsonArray devicesOf(JsonObject relation, String categoryKey) {
        String type = str(relation, "objRelType");
        JsonArray ids = strings(relation, "objRelList");
        JsonArray found = new JsonArray();
        for (JsonElement element : cloud.list("devices")) {
            JsonObject device = element.getAsJsonObject();
            boolean in = false;
            for (JsonElement id : ids) {
                String objId = id.getAsString();
                if ("ROOM".equals(type)) {
                    in |= objId.equals(str(device, "roomId"));
                } else if ("DEVICE_CONTROL_GROUP".equals(type)) {
                    JsonObject group = find(cloud.list("groups"), "controlGroupId", objId);
                    in |= group != null && strings(group, "iotIds").contains(device.get("iotId"));
                } else {
                    in |= objId.equals(str(device, "iotId"));
                }
            }
            if (in && (categoryKey == null || categoryKey.equals(categoryOf(device)))) found.add(device);
        }
        return found;
    }

    private JsonArray devicesOfTask(JsonObject task) {
        JsonArray found = new JsonArray();
        for (JsonElement relation : task.getAsJsonArray("sightRelObjDTOList")) {
            for (JsonElement device : devicesOf(relation.getAsJsonObject(), str(task, "categoryKey"))) {
                if (!found.contains(device)) found.add(device);
            }
        }
        return found;
    }

    private JsonArray displayDevices(JsonArray devices, JsonObject sight) {
        JsonArray shown = new JsonArray();
        for (JsonElement element : devices) {
            JsonObject device = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("iotId", str(device, "iotId"));
            item.addProperty("nickName", nameOf(device));
            item.addProperty("status", sight != null && !sight.getAsJsonArray("sentIotIds").contains(device.get("iotId"))
                    ? "adding" : "normal");
            shown.add(item);
        }
        return shown;
    }

    /** The properties of the category's products a scene can set, as task actions by identifier. */
    private JsonObject actionsOf(String categoryKey) {
        JsonObject actions = new JsonObject();
        for (Map.Entry<String, JsonElement> product : cloud.map("products").entrySet()) {
            JsonObject productInfo = product.getValue().getAsJsonObject();
            if (categoryKey == null || !categoryKey.equals(str(productInfo, "categoryKey")) || !productInfo.has("properties")) continue;
            for (Map.Entry<String, JsonElement> property : productInfo.getAsJsonObject("properties").entrySet()) {
                JsonObject spec = property.getValue().getAsJsonObject();
                String type = str(spec, "type");
                JsonObject action = new JsonObject();
                action.addProperty("identifier", property.getKey());
                action.addProperty("name", str(spec, "name"));
                action.addProperty("dataType", type);
                JsonObject dataSpecs = new JsonObject();
                dataSpecs.addProperty("dataType", type);
                dataSpecs.addProperty("unit", spec.has("unit") ? str(spec, "unit") : "");
                JsonArray values = new JsonArray();
                if ("bool".equals(type) || "enum".equals(type)) {
                    JsonArray names = spec.has("values") ? spec.getAsJsonArray("values") : null;
                    int count = names != null ? names.size() : "bool".equals(type) ? 2 : 3;
                    for (int i = 0; i < count; i++) {
                        JsonObject value = new JsonObject();
                        value.addProperty("name", names != null ? names.get(i).getAsString()
                                : "bool".equals(type) ? (i == 0 ? "Off" : "On") : String.valueOf(i));
                        value.addProperty("value", i);
                        value.addProperty("dataType", type);
                        values.add(value);
                    }
                    dataSpecs.addProperty("min", 0);
                    dataSpecs.addProperty("max", count - 1);
                    dataSpecs.addProperty("step", 1);
                } else {
                    dataSpecs.addProperty("min", num(spec, "min", 0));
                    dataSpecs.addProperty("max", num(spec, "max", 100));
                    dataSpecs.addProperty("step", "int".equals(type) ? 1 : 0.1);
                }
                action.add("dataSpecs", dataSpecs);
                action.add("dataSpecsList", values);
                action.add("dataSpecsArray", values);
                actions.add(property.getKey(), action);
            }
        }
        return actions;
    }

    private JsonObject taskAnswer(JsonObject sight, JsonObject task) {
        JsonObject answer = task.deepCopy();
        answer.addProperty("homeId", str(sight, "homeId"));
        answer.addProperty("sightId", str(sight, "sightId"));
        answer.add("sightNumber", sight.get("sightNumber"));
        answer.addProperty("deviceCount", devicesOfTask(task).size());
        JsonArray relations = new JsonArray();
        for (JsonElement element : task.getAsJsonArray("sightRelObjDTOList")) {
            JsonObject relation = element.getAsJsonObject().deepCopy();
            JsonObject baseInfo = new JsonObject();
            JsonArray devices = devicesOf(relation, str(task, "categoryKey"));
            for (Map.Entry<String, JsonElement> product : cloud.map("products").entrySet()) {
                JsonObject productInfo = product.getValue().getAsJsonObject();
                if (str(task, "categoryKey") != null && str(task, "categoryKey").equals(str(productInfo, "categoryKey"))) {
                    baseInfo.addProperty("imageUrl", str(productInfo, "image"));
                    baseInfo.addProperty("categoryName", str(productInfo, "categoryName"));
                    break;
                }
            }
            baseInfo.addProperty("categoryKey", str(task, "categoryKey"));
            baseInfo.add("propertyDTOMap", actionsOf(str(task, "categoryKey")));
            relation.add("deviceBaseInfo", baseInfo);
            if ("DEVICE".equals(str(relation, "objRelType"))) {
                relation.add("displayDeviceInfos", displayDevices(devices, sight));
            } else {
                JsonArray details = new JsonArray();
                for (JsonElement id : strings(relation, "objRelList")) {
                    JsonObject one = new JsonObject();
                    one.addProperty("objRelType", str(relation, "objRelType"));
                    one.add("objRelList", new JsonArray());
                    one.getAsJsonArray("objRelList").add(id);
                    JsonObject detail = new JsonObject();
                    detail.addProperty("objId", id.getAsString());
                    detail.add("displayDeviceInfos", displayDevices(devicesOf(one, str(task, "categoryKey")), sight));
                    details.add(detail);
                }
                relation.add("objRelDetailList", details);
            }
            relations.add(relation);
        }
        answer.add("sightRelObjDTOList", relations);
        return answer;
    }

    private static JsonArray relationsOf(JsonObject q) {
        JsonArray relations = new JsonArray();
        for (JsonElement relation : strings(q, "sightRelObjDTOList")) {
            JsonObject given = relation.isJsonObject() ? relation.getAsJsonObject()
                    : com.google.gson.JsonParser.parseString(relation.getAsString()).getAsJsonObject();
            JsonObject kept = new JsonObject();
            kept.addProperty("objRelType", str(given, "objRelType"));
            kept.add("objRelList", strings(given, "objRelList"));
            relations.add(kept);
        }
        return relations;
    }

    private static JsonObject properties(JsonObject q) {
        JsonElement given = q.get("targetProperties");
        if (given == null || given.isJsonNull()) return new JsonObject();
        return given.isJsonObject() ? given.getAsJsonObject() : com.google.gson.JsonParser.parseString(given.getAsString()).getAsJsonObject();
    }

    private static void changed(JsonObject sight) {
        sight.addProperty("sightTaskPropChange", "CHANGED");
        sight.addProperty("sightTaskObjListChange", "CHANGED");
    }

    private JsonObject task(JsonObject sight, JsonObject q) throws CloudStandIn.Fail {
        JsonObject task = find(sight.getAsJsonArray("tasks"), "taskId", need(q, "taskId"));
        if (task == null) throw new CloudStandIn.Fail(404, "no task " + str(q, "taskId"));
        return task;
    }

    private void meshSights(Map<String, CloudStandIn.Handler> p) {
        p.put("/living/mesh/sight/create", (q, c) -> {
            String homeId = home(q);
            String name = need(q, "name");
            int number = 0;
            for (JsonElement sight : sights()) {
                if (homeId.equals(str(sight.getAsJsonObject(), "homeId"))) {
                    if (name.equals(str(sight.getAsJsonObject(), "name"))) throw new CloudStandIn.Fail(460, "scene name exists: " + name);
                    number = Math.max(number, num(sight.getAsJsonObject(), "sightNumber", 0));
                }
            }
            JsonObject sight = new JsonObject();
            sight.addProperty("sightId", cloud.nextId("sight"));
            sight.addProperty("sightNumber", number + 1);
            sight.addProperty("name", name);
            sight.addProperty("homeId", homeId);
            sight.addProperty("description", "");
            sight.addProperty("sightTaskPropChange", "CONFIG");
            sight.addProperty("sightTaskObjListChange", "CONFIG");
            sight.add("tasks", new JsonArray());
            sight.add("sentIotIds", new JsonArray());
            sights().add(sight);
            return sightBean(sight);
        });
        p.put("/living/mesh/sight/list", (q, c) -> {
            String homeId = home(q);
            JsonArray list = new JsonArray();
            for (JsonElement sight : sights()) {
                if (homeId.equals(str(sight.getAsJsonObject(), "homeId"))) list.add(sightBean(sight.getAsJsonObject()));
            }
            return list;
        });
        p.put("/living/mesh/sight/detail/get", (q, c) -> {
            JsonObject sight = sight(q);
            JsonObject detail = sightBean(sight);
            JsonArray tasks = new JsonArray();
            for (JsonElement task : sight.getAsJsonArray("tasks")) tasks.add(taskAnswer(sight, task.getAsJsonObject()));
            detail.add("sightGroupTaskList", tasks);
            return detail;
        });
        p.put("/living/mesh/sight/name/update", (q, c) -> {
            JsonObject sight = sight(q);
            sight.addProperty("name", need(q, "name"));
            return null;
        });
        p.put("/living/mesh/sight/batch/used", (q, c) -> {
            String homeId = home(q);
            for (JsonElement number : strings(q, "sightNumberList")) {
                for (JsonElement sight : sights()) {
                    JsonObject one = sight.getAsJsonObject();
                    if (homeId.equals(str(one, "homeId")) && number.getAsString().equals(str(one, "sightNumber"))) {
                        one.addProperty("description", "USED");
                    }
                }
            }
            return null;
        });
        p.put("/living/mesh/sight/category/list", (q, c) -> {
            home(q);
            JsonArray categories = new JsonArray();
            for (JsonElement element : cloud.list("devices")) {
                JsonObject product = product(element.getAsJsonObject());
                String categoryKey = str(product, "categoryKey");
                if (categoryKey == null || find(categories, "categoryKey", categoryKey) != null || actionsOf(categoryKey).size() == 0) continue;
                JsonObject category = new JsonObject();
                category.addProperty("categoryKey", categoryKey);
                category.addProperty("categoryName", str(product, "categoryName"));
                category.addProperty("image", str(product, "image"));
                categories.add(category);
            }
            return categories;
        });
        p.put("/living/mesh/sight/device/list", (q, c) -> {
            String categoryKey = need(q, "categoryKey");
            JsonArray devices = new JsonArray();
            for (JsonElement element : cloud.list("devices")) {
                JsonObject device = element.getAsJsonObject();
                if (!categoryKey.equals(categoryOf(device))) continue;
                JsonObject bean = new JsonObject();
                bean.addProperty("iotId", str(device, "iotId"));
                bean.addProperty("nickName", str(device, "nickName"));
                bean.addProperty("productName", str(product(device), "productName"));
                bean.addProperty("status", num(device, "status", 0) == 1 ? "normal" : "offline");
                devices.add(bean);
            }
            return devices;
        });
        p.put("/living/mesh/sight/room/list", (q, c) -> {
            String categoryKey = need(q, "categoryKey");
            JsonArray rooms = new JsonArray();
            for (JsonElement element : cloud.list("rooms")) {
                JsonObject room = element.getAsJsonObject();
                JsonObject relation = new JsonObject();
                relation.addProperty("objRelType", "ROOM");
                relation.add("objRelList", new JsonArray());
                relation.getAsJsonArray("objRelList").add(str(room, "roomId"));
                JsonArray devices = devicesOf(relation, categoryKey);
                if (devices.size() == 0) continue;
                JsonObject bean = new JsonObject();
                bean.addProperty("roomId", str(room, "roomId"));
                bean.addProperty("roomName", str(room, "name"));
                bean.addProperty("deviceCount", devices.size());
                bean.add("displayDeviceInfoList", displayDevices(devices, null));
                rooms.add(bean);
            }
            return rooms;
        });
        p.put("/living/mesh/sight/group/list", (q, c) -> {
            String categoryKey = need(q, "categoryKey");
            JsonObject sight = str(q, "sightId") == null ? null : find(sights(), "sightId", str(q, "sightId"));
            JsonObject task = sight == null || str(q, "taskId") == null || !sight.has("tasks") ? null
                    : find(sight.getAsJsonArray("tasks"), "taskId", str(q, "taskId"));
            JsonArray groups = new JsonArray();
            for (JsonElement element : cloud.list("groups")) {
                JsonObject group = element.getAsJsonObject();
                JsonObject relation = new JsonObject();
                relation.addProperty("objRelType", "DEVICE_CONTROL_GROUP");
                relation.add("objRelList", new JsonArray());
                relation.getAsJsonArray("objRelList").add(str(group, "controlGroupId"));
                JsonArray devices = devicesOf(relation, categoryKey);
                if (devices.size() == 0) continue;
                boolean selected = false;
                if (task != null) {
                    for (JsonElement used : task.getAsJsonArray("sightRelObjDTOList")) {
                        selected |= "DEVICE_CONTROL_GROUP".equals(str(used.getAsJsonObject(), "objRelType"))
                                && strings(used.getAsJsonObject(), "objRelList").contains(group.get("controlGroupId"));
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("groupId", str(group, "controlGroupId"));
                bean.addProperty("groupName", str(group, "name"));
                bean.addProperty("deviceCount", devices.size());
                bean.addProperty("selected", selected ? 1 : 0);
                bean.add("displayDeviceInfoList", displayDevices(devices, null));
                groups.add(bean);
            }
            return groups;
        });
        p.put("/living/mesh/sight/task/action/query", (q, c) -> {
            JsonArray actions = new JsonArray();
            for (Map.Entry<String, JsonElement> action : actionsOf(need(q, "categoryKey")).entrySet()) actions.add(action.getValue());
            return actions;
        });
        p.put("/living/mesh/sight/task/create", (q, c) -> {
            JsonObject sight = sight(q);
            JsonObject task = new JsonObject();
            task.addProperty("taskId", cloud.nextId("task"));
            task.addProperty("taskName", str(q, "taskName"));
            task.addProperty("categoryKey", need(q, "categoryKey"));
            task.add("targetProperties", properties(q));
            task.add("sightRelObjDTOList", relationsOf(q));
            sight.getAsJsonArray("tasks").add(task);
            changed(sight);
            return taskAnswer(sight, task);
        });
        p.put("/living/mesh/sight/task/update", (q, c) -> {
            JsonObject sight = sight(q);
            JsonObject task = task(sight, q);
            if (str(q, "taskName") != null) task.addProperty("taskName", str(q, "taskName"));
            task.add("targetProperties", properties(q));
            task.add("sightRelObjDTOList", relationsOf(q));
            changed(sight);
            return null;
        });
        p.put("/living/mesh/sight/task/delete", (q, c) -> {
            JsonObject sight = sight(q);
            sight.getAsJsonArray("tasks").remove(task(sight, q));
            changed(sight);
            return null;
        });
        p.put("/living/mesh/sight/task/preview", (q, c) -> {
            JsonObject task = new JsonObject();
            task.addProperty("categoryKey", str(q, "categoryKey"));
            task.add("sightRelObjDTOList", relationsOf(q));
            JsonObject values = properties(q);
            for (JsonElement device : devicesOfTask(task)) {
                JsonObject properties = device.getAsJsonObject().has("properties") ? device.getAsJsonObject().getAsJsonObject("properties") : new JsonObject();
                for (Map.Entry<String, JsonElement> value : values.entrySet()) properties.add(value.getKey(), value.getValue());
                device.getAsJsonObject().add("properties", properties);
            }
            return null;
        });
        p.put("/living/mesh/sight/config/get", (q, c) -> {
            JsonObject sight = sight(q);
            JsonArray devices = new JsonArray();
            for (JsonElement task : sight.getAsJsonArray("tasks")) {
                for (JsonElement element : devicesOfTask(task.getAsJsonObject())) {
                    JsonObject device = element.getAsJsonObject();
                    if (find(devices, "iotId", str(device, "iotId")) != null) continue;
                    JsonObject bean = new JsonObject();
                    bean.addProperty("iotId", str(device, "iotId"));
                    bean.addProperty("nickName", nameOf(device));
                    bean.addProperty("mac", device.has("mac") ? str(device, "mac") : "");
                    devices.add(bean);
                }
            }
            return devices;
        });
        p.put("/living/mesh/sight/config/device/set", (q, c) -> {
            JsonObject sight = sight(q);
            JsonObject device = cloud.device(q);
            if (num(device, "status", 0) != 1) throw new CloudStandIn.Fail(9201, "device is offline: " + str(device, "iotId"));
            JsonObject scenes = device.has("meshScenes") ? device.getAsJsonObject("meshScenes") : new JsonObject();
            JsonArray tasks = new JsonArray();
            for (JsonElement task : sight.getAsJsonArray("tasks")) {
                if (devicesOfTask(task.getAsJsonObject()).contains(device)) tasks.add(task.getAsJsonObject().get("targetProperties"));
            }
            scenes.add(str(sight, "sightNumber"), tasks);
            device.add("meshScenes", scenes);
            if (!sight.getAsJsonArray("sentIotIds").contains(device.get("iotId"))) sight.getAsJsonArray("sentIotIds").add(device.get("iotId"));
            boolean all = true;
            for (JsonElement task : sight.getAsJsonArray("tasks")) {
                for (JsonElement one : devicesOfTask(task.getAsJsonObject())) all &= sight.getAsJsonArray("sentIotIds").contains(one.getAsJsonObject().get("iotId"));
            }
            if (all) {
                sight.addProperty("sightTaskPropChange", "CONFIG");
                sight.addProperty("sightTaskObjListChange", "CONFIG");
            }
            return null;
        });
        p.put("/living/mesh/sight/switch/bind", (q, c) -> {
            JsonObject device = cloud.device(q);
            if (num(device, "status", 0) != 1) throw new CloudStandIn.Fail(9201, "device is offline: " + str(device, "iotId"));
            JsonObject keys = device.has("meshSceneKeys") ? device.getAsJsonObject("meshSceneKeys") : new JsonObject();
            keys.addProperty(need(q, "identify") + "/" + need(q, "switchNumber"), num(q, "sightNumber", 0));
            device.add("meshSceneKeys", keys);
            return null;
        });
    }

    private String home(JsonObject q) throws CloudStandIn.Fail {
        String homeId = need(q, "homeId");
        if (find(cloud.list("homes"), "homeId", homeId) == null) throw new CloudStandIn.Fail(404, "no home " + homeId);
        return homeId;
    }
}
