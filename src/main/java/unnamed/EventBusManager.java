package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus for the device pages: the same default bus the other pages post on.
 */
public class EventBusManager {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
