// Stand-in for the maker's library class (an event posted on the EventBus for the analytics of the maker) (no registry serves it): com.fw.basemodules.event.AppEvent.
package com.fw.basemodules.event;


public class AppEvent {
    public final String name;

    public AppEvent(String name) {
        this.name = name;
    }
}
