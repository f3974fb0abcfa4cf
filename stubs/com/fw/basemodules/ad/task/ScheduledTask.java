// Stand-in for the maker's library class (the state of a scheduled job) (no registry serves it): com.fw.basemodules.ad.task.ScheduledTask.
package com.fw.basemodules.ad.task;


public class ScheduledTask {
    /** 0 = idle, 1 = running, 2 = done. */
    public int state;

    public void complete() {
        state = 2;
    }
}
