// Stand-in for the maker's library class (the maker's remote view configuration). It answers from local settings: SharedPreferences "fw_config", key "config_" + id, a JSON text {"views":[{"id":21,"enabled":true},...]}; without a stored text, the built-in local default of config "5" turns the reminder views 21 and 22 on (no registry serves it): com.fw.basemodules.ad.config.ConfigLoader.
package com.fw.basemodules.ad.config;


import android.content.Context;

import com.fw.basemodules.bean.ConfigBean;
import com.fw.basemodules.bean.ViewBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    static final String DEFAULT_CONFIG_5 = "{\"views\":[{\"id\":21,\"enabled\":true},{\"id\":22,\"enabled\":true}]}";
    private final Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    /** The first of the given configs that is stored or has a local default; null if none. */
    public ConfigBean.Config load(String[] ids) {
        for (String id : ids) {
            String text = context.getSharedPreferences("fw_config", Context.MODE_PRIVATE).getString("config_" + id, null);
            if (text == null && "5".equals(id)) {
                text = DEFAULT_CONFIG_5;
            }
            if (text != null) {
                try {
                    JSONArray views = new JSONObject(text).optJSONArray("views");
                    ConfigBean.Config config = new ConfigBean.Config();
                    for (int i = 0; views != null && i < views.length(); i++) {
                        JSONObject view = views.optJSONObject(i);
                        if (view != null) {
                            ViewBean.Entry entry = new ViewBean.Entry();
                            entry.id = view.optInt("id");
                            entry.enabled = view.optBoolean("enabled");
                            config.views.add(entry);
                        }
                    }
                    return config;
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
