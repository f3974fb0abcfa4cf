// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.config.AdPlacement.
package com.fw.basemodules.ad.config;


import java.util.ArrayList;
import java.util.List;

public class AdPlacement {
    public int layoutType;
    public int interactionType;
    /** AdScene elements. */
    public List scenes = new ArrayList();
}
