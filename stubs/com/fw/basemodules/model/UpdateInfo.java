// Stand-in for the maker's library class (the answer of the update server) (no registry serves it): com.fw.basemodules.model.UpdateInfo.
package com.fw.basemodules.model;


public class UpdateInfo {
    public String versionName;
    public String fileSize;
    public String updateTime;
    public String description;
    public String downloadUrl;
    public int versionCode;
    public boolean forceInstall;
}
