package com.aliyun.iot.aep.sdk.framework.bundle;

import java.util.List;

/**
 * The pages one bundle of the page configuration declares: for each, the code it is opened by,
 * its URL, and the intent action and category its activity answers.
 */
public class PageConfigure {

    public String name;
    public List<NavigationConfigure> navigationConfigures;

    public static class NavigationConfigure {
        public String navigationCode;
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
