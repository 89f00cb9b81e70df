/*
 * Stands in for the camera cloud: recording plans and event recording plans (kept in the stand-in's state, each
 * bound to the cameras that use it), a camera's pictures and its cloud recordings. The paths are LinkVisionAPI's.
 * The camera itself answers two of its services from its state: the recordings on its storage card
 * ("cardRecords" of the device, each {FileName, Size, Type, beginTime, endTime}, times "yyyy-MM-dd HH:mm:ss") and
 * formatting the card (the card's recordings are gone, its space free, its status normal).
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.num;
import static cloudstandin.CloudStandIn.str;
import static cloudstandin.CloudStandIn.strings;

final class IpcPaths {

    /** The plan bound to no camera: a camera without one is answered with this code. */
    static final int NO_PLAN_BOUND = 9110;

    private final CloudStandIn cloud;

    private IpcPaths(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new IpcPaths(cloud).all(cloud.paths);
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        for (String list : new String[]{"recordPlans", "eventRecordPlans", "ipcPictures", "ipcRecords"}) {
            if (!cloud.state.has(list)) cloud.state.add(list, new JsonArray());
        }
        camera(p);
        plans(p, "/vision/recordplan", "recordPlans", "recordPlanList", "recordPlanId");
        plans(p, "/vision/eventrecordplan", "eventRecordPlans", "eventRecordPlanList", "eventRecordPlanId");

        p.put("/vision/picture/list", (q, c) -> {
            String iotId = str(cloud.device(q), "iotId");
            long begin = num(q, "beginTime", 0);
            long end = q.has("endTime") ? q.get("endTime").getAsLong() : Long.MAX_VALUE;
            JsonArray mine = new JsonArray();
            for (JsonElement one : cloud.list("ipcPictures")) {
                JsonObject picture = one.getAsJsonObject();
                long time = picture.get("time").getAsLong();
                if (iotId.equals(str(picture, "iotId")) && time >= begin && time <= end) mine.add(picture);
            }
            JsonObject answer = slice(mine, q, "pictureList");
            answer.addProperty("nextValid", num(q, "pageStart", 0) * Math.max(1, num(q, "pageSize", 20)) + answer.getAsJsonArray("pictureList").size() < mine.size());
            return answer;
        });
        p.put("/vision/picture/delete", (q, c) -> {
            String iotId = str(cloud.device(q), "iotId");
            JsonArray ids = strings(q, "pictureIdList");
            JsonArray pictures = cloud.list("ipcPictures");
            int deleted = 0;
            for (int i = pictures.size() - 1; i >= 0; i--) {
                JsonObject picture = pictures.get(i).getAsJsonObject();
                if (iotId.equals(str(picture, "iotId")) && ids.contains(picture.get("pictureId"))) {
                    pictures.remove(i);
                    deleted++;
                }
            }
            if (deleted == 0) throw new CloudStandIn.Fail(9201, "no such picture");
            JsonObject answer = new JsonObject();
            answer.addProperty("deleted", deleted);
            return answer;
        });
        p.put("/vision/record/month/query", (q, c) -> {
            String iotId = str(cloud.device(q), "iotId");
            String month = need(q, "month");
            java.time.YearMonth yearMonth = java.time.YearMonth.parse(month, java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
            char[] flags = new char[yearMonth.lengthOfMonth()];
            java.util.Arrays.fill(flags, '0');
            for (JsonElement one : cloud.list("ipcRecords")) {
                JsonObject record = one.getAsJsonObject();
                String begin = str(record, "beginTime");
                if (iotId.equals(str(record, "iotId")) && begin.replace("-", "").startsWith(month)) {
                    flags[Integer.parseInt(begin.substring(8, 10)) - 1] = '1';
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("recordFlags", new String(flags));
            return answer;
        });
        p.put("/vision/record/list", (q, c) -> {
            String iotId = str(cloud.device(q), "iotId");
            java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            long begin = num(q, "beginTime", 0);
            long end = num(q, "endTime", Integer.MAX_VALUE);
            JsonArray mine = new JsonArray();
            for (JsonElement one : cloud.list("ipcRecords")) {
                JsonObject record = one.getAsJsonObject();
                long recordBegin = java.time.LocalDateTime.parse(str(record, "beginTime"), format).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
                long recordEnd = java.time.LocalDateTime.parse(str(record, "endTime"), format).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
                if (iotId.equals(str(record, "iotId")) && recordEnd >= begin && recordBegin <= end) mine.add(record);
            }
            return slice(mine, q, "recordFileList");
        });
    }

    /** The camera's own services the app invokes; the other services are the device's (answered as before). */
    private void camera(Map<String, CloudStandIn.Handler> p) {
        CloudStandIn.Handler otherServices = p.get("/thing/service/invoke");
        p.put("/thing/service/invoke", (q, c) -> {
            JsonElement invoked = otherServices.answer(q, c);
            String identifier = str(q, "identifier");
            JsonObject device = cloud.device(q);
            if ("QueryRecordTimeList".equals(identifier)) return cardRecords(device, args(q));
            if ("FormatStorageMedium".equals(identifier)) formatCard(device);
            return invoked;
        });
    }

    private static JsonObject args(JsonObject q) {
        JsonElement args = q.get("args");
        if (args == null || args.isJsonNull()) return new JsonObject();
        return args.isJsonObject() ? args.getAsJsonObject() : com.google.gson.JsonParser.parseString(args.getAsString()).getAsJsonObject();
    }

    /** The card's recordings that overlap BeginTime..EndTime (seconds), oldest first, at most QuerySize; Type 0 is every type. */
    private static JsonObject cardRecords(JsonObject device, JsonObject args) {
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        long begin = args.has("BeginTime") ? args.get("BeginTime").getAsLong() : 0;
        long end = args.has("EndTime") ? args.get("EndTime").getAsLong() : Long.MAX_VALUE;
        int querySize = Math.max(1, num(args, "QuerySize", 10));
        int type = num(args, "Type", 0);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        JsonArray records = device.has("cardRecords") ? device.getAsJsonArray("cardRecords") : new JsonArray();
        for (JsonElement one : records) {
            JsonObject record = one.getAsJsonObject();
            long recordBegin = java.time.LocalDateTime.parse(str(record, "beginTime"), format).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            long recordEnd = java.time.LocalDateTime.parse(str(record, "endTime"), format).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            if (recordEnd > begin && recordBegin < end && (type == 0 || type == num(record, "Type", 0))) {
                JsonObject listed = new JsonObject();
                listed.addProperty("FileName", str(record, "FileName"));
                listed.addProperty("Size", num(record, "Size", 0));
                listed.addProperty("Type", num(record, "Type", 0));
                listed.addProperty("BeginTime", recordBegin);
                listed.addProperty("EndTime", recordEnd);
                found.add(listed);
            }
        }
        found.sort(java.util.Comparator.comparingLong(one -> one.get("BeginTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject one : found.subList(0, Math.min(querySize, found.size()))) list.add(one);
        JsonObject answer = new JsonObject();
        answer.add("RecordList", list);
        return answer;
    }

    /** A formatted card: no recordings, all its space free, its status normal (1); the change is reported as the device reports it. */
    private void formatCard(JsonObject device) {
        device.add("cardRecords", new JsonArray());
        JsonObject properties = device.getAsJsonObject("properties");
        JsonObject items = new JsonObject();
        items.addProperty("StorageStatus", 1);
        if (properties.has("StorageTotalCapacity")) items.add("StorageRemainCapacity", properties.get("StorageTotalCapacity"));
        JsonObject pushed = new JsonObject();
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            properties.add(item.getKey(), item.getValue());
            JsonObject value = new JsonObject();
            value.add("value", item.getValue());
            value.add("time", CloudStandIn.now());
            pushed.add(item.getKey(), value);
        }
        JsonObject message = new JsonObject();
        message.addProperty("iotId", str(device, "iotId"));
        message.addProperty("productKey", str(device, "productKey"));
        message.addProperty("deviceName", str(device, "deviceName"));
        message.add("items", pushed);
        cloud.push("/app/down/thing/properties", message);
    }

    /** One kind of plan: create, update, delete, get, list, the cameras bound to it, bind, unbind, a camera's plan. */
    private void plans(Map<String, CloudStandIn.Handler> p, String base, String list, String listName, String deviceKey) {
        p.put(base + "/create", (q, c) -> {
            JsonObject plan = new JsonObject();
            plan.addProperty("planId", cloud.nextId("plan"));
            plan.addProperty("name", need(q, "name"));
            apply(plan, q);
            cloud.list(list).add(plan);
            JsonObject answer = new JsonObject();
            answer.addProperty("planId", str(plan, "planId"));
            return answer;
        });
        p.put(base + "/update", (q, c) -> {
            JsonObject plan = plan(list, q);
            if (q.has("name")) plan.addProperty("name", need(q, "name"));
            apply(plan, q);
            return null;
        });
        p.put(base + "/delete", (q, c) -> {
            JsonObject plan = plan(list, q);
            for (JsonElement device : cloud.list("devices")) {
                if (str(plan, "planId").equals(str(device.getAsJsonObject(), deviceKey))) device.getAsJsonObject().remove(deviceKey);
            }
            cloud.list(list).remove(plan);
            return null;
        });
        p.put(base + "/get", (q, c) -> view(plan(list, q)));
        p.put(base + "/list", (q, c) -> {
            JsonArray views = new JsonArray();
            for (JsonElement plan : cloud.list(list)) views.add(view(plan.getAsJsonObject()));
            return slice(views, q, listName);
        });
        p.put(base + "/device/list", (q, c) -> {
            JsonObject plan = plan(list, q);
            JsonArray bound = new JsonArray();
            for (JsonElement device : cloud.list("devices")) {
                if (str(plan, "planId").equals(str(device.getAsJsonObject(), deviceKey))) {
                    JsonObject one = new JsonObject();
                    one.addProperty("iotId", str(device.getAsJsonObject(), "iotId"));
                    bound.add(one);
                }
            }
            return slice(bound, q, "deviceList");
        });
        p.put(base + "/device/bind", (q, c) -> {
            JsonObject device = cloud.device(q);
            JsonObject plan = plan(list, q);
            // the plan takes the place of the one the camera had, force or not (the app binds with force 0 to switch plans)
            device.addProperty(deviceKey, str(plan, "planId"));
            return null;
        });
        p.put(base + "/device/unbind", (q, c) -> {
            JsonObject device = cloud.device(q);
            if (!device.has(deviceKey)) throw new CloudStandIn.Fail(NO_PLAN_BOUND, "no plan bound to the device");
            device.remove(deviceKey);
            return null;
        });
        p.put(base + "/device/get", (q, c) -> {
            JsonObject device = cloud.device(q);
            JsonObject plan = find(cloud.list(list), "planId", str(device, deviceKey));
            if (plan == null) throw new CloudStandIn.Fail(NO_PLAN_BOUND, "no plan bound to the device");
            return view(plan);
        });
    }

    private JsonObject plan(String list, JsonObject q) throws CloudStandIn.Fail {
        JsonObject plan = find(cloud.list(list), "planId", need(q, "planId"));
        if (plan == null) throw new CloudStandIn.Fail(9201, "no such plan: " + str(q, "planId"));
        return plan;
    }

    /** The values a create or update sends; a plan with no time section records all day. */
    private static void apply(JsonObject plan, JsonObject q) throws CloudStandIn.Fail {
        for (String key : new String[]{"enabled", "preRecordDuration", "recordDuration"}) {
            if (q.has(key)) plan.add(key, q.get(key));
        }
        if (q.has("eventTypeList")) plan.add("eventTypeList", q.get("eventTypeList"));
        if (q.has("timeSectionList") || !plan.has("timeSectionList")) {
            JsonArray sections = q.has("timeSectionList") && q.get("timeSectionList").isJsonArray()
                    ? q.getAsJsonArray("timeSectionList") : new JsonArray();
            for (JsonElement section : sections) {
                JsonObject one = section.getAsJsonObject();
                if (num(one, "end", 0) < num(one, "begin", 0)) throw new CloudStandIn.Fail(460, "a section ends before it begins");
            }
            plan.add("timeSectionList", sections);
        }
    }

    /** A plan as the app reads it: its sections as {startTime (the day), dayOffset (begin), endTime}. */
    private static JsonObject view(JsonObject plan) {
        JsonObject view = plan.deepCopy();
        JsonArray sections = new JsonArray();
        for (JsonElement section : plan.getAsJsonArray("timeSectionList")) {
            JsonObject one = section.getAsJsonObject();
            JsonObject shown = new JsonObject();
            shown.addProperty("startTime", num(one, "dayOfWeek", 0));
            shown.addProperty("dayOffset", num(one, "begin", 0));
            shown.addProperty("endTime", num(one, "end", 0));
            shown.addProperty("enabled", true);
            sections.add(shown);
        }
        view.add("timeSectionList", sections);
        view.addProperty("allDay", sections.size() == 0 ? 1 : 0);
        return view;
    }

    /** A page: pageStart counts pages from 0. */
    private static JsonObject slice(JsonArray all, JsonObject q, String name) {
        int pageStart = Math.max(0, num(q, "pageStart", 0));
        int pageSize = Math.max(1, num(q, "pageSize", 20));
        JsonArray page = new JsonArray();
        for (int i = pageStart * pageSize; i < Math.min(all.size(), (pageStart + 1) * pageSize); i++) page.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("total", all.size());
        answer.add(name, page);
        return answer;
    }
}
