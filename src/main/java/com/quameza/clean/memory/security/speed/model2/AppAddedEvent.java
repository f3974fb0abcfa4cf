package com.quameza.clean.memory.security.speed.model2;

/**
 * Posted by the package receiver after an install updated the app table.
 */
public class AppAddedEvent extends AppsChangedEvent {
}
