/*
 * Lazily creates one EventBus with double-checked locking, so every caller of getEventBus shares
 * the same bus.
 */
package com.calbera.pocketfitness.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus eventBus;

    public static EventBus getEventBus() {
        if (eventBus == null) {
            synchronized (EventBusHolder.class) {
                if (eventBus == null) {
                    eventBus = new EventBus();
                }
            }
        }

        return eventBus;
    }
}
