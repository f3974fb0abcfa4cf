package com.quameza.clean.memory.security.speed.event;

/**
 * EventBus message: the device's memory or storage figures changed (a boost ended); the home rings reload.
 */
public class StorageChangedEvent {
}
