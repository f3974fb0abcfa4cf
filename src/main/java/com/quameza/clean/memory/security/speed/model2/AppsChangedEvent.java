package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted on EventBus when an app was installed or removed; the app manager reloads its list.
 */
public class AppsChangedEvent {
}
