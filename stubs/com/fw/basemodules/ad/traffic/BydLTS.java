// Stand-in for the maker's ad library class com.fw.basemodules.ad.traffic.BydLTS (a native ad card: icon, title and action button in R.layout.fw_ad_card). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.traffic.BydLTS.
package com.fw.basemodules.ad.traffic;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.quameza.clean.memory.security.speed.R;

public class BydLTS extends FrameLayout {
    private NativeAd nativeAd;

    public BydLTS(Context context) {
        this(context, null);
    }

    public BydLTS(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fw_ad_card, this, true);
    }

    public void bindAd(NativeAd ad, int slot, String key) {
        this.nativeAd = ad;
        if (ad != null) {
            ((TextView) findViewById(R.id.whirl_ad_title)).setText(ad.getAdTitle());
            ((TextView) findViewById(R.id.whirl_ad_action)).setText(ad.getAdCallToAction());
            ad.registerViewForInteraction(this);
        }
    }
}
