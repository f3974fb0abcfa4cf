// Stand-in for the maker's ad library class (native ad data) (no registry serves it): com.fw.basemodules.ad.loader.data.AdData.
package com.fw.basemodules.ad.loader.data;


public class AdData {
    public Object ad;
}
