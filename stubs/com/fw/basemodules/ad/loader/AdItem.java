// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.loader.AdItem.
package com.fw.basemodules.ad.loader;


import com.fw.basemodules.ad.config.AdConfig;

public class AdItem {
    protected AdConfig.Entry config;

    public AdConfig.Entry getConfig() {
        return config;
    }
}
