// Stand-in for the maker's library class (an event posted on the EventBus for the analytics of the maker) (no registry serves it): com.fw.basemodules.event.TrackEvent.
package com.fw.basemodules.event;


public class TrackEvent {
    public final String name;

    public TrackEvent(String name) {
        this.name = name;
    }
}
