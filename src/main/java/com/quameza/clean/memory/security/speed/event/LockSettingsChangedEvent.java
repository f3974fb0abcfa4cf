package com.quameza.clean.memory.security.speed.event;

/**
 * Posted when the locked-app list or the relock delay changed; AppLockService reloads both.
 */
public class LockSettingsChangedEvent {
}
