/*
 * Event with no data, posted on the default EventBus by notifyAggregateUpdate.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

public final class AggregationUpdateEvent {
    public AggregationUpdateEvent() {
    }
}
