/*
 * Holds constant pairs of request path and API version for the scene, scene log and weather
 * location calls. Each PATH_ constant has an APIVERSION_ constant with the same suffix, and a
 * request needs both. Changing one of a pair without the other makes the path and version
 * disagree.
 */
package com.aliyun.iot.channel.apiclient;

/**
 * 接口路径
 */
public class RequestApiInfo {

    /**
     * Scene execution log list, then the detail of a failed log entry. Their versions differ, so
     * each must stay paired with its own path.
     */
    public static final String PATH_GET_SCENE_LOG_LIST = "/scene/log/list/get";
    public static final String APIVERSION_GET_SCENE_LOG_LIST = "1.0.5";
    public static final String PATH_GET_SCENE_FAIL_LOG_DETAIL = "/scene/failedlog/get";
    public static final String APIVERSION_GET_SCENE_FAIL_LOG_DETAIL = "1.0.4";

    /**
     * Weather location lookup. The query path and the get path are separate endpoints, each with
     * its own version.
     */
    public static final String PATH_QUERY_SCENE_WEATHER_LOCATION = "/living/scene/weather/location/query";
    public static final String APIVERSION_QUERY_SCENE_WEATHER_LOCATION = "1.0.0";

    public static final String PATH_GET_SCENE_WEATHER_LOCATION = "/living/scene/weather/location/get";
    public static final String APIVERSION_GET_SCENE_WEATHER_LOCATION = "1.0.0";

    /**
     * 场景智能
     */
    public static final String PATH_CREATE_SCENE = "/living/scene/create";
    /**
     * The paths for creating, updating, switching, deleting and fetching a single scene all sit
     * under /living/scene/.
     */
    public static final String APIVERSION_CREATE_SCENE = "1.0.0";
    public static final String PATH_UPDATE_SCENE = "/living/scene/update";
    public static final String APIVERSION_UPDATE_SCENE = "1.0.0";
    public static final String PATH_UPDATE_SCENE_SWITCH = "/living/scene/switch";
    public static final String APIVERSION_UPDATE_SCENE_SWITCH = "1.0.0";
    public static final String PATH_DELETE_SCENE = "/living/scene/delete";
    public static final String APIVERSION_DELETE_SCENE = "1.0.0";
    public static final String PATH_GET_SCENE_INFO = "/living/scene/info/get";
    public static final String APIVERSION_GET_SCENE_INFO = "1.0.0";
    /**
     * Device ability lists for scene building. The TSL variant uses its own path under
     * /iotid/scene/ and is otherwise paired the same way.
     */
    public static final String PATH_GET_SCENE_THING_ABILITY_WITH_TSL = "/iotid/scene/ability/tsl/list";
    public static final String APIVERSION_GET_SCENE_THING_ABILITY_WITH_TSL = "1.0.2";
    public static final String PATH_GET_SCENE_THING_ABILITY = "/iotid/scene/ability/list";
    public static final String APIVERSION_GET_SCENE_THING_ABILITY = "1.0.2";
    public static final String PATH_GET_SCENE_LIST = "/living/scene/query";
    public static final String APIVERSION_GET_SCENE_LIST = "1.0.0";
    /**
     * Unlike the /living/scene/ calls above, listing, reordering and firing scenes use /scene/
     * paths.
     */
    public static final String PATH_GET_ALL_SCENES = "/scene/list/all";
    public static final String APIVERSION_GET_ALL_SCENES = "1.0.1";
    public static final String PATH_REORDER_SCENE = "/scene/list/reorder";
    public static final String APIVERSION_REORDER_SCENE = "1.0.5";
    /**
     * Fire runs a scene on demand.
     */
    public static final String PATH_FIRE_SCENE = "/scene/fire";
    public static final String APIVERSION_FIRE_SCENE = "1.0.2";
    public static final String PATH_GET_SCENE_THING_LIST = "/scene/thing/list";
    public static final String APIVERSION_GET_SCENE_THING_LIST = "1.0.2";
    /**
     * Alarm abilities for notice-type scenes, and the devices that can send notice alarms.
     */
    public static final String PATH_GET_SCENE_NOTICE_THING_ABILITY = "/scene/device/alarm/info/list";
    public static final String APIVERSION_GET_SCENE_NOTICE_THING_ABILITY = "1.0.3";
    public static final String PATH_GET_SCENE_NOTICE_THING_LIST = "/scene/enable/notice/alarm/device/list";
    public static final String APIVERSION_GET_SCENE_NOTICE_THING_LIST = "1.0.3";

}
