/*
 * Stands in for the smart-home cloud: the answers of the app's API paths, each computed from the stand-in's
 * state and the request (devices, rooms, groups, scenes, messages, shares, firmware, widgets, feedback, plugins),
 * and of the few mtop gateway APIs and the device channel poll.
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.now;
import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.page;
import static cloudstandin.CloudStandIn.str;
import static cloudstandin.CloudStandIn.strings;

final class CloudPaths {

    private final CloudStandIn cloud;

    /** The id of the device module's default group: all the account's devices. */
    static final String ALL_DEVICES_GROUP = "group-all";

    private CloudPaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new CloudPaths(cloud).all(cloud.paths, cloud.mtop);
    }

    private void all(Map<String, CloudStandIn.Handler> p, Map<String, CloudStandIn.Handler> mtop) {
        // devices bound to the account
        p.put("/uc/listBindingByAccount", (q, c) -> page(views(q, c), q, "data"));
        p.put("/uc/getByAccountAndDev", (q, c) -> view(cloud.device(q)));
        p.put("/uc/setDeviceNickName", (q, c) -> {
            cloud.device(q).addProperty("nickName", need(q, "nickName"));
            return null;
        });
        p.put("/uc/unbindAccountAndDev", (q, c) -> unbind(cloud.device(q), c));
        p.put("/awss/subdevice/unbind", (q, c) -> unbind(q.has("iotId") ? cloud.device(q) : byName(q), c));
        for (String bind : new String[]{"/awss/enrollee/user/bind", "/awss/ble/user/bind"}) {
            p.put(bind, (q, c) -> new JsonPrimitive(bind(q, c)));
        }
        // the token bind of a provisioned Wi-Fi device and the time-window bind (Zigbee, cellular): their
        // callers read {iotId, pageRouterUrl}
        for (String bind : new String[]{"/awss/token/user/bind", "/awss/time/window/user/bind"}) {
            p.put(bind, (q, c) -> {
                JsonObject bound = new JsonObject();
                bound.addProperty("iotId", bind(q, c));
                bound.addProperty("pageRouterUrl", str(product(need(q, "productKey")), "panelPageRouterUrl"));
                return bound;
            });
        }
        p.put("/living/awss/bt/mesh/app/bind/devices", (q, c) -> {
            JsonArray iotIds = new JsonArray();
            for (JsonElement one : q.getAsJsonArray("subDeviceBindInfoList")) iotIds.add(bind(one.getAsJsonObject(), c));
            return iotIds;
        });
        p.put("/living/awss/token/bind/get", (q, c) -> {
            // the token a device reported once it was on the network (state "onlineDevices"), with its name: the
            // device asked for, or the newest of the product that is not bound yet; none for a device never online
            JsonObject token = new JsonObject();
            JsonArray online = cloud.state().has("onlineDevices") ? cloud.list("onlineDevices") : new JsonArray();
            String name = str(q, "deviceName");
            for (int i = online.size() - 1; i >= 0 && !token.has("token"); i--) {
                JsonObject device = online.get(i).getAsJsonObject();
                boolean named = name == null || name.isEmpty() ? find(cloud.list("devices"), "deviceName", str(device, "deviceName")) == null
                        : name.equals(str(device, "deviceName"));
                if (need(q, "productKey").equals(str(device, "productKey")) && named) {
                    token.addProperty("token", str(device, "token"));
                    token.addProperty("deviceName", str(device, "deviceName"));
                }
            }
            return token;
        });
        p.put("/awss/cipher/get", (q, c) -> cipher(q));
        mtop.put("mtop.openalink.app.core.device.getcipher", (q, c) -> cipher(q));
        p.put("/thing/gateway/permit", (q, c) -> {
            JsonObject gateway = cloud.device(q);
            gateway.getAsJsonObject("properties").addProperty("PermitJoin", 1);
            gateway.addProperty("permitUntil", System.currentTimeMillis() + 1000L * num(q, "time", 60));
            return null;
        });

        // sharing
        p.put("/uc/listBindingByDev", (q, c) -> page(users(need(q, "iotId")), q, "data"));
        p.put("/uc/unbindByManager", (q, c) -> {
            JsonArray targets = strings(q, "targetIdentityIds");
            JsonArray devices = q.has("iotIdList") ? strings(q, "iotIdList") : strings(q, "iotId");
            JsonArray shares = cloud.list("shares");
            for (int i = shares.size() - 1; i >= 0; i--) {
                JsonObject share = shares.get(i).getAsJsonObject();
                if (devices.contains(share.get("iotId")) && targets.contains(share.get("identityId"))) shares.remove(i);
            }
            return null;
        });
        p.put("/uc/shareDevicesAndScenes", (q, c) -> share(q, c));
        p.put("/uc/getShareNoticeList", (q, c) -> {
            // the notices the caller sent or received, each marked isReceiver for the caller
            String caller = caller(c);
            JsonArray mine = new JsonArray();
            for (JsonElement notice : cloud.list("shareNotices")) {
                JsonObject n = notice.getAsJsonObject().deepCopy();
                boolean receiver = caller != null && caller.equals(str(n, "receiverIdentityId"));
                if (caller != null && !receiver && !caller.equals(str(n, "initiatorIdentityId"))) continue;
                n.addProperty("isReceiver", receiver ? 1 : 0);
                mine.add(n);
            }
            return page(mine, q, "data");
        });
        p.put("/uc/confirmShare", (q, c) -> {
            // a pending notice (status -1) takes the answer: 1 agreed (the device is shared with the receiver from
            // then on), 0 refused (the share is dropped); the answer lists the notices
            JsonArray records = strings(q, "recordIdList");
            JsonArray answered = new JsonArray();
            for (JsonElement notice : cloud.list("shareNotices")) {
                JsonObject n = notice.getAsJsonObject();
                if (records.contains(n.get("recordId")) || (q.has("batchId") && str(q, "batchId").equals(str(n, "batchId")))) {
                    boolean agreed = num(q, "agree", 0) == 1;
                    if (agreed && "-1".equals(str(n, "status"))) {
                        JsonObject share = new JsonObject();
                        share.addProperty("iotId", str(n, "iotId"));
                        share.addProperty("identityId", str(n, "receiverIdentityId"));
                        cloud.list("shares").add(share);
                    }
                    n.addProperty("status", agreed ? 1 : 0);
                    answered.add(n);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", answered);
            return answer;
        });
        p.put("/uc/clearShareNoticeList", (q, c) -> {
            cloud.state.add("shareNotices", new JsonArray());
            return new JsonPrimitive(true);
        });
        p.put("/uc/system/reminding/get", (q, c) -> {
            JsonObject reminding = new JsonObject();
            reminding.addProperty("shareNoticeUnhandled", count(cloud.list("shareNotices"), "status", "-1"));
            reminding.addProperty("messageUnread", count(cloud.list("messages"), "isRead", "0"));
            return reminding;
        });

        // things: properties, status, products
        p.put("/thing/properties/get", (q, c) -> properties(cloud.device(q)));
        p.put("/thing/properties/set", (q, c) -> setProperties(cloud.device(q), items(q)));
        p.put("/thing/status/get", (q, c) -> {
            JsonObject status = new JsonObject();
            status.addProperty("value", num(cloud.device(q), "status", 0));
            status.add("time", now());
            return status;
        });
        p.put("/thing/info/get", (q, c) -> view(cloud.device(q)));
        p.put("/thing/properties/alias/set", (q, c) -> {
            JsonObject device = cloud.device(q);
            if (!device.has("aliases")) device.add("aliases", new JsonObject());
            for (Map.Entry<String, JsonElement> alias : items(q).entrySet()) device.getAsJsonObject("aliases").add(alias.getKey(), alias.getValue());
            return null;
        });
        p.put("/thing/service/invoke", (q, c) -> {
            JsonObject device = cloud.device(q);
            // an offline device's service call: 9405, the code the camera's card page reads as offline
            if (num(device, "status", 1) != 1) throw new CloudStandIn.Fail(9405, "device is offline");
            JsonObject invoked = new JsonObject();
            invoked.addProperty("iotId", str(device, "iotId"));
            invoked.addProperty("identifier", need(q, "identifier"));
            invoked.add("args", q.get("args"));
            invoked.add("time", now());
            if (!device.has("serviceCalls")) device.add("serviceCalls", new JsonArray());
            device.getAsJsonArray("serviceCalls").add(invoked);
            return invoked;
        });
        p.put("/thing/tsl/get", (q, c) -> {
            // the product's properties, and the profile naming the device (a mesh device's name is its address)
            JsonObject device = cloud.device(q);
            JsonElement properties = product(str(device, "productKey")).get("properties");
            JsonObject tsl = properties == null ? new JsonObject() : properties.getAsJsonObject().deepCopy();
            JsonObject profile = new JsonObject();
            profile.add("productKey", device.get("productKey"));
            profile.add("deviceName", device.get("deviceName"));
            tsl.add("profile", profile);
            return tsl;
        });
        p.put("/thing/deviceinfo/update", (q, c) -> {
            cloud.device(q).add("deviceInfo", q.get("items"));
            return null;
        });
        p.put("/thing/model/up_raw", (q, c) -> {
            JsonObject device = q.has("iotId") ? cloud.device(q) : byName(q);
            device.addProperty("lastRaw", str(q, "rawData"));
            return null;
        });
        for (String info : new String[]{"/thing/detailInfo/queryProductInfoByProductKey", "/living/thing/productinfo/get"}) {
            p.put(info, (q, c) -> productView(need(q, "productKey")));
        }
        p.put("/living/plugin/mobile/dsl/get", (q, c) -> {
            String cid = q.has("cid") ? need(q, "cid") : need(q, "productKey");
            JsonObject device = find(cloud.list("devices"), "iotId", cid);
            String productKey = device == null ? cid : str(device, "productKey");
            JsonObject dsl = productView(productKey);
            dsl.add("properties", product(productKey).get("properties"));
            return dsl;
        });
        p.put("/thing/productInfo/queryProductKey", (q, c) -> {
            String model = str(q, "productId") != null ? str(q, "productId") : need(q, "productModel");
            for (Map.Entry<String, JsonElement> product : cloud.map("products").entrySet()) {
                String id = str(product.getValue().getAsJsonObject(), "productId");
                if (product.getKey().equals(model) || model.equals(id)) return new JsonPrimitive(product.getKey());
            }
            throw new CloudStandIn.Fail(6205, "no product with model " + model);
        });
        p.put("/awss/enrollee/product/filter", (q, c) -> {
            JsonArray found = new JsonArray();
            for (JsonElement one : q.getAsJsonArray("iotDevices")) {
                String key = str(one.getAsJsonObject(), "productKey");
                if (cloud.map("products").has(key)) {
                    JsonObject view = productView(key);
                    view.addProperty("deviceName", str(one.getAsJsonObject(), "deviceName"));
                    view.addProperty("name", str(view, "productName"));
                    found.add(view);
                }
            }
            return found;
        });
        // the product's provisioning guides (strategy, order, texts), a list as its callers read it
        p.put("/awss/enrollee/guide/get", (q, c) -> {
            JsonObject product = product(need(q, "productKey"));
            return product.has("awss") ? product.get("awss") : new JsonArray();
        });
        p.put("/awss/enrollee/guide/category/get", (q, c) -> products(need(q, "categoryKey")));
        p.put("/living/awss/enrollee/category/pickedchild/list", (q, c) -> page(products(str(q, "categoryKey")), q, "items"));
        // the device widget: the account's devices to pick from, the picked ones ("components") with their switches
        p.put("/iotx/ilop/queryBindingProduct", (q, c) -> {
            JsonObject answer = new JsonObject();
            answer.add("accountDevDTOList", views(new JsonObject(), c));
            return answer;
        });
        p.put("/iotx/ilop/queryComponentProduct", (q, c) -> {
            JsonArray picked = new JsonArray();
            for (JsonElement one : cloud.list("components")) {
                JsonObject device = find(cloud.list("devices"), "iotId", str(one.getAsJsonObject(), "iotId"));
                if (device == null) continue;
                JsonObject view = view(device);
                view.addProperty("iconUrl", str(view, "image"));
                view.add("deviceStatus", view.get("status"));
                view.add("properties", switches(device));
                picked.add(view);
            }
            return picked;
        });
        p.put("/iotx/ilop/queryComponentProperty", (q, c) -> {
            JsonObject device = cloud.device(q);
            JsonArray switches = switches(device);
            boolean added = find(cloud.list("components"), "iotId", str(device, "iotId")) != null;
            for (JsonElement one : switches) {
                one.getAsJsonObject().remove("propertyValue");
                one.getAsJsonObject().addProperty("added_component", added);
            }
            return switches;
        });
        // the device widget page sends the devices of its grid, in their order: they are the widget's devices now
        p.put("/iotx/ilop/updateComponentProduct", (q, c) -> {
            JsonArray components = cloud.list("components");
            while (components.size() > 0) components.remove(0);
            for (JsonElement one : q.getAsJsonArray("componentProductList")) {
                JsonObject component = new JsonObject();
                component.addProperty("iotId", need(one.getAsJsonObject(), "iotId"));
                component.addProperty("productKey", str(one.getAsJsonObject(), "productKey"));
                components.add(component);
            }
            return new JsonPrimitive(true);
        });

        // groups and rooms
        // the device module names a group groupId/groupName and sends its devices as [{iotId}]; the thing layer
        // names it controlGroupId/name with iotIds: both are read, and groups are answered with both names
        p.put("/living/devicegroup/group/list", (q, c) -> {
            JsonObject list = page(groupViews(), q, "data");
            list.addProperty("groupCount", list.getAsJsonArray("data").size());
            list.add("groupList", list.get("data"));
            return list;
        });
        p.put("/living/devicegroup/group/create", (q, c) -> {
            String name = q.has("groupName") ? need(q, "groupName") : need(q, "name");
            JsonObject group = new JsonObject();
            group.addProperty("controlGroupId", cloud.nextId("group"));
            group.addProperty("name", name);
            group.add("iotIds", groupIotIds(q));
            cloud.list("groups").add(group);
            JsonObject created = new JsonObject();
            created.addProperty("groupId", str(group, "controlGroupId"));
            created.addProperty("controlGroupId", str(group, "controlGroupId"));
            return created;
        });
        p.put("/living/devicegroup/group/update", (q, c) -> {
            group(q).addProperty("name", q.has("groupName") ? need(q, "groupName") : need(q, "name"));
            return null;
        });
        p.put("/living/devicegroup/group/delete", (q, c) -> {
            JsonObject group = group(q);
            if (group.getAsJsonArray("iotIds").size() > 0) throw new CloudStandIn.Fail(28603, "the group still has devices");
            cloud.list("groups").remove(group);
            return null;
        });
        p.put("/living/devicegroup/devices/update", (q, c) -> {
            group(q).add("iotIds", groupIotIds(q));
            return null;
        });
        p.put("/living/devicegroup/devices/query", (q, c) -> {
            String groupId = q.has("groupId") ? str(q, "groupId") : str(q, "controlGroupId");
            boolean all = groupId == null || groupId.isEmpty() || ALL_DEVICES_GROUP.equals(groupId);
            JsonArray devices = all ? views(new JsonObject()) : groupDevices(group(q));
            JsonObject list = page(devices, q, "data");
            list.add("deviceList", list.get("data"));
            list.add("groupList", groupViews());
            list.addProperty("groupCount", list.getAsJsonArray("groupList").size());
            return list;
        });
        p.put("/living/alcs/localgroup/device/query", (q, c) -> groupDevices(group(q)));
        p.put("/living/home/controlgroup/localcontrolinfo/get", (q, c) -> {
            JsonArray groups = new JsonArray();
            for (JsonElement group : cloud.list("groups")) {
                JsonObject one = group.getAsJsonObject().deepCopy();
                one.add("devices", groupDevices(group.getAsJsonObject()));
                groups.add(one);
            }
            return groups;
        });

        // scenes and their logs
        p.put("/living/scene/query", (q, c) -> page(listedScenes(str(q, "groupId")), q, "scenes"));
        p.put("/scene/list/all", (q, c) -> page(listedScenes(null), q, "scenes"));
        p.put("/living/scene/info/get", (q, c) -> sceneInfo(scene(q)));
        p.put("/living/scene/create", (q, c) -> {
            JsonObject scene = q.deepCopy();
            scene.remove("groupId");
            scene.addProperty("sceneId", cloud.nextId("scene"));
            scene.addProperty("name", need(q, "name"));
            if (!scene.has("enable")) scene.addProperty("enable", true);
            scene.addProperty("valid", true);
            cloud.list("scenes").add(scene);
            return new JsonPrimitive(str(scene, "sceneId"));
        });
        p.put("/living/scene/update", (q, c) -> {
            JsonObject scene = scene(q);
            for (Map.Entry<String, JsonElement> field : q.entrySet()) scene.add(field.getKey(), field.getValue());
            return new JsonPrimitive(str(scene, "sceneId"));
        });
        p.put("/living/scene/switch", (q, c) -> {
            scene(q).addProperty("enable", Boolean.parseBoolean(need(q, "enable")));
            return null;
        });
        p.put("/living/scene/delete", (q, c) -> {
            cloud.list("scenes").remove(scene(q));
            return null;
        });
        p.put("/scene/list/reorder", (q, c) -> {
            // the scene moves to place targetOrder among the scenes of its catalog (groupId)
            JsonObject moved = scene(q);
            JsonArray scenes = cloud.list("scenes");
            JsonArray sorted = new JsonArray();
            int place = 0, target = num(q, "targetOrder", 0);
            for (JsonElement scene : scenes) {
                if (scene == moved) continue;
                boolean sameCatalog = String.valueOf(str(scene.getAsJsonObject(), "catalogId")).equals(String.valueOf(str(moved, "catalogId")));
                if (sameCatalog && place++ == target) sorted.add(moved);
                sorted.add(scene);
            }
            if (!sorted.contains(moved)) sorted.add(moved);
            cloud.state.add("scenes", sorted);
            return null;
        });
        p.put("/scene/fire", (q, c) -> fire(scene(q)));
        p.put("/scene/log/list/get", (q, c) -> page(cloud.list("sceneLogs"), q, "logs"));
        p.put("/scene/failedlog/get", (q, c) -> {
            JsonObject log = find(cloud.list("sceneLogs"), "id", need(q, "logId"));
            if (log == null) throw new CloudStandIn.Fail(404, "no scene log " + str(q, "logId"));
            // a page of the failed actions as the log detail page reads them: {details: [{aliasName, deviceName, productKey, failedReason}]}
            JsonArray details = new JsonArray();
            for (JsonElement failed : log.getAsJsonArray("failedActions")) {
                JsonObject params = failed.getAsJsonObject().getAsJsonObject("params");
                JsonObject device = params == null ? null : find(cloud.list("devices"), "iotId", str(params, "iotId"));
                JsonObject detail = new JsonObject();
                String name = device == null ? null : str(device, "nickName");
                detail.addProperty("aliasName", name != null && !name.isEmpty() ? name : device != null ? str(device, "deviceName") : params == null ? null : str(params, "iotId"));
                detail.addProperty("deviceName", device == null ? null : str(device, "deviceName"));
                detail.addProperty("productKey", device == null ? null : str(device, "productKey"));
                detail.addProperty("failedReason", str(failed.getAsJsonObject(), "reason"));
                details.add(detail);
            }
            return page(details, q, "details");
        });
        p.put("/scene/thing/list", (q, c) -> page(views(new JsonObject(), c), q, "data"));
        p.put("/scene/enable/notice/alarm/device/list", (q, c) -> page(views(new JsonObject(), c), q, "data"));
        p.put("/scene/device/alarm/info/list", (q, c) -> abilities(cloud.device(q)));
        p.put("/iotid/scene/ability/list", (q, c) -> abilities(cloud.device(q)));
        p.put("/iotid/scene/ability/tsl/list", (q, c) -> abilitiesWithTsl(cloud.device(q)));
        p.put("/living/scene/weather/location/get", (q, c) -> cloud.state.get("weatherLocation"));
        p.put("/living/scene/weather/location/query", (q, c) -> {
            if (q.has("city")) cloud.state.add("weatherLocation", q);
            JsonArray found = new JsonArray();
            if (cloud.state.has("weatherLocation")) found.add(cloud.state.get("weatherLocation"));
            return found;
        });

        // the message centre
        p.put("/message/center/record/query", (q, c) -> page(messages(q), q, "data"));
        p.put("/message/center/query/push/message", (q, c) -> {
            // newest first, a page of maxResults from the nextToken the previous page gave
            JsonArray found = messages(q);
            List<JsonElement> sorted = new ArrayList<>();
            for (JsonElement message : found) sorted.add(message);
            sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("gmtCreate").getAsLong(), a.getAsJsonObject().get("gmtCreate").getAsLong()));
            int from = Math.min(num(q, "nextToken", 0), sorted.size());
            int to = Math.min(sorted.size(), from + Math.max(1, num(q, "maxResults", 10)));
            JsonArray slice = new JsonArray();
            for (JsonElement message : sorted.subList(from, to)) slice.add(message);
            JsonObject page = new JsonObject();
            page.addProperty("nextToken", to);
            page.addProperty("maxResults", num(q, "maxResults", 10));
            page.add("data", slice);
            return page;
        });
        p.put("/message/center/record/modify", (q, c) -> {
            // the requestDTO names the messages (type, messageType) and the isRead they get
            JsonObject change = q.has("requestDTO") ? q.getAsJsonObject("requestDTO").deepCopy() : q.deepCopy();
            int isRead = num(change, "isRead", 1);
            change.remove("isRead");
            JsonArray changed = messages(change);
            for (JsonElement message : changed) message.getAsJsonObject().addProperty("isRead", isRead);
            return new JsonPrimitive(changed.size()); // the message pages take an answer without data as a failure
        });
        p.put("/message/center/record/delete", (q, c) -> {
            JsonArray deleted = messages(q);
            for (JsonElement message : deleted) cloud.list("messages").remove(message);
            return new JsonPrimitive(deleted.size());
        });
        p.put("/message/center/record/messagetype/count", (q, c) -> {
            JsonObject counts = new JsonObject();
            for (JsonElement message : messages(q)) {
                String type = str(message.getAsJsonObject(), "messageType");
                int unread = num(message.getAsJsonObject(), "isRead", 0) == 0 ? 1 : 0;
                counts.addProperty(type, num(counts, type, 0) + unread);
            }
            return counts;
        });

        // firmware and OTA
        p.put("/living/ota/devices/list", (q, c) -> {
            JsonArray upgradable = new JsonArray();
            for (JsonElement device : cloud.list("devices")) {
                JsonObject firmware = firmware(device.getAsJsonObject());
                if (!firmware.get("needUpgrade").getAsBoolean()) continue;
                // the list's rows also read the device's status, netType and productKey (pk)
                JsonObject view = view(device.getAsJsonObject());
                firmware.add("status", view.get("status"));
                firmware.add("netType", view.get("netType"));
                firmware.add("pk", view.get("productKey"));
                upgradable.add(firmware);
            }
            return upgradable;
        });
        for (String info : new String[]{"/thing/ota/info/queryByUser", "/living/ota/firmware/get"}) {
            p.put(info, (q, c) -> firmware(q.has("iotId") ? cloud.device(q) : byName(q)));
        }
        p.put("/living/ota/firmware/file/get", (q, c) -> firmwareFile(q));
        mtop.put("mtop.openalink.ota.upgrade.info.get", (q, c) -> firmware(cloud.device(q)));
        p.put("/ota/device/upgrade", (q, c) -> {
            for (JsonElement iotId : strings(q, "iotIds")) {
                JsonObject device = cloud.device(one("iotId", iotId.getAsString()));
                JsonObject progress = new JsonObject();
                progress.addProperty("iotId", str(device, "iotId"));
                progress.addProperty("step", 0);
                progress.addProperty("upgradeStatus", firmware(device).get("needUpgrade").getAsBoolean() ? 1 : 4);
                cloud.map("otaProgress").add(str(device, "iotId"), progress);
            }
            return null;
        });
        for (String report : new String[]{"/living/ota/progress/report", "/ota/progress/postByUser", "/ota/device/inform",
                "/thing/ota/version/reportByUser"}) {
            p.put(report, (q, c) -> report(q));
        }
        // the voice-assistant devices' reports name the device in authInfo ({productKey, deviceName}); the progress's
        // status is its step, or {step, version}; answered with whether it was taken
        mtop.put("mtop.alibaba.aicloud.OTA.reportOtaProgress", (q, c) -> {
            JsonObject reported = JsonParser.parseString(need(q, "authInfo")).getAsJsonObject();
            JsonElement status = JsonParser.parseString(need(q, "status"));
            if (!status.isJsonObject()) reported.add("step", status);
            else for (Map.Entry<String, JsonElement> field : status.getAsJsonObject().entrySet()) reported.add(field.getKey(), field.getValue());
            report(reported);
            return new JsonPrimitive(true);
        });
        mtop.put("mtop.openalink.ota.bd.result", (q, c) -> report(q));
        p.put("/ota/device/progress", (q, c) -> progress(str(cloud.device(q), "iotId")));
        p.put("/thing/ota/info/progress/getByUser", (q, c) -> {
            // the progress, and (as the mesh executor reads it) the offered firmware and the progress as its DTOs
            JsonObject device = cloud.device(q);
            JsonObject progress = progress(str(device, "iotId")).deepCopy();
            JsonObject firmware = firmware(device);
            JsonObject detail = new JsonObject();
            for (String key : new String[]{"iotId", "url", "md5", "size", "version", "currentVersion", "desc"}) detail.add(key, firmware.get(key));
            detail.add("name", firmware.get("nickName"));
            JsonObject status = progress.deepCopy();
            status.addProperty("step", String.valueOf(num(progress, "step", 0)));
            status.addProperty("upgradeStatus", String.valueOf(num(progress, "upgradeStatus", 0)));
            progress.add("otaFirmwareDTO", detail);
            progress.add("otaUpgradeDTO", status);
            return progress;
        });
        p.put("/living/ota/progress/list", (q, c) -> {
            JsonArray all = new JsonArray();
            for (String iotId : cloud.map("otaProgress").keySet().toArray(new String[0])) all.add(progress(iotId));
            return all;
        });
        // a voice-assistant device online ("offline" or "0": offline), answered with the firmware it may take
        mtop.put("mtop.alibaba.aicloud.OTA.reportOnlineStatus", (q, c) -> {
            JsonObject device = byName(JsonParser.parseString(need(q, "authInfo")).getAsJsonObject());
            device.addProperty("status", need(q, "status").equalsIgnoreCase("offline") || str(q, "status").equals("0") ? 3 : 1);
            JsonObject firmware = firmware(device);
            JsonObject otaInfo = new JsonObject();
            otaInfo.add("version", firmware.get("version"));
            otaInfo.addProperty("size", num(firmware, "size", 0));
            otaInfo.add("url", firmware.get("url"));
            otaInfo.addProperty("verifyMethod", "md5");
            otaInfo.add("verifyValue", firmware.get("md5"));
            JsonObject online = new JsonObject();
            online.add("otaFlag", firmware.get("needUpgrade"));
            online.add("otaInfo", otaInfo);
            JsonObject answer = new JsonObject();
            answer.add("model", online);
            return answer;
        });
        // a control message for a voice-assistant device ({"params": {property: value}} or the properties): the device
        // takes it (an offline one refuses); answered with its properties after it and, as extensions, the message's
        // id and parameters
        mtop.put("mtop.alibaba.aicloud.iot.deviceControl", (q, c) -> {
            JsonObject device = q.has("iotId") ? cloud.device(q) : byName(q);
            JsonObject message = JsonParser.parseString(need(q, "controlMessage")).getAsJsonObject();
            JsonObject params = message.has("params") && message.get("params").isJsonObject() ? message.getAsJsonObject("params") : message;
            setProperties(device, params);
            JsonObject extensions = new JsonObject();
            extensions.addProperty("msgId", cloud.nextId("msg"));
            extensions.addProperty("parameters", params.toString());
            JsonObject control = one("model", device.getAsJsonObject("properties").toString());
            control.add("extensions", extensions);
            return control;
        });
        // the device an auth code was given for: its information as text
        mtop.put("mtop.alibaba.aicloud.iot.getInfoByAuthInfo", (q, c) -> {
            need(q, "authCode");
            return new JsonPrimitive(view(str(q, "iotId") != null && !str(q, "iotId").isEmpty() ? cloud.device(q) : byName(q)).toString());
        });

        // widgets, feedback, app configuration, plugins, logs
        // the scene widget: the scenes picked for it ("widgets" keeps their ids), answered as the scenes themselves
        p.put("/living/appwidget/list", (q, c) -> {
            JsonArray scenes = new JsonArray();
            for (JsonElement sceneId : cloud.list("widgets")) {
                JsonObject scene = find(cloud.list("scenes"), "sceneId", sceneId.getAsString());
                if (scene == null) continue;
                JsonObject widget = new JsonObject();
                widget.addProperty("id", str(scene, "sceneId"));
                for (String field : new String[]{"name", "description", "enable", "icon", "iconColor", "valid"}) widget.add(field, scene.get(field));
                scenes.add(widget);
            }
            return scenes;
        });
        p.put("/living/appwidget/create", (q, c) -> {
            cloud.state.add("widgets", strings(q, "sceneIds").deepCopy());
            return new JsonPrimitive(true);
        });
        p.put("/feedback/add", (q, c) -> {
            JsonObject feedback = q.deepCopy();
            feedback.addProperty("id", cloud.nextId("feedback"));
            feedback.add("gmtCreate", now());
            cloud.list("feedback").add(feedback);
            return new JsonPrimitive(str(feedback, "id"));
        });
        p.put("/feedback/redpoint/get", (q, c) -> {
            JsonObject red = new JsonObject();
            red.addProperty("redPoint", count(cloud.list("feedback"), "replyRead", "false") > 0);
            return red;
        });
        p.put("/living/account/region/get", (q, c) -> {
            JsonObject region = cloud.state.has("region") ? cloud.state.getAsJsonObject("region").deepCopy() : new JsonObject();
            String host = cloud.base().substring("http://".length());
            for (String endpoint : new String[]{"apiGatewayEndpoint", "oaApiGatewayEndpoint", "mqttEndpoint", "pushChannelEndpoint"}) {
                region.addProperty(endpoint, host);
            }
            region.addProperty("account", need(q, "account"));
            return region;
        });
        p.put("/living/app/upgrade/get", (q, c) -> cloud.paths.get("/living/client/upgrade/config/get").answer(q, c));
        p.put("/living/client/upgrade/config/get", (q, c) -> {
            JsonObject config = cloud.state.has("appUpgrade") ? cloud.state.getAsJsonObject("appUpgrade").deepCopy() : new JsonObject();
            // an upgrade only for a version above the app's, compared number by number ("1.10.0" is above "1.9.2")
            String[] offered = String.valueOf(str(config, "version")).split("\\."), current = String.valueOf(str(q, "currentVersion")).split("\\.");
            int order = 0;
            for (int i = 0; order == 0 && i < Math.max(offered.length, current.length); i++) {
                order = Integer.compare(i < offered.length && offered[i].matches("\\d+") ? Integer.parseInt(offered[i]) : 0,
                        i < current.length && current[i].matches("\\d+") ? Integer.parseInt(current[i]) : 0);
            }
            boolean newer = config.has("version") && order > 0;
            config.addProperty("needUpgrade", newer);
            // the version's code and name as the config file gives them (the me tab compares the code, the about page shows the name)
            config.add("versionCode", MorePaths.upgradeConfig(config).get("versionCode"));
            config.add("versionName", MorePaths.upgradeConfig(config).get("versionName"));
            // the home's force-upgrade check reads upgradeType: FORCE_UPGRADE, OPTIONAL_UPGRADE or NO_UPGRADE
            if (!newer || !config.has("upgradeType")) config.addProperty("upgradeType", newer ? "OPTIONAL_UPGRADE" : "NO_UPGRADE");
            // and its dialog's text: the upgrade's title and body, else its version and description (in the call's language)
            JsonElement desc = config.get("desc");
            if (newer && !config.has("remindTitle")) config.addProperty("remindTitle", "New version " + str(config, "version"));
            if (newer && !config.has("remindBody")) config.addProperty("remindBody", desc != null && desc.isJsonObject()
                    ? str(desc.getAsJsonObject(), desc.getAsJsonObject().has(c.language) ? c.language : "en-US") : str(config, "desc"));
            // the description as the config file gives it, texts by locale (as the me tab and the about page read it)
            config.add("desc", MorePaths.upgradeConfig(config).get("desc"));
            return config;
        });
        p.put("/open/app/mobile/ilop/router/getlist", (q, c) -> cloud.list("routers"));
        // the MC router asks by its routerParam {productKey, deviceId, cdnEnv}; a product without a route: no data
        p.put("/open/app/mobile/ilop/router/get", (q, c) -> find(cloud.list("routers"), "productKey",
                str(q.getAsJsonObject("routerParam"), "productKey")));
        p.put("/open/app/mobile/plugin/detail/get", (q, c) -> plugin(q));
        p.put("/open/app/mobile/plugin/url/getbydefault", (q, c) -> plugin(q));
        p.put("/open/app/mobile/plugin/version/list/by/alias/get", (q, c) -> {
            JsonArray versions = new JsonArray();
            for (JsonElement plugin : cloud.list("plugins")) {
                if (need(q, "alias").equals(str(plugin.getAsJsonObject(), "alias"))) versions.add(plugin);
            }
            return versions;
        });
        p.put("/living/log/oss/config/get", (q, c) -> {
            JsonObject config = new JsonObject();
            config.addProperty("endPoint", cloud.base());
            config.addProperty("bucketName", need(q, "bizCode").toLowerCase());
            config.addProperty("accessKeyId", cloud.nextId("key"));
            config.addProperty("accessKeySecret", Long.toHexString(Double.doubleToLongBits(Math.random())));
            config.addProperty("securityToken", cloud.nextId("sts"));
            if (!cloud.state.has("storageTokens")) cloud.state.add("storageTokens", new JsonArray());
            cloud.list("storageTokens").add(str(config, "securityToken"));
            return config;
        });
        p.put("/log/upload", (q, c) -> keep("uploadedLogs", q));
        p.put("/sys/device/diagonsis/finish", (q, c) -> keep("diagnoses", q));
        p.put("/sys//device/log/get", (q, c) -> keep("deviceLogs", q));
        p.put("/sys//device/log/get/finish", (q, c) -> keep("deviceLogs", q));

        // the device channel
        p.put("/channel/poll", (q, c) -> {
            String client = need(q, "clientId");
            int read = cloud.channelRead.getOrDefault(client, 0);
            JsonArray fresh = new JsonArray();
            for (int i = read; i < cloud.channel.size(); i++) fresh.add(cloud.channel.get(i));
            cloud.channelRead.put(client, cloud.channel.size());
            return fresh;
        });
    }

    // --- devices ---

    private JsonObject product(String productKey) throws CloudStandIn.Fail {
        JsonElement product = cloud.map("products").get(productKey);
        if (product == null) throw new CloudStandIn.Fail(6205, "product not found: " + productKey);
        return product.getAsJsonObject();
    }

    private JsonObject productView(String productKey) throws CloudStandIn.Fail {
        JsonObject view = product(productKey).deepCopy();
        view.addProperty("productKey", productKey);
        view.addProperty("categoryImage", str(view, "image"));
        if (view.has("awss")) view.add("awssList", view.get("awss"));
        view.remove("properties");
        return view;
    }

    private JsonArray products(String categoryKey) throws CloudStandIn.Fail {
        JsonArray all = new JsonArray();
        for (String key : cloud.map("products").keySet()) {
            JsonObject view = productView(key);
            if (categoryKey == null || categoryKey.equals(str(view, "categoryKey"))) all.add(view);
        }
        return all;
    }

    /** A bound device as the lists show it: the device and its product's name, category, net and node type. */
    private JsonObject view(JsonObject device) throws CloudStandIn.Fail {
        JsonObject view = productView(str(device, "productKey"));
        for (Map.Entry<String, JsonElement> field : device.entrySet()) {
            if (!field.getKey().equals("properties")) view.add(field.getKey(), field.getValue());
        }
        if (!view.has("firmwareVersion")) view.addProperty("firmwareVersion", str(product(str(device, "productKey")), "firmwareVersion"));
        return view;
    }

    private JsonArray views(JsonObject q) throws CloudStandIn.Fail {
        return views(q, new CloudStandIn.Call());
    }

    /**
     * The devices the call's account bound (owned 1) and those shared with it (owned 0); a call without a session
     * gets every device, as the first account has it. The request's owned and nodeType pick among them.
     */
    private JsonArray views(JsonObject q, CloudStandIn.Call c) throws CloudStandIn.Fail {
        JsonArray all = new JsonArray();
        for (JsonElement device : cloud.list("devices")) {
            JsonObject view = view(device.getAsJsonObject());
            boolean mine = owns(cloud, device.getAsJsonObject(), c);
            if (!mine && c.identityId != null && !sharedWith(str(view, "iotId"), c.identityId)) continue;
            view.addProperty("owned", mine ? 1 : 0);
            boolean owned = !q.has("owned") || str(q, "owned").equals(str(view, "owned"));
            boolean kind = !q.has("nodeType") || str(q, "nodeType").equals(str(view, "nodeType"));
            if (owned && kind) all.add(view);
        }
        return all;
    }

    private JsonObject byName(JsonObject q) throws CloudStandIn.Fail {
        for (JsonElement device : cloud.list("devices")) {
            JsonObject one = device.getAsJsonObject();
            if (need(q, "productKey").equals(str(one, "productKey")) && need(q, "deviceName").equals(str(one, "deviceName"))) return one;
        }
        throw new CloudStandIn.Fail(6221, "device not bound: " + str(q, "deviceName"));
    }

    /** The account that bound the device; a device naming none is the first account's (the seed's demo account). */
    static String ownerOf(CloudStandIn cloud, JsonObject device) {
        JsonArray accounts = cloud.list("accounts");
        return device.has("owner") || accounts.size() == 0 ? str(device, "owner") : str(accounts.get(0).getAsJsonObject(), "identityId");
    }

    /** Whether the call's account bound the device; a call without a session speaks for the first account. */
    static boolean owns(CloudStandIn cloud, JsonObject device, CloudStandIn.Call c) {
        String owner = ownerOf(cloud, device);
        return owner != null && owner.equals(c.identityId != null ? c.identityId : ownerOf(cloud, new JsonObject()));
    }

    private boolean sharedWith(String iotId, String identityId) {
        for (JsonElement share : cloud.list("shares")) {
            JsonObject one = share.getAsJsonObject();
            if (iotId.equals(str(one, "iotId")) && identityId.equals(str(one, "identityId"))) return true;
        }
        return false;
    }

    /** Binds productKey/deviceName to the calling account (again, if it is bound already) and answers its iotId. */
    private String bind(JsonObject q, CloudStandIn.Call c) throws CloudStandIn.Fail {
        JsonObject product = product(need(q, "productKey"));
        need(q, "deviceName");
        for (JsonElement device : cloud.list("devices")) {
            JsonObject one = device.getAsJsonObject();
            if (str(q, "productKey").equals(str(one, "productKey")) && str(q, "deviceName").equals(str(one, "deviceName"))) {
                return str(one, "iotId");
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("iotId", cloud.nextId("iot"));
        device.addProperty("productKey", str(q, "productKey"));
        device.addProperty("deviceName", str(q, "deviceName"));
        device.addProperty("nickName", "");
        if (c.identityId != null) device.addProperty("owner", c.identityId);
        device.addProperty("status", 1);
        JsonObject properties = new JsonObject();
        if (product.has("properties")) {
            for (String name : product.getAsJsonObject("properties").keySet()) properties.addProperty(name, 0);
        }
        device.add("properties", properties);
        cloud.list("devices").add(device);
        JsonObject status = new JsonObject();
        status.addProperty("iotId", str(device, "iotId"));
        status.add("status", statusValue(1));
        cloud.push("/app/down/thing/status", status);
        return str(device, "iotId");
    }

    /** The owner's unbind (or one without a session) removes the device; anyone else's only the device's share with it. */
    private JsonElement unbind(JsonObject device, CloudStandIn.Call c) {
        if (c.identityId != null && !owns(cloud, device, c)) {
            JsonArray shares = cloud.list("shares");
            for (int i = shares.size() - 1; i >= 0; i--) {
                JsonObject share = shares.get(i).getAsJsonObject();
                if (str(device, "iotId").equals(str(share, "iotId")) && c.identityId.equals(str(share, "identityId"))) shares.remove(i);
            }
            return null;
        }
        cloud.list("devices").remove(device);
        for (JsonElement group : cloud.list("groups")) group.getAsJsonObject().getAsJsonArray("iotIds").remove(device.get("iotId"));
        cloud.map("otaProgress").remove(str(device, "iotId"));
        return null;
    }

    private JsonObject cipher(JsonObject q) throws CloudStandIn.Fail {
        product(need(q, "productKey"));
        JsonObject cipher = new JsonObject();
        cipher.addProperty("cipher", Integer.toHexString((q.get("productKey") + "/" + q.get("deviceName") + "/" + q.get("random")).hashCode()));
        return cipher;
    }

    /** A device's on/off properties as the widget reads them (propertyValue 1 or 0). */
    private JsonArray switches(JsonObject device) throws CloudStandIn.Fail {
        JsonArray switches = new JsonArray();
        JsonObject product = product(str(device, "productKey"));
        for (Map.Entry<String, JsonElement> property : product.getAsJsonObject("properties").entrySet()) {
            JsonObject spec = property.getValue().getAsJsonObject();
            if (!"bool".equals(str(spec, "type"))) continue;
            JsonObject one = new JsonObject();
            one.addProperty("productKey", str(device, "productKey"));
            one.addProperty("propertyId", str(device, "productKey") + "." + property.getKey());
            one.addProperty("propertyIdentifier", property.getKey());
            one.addProperty("propertyName", str(spec, "name"));
            one.addProperty("dataType", "bool");
            JsonElement value = device.getAsJsonObject("properties").get(property.getKey());
            boolean on = value != null && value.isJsonPrimitive()
                    && (value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : "1".equals(value.getAsString()));
            one.addProperty("propertyValue", on ? 1 : 0);
            switches.add(one);
        }
        return switches;
    }

    private JsonObject properties(JsonObject device) {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonElement> property : device.getAsJsonObject("properties").entrySet()) {
            JsonObject item = new JsonObject();
            item.add("value", property.getValue());
            item.add("time", device.has("changed") ? device.get("changed") : now());
            all.add(property.getKey(), item);
        }
        return all;
    }

    private static JsonObject items(JsonObject q) {
        JsonElement items = q.get("items");
        if (items != null && items.isJsonPrimitive()) items = JsonParser.parseString(items.getAsString());
        return items == null ? new JsonObject() : items.getAsJsonObject();
    }

    /** Sets properties; a device that is offline refuses. The change goes out on the channel. */
    private JsonElement setProperties(JsonObject device, JsonObject items) throws CloudStandIn.Fail {
        if (num(device, "status", 1) != 1) throw new CloudStandIn.Fail(9201, "device is offline");
        JsonObject pushed = new JsonObject();
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            device.getAsJsonObject("properties").add(item.getKey(), item.getValue());
            JsonObject value = new JsonObject();
            value.add("value", item.getValue());
            value.add("time", now());
            pushed.add(item.getKey(), value);
        }
        device.add("changed", now());
        JsonObject message = new JsonObject();
        message.addProperty("iotId", str(device, "iotId"));
        message.addProperty("productKey", str(device, "productKey"));
        message.addProperty("deviceName", str(device, "deviceName"));
        message.add("items", pushed);
        cloud.push("/app/down/thing/properties", message);
        return null;
    }

    private static JsonObject statusValue(int value) {
        JsonObject status = new JsonObject();
        status.addProperty("value", value);
        status.add("time", now());
        return status;
    }

    /** A device's scene abilities ({thingAbilities: [{identifier, name, type 1}], deviceTslResponse: {properties}}), as the scene pages read them. */
    private JsonObject abilitiesWithTsl(JsonObject device) throws CloudStandIn.Fail {
        JsonArray abilities = abilities(device);
        JsonArray properties = new JsonArray();
        for (JsonElement ability : abilities) {
            JsonObject one = ability.getAsJsonObject();
            String type = str(one, "dataType");
            JsonObject specs = new JsonObject();
            JsonObject property = new JsonObject();
            property.addProperty("identifier", str(one, "identifier"));
            property.addProperty("name", str(one, "name"));
            property.addProperty("accessMode", "rw");
            JsonObject dataType = new JsonObject();
            if ("bool".equals(type)) {
                specs.addProperty("0", "Off");
                specs.addProperty("1", "On");
            } else {
                if (one.has("min")) specs.add("min", one.get("min"));
                if (one.has("max")) specs.add("max", one.get("max"));
            }
            dataType.addProperty("type", type);
            dataType.addProperty("specs", specs.toString());
            property.add("dataType", dataType);
            properties.add(property);
        }
        JsonObject tsl = new JsonObject();
        tsl.add("properties", properties);
        JsonObject answer = new JsonObject();
        answer.add("thingAbilities", abilities);
        answer.add("deviceTslResponse", tsl);
        return answer;
    }

    private JsonArray abilities(JsonObject device) throws CloudStandIn.Fail {
        JsonArray abilities = new JsonArray();
        JsonObject properties = product(str(device, "productKey")).getAsJsonObject("properties");
        for (Map.Entry<String, JsonElement> property : properties.entrySet()) {
            JsonObject ability = property.getValue().getAsJsonObject().deepCopy();
            // the ability's type is its kind (1: a property); the property's data type goes as dataType
            if (ability.has("type")) ability.add("dataType", ability.remove("type"));
            ability.addProperty("type", 1);
            ability.addProperty("identifier", property.getKey());
            ability.addProperty("iotId", str(device, "iotId"));
            abilities.add(ability);
        }
        return abilities;
    }

    // --- sharing ---

    private JsonArray users(String iotId) throws CloudStandIn.Fail {
        JsonArray users = new JsonArray();
        JsonObject owner = find(cloud.list("accounts"), "identityId", ownerOf(cloud, cloud.device(one("iotId", iotId))));
        users.add(user(owner == null ? new JsonObject() : owner, 1));
        for (JsonElement share : cloud.list("shares")) {
            if (iotId.equals(str(share.getAsJsonObject(), "iotId"))) {
                users.add(user(find(cloud.list("accounts"), "identityId", str(share.getAsJsonObject(), "identityId")), 0));
            }
        }
        // the sub-user page removes a user by the device named on the user's row
        for (JsonElement user : users) user.getAsJsonObject().addProperty("iotId", iotId);
        return users;
    }

    private static JsonObject user(JsonObject account, int owned) {
        JsonObject user = new JsonObject();
        user.addProperty("identityId", str(account, "identityId"));
        user.addProperty("identityAlias", str(account, "loginId"));
        user.addProperty("displayName", str(account, "nickName"));
        user.addProperty("owned", owned);
        return user;
    }

    /** The identityId of the account whose session the call carries (null without one). */
    private String caller(CloudStandIn.Call c) {
        JsonElement session = c.iotToken == null ? null : cloud.map("sessions").get(c.iotToken);
        return session == null ? null : str(session.getAsJsonObject(), "identityId");
    }

    private JsonElement share(JsonObject q, CloudStandIn.Call c) throws CloudStandIn.Fail {
        String alias = need(q, "accountAttr");
        JsonObject target = null;
        for (JsonElement account : cloud.list("accounts")) {
            JsonObject one = account.getAsJsonObject();
            if (alias.equals(str(one, "loginId")) || alias.equals(str(one, "email")) || alias.equals(str(one, "phone"))) target = one;
        }
        if (target == null) throw new CloudStandIn.Fail(2064, "the account to share with does not exist");
        String batchId = cloud.nextId("batch");
        for (JsonElement iotId : strings(q, "iotIdList")) {
            JsonObject device = view(cloud.device(one("iotId", iotId.getAsString())));
            JsonObject notice = new JsonObject();
            notice.addProperty("recordId", cloud.nextId("record"));
            notice.addProperty("batchId", batchId);
            notice.addProperty("iotId", iotId.getAsString());
            notice.addProperty("productName", str(device, "productName"));
            notice.addProperty("deviceName", str(device, "deviceName"));
            notice.addProperty("receiverAlias", alias);
            notice.addProperty("receiverIdentityId", str(target, "identityId"));
            notice.addProperty("initiatorIdentityId", caller(c));
            JsonObject initiator = caller(c) == null ? null : find(cloud.list("accounts"), "identityId", caller(c));
            notice.addProperty("initiatorAlias", initiator == null ? null : str(initiator, "loginId"));
            // the device as its user knows it: its nick name, else its product's name
            String name = str(device, "nickName");
            notice.addProperty("description", (initiator == null ? "" : str(initiator, "loginId") + " ") + "shares "
                    + (name == null || name.isEmpty() ? str(device, "productName") : name));
            notice.addProperty("targetId", iotId.getAsString());
            notice.addProperty("targetType", "DEVICE");
            notice.addProperty("status", -1);
            notice.add("gmtCreate", now());
            cloud.list("shareNotices").add(notice);
        }
        return new JsonPrimitive(batchId);
    }

    // --- groups, scenes, messages ---

    private JsonObject group(JsonObject q) throws CloudStandIn.Fail {
        String id = q.has("groupId") ? need(q, "groupId") : need(q, "controlGroupId");
        JsonObject group = find(cloud.list("groups"), "controlGroupId", id);
        if (group == null) throw new CloudStandIn.Fail(404, "no group " + id);
        return group;
    }

    /** The devices a group request names: iotIds, or devices as [{iotId}]. */
    private static JsonArray groupIotIds(JsonObject q) {
        if (!q.has("devices")) return strings(q, "iotIds");
        JsonArray iotIds = new JsonArray();
        for (JsonElement one : q.getAsJsonArray("devices")) {
            iotIds.add(one.isJsonObject() ? one.getAsJsonObject().get("iotId") : one);
        }
        return iotIds;
    }

    /** The device module's group list starts with the default group of all the account's devices. */
    private JsonArray groupViews() throws CloudStandIn.Fail {
        JsonArray views = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("groupId", ALL_DEVICES_GROUP);
        all.addProperty("groupName", "All devices");
        all.addProperty("defaultGroup", true);
        all.addProperty("deviceCount", views(new JsonObject()).size());
        views.add(all);
        for (JsonElement one : cloud.list("groups")) {
            JsonObject view = one.getAsJsonObject().deepCopy();
            view.addProperty("groupId", str(view, "controlGroupId"));
            view.addProperty("groupName", str(view, "name"));
            view.addProperty("deviceCount", view.getAsJsonArray("iotIds").size());
            view.add("iotIdList", view.get("iotIds"));
            views.add(view);
        }
        return views;
    }

    private JsonArray groupDevices(JsonObject group) throws CloudStandIn.Fail {
        JsonArray devices = new JsonArray();
        for (JsonElement iotId : group.getAsJsonArray("iotIds")) {
            JsonObject device = find(cloud.list("devices"), "iotId", iotId.getAsString());
            if (device != null) devices.add(view(device));
        }
        return devices;
    }

    /** The scenes of one catalog ("0" scenes, "1" automations; null: all) as the lists read them, the id under "id". */
    private JsonArray listedScenes(String catalogId) {
        JsonArray listed = new JsonArray();
        for (JsonElement scene : cloud.list("scenes")) {
            JsonObject one = scene.getAsJsonObject();
            if (catalogId != null && !catalogId.equals(str(one, "catalogId"))) continue;
            JsonObject copy = one.deepCopy();
            copy.addProperty("id", str(one, "sceneId"));
            listed.add(copy);
        }
        return listed;
    }

    /**
     * A scene as its edit page reads it: each device action with its status ("1" usable, "0" its device is gone) and its
     * device's names; each automation action with its status ("1" the automation is on, "0" off or gone).
     */
    private JsonObject sceneInfo(JsonObject scene) {
        JsonObject info = scene.deepCopy();
        JsonArray actions = info.has("actions") ? info.getAsJsonArray("actions") : new JsonArray();
        for (JsonElement action : actions) {
            JsonObject one = action.getAsJsonObject();
            JsonObject params = one.getAsJsonObject("params");
            if (params != null && "action/automation/setSwitch".equals(str(one, "uri")) && !one.has("status")) {
                JsonObject automation = find(cloud.list("scenes"), "sceneId", str(params, "automationRuleId"));
                one.addProperty("status", automation != null && automation.get("enable").getAsBoolean() ? "1" : "0");
            }
            if (params == null || !String.valueOf(str(one, "uri")).startsWith("action/device/")) continue;
            JsonObject device = find(cloud.list("devices"), "iotId", str(params, "iotId"));
            if (!one.has("status")) one.addProperty("status", device == null ? "0" : "1");
            if (device == null) continue;
            for (String[] key : new String[][]{{"deviceName", "deviceName"}, {"deviceNickName", "nickName"}, {"productKey", "productKey"}}) {
                if (!params.has(key[0])) params.add(key[0], device.get(key[1]));
            }
            JsonObject product = cloud.state.getAsJsonObject("products").getAsJsonObject(str(device, "productKey"));
            JsonObject properties = product == null ? null : product.getAsJsonObject("properties");
            JsonElement property = properties == null || !params.has("propertyName") ? null : properties.get(str(params, "propertyName"));
            if (property != null && !params.has("localizedPropertyName")) params.add("localizedPropertyName", property.getAsJsonObject().get("name"));
        }
        return info;
    }

    private JsonObject scene(JsonObject q) throws CloudStandIn.Fail {
        JsonObject scene = find(cloud.list("scenes"), "sceneId", need(q, "sceneId"));
        if (scene == null) throw new CloudStandIn.Fail(404, "no scene " + str(q, "sceneId"));
        return scene;
    }

    /**
     * Runs a scene's actions (a property on a device, or on each device of a group when the task names the group and
     * the device that stands for it; an automation switched on or off) and writes a log entry with the actions that
     * failed.
     */
    private JsonElement fire(JsonObject scene) throws CloudStandIn.Fail {
        if (scene.has("enable") && !scene.get("enable").getAsBoolean()) throw new CloudStandIn.Fail(2401, "scene is disabled");
        JsonArray failed = new JsonArray();
        JsonArray actions = scene.has("actions") ? scene.getAsJsonArray("actions") : new JsonArray();
        for (JsonElement action : actions) {
            JsonObject params = action.getAsJsonObject().getAsJsonObject("params");
            JsonObject device = params == null ? null : find(cloud.list("devices"), "iotId", str(params, "iotId"));
            try {
                if ("action/automation/setSwitch".equals(str(action.getAsJsonObject(), "uri"))) {
                    JsonObject automation = params == null ? null : find(cloud.list("scenes"), "sceneId", str(params, "automationRuleId"));
                    if (automation == null) throw new CloudStandIn.Fail(404, "automation not found");
                    automation.addProperty("enable", num(params, "switchStatus", 0) == 1);
                    continue;
                }
                if (device == null) throw new CloudStandIn.Fail(6221, "device not bound");
                JsonObject items = new JsonObject();
                items.add(str(params, "propertyName"), params.get("propertyValue"));
                JsonArray iotIds = new JsonArray();
                iotIds.add(device.get("iotId"));
                for (JsonElement group : cloud.list("groups")) {
                    JsonArray members = group.getAsJsonObject().has("iotIds") ? group.getAsJsonObject().getAsJsonArray("iotIds") : new JsonArray();
                    if (members.size() > 0 && members.get(0).equals(device.get("iotId"))
                            && java.util.Objects.equals(str(group.getAsJsonObject(), "name"), str(params, "deviceName"))) iotIds = members;
                }
                for (JsonElement iotId : iotIds) {
                    JsonObject member = find(cloud.list("devices"), "iotId", iotId.getAsString());
                    if (member != null) setProperties(member, items);
                }
            } catch (CloudStandIn.Fail fail) {
                JsonObject failure = action.getAsJsonObject().deepCopy();
                failure.addProperty("reason", fail.getMessage());
                failed.add(failure);
            }
        }
        JsonObject log = new JsonObject();
        log.addProperty("id", cloud.nextId("log"));
        log.addProperty("sceneId", str(scene, "sceneId"));
        log.addProperty("sceneName", str(scene, "name"));
        log.addProperty("icon", str(scene, "icon"));
        log.addProperty("result", failed.size() == 0 ? 1 : 0);
        log.add("time", now());
        log.add("failedActions", failed);
        JsonArray logs = new JsonArray();
        logs.add(log);
        logs.addAll(cloud.list("sceneLogs"));
        cloud.state.add("sceneLogs", logs);
        return new JsonPrimitive(true);
    }

    private JsonArray messages(JsonObject q) {
        if (q.has("requestDTO") && q.get("requestDTO").isJsonObject()) q = q.getAsJsonObject("requestDTO");
        JsonArray found = new JsonArray();
        JsonArray ids = strings(q, "ids");
        if (ids.size() == 0) ids = strings(q, "id");
        for (JsonElement message : cloud.list("messages")) {
            JsonObject one = message.getAsJsonObject();
            boolean typeFits = (str(q, "type") == null || str(q, "type").equals(str(one, "type")))
                    && (str(q, "messageType") == null || str(q, "messageType").equals(str(one, "messageType")));
            boolean idFits = ids.size() == 0 || ids.contains(new JsonPrimitive(str(one, "id"))) || ids.contains(one.get("id"));
            boolean readFits = !q.has("isRead") || str(q, "isRead").equals(str(one, "isRead"));
            if (typeFits && idFits && readFits) found.add(one);
        }
        return found;
    }

    // --- firmware ---

    private JsonObject firmware(JsonObject device) throws CloudStandIn.Fail {
        JsonObject view = view(device);
        JsonElement next = cloud.map("newFirmware").get(str(device, "productKey"));
        String current = str(view, "firmwareVersion");
        boolean newer = next != null && newer(str(next.getAsJsonObject(), "version"), current);
        String offered = newer ? str(next.getAsJsonObject(), "version") : current;
        JsonObject firmware = new JsonObject();
        firmware.addProperty("iotId", str(device, "iotId"));
        firmware.addProperty("deviceName", str(device, "deviceName"));
        firmware.addProperty("nickName", str(device, "nickName"));
        firmware.addProperty("productName", str(view, "productName"));
        firmware.addProperty("currentVersion", current);
        firmware.addProperty("firmwareVersion", offered);
        firmware.addProperty("version", offered);
        firmware.addProperty("desc", newer ? str(next.getAsJsonObject(), "desc") : "");
        firmware.addProperty("url", cloud.base() + "/firmware/" + str(device, "productKey") + "/" + offered);
        byte[] image = CloudStandIn.firmwareImage(str(device, "productKey"), offered);
        firmware.addProperty("size", String.valueOf(image.length));
        firmware.addProperty("md5", CloudStandIn.md5(image));
        firmware.addProperty("needUpgrade", newer);
        return firmware;
    }

    /** Whether the offered version is above the current one, compared number by number ("1.0.10" is above "1.0.9"); none is above no version. */
    private static boolean newer(String offered, String current) {
        if (offered == null || current == null || current.isEmpty()) return false;
        String[] o = offered.split("\\."), c = current.split("\\.");
        for (int i = 0; i < Math.max(o.length, c.length); i++) {
            int order = Integer.compare(i < o.length && o[i].matches("\\d+") ? Integer.parseInt(o[i]) : 0,
                    i < c.length && c[i].matches("\\d+") ? Integer.parseInt(c[i]) : 0);
            if (order != 0) return order > 0;
        }
        return false;
    }

    /** The firmware file a product offers a device that need not be bound yet (productKey, its currentVersion): no url unless it is newer than that version. */
    private JsonObject firmwareFile(JsonObject q) throws CloudStandIn.Fail {
        String productKey = need(q, "productKey");
        JsonElement next = cloud.map("newFirmware").get(productKey);
        String offered = next == null ? str(product(productKey), "firmwareVersion") : str(next.getAsJsonObject(), "version");
        JsonObject file = new JsonObject();
        file.addProperty("moduleName", q.has("moduleName") ? str(q, "moduleName") : "default");
        file.addProperty("currentVersion", str(q, "currentVersion"));
        file.addProperty("firmwareVersion", offered);
        file.addProperty("details", next == null ? "" : str(next.getAsJsonObject(), "desc"));
        if (!newer(offered, str(q, "currentVersion"))) {
            file.addProperty("url", "");
            return file;
        }
        byte[] image = CloudStandIn.firmwareImage(productKey, offered);
        file.addProperty("url", cloud.base() + "/firmware/" + productKey + "/" + offered);
        file.addProperty("size", String.valueOf(image.length));
        file.addProperty("sign", CloudStandIn.md5(image));
        file.addProperty("signMethod", "MD5");
        return file;
    }

    /** The OTA progress of a device: each read moves an upgrade on; at 100 the device runs the new version. */
    private JsonObject progress(String iotId) throws CloudStandIn.Fail {
        JsonObject progress = cloud.map("otaProgress").has(iotId) ? cloud.map("otaProgress").getAsJsonObject(iotId) : null;
        JsonObject device = cloud.device(one("iotId", iotId));
        if (progress == null) {
            progress = new JsonObject();
            progress.addProperty("iotId", iotId);
            progress.addProperty("step", 0);
            progress.addProperty("upgradeStatus", 0);
            return progress;
        }
        if (num(progress, "upgradeStatus", 0) == 1) {
            // Reads alone move the upgrade on, whatever the device does: four reads take it
            // through 25, 50, 75 and 100, where it ends with status 4; on a real platform the step
            // is what the device reports.
            int step = Math.min(100, num(progress, "step", 0) + 25);
            progress.addProperty("step", step);
            if (step == 100) {
                device.addProperty("firmwareVersion", str(firmware(device), "firmwareVersion"));
                progress.addProperty("upgradeStatus", 4);
            }
        }
        return progress;
    }

    private JsonElement report(JsonObject q) throws CloudStandIn.Fail {
        JsonObject device = q.has("iotId") ? cloud.device(q) : byName(q);
        String iotId = str(device, "iotId");
        if (q.has("version")) device.addProperty("firmwareVersion", str(q, "version"));
        // a progress report names the version being installed, which the device runs once the step reaches 100
        if (q.has("firmwareVersion") && num(q, "step", 0) >= 100) device.addProperty("firmwareVersion", str(q, "firmwareVersion"));
        if (q.has("step")) {
            JsonObject progress = new JsonObject();
            progress.addProperty("iotId", iotId);
            progress.addProperty("step", num(q, "step", 0));
            progress.addProperty("upgradeStatus", num(q, "step", 0) < 0 ? 5 : num(q, "step", 0) >= 100 ? 4 : 1);
            cloud.map("otaProgress").add(iotId, progress);
        }
        return null;
    }

    // --- small helpers ---

    private JsonObject plugin(JsonObject q) throws CloudStandIn.Fail {
        // the bundle manager asks for a plugin's detail by its pluginUrl
        String key = str(q, "pluginId") != null ? "pluginId" : str(q, "pluginUrl") != null ? "pluginUrl" : "alias";
        JsonObject plugin = find(cloud.list("plugins"), key, need(q, key));
        if (plugin == null) throw new CloudStandIn.Fail(404, "no plugin " + str(q, key));
        return plugin;
    }

    private JsonElement keep(String list, JsonObject q) {
        if (!cloud.state.has(list)) cloud.state.add(list, new JsonArray());
        cloud.list(list).add(q);
        return null;
    }

    private static JsonObject one(String key, String value) {
        JsonObject one = new JsonObject();
        one.addProperty(key, value);
        return one;
    }

    private static int count(JsonArray list, String key, String value) {
        int count = 0;
        for (JsonElement element : list) if (value.equals(str(element.getAsJsonObject(), key))) count++;
        return count;
    }
}
