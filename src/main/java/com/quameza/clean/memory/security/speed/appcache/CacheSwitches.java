/*
 * Reads remote on/off switches by loading config "5" through ConfigLoader and finding the view
 * entry with a given numeric id.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Context;

import com.fw.basemodules.ad.config.ConfigLoader;
import com.fw.basemodules.bean.ConfigBean;
import com.fw.basemodules.bean.ViewBean;

import java.util.Iterator;

public final class CacheSwitches {

  // Returns whether the view with the given id is enabled in config "5".
  public static boolean isSwitchOn(Context context, int viewId) {
    ConfigBean.Config configBean = new ConfigLoader(context).load(new String[]{"5"});
    if (configBean != null) {
      // The config is loaded anew on every call. The first entry with a matching id decides, and a
      // null config or an absent id counts as off.
      Iterator<ViewBean.Entry> iterator = configBean.views.iterator();
      while (iterator.hasNext()) {
        ViewBean.Entry viewBean = iterator.next();
        if (viewBean.id == viewId)
          return viewBean.enabled;
      }
    }
    return false;
  }
}
