package com.quameza.clean.memory.security.speed.event;

/**
 * EventBus message: a junk clean finished; the home junk notice goes away.
 */
public class JunkCleanedEvent {
}
