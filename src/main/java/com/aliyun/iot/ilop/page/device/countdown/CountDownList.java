/*
 * Builds a device's countdowns from two cloud answers. parseFromTsl turns the thing model into one
 * CountDown for each bool or enum property, with labels for its values. parseFromProperties reads
 * the CountDownList property's Target and comma-separated Contents into CountDowns. Both parsers
 * go through dataOf, which expects the answer's text to be a JSON object that carries its payload
 * under "data". toJson writes target and contents back as the property's value, copy gives a deep
 * copy that can be edited, and the class can be written to and read from a Parcel.
 */
package com.aliyun.iot.ilop.page.device.countdown;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * A device's countdowns: one per property that can be switched (from its thing model), and the device's
 * CountDownList property, {"Target": the property last set, "Contents": its countdowns}.
 */
public class CountDownList implements Parcelable {
    /**
     * The property's identifier and the key parseFromProperties looks up; add skips it, so the
     * countdown property is never offered as a countdown of its own.
     */
    public static final String PROPERTY = "CountDownList";

    /**
     * Entries from parseFromTsl carry name, type and specs. Entries from parseFromProperties carry
     * only identifier, isRunning, timeLeft, powerSwitch and timestamp.
     */
    public ArrayList<CountDown> list = new ArrayList<>();
    public String target;
    /**
     * The raw comma-joined text; toJson writes this field as it stands, not anything rebuilt from
     * list.
     */
    public String contents;

    public CountDownList() {
    }

    /**
     * Reads in the order writeToParcel writes (list, target, contents); the two must change
     * together.
     */
    protected CountDownList(Parcel in) {
        list = in.createTypedArrayList(CountDown.CREATOR);
        target = in.readString();
        contents = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeString(target);
        dest.writeString(contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountDownList> CREATOR = new Creator<CountDownList>() {
        @Override
        public CountDownList createFromParcel(Parcel in) {
            return new CountDownList(in);
        }

        @Override
        public CountDownList[] newArray(int size) {
            return new CountDownList[size];
        }
    };

    /**
     * Each CountDown is copied through a Parcel, so editing the copy's entries or their specs
     * leaves this list unchanged.
     */
    public CountDownList copy() {
        CountDownList copy = new CountDownList();
        for (CountDown countDown : list) {
            copy.list.add(countDown.copy());
        }
        copy.target = target;
        copy.contents = contents;
        return copy;
    }

    /**
     * The value of the CountDownList property.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("Target", target);
        json.put("Contents", contents);
        return json;
    }

    /**
     * Parses the result's toString as a JSON object and returns its "data" member; returns null
     * when the result is null or the parse gives nothing.
     */
    private static Object dataOf(Object result) {
        if (result == null) {
            return null;
        }
        JSONObject answer = JSON.parseObject(result.toString());
        return answer == null ? null : answer.get("data");
    }

    /**
     * The countdowns a thing model allows, one per property of type bool or enum (the CountDownList property
     * aside). The model is either a list of properties ({identifier, name, dataType: {type, specs}}) or a map
     * of identifier to {name, type, specs}. Null when there is no model.
     */
    public static CountDownList parseFromTsl(Object result) {
        Object data = dataOf(result);
        // Missing or non-object data gives null, while an object with no usable property gives an
        // empty list rather than null.
        if (!(data instanceof JSONObject)) {
            return null;
        }
        JSONObject tsl = (JSONObject) data;
        CountDownList countDownList = new CountDownList();
        // A "properties" array is the list form; any other object, including one whose
        // "properties" is not an array, is read as a map of identifier to property.
        if (tsl.get("properties") instanceof JSONArray) {
            JSONArray properties = tsl.getJSONArray("properties");
            for (int i = 0; i < properties.size(); i++) {
                JSONObject property = properties.getJSONObject(i);
                // A property without a dataType gets a null type, so add skips it.
                JSONObject dataType = property.getJSONObject("dataType");
                add(countDownList, property.getString("identifier"), property.getString("name"),
                        dataType == null ? null : dataType.getString("type"), dataType == null ? null : dataType.get("specs"));
            }
        } else {
            for (Map.Entry<String, Object> entry : tsl.entrySet()) {
                // Non-object values in the map form are skipped.
                if (entry.getValue() instanceof JSONObject) {
                    JSONObject property = (JSONObject) entry.getValue();
                    add(countDownList, entry.getKey(), property.getString("name"), property.getString("type"), property.get("specs"));
                }
            }
        }
        return countDownList;
    }

    private static void add(CountDownList countDownList, String identifier, String name, String type, Object specs) {
        // Only bool and enum properties with an identifier are kept; every other type is dropped
        // silently.
        if (identifier == null || PROPERTY.equals(identifier) || !("bool".equals(type) || "enum".equals(type))) {
            return;
        }
        CountDown countDown = new CountDown();
        countDown.identifier = identifier;
        // An empty or missing name shows the identifier instead.
        countDown.name = TextUtils.isEmpty(name) ? identifier : name;
        countDown.type = type;
        // Spec keys must parse as ints. For example, {"0":"Off","1":"On","x":"?"} keeps 0 and 1
        // and drops x, and String.valueOf turns a non-string label into its text.
        if (specs instanceof JSONObject) {
            for (Map.Entry<String, Object> spec : ((JSONObject) specs).entrySet()) {
                try {
                    countDown.specs.put(Integer.parseInt(spec.getKey()), String.valueOf(spec.getValue()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // A bool with no numeric specs gets the app's off and on labels for 0 and 1; an enum with
        // none keeps empty specs, so CountDown.currentSwitch falls back to the number.
        if (countDown.specs.size() == 0 && "bool".equals(type)) {
            countDown.specs.put(0, AApplication.getInstance().getString(R.string.device_countdown_off));
            countDown.specs.put(1, AApplication.getInstance().getString(R.string.device_countdown_on));
        }
        countDownList.list.add(countDown);
    }

    /**
     * The device's CountDownList property (its value an object or its JSON text); null when it has none.
     */
    public static CountDownList parseFromProperties(Object result) {
        Object data = dataOf(result);
        // Data that is not an object, or that has no CountDownList key, gives null.
        if (!(data instanceof JSONObject) || !((JSONObject) data).containsKey(PROPERTY)) {
            return null;
        }
        Object property = ((JSONObject) data).get(PROPERTY);
        // Handles a property wrapped as {"value": ...} by unwrapping the value first.
        if (property instanceof JSONObject && ((JSONObject) property).containsKey("value")) {
            property = ((JSONObject) property).get("value");
        }
        // A value given as JSON text is parsed; text that does not parse to an object gives null
        // just below.
        if (property instanceof String) {
            property = JSON.parse((String) property);
        }
        if (!(property instanceof JSONObject)) {
            return null;
        }
        CountDownList countDownList = new CountDownList();
        countDownList.target = ((JSONObject) property).getString("Target");
        countDownList.contents = ((JSONObject) property).getString("Contents");
        if (!TextUtils.isEmpty(countDownList.contents)) {
            // Entries are split on commas, then each on hyphens. For example, "a-1-600-0-1000"
            // gives identifier a, running, 600 seconds, value 0, set at 1000. Malformed entries,
            // including an identifier that itself holds a hyphen (more than five parts), are
            // dropped one by one.
            for (String content : countDownList.contents.split(",")) {
                CountDown countDown = CountDown.parseContent(content);
                if (countDown != null) {
                    countDownList.list.add(countDown);
                }
            }
        }
        // target and contents are kept as read even when every entry was dropped.
        return countDownList;
    }
}
