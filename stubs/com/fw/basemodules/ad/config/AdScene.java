// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.config.AdScene.
package com.fw.basemodules.ad.config;


public class AdScene {
    public String sceneId;
}
