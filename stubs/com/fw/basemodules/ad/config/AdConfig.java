// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.config.AdConfig.
package com.fw.basemodules.ad.config;


import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    public List<AdGroup> groups = new ArrayList<AdGroup>();

    public static class AdGroup {
        public List<AdItem> items = new ArrayList<AdItem>();
    }

    public static class Entry {
        public List<AdItem> items = new ArrayList<AdItem>();
    }

    /**
     * Daily impression cap of a placement (0 = no cap). Read from the local ad settings
     * (SharedPreferences "fw_ad_config", key "cap_" + placement); no ad server is asked.
     */
    public static int getFrequencyCap(Context context, int placement) {
        return context.getSharedPreferences("fw_ad_config", Context.MODE_PRIVATE).getInt("cap_" + placement, 0);
    }
}
