/*
 * Gives the junk clean screen hooks for its menu, launch intent, back key and teardown. Every hook
 * is a no-op or returns false, so the screen keeps all handling; only rescanCallback holds state.
 */
package com.quameza.clean.memory.security.speed.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

/**
 * Options and launch handling of the junk clean screen. It adds no menu items and takes no launch,
 * so the screen binds the clean service itself; rescanCallback lets it start a scan again.
 */
public class CleanMenuHelper {

  public interface RescanCallback {
    void onRescan();
  }

  public RescanCallback rescanCallback;

  public CleanMenuHelper(Activity activity) {
  }

  // Returns true when the helper takes the launch itself; the screen then does not bind the service.
  public boolean handleIntent(Intent intent) {
    return false;
  }

  public void onCreateMenu(Menu menu) {
  }

  // Returns true when the helper consumed the back key.
  public boolean onBackPressed() {
    return false;
  }

  public void onDestroy() {
    // Drops the callback so the helper keeps no reference to the screen after it is destroyed.
    rescanCallback = null;
  }
}
