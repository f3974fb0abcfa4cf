// Stand-in for the swipe-launcher library class of the maker com.fw.si.store.SwipePreferences (SharedPreferences "swipe_prefs" of the running application) (no registry serves it): com.fw.si.store.SwipePreferences.
package com.fw.si.store;


import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class SwipePreferences {
    private static SwipePreferences instance;
    private final Application application;
    public final SharedPreferences preferences;

    private SwipePreferences(Application application) {
        this.application = application;
        this.preferences = application.getSharedPreferences("swipe_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SwipePreferences getInstance() {
        Application app = currentApplication();
        if (instance == null || instance.application != app) {
            instance = new SwipePreferences(app);
        }
        return instance;
    }

    /** The running application: the library is called without a Context. */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
