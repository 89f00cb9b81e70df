/*
 * Keeps a registry of new-intent listeners and forwards each onNewIntent to them. Adding and
 * removing listeners are locked on the list and reject null. Dispatch iterates a copy taken under
 * the lock. A listener's exception is logged so the rest still run. onDestroy clears every
 * registration.
 */
package com.aliyun.sdk.lighter.bridge.caller.base;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnNewIntentManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OnNewIntentManagerImpl implements OnNewIntentManager {

	public final List<OnNewIntentListener> listeners = new LinkedList<OnNewIntentListener>();

	@Override
	public void addOnNewIntentListener(OnNewIntentListener listener) {
		if (listener == null) throw new IllegalArgumentException("listener can not be null");
		synchronized (listeners) {
			if (listeners.contains(listener))
				throw new IllegalArgumentException("listener has been added");

			listeners.add(listener);
		}
	}

	@Override
	public void removeOnNewIntentListener(OnNewIntentListener listener) {
		if (listener == null) throw new IllegalArgumentException("listener can not be null");
		synchronized (listeners) {
			if (!listeners.contains(listener)) return;

			listeners.remove(listener);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {

		List<OnNewIntentListener> listeners;
		synchronized (this.listeners) {
			// The lock is held only for the copy; listener calls run unlocked on the snapshot.
			listeners = new ArrayList<OnNewIntentListener>(this.listeners);
		}

		for (OnNewIntentListener listener : listeners) {
			try {
				listener.onNewIntent(activity, intent);
			} catch (Exception e) {
				ALog.e("OnNewIntentManagerImpl", "exception happens when call OnNewIntentListener.onNewIntent(Activity activity, Intent intent)");
				e.printStackTrace();
			}
		}
	}

	/**
	 * After this every listener is gone and later intents are delivered to no one.
	 */
	public void onDestroy(Activity activity) {		
		synchronized (listeners) {
			listeners.clear();
		}		
	}
}
