package com.quameza.clean.memory.security.speed.model2;

/**
 * EventBus message: the main screen should close (the app exits).
 */
public class FinishMainEvent {
}
