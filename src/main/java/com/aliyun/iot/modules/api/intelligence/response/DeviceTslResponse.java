/*
 * Models a device's thing specification: schema, profile, link, and lists of services, properties
 * and events, filled by JSON conversion through no-argument constructors and setters. Property,
 * Attribute and EventAttribute can travel through an Android Parcel, while DeviceTslResponse
 * itself parcels only schema and link. Nested data kept as raw JSON text is parsed on demand.
 * DataType.specs becomes an ordered map or a list of Property, depending on its first character,
 * and the inputData strings of services and events become Property objects. Each writeToParcel
 * writes fields in the exact order its Parcel constructor reads them.
 */
package com.aliyun.iot.modules.api.intelligence.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceTslResponse extends BaseApiResponse implements Parcelable {
    public String schema;
    public Profile profile;
    public String link;
    /**
     * services holds Attribute entries and events holds EventAttribute entries; both stay null
     * until set by JSON conversion or the setters, and the setters store the given list itself.
     */
    public List<Attribute> services;
    public List<Property> properties;
    public List<EventAttribute> events;

    public DeviceTslResponse() {//空的构造函数为了json转换
    }

    public List<EventAttribute> getEvents() {
        return events;
    }

    public String getLink() {
        return link;
    }

    public Profile getProfile() {
        return profile;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * 语法定义SchemaURL地址。
     */
    public String getSchema() {
        return schema;
    }

    public List<Attribute> getServices() {
        return services;
    }

    public void setEvents(List<EventAttribute> events) {
        this.events = events;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setServices(List<Attribute> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "DeviceTSL{" +
                "schema='" + schema + '\'' +
                ", profile=" + profile +
                ", link='" + link + '\'' +
                ", services=" + services +
                ", properties=" + properties +
                ", events=" + events +
                '}';
    }

    /**
     * Rebuilds through the Parcel constructor, so a received instance has only schema and link
     * set, while profile, services, properties and events stay null.
     */
    public static final Creator<DeviceTslResponse> CREATOR = new Creator<DeviceTslResponse>() {
        @Override
        public DeviceTslResponse createFromParcel(Parcel source) {
            return new DeviceTslResponse(source);
        }

        @Override
        public DeviceTslResponse[] newArray(int size) {
            return new DeviceTslResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // 只序列化 schema 和 link
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // schema then link: the Parcel constructor reads these two strings in the same order.
        dest.writeString(schema);
        dest.writeString(link);
    }

    public DeviceTslResponse(Parcel in) {
        schema = in.readString();
        link = in.readString();
    }


    /**
     * 属性
     */
    public static class Property implements Parcelable {
        /**
         * Only identifier, name, accessMode and required take part in Parcel transfer. dataType
         * and eventCode are filled only through JSON conversion or setters, and are null on a
         * Property rebuilt from a Parcel.
         */
        public String identifier;
        public DataType dataType;

        public String eventCode;

        public String name;
        /**
         * 属性读写类型。取值：
         * R：只读
         * RW：读写
         */
        public String accessMode;

        /**
         * 是否必选。取值：
         * true：必选，设备必须实现该属性。
         * false：可选，设备可以不实现该属性。
         */
        public boolean required = true;

        /**
         * JSON conversion starts from this constructor, so a JSON object without a required key
         * leaves required at its true default.
         */
        public Property() {
        }

        public String getAccessMode() {
            return accessMode;
        }

        public DataType getDataType() {
            return dataType;
        }

        public String getEventCode() {
            return eventCode;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public boolean isRequired() {
            return required;
        }

        public void setAccessMode(String accessMode) {
            this.accessMode = accessMode;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public void setEventCode(String eventCode) {
            this.eventCode = eventCode;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        @Override
        public String toString() {
            return "Property{" +
                    "identifier='" + identifier + '\'' +
                    ", dataType=" + dataType +
                    ", name='" + name + '\'' +
                    ", accessMode='" + accessMode + '\'' +
                    ", required=" + required +
                    '}';
        }

        /**
         * Attribute and EventAttribute also use this CREATOR to rebuild their outputData lists, so
         * any change to Property's Parcel layout affects those classes too.
         */
        public static final Creator<Property> CREATOR = new Creator<Property>() {
            @Override
            public Property createFromParcel(Parcel source) {
                return new Property(source);
            }

            @Override
            public Property[] newArray(int size) {
                return new Property[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is identifier, name, accessMode, then required as one byte (1 for true, 0 for
            // false); the Parcel constructor must read in this same order.
            dest.writeString(identifier);
            dest.writeString(name);
            dest.writeString(accessMode);
            dest.writeByte(required ? (byte) 1 : (byte) 0);
        }

        public Property(Parcel in) {
            identifier = in.readString();
            name = in.readString();
            accessMode = in.readString();
            // Any nonzero byte counts as true, which matches the 1 written for true.
            required = in.readByte() != 0;
        }

        /**
         * Keeps specs as raw JSON text and parses it on every call without caching, so each call
         * returns a freshly built map or list.
         */
        public static class DataType {
            public String specs;
            /**
             * 取值
             * <p>
             * int32、float、double、text、enum、date、struct、array
             */
            public String type;

            public DataType() {
            }

            /**
             * Returns an empty map when specs is null, empty, or does not start with '{'. That
             * covers an array spec such as "[...]" and also text with leading whitespace.
             * Otherwise fastjson parses it; the Gson TypeToken only supplies the generic type, and
             * Feature.OrderedField keeps keys in JSON order. Example: specs
             * {"min":"0","max":"100"} gives a map that iterates min, then max.
             */
            public LinkedHashMap<String, Object> getSpecs() {
                LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                if (!TextUtils.isEmpty(specs) && specs.startsWith("{")) {
                    linkedHashMap =
                            JSON.parseObject(specs, new TypeToken<LinkedHashMap<String, Object>>() {
                            }.getType(), Feature.OrderedField);
                }

                return linkedHashMap;
            }

            /**
             * 针对数组类型
             */
            public List<Property> getStructTypeSpecs() {
                // Counterpart of getSpecs for array-shaped specs: only text starting with '[' is
                // parsed, into Property objects, and any other specs, including an object spec,
                // gives an empty list. Each element goes through Property's no-argument
                // constructor, so an element without required keeps it true.
                List<Property> subType = new ArrayList<>();
                if (!TextUtils.isEmpty(specs) && specs.startsWith("[")) {
                    subType =
                            JSON.parseObject(specs, new TypeToken<ArrayList<Property>>() {
                            }.getType());
                }
                return subType;
            }

            public String getType() {
                return type;
            }

            public void setSpecs(String specs) {
                this.specs = specs;
            }

            public void setType(String type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "DataType{" +
                        "specs='" + specs + '\'' +
                        ", type='" + type + '\'' +
                        '}';
            }
        }
    }


    /**
     * Plain holder for productKey and deviceName, filled by JSON conversion. It is not Parcelable,
     * and DeviceTslResponse does not write profile to a Parcel.
     */
    public static class Profile {
        /**
         * 产品Key。
         */
        public String productKey;
        /**
         * 设备名称。
         */
        public String deviceName;

        public String getDeviceName() {
            return deviceName;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        @Override
        public String toString() {
            return "Profile{" +
                    "productKey='" + productKey + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    '}';
        }
    }

    /**
     * Describes one service. inputData keeps each input parameter as raw JSON text, outputData
     * holds parsed Property objects, and callType is carried as plain text.
     */
    public static class Attribute implements Parcelable {
        public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
            @Override
            public Attribute createFromParcel(Parcel source) {
                return new Attribute(source);
            }

            @Override
            public Attribute[] newArray(int size) {
                return new Attribute[size];
            }
        };
        /**
         * Raw JSON strings; getProperties converts the ones that start like objects.
         */
        public List<String> inputData;
        public List<Property> outputData;
        public String identifier;
        public String method;
        public String name;
        public boolean required;
        public String callType;


        public String desc;

        public Attribute() {
        }

        public String getCallType() {
            return callType;
        }

        public String getDesc() {
            return desc;
        }

        public String getIdentifier() {
            return identifier;
        }

        public List<String> getInputData() {
            return inputData;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public List<Property> getOutputData() {
            return outputData;
        }

        /**
         * Builds a new list on each call: null inputData gives an empty list. Each string starting
         * with '{' is parsed into a Property, and other strings are skipped. Example: inputData
         * holding one object string with identifier a and one plain string x yields a single
         * Property with identifier a.
         */
        public List<Property> getProperties() {
            List<Property> properties = new ArrayList<>();
            if (inputData != null) {
                for (String json : inputData) {
                    if (json.startsWith("{")) {
                        Property property = JSON.parseObject(json, Property.class);
                        properties.add(property);
                    }
                }
            }
            return properties;
        }

        public boolean isRequired() {
            return required;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setInputData(List<String> inputData) {
            this.inputData = inputData;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOutputData(List<Property> outputData) {
            this.outputData = outputData;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        @Override
        public String toString() {
            return "Attribute{" +
                    "inputData=" + inputData +
                    ", outputData=" + outputData +
                    ", identifier='" + identifier + '\'' +
                    ", method='" + method + '\'' +
                    ", name='" + name + '\'' +
                    ", required=" + required +
                    ", callType='" + callType + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is inputData, outputData, identifier, method, name, the required byte,
            // callType, desc, and the Parcel constructor reads in exactly this order. outputData
            // goes through Property's own Parcel layout, so its entries lose dataType and
            // eventCode in transfer.
            dest.writeStringList(this.inputData);
            dest.writeTypedList(this.outputData);
            dest.writeString(this.identifier);
            dest.writeString(this.method);
            dest.writeString(this.name);
            dest.writeByte(this.required ? (byte) 1 : (byte) 0);
            dest.writeString(this.callType);
            dest.writeString(this.desc);
        }

        public Attribute(Parcel in) {
            // createStringArrayList and createTypedArrayList pair with writeStringList and
            // writeTypedList above, and a list written as null comes back null.
            this.inputData = in.createStringArrayList();
            this.outputData = in.createTypedArrayList(Property.CREATOR);
            this.identifier = in.readString();
            this.method = in.readString();
            this.name = in.readString();
            this.required = in.readByte() != 0;
            this.callType = in.readString();
            this.desc = in.readString();
        }
    }

    /**
     * Same shape and parsing as Attribute, with type in place of callType. The two classes share
     * no code, so a change to one does not reach the other.
     */
    public static class EventAttribute implements Parcelable {
        public static final Creator<EventAttribute> CREATOR = new Creator<EventAttribute>() {
            @Override
            public EventAttribute createFromParcel(Parcel source) {
                return new EventAttribute(source);
            }

            @Override
            public EventAttribute[] newArray(int size) {
                return new EventAttribute[size];
            }
        };
        public List<String> inputData;
        public List<Property> outputData;
        public String identifier;
        public String method;
        public String name;
        public boolean required;
        public String type;

        public String desc;

        public EventAttribute() {
        }

        public String getDesc() {
            return desc;
        }

        public String getIdentifier() {
            return identifier;
        }

        public List<String> getInputData() {
            return inputData;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public List<Property> getOutputData() {
            return outputData;
        }

        /**
         * Same rule as Attribute.getProperties: null inputData gives an empty list, and only
         * strings starting with '{' become Property objects.
         */
        public List<Property> getProperties() {
            List<Property> properties = new ArrayList<>();
            if (inputData != null) {
                for (String json : inputData) {
                    if (json.startsWith("{")) {
                        Property property = JSON.parseObject(json, Property.class);
                        properties.add(property);
                    }
                }
            }
            return properties;
        }

        public String getType() {
            return type;
        }

        public boolean isRequired() {
            return required;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setInputData(List<String> inputData) {
            this.inputData = inputData;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOutputData(List<Property> outputData) {
            this.outputData = outputData;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Attribute{" +
                    "inputData=" + inputData +
                    ", outputData=" + outputData +
                    ", identifier='" + identifier + '\'' +
                    ", method='" + method + '\'' +
                    ", name='" + name + '\'' +
                    ", required=" + required +
                    ", type='" + type + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same layout as Attribute's Parcel form, with type in callType's slot; the Parcel
            // constructor reads the fields back in this order.
            dest.writeStringList(this.inputData);
            dest.writeTypedList(this.outputData);
            dest.writeString(this.identifier);
            dest.writeString(this.method);
            dest.writeString(this.name);
            dest.writeByte(this.required ? (byte) 1 : (byte) 0);
            dest.writeString(this.type);
            dest.writeString(this.desc);
        }

        public EventAttribute(Parcel in) {
            this.inputData = in.createStringArrayList();
            this.outputData = in.createTypedArrayList(Property.CREATOR);
            this.identifier = in.readString();
            this.method = in.readString();
            this.name = in.readString();
            this.required = in.readByte() != 0;
            this.type = in.readString();
            this.desc = in.readString();
        }
    }

    /**
     * 开关状态取值。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchType {
        /**
         * Interface constants are implicitly public static final Strings. With SOURCE retention
         * the annotation itself is dropped at compile time, and only these constant values remain
         * for callers.
         */
        String OPEN = "1";
        String CLOSE = "0";
    }
}
