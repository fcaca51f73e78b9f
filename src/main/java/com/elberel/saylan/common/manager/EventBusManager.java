package com.elberel.saylan.common.manager;

import de.greenrobot.event.EventBus;

/**
 * Gives the app-wide EventBus.
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return instance;
    }

    /**
     * Returns the global bus that screens register on and post events to.
     */
    public EventBus getGlobaEventBus() {
        // Always EventBus.getDefault(), so using this or getDefault directly means the same bus.
        return EventBus.getDefault();
    }
}
