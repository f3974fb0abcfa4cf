/*
 * Keeps a set of apps keyed by package name and reports each change to the listener given at
 * construction. Each mutating method updates the map before calling the listener, so the listener
 * already sees the new state. An app added under a package name already in the set replaces the
 * earlier AppBean.
 */
package com.quameza.clean.memory.security.speed.applist;

import com.quameza.clean.memory.security.speed.bean.AppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppSelectionStore {
    private SelectionListener listener;
    public HashMap<String, AppBean> appsByPackage = new HashMap<String, AppBean>();

    public interface SelectionListener {
        public void onAppsAdded();

        public void onSelectionAdded();

        public void onSelectionRemoved();

        public void onSelectionCleared();
    }

    /**
     * The listener must not be null, because every mutating method calls it without a check.
     */
    public AppSelectionStore(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the app is added and false when it is removed or null; toggling one app
     * twice gives true, then false.
     */
    public final boolean toggleSelection(AppBean app) {
        if (app == null) {
            return false;
        }
        boolean selected = false;
        if (this.appsByPackage.containsKey(app.packageName)) {
            this.appsByPackage.remove(app.packageName);
            this.listener.onSelectionRemoved();
        } else {
            this.appsByPackage.put(app.packageName, app);
            this.listener.onSelectionAdded();
            selected = true;
        }
        return selected;
    }

    public final boolean isSelected(String pkg) {
        return this.appsByPackage.containsKey(pkg);
    }

    public final List<AppBean> getSelectedApps() {
        // Returns a copy in HashMap iteration order, not insertion order.
        return new ArrayList<AppBean>(this.appsByPackage.values());
    }

    public final void clearSelection() {
        this.appsByPackage.clear();
        this.listener.onSelectionCleared();
    }

    public final void addApps(List<AppBean> apps) {
        // Fires onAppsAdded once for the whole batch and never fires onSelectionAdded.
        for (AppBean app : apps) {
            this.appsByPackage.put(app.packageName, app);
        }
        this.listener.onAppsAdded();
    }
}
