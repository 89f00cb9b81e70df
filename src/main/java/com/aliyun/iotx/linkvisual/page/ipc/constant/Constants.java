/*
 * Gathers shared string keys and integer codes as static constants; it holds no state or logic.
 * The nested interfaces act as namespaces for groups of int codes, because interface fields are
 * implicitly public, static and final.
 */
package com.aliyun.iotx.linkvisual.page.ipc.constant;

public class Constants {

    /**
     * Property-name strings, each compared by exact spelling, so changing a value changes which
     * key is matched.
     */
    public static final String ALARM_PROMPT_SWITCH_MODEL_NAME = "AlarmPromptSwitch";
    public static final String STATUS_LIGHT_SWITCH_MODEL_NAME = "StatusLightSwitch";
    public static final String SPEAKER_SWITCH_MODEL_NAME = "SpeakerSwitch";
    public static final String MIC_SWITCH_MODEL_NAME = "MicSwitch";
    public static final String IMAGE_FLIP_STATE_MODEL_NAME = "ImageFlipState";
    public static final String DAY_NIGHT_MODE_MODEL_NAME = "DayNightMode";
    public static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";
    public static final String SUBSTREAM_VIDEO_QUALITY_MODEL_NAME = "SubStreamVideoQuality";
    public static final String STORAGE_REMAIN_CAPACITY_MODEL_NAME = "StorageRemainCapacity";
    public static final String STORAGE_TOTAL_CAPACITY_MODEL_NAME = "StorageTotalCapacity";
    public static final String STORAGE_RECORD_MODE_MODEL_NAME = "StorageRecordMode";
    public static final String STORAGE_STATUS_MODEL_NAME = "StorageStatus";
    public static final String ENCRYPT_SWITCH_MODEL_NAME = "EncryptSwitch";
    public static final String ENCRYPT_TYPE_LIST_MODEL_NAME = "EncryptTypeList";
    public static final String ALARM_SWITCH_MODEL_NAME = "AlarmSwitch";
    public static final String MOTION_DETECT_SENSITIVITY_MODEL_NAME = "MotionDetectSensitivity";
    public static final String VOICE_DETECT_SENSITIVITY_MODEL_NAME = "VoiceDetectionSensitivity";

    public static final String ALARM_FREQUENCY_LEVEL_MODEL_NAME = "AlarmFrequencyLevel";

    public static final String ALARM_NOTIFY_PLAN_MODEL_NAME = "AlarmNotifyPlan";

    /**
     * Ordered codes, where a larger value means faster: 0 slow, 1 medium, 2 fast.
     */
    public interface Speed {
        int SLOW = 0;
        int MEDIUM = 1;
        int FAST = 2;
    }
    /**
     * Environment codes start at 1, not 0.
     */
    public static final int ENV_TYPE_DAILY = 1;
    public static final int ENV_TYPE_PRE = 2;
    public static final int ENV_TYPE_ONLINE = 3;

    /**
     * These two codes sit in the 2000 range, apart from the 1000-range video and plan codes below.
     */
    public static final int DEV_ENCRY_TEST = 2001;
    public static final int PLAYER_ENCRY_TEST = 2002;

    public interface PictureRequestType {
        int THUMB = 0;
        int ORIG = 0;
        int ALL = 0;
    }

    /**
     * Codes 0–3 are the four straight directions, 4–7 the diagonals, and 8 and 9 the zoom steps.
     */
    public interface ActionType {
        int LEFT = 0;
        int RIGHT = 1;
        int UP = 2;
        int DOWN = 3;
        int UP_LEFT = 4;
        int UP_RIGHT = 5;
        int DOWN_LEFT = 6;
        int DOWN_RIGHT = 7;
        int ZOOM_IN = 8;
        int ZOOM_OUT = 9;
    }

    /**
     * Plan-type values are the short strings "day" and "week".
     */
    public static final String PLAN_TYPE_DAILY = "day";
    public static final String PLAN_TYPE_WEEKLY = "week";

    /**
     * Video codes occupy 1001–1003 and plan codes 1010–1011, so a video code never equals a plan
     * code.
     */
    public static final int CARD_VIDEO = 1003;
    public static final int EVENT_VIDEO = 1002;
    public static final int RECORD_VIDEO = 1001;
    public static final int EVENT_PLAN = 1011;
    public static final int RECORD_PLAN = 1010;

    public static final String REFRESH_ACTION = "com.aliyun.iot.ilop.page.device.refresh";
}
