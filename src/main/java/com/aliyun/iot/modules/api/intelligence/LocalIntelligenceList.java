package com.aliyun.iot.modules.api.intelligence;

import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;

/**
 * A page of a home's scenes or automations, as the list pages keep it (read through the DataManager).
 */
public class LocalIntelligenceList extends IntelligenceList {
}
