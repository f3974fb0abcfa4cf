// Stand-in for the maker's library class (ad placements by name; none is configured without the ad server) (no registry serves it): com.fw.basemodules.placement.Placements.
package com.fw.basemodules.placement;


import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Placements {
    private final Map<String, Placement> placements = new HashMap<String, Placement>();

    public Placement getPlacement(Context context, String name) {
        return placements.get(name);
    }

    public static class Placement {
        public Source source = new Source();
    }

    public static class Source {
        public String id;
    }
}
