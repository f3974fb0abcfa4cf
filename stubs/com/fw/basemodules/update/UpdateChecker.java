// Stand-in for the maker's library class com.fw.basemodules.update.UpdateChecker: asks the update server (GET <base>/update/check?pkg=&vc=, base URL from ServerSettings) for the newest version; the answer is {"versionName","versionCode","fileSize","updateTime","description","downloadUrl","forceInstall"} (plain JSON, or inside "data") (no registry serves it): com.fw.basemodules.update.UpdateChecker.
package com.fw.basemodules.update;


import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.model.UpdateInfo;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private static UpdateChecker instance;
    private final Context context;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    /** Runs the request on the calling thread; null when the server cannot be reached or answers nothing. */
    public UpdateInfo getUpdateInfo() {
        Response response = RequestBuilder.create(context, "http://update.appservice.example")
                .path("update/check").param("pkg", context.getPackageName())
                .param("vc", DeviceUtils.getAppVersion(context)).get();
        if (response == null || !(response.getBody() instanceof String) || TextUtils.isEmpty((String) response.getBody())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject((String) response.getBody());
            if (json.optJSONObject("data") != null) {
                json = json.optJSONObject("data");
            }
            UpdateInfo info = new UpdateInfo();
            info.versionName = json.optString("versionName", null);
            info.versionCode = json.optInt("versionCode");
            info.fileSize = json.optString("fileSize", null);
            info.updateTime = json.optString("updateTime", null);
            info.description = json.optString("description", null);
            info.downloadUrl = json.optString("downloadUrl", null);
            info.forceInstall = json.optBoolean("forceInstall");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
