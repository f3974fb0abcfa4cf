// Stand-in for the maker's ad library class (a loaded ad of the native ad network) (no registry serves it): com.fw.basemodules.ad.loader.FacebookLoadedAd.
package com.fw.basemodules.ad.loader;


public class FacebookLoadedAd extends LoadedAd {
}
