package com.quameza.clean.memory.security.speed.model2;

/**
 * EventBus message: the main screen should restart, e.g. in a new language.
 */
public class RestartMainEvent {
}
