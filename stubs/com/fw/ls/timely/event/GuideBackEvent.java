// Stand-in for the maker's lock-screen library class (an event posted on the EventBus) (no registry serves it): com.fw.ls.timely.event.GuideBackEvent.
package com.fw.ls.timely.event;


public class GuideBackEvent {
}
