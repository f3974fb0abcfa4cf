// Stand-in for the maker's ad library class (placements of the ad configuration of the maker) (no registry serves it): com.fw.basemodules.ad.manager.AdConfigManager.
package com.fw.basemodules.ad.manager;


import com.fw.basemodules.placement.Placements;

public final class AdConfigManager {
    private static AdConfigManager instance;
    public final Placements placements = new Placements();

    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }
}
