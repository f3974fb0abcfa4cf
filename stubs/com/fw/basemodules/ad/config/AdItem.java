// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.config.AdItem.
package com.fw.basemodules.ad.config;


public class AdItem {
    public int source;
    public String placementId;
    public String key;
    public String id;
}
