// Stand-in for the maker's library class com.fw.basemodules.update.UpdateChecker: asks the update server (GET <base>/update/check?pkg=&vc=, base URL from ServerSettings) for the newest version; the answer is {"versionName","versionCode","fileSize","updateTime","description","downloadUrl","forceInstall"} (plain JSON, or inside "data"); a version above the app's is downloaded from downloadUrl into the Download folder, and its path stored under NEW_VERSION_INSTALL_PATH in the "CleanAndroid" preferences (no registry serves it): com.fw.basemodules.update.UpdateChecker.
package com.fw.basemodules.update;


import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.fw.basemodules.model.UpdateInfo;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            if (!TextUtils.isEmpty(info.downloadUrl) && info.versionCode > installedVersionCode()) {
                download(info.downloadUrl);
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Fetches the offered APK into the Download folder and stores its path; a failed download stores nothing. */
    private void download(String url) {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(folder, TextUtils.isEmpty(name) ? context.getPackageName() + ".apk" : name);
        HttpURLConnection connection = null;
        try {
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            context.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).edit()
                    .putString("NEW_VERSION_INSTALL_PATH", file.getPath()).commit();
        } catch (Exception e) {
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
