// Stand-in for the web container runtime's event center: an event goes, on the sender's thread, to every registered
// subscriber whose type list holds its type.
package com.aliyun.tg.runtime.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RuntimeEventCenter {

    private static final RuntimeEventCenter INSTANCE = new RuntimeEventCenter();

    private final List<IRuntimeEventSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private RuntimeEventCenter() {
    }

    public static RuntimeEventCenter getInstance() {
        return INSTANCE;
    }

    public void registerEventSubscriber(IRuntimeEventSubscriber subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unRegisterEventSubscriber(IRuntimeEventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void sendEvent(RuntimeEvent event) {
        if (event == null || event.getType() == null) {
            return;
        }
        for (IRuntimeEventSubscriber subscriber : subscribers) {
            List<String> types = subscriber.getTypeList();
            if (types != null && types.contains(event.getType())) {
                subscriber.onEvent(event);
            }
        }
    }
}
