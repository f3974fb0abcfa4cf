package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted by the package receiver after an uninstall marked the app's row.
 */
public class AppRemovedEvent extends AppsChangedEvent {
}
