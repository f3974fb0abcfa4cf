/*
 * Empty marker class with no fields or methods.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

public final class AggregationEvent {
}
