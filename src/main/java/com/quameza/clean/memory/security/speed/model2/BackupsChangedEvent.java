package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted on EventBus when APK backups were made or deleted; the app manager reloads its badges.
 */
public class BackupsChangedEvent {
}
