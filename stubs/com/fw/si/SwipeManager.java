// Stand-in for the swipe-launcher library class of the maker com.fw.si.SwipeManager. The switch is the "se_sh" flag of SwipePreferences; the swipe launcher itself is not part of this build, start/stop only mark it (no registry serves it): com.fw.si.SwipeManager.
package com.fw.si;


public final class SwipeManager {
    private static SwipeManager instance;
    public boolean running;

    public static synchronized SwipeManager getInstance() {
        if (instance == null) {
            instance = new SwipeManager();
        }
        return instance;
    }

    public static boolean isSwipeEnabled() {
        return com.fw.si.store.SwipePreferences.getInstance().preferences.getBoolean("se_sh", false);
    }

    public void startSwipe() {
        running = true;
    }

    public void stopSwipe() {
        running = false;
    }
}
