// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.config.AdConfigGroup.
package com.fw.basemodules.ad.config;


import java.util.ArrayList;
import java.util.List;

public class AdConfigGroup extends AdConfig {
    /** AdPlacement elements. */
    public List placements = new ArrayList();
}
