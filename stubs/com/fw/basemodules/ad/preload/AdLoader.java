// Stand-in for the maker's ad library class (preloads a placement). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.preload.AdLoader.
package com.fw.basemodules.ad.preload;


import android.content.Context;

public class AdLoader {
    private final com.fw.basemodules.ad.loader.AdLoader loader;

    public AdLoader(Context context, int placement) {
        loader = new com.fw.basemodules.ad.loader.AdLoader(context, placement);
    }

    public void load() {
        loader.load();
    }
}
