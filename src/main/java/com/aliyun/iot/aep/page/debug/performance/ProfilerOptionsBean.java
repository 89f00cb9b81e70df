/*
 * Holds one service call that fastjson turns into the JSON passed to PanelDevice.invokeService. It
 * carries the target iotId, the service identifier, and the argument map. In this package the map
 * always holds Count, Interval and ProfileTarget set to propSet, and the identifier is
 * SetProfilerOptions.
 */
package com.aliyun.iot.aep.page.debug.performance;

import java.util.Map;

public class ProfilerOptionsBean {

    /**
     * identifier : SetProfilerOptions
     * args : {"Count":0,"Interval":2,"ProfileTarget":"propSet"}
     */

    public String iotId;
    public String identifier;
    public Map<String, Object> args;

    public ProfilerOptionsBean(String iotId, String identifier, Map<String, Object> args) {
        this.iotId = iotId;
        this.identifier = identifier;
        this.args = args;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIotId() {
        return iotId;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
