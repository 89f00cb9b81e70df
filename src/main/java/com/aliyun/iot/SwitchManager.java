package com.aliyun.iot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The property identifiers that switch a device on and off.
 */
public class SwitchManager {

    public static final String[] SWITCH_PROPERTIES = {"PowerSwitch", "LightSwitch", "WorkSwitch"};

    public static List<String> getSwitchList() {
        return new ArrayList<>(Arrays.asList(SWITCH_PROPERTIES));
    }
}
