// Stand-in for the maker's library class (remote feature strategies; none exists locally) (no registry serves it): com.fw.basemodules.ad.strategy.StrategyManager.
package com.fw.basemodules.ad.strategy;


import android.content.Context;

public final class StrategyManager {
    private static StrategyManager instance;

    public static synchronized StrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    public Object getStrategy(Class<?> type) {
        return null;
    }

    public boolean isEnabled(Object strategy, Object extra) {
        return false;
    }
}
