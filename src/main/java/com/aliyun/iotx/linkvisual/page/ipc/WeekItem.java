/*
 * Mutable list row for one weekday: its label and tick state.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public class WeekItem {
    public WeekItem(boolean selected, String text) {
        this.selected = selected;
        this.text = text;
    }
    public boolean selected;
    public String text;
}
