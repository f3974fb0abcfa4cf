// Stand-in for the maker's library class (one ad statistics event) (no registry serves it): com.fw.basemodules.stats.model.StatsEvent.
package com.fw.basemodules.stats.model;


public class StatsEvent {
    public int positionId;
    public int source;
    public int action;
    public int type;
    public int code;
    public String placementId;
    public String adUnitId;
}
