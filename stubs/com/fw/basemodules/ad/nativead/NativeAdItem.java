// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.nativead.NativeAdItem.
package com.fw.basemodules.ad.nativead;


public class NativeAdItem {
    protected String extra;

    public String getExtra() {
        return extra;
    }
}
