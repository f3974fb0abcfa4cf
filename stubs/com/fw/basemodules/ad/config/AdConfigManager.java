// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.config.AdConfigManager.
package com.fw.basemodules.ad.config;


import android.content.Context;

public final class AdConfigManager {

    private AdConfigManager() {
    }

    /** The ad configuration of a position; none exists without the ad server, so null (default layouts). */
    public static AdConfigGroup getAdConfig(Context context, int position, Object extra) {
        return null;
    }
}
