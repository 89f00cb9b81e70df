/*
 * Drops incoming items that are already held, then hands the rest to RecyclerListAdapter.setItems.
 * A null or empty list is ignored.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 不重复添加相同实体数据到RecyclerListAdapter中的Adapter
 */
public abstract class UniqueListAdapter<T> extends RecyclerListAdapter<T> {

	public UniqueListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(List<T> items) {
		if (items == null || items.isEmpty()) return;
		if (items != null) {
			List<T> validItems = new ArrayList<>();
			for (T t : items) {
				// Uses T.equals: with [A, B] held and [B, C] passed, only [C] reaches the super
				// call.
				if (!this.items.contains(t)) {
					validItems.add(t);
				}
			}
			items = validItems;
		}
		super.setItems(items);
	}
}
