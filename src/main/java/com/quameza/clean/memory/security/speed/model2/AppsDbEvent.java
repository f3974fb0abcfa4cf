package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted by the pattern screen once a new pattern is set up; the apps locker goes on to its next
 * step.
 */
public class AppsDbEvent {
}
