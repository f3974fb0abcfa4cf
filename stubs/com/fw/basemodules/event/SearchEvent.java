// Stand-in for the maker's library class (an event posted on the EventBus for the analytics of the maker) (no registry serves it): com.fw.basemodules.event.SearchEvent.
package com.fw.basemodules.event;


public class SearchEvent {
    public final String name;

    public SearchEvent(String name) {
        this.name = name;
    }
}
