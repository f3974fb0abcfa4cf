// Stand-in for the maker's library class (an event posted on the EventBus for the analytics of the maker) (no registry serves it): com.fw.basemodules.event.AnalyticsEvent.
package com.fw.basemodules.event;


public class AnalyticsEvent {
    public final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }
}
