package com.aliyun.iot.ilop.page.mine.setting.bean;

import java.util.Locale;

/**
 * A language the app offers: its name as shown, and its locale.
 */
public class LanguageModel {
    public String name;
    public Locale locale;
    public boolean selected;

    public LanguageModel(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
