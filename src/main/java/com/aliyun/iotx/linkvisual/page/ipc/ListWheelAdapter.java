/*
 * Serves a wheel picker's rows straight from the list it was given, so the wheel sees later
 * changes to that list.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * A wheel's items from a list of texts.
 */
public class ListWheelAdapter implements WheelAdapter<String> {

    public final List<String> items;

    public ListWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty: getItem then gives "" and indexOf gives -1.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : "";
    }

    @Override
    public int indexOf(String item) {
        return items == null ? -1 : items.indexOf(item);
    }
}
