package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted on EventBus when AppListManager has rebuilt the app table.
 */
public class AppListUpdatedEvent {
}
