package com.aliyun.iot.ble.util;

import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Bt uuid.
 */
public class BtUuid {
    /**
     * 企业id
     */
    public static final int COMPANY_ID_TATOBAO = 0x01A8;
    public static final UUID SERVICE_ALI = Util.toUuid("FEB3");
    // 16-bit mesh service / characteristic ids
    public static final int MESH_PROVISION_SERVICE = 0x1827;
    public static final int MESH_PROXY_SERVICE = 0x1828;
    public static final int MESH_PROVISION_IN_CHAR = 0x2ADB;
    public static final int MESH_PROVISION_OUT_CHAR = 0x2ADC;
    public static final int MESH_PROXY_IN_CHAR = 0x2ADD;
    public static final int MESH_PROXY_OUT_CHAR = 0x2ADE;

    /**
     * The constant DESCRIPTOR_CHARA_CONFIG.
     */
    public static final UUID DESCRIPTOR_CHARA_CONFIG = Util.toUuid("2902");
    /**
     * The constant DESCRIPTOR_CHARA_USER_DESC.
     */
    public static final UUID DESCRIPTOR_CHARA_USER_DESC = Util.toUuid("2901");

    /** The constant BASE_UUID. */
    public static final UUID BASE_UUID = Util.toUuid("00000000-0000-1000-8000-00805F9B34FB");
    /** The constant BASE_UUID_LEAST. */
    public static final long BASE_UUID_LEAST = BASE_UUID.getLeastSignificantBits();
    /** The constant BASE_UUID_MOST. */
    public static final long BASE_UUID_MOST = BASE_UUID.getMostSignificantBits();
    /**
     * Both patterns match upper-case hex only, so input is upper-cased before matching.
     */
    public static final Pattern PATTERN_16_UUID = Pattern.compile("0000([0-9A-F]{4})-0000-1000-8000-00805F9B34FB");
    public static final Pattern PATTERN_32_UUID = Pattern.compile("([0-9A-F]{8})-0000-1000-8000-00805F9B34FB");

    /**
     * To short uuid string.
     *
     * @param before the before
     * @return the string
     */
    public static String toShortUuid(java.util.UUID before) {
        // UUID.toString yields lower-case hex, which toShortUuidOrEmpty upper-cases.
        return toShortUuid(before.toString());
    }

    /**
     * To short uuid or empty string.
     *
     * @param after the after
     * @return the string
     */
    public static String toShortUuidOrEmpty(String after) {
        // A null argument throws here. Upper-casing is required for the patterns to match.
        after = after.toUpperCase();

        String shortID = null;

        // The 16-bit form must be tried first: "0000FEB3-0000-1000-8000-00805F9B34FB" also matches
        // the 32-bit pattern, which would give "0000FEB3" instead of "FEB3".
        Matcher matcher16 = PATTERN_16_UUID.matcher(after);
        if (matcher16.matches()) {
            shortID = matcher16.group(1);
            return shortID;
        }

        Matcher matcher32 = PATTERN_32_UUID.matcher(after);
        if (matcher32.matches()) {
            shortID = matcher32.group(1);
            return shortID;
        }

        // Any UUID not built on the base suffix gives an empty string.
        return "";
    }

    /**
     * To short uuid string.
     *
     * @param uuid the uuid
     * @return the string
     */
    public static String toShortUuid(String uuid) {
        String shortID = toShortUuidOrEmpty(uuid);

        if (!TextUtils.isEmpty(shortID)) {
            return shortID;
        }
        // Without a short form, the input is returned unchanged, in its original case.
        return uuid;
    }

    /**
     * Advertisement 的 AD type 常量
     */
    public static final int AD_TYPE_URI = 0x24;
    /** The constant AD_TYPE_PB_ADV. */
    public static final int AD_TYPE_PB_ADV = 0x29;
    /** The constant AD_TYPE_MESH_MESSAGE. */
    public static final int AD_TYPE_MESH_MESSAGE = 0x2A;
    /** The constant AD_TYPE_MESH_BEACON. */
    public static final int AD_TYPE_MESH_BEACON = 0x2B;

    /**
     * The constant ALL_NODES.
     */
    public static final int ALL_NODES = 0xFFFF;
    /**
     * The constant ALL_FRIENDS.
     */
    public static final int ALL_FRIENDS = 0xFFFD;
    /**
     * The constant ALL_RELAYS.
     */
    public static final int ALL_RELAYS = 0xFFFE;
    /**
     * The constant ALL_PROXIES.
     */
    public static final int ALL_PROXIES = 0xFFFC;
}
