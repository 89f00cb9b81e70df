// Stand-in for the web container runtime's event subscriber: the event types it wants, and what it does with one.
package com.aliyun.tg.runtime.event;

import java.util.List;

public interface IRuntimeEventSubscriber {

    List<String> getTypeList();

    void onEvent(RuntimeEvent event);
}
