/*
 * Describes how lights follow the rhythm. Either a group is controlled with a control mode, or one
 * device is controlled by its iot id, in the JSON shape shown in the field comment. Each factory
 * fills only the Data fields its strategy uses and leaves the others null.
 */
package com.aliyun.alink.linksdk.rhythm.bean;

import com.aliyun.alink.linksdk.rhythm.RhythmSDK;

public class ControlStrategyData {

    /**
     * controlStrategyType : groupDevice
     * data : {"groupId":"","controlMode":"all"}
     */

    public String controlStrategyType;
    public Data data;

    /**
     * mode is meant to be one of RhythmSDK's CONTROL_MODE values but is not checked; iotId stays
     * null.
     */
    public static ControlStrategyData multiple(String groupId, String mode) {
        ControlStrategyData controlStrategyData = new ControlStrategyData();
        controlStrategyData.controlStrategyType = RhythmSDK.CONTROL_STRATEGY_TYPE_GROUP;
        Data data = new Data();
        data.groupId = groupId;
        data.controlMode = mode;

        controlStrategyData.data = data;
        return controlStrategyData;
    }

    /**
     * groupId and controlMode stay null here.
     */
    public static ControlStrategyData single(String iotId) {
        ControlStrategyData controlStrategyData = new ControlStrategyData();
        controlStrategyData.controlStrategyType = RhythmSDK.CONTROL_STRATEGY_TYPE_SING;
        Data data = new Data();
        data.iotId = iotId;
        controlStrategyData.data = data;
        return controlStrategyData;
    }

    public static class Data {
        /**
         * groupId :
         * controlMode : all
         */
        public String groupId;
        public String controlMode;
        public String iotId;
    }
}
