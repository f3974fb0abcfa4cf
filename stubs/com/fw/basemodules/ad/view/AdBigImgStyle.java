// Stand-in for the maker's ad library class com.fw.basemodules.ad.view.AdBigImgStyle (a big-image native ad card in R.layout.fw_ad_big_img). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.view.AdBigImgStyle.
package com.fw.basemodules.ad.view;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.quameza.clean.memory.security.speed.R;

public class AdBigImgStyle extends FrameLayout {

    public AdBigImgStyle(Context context) {
        this(context, null);
    }

    public AdBigImgStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fw_ad_big_img, this, true);
    }

    public void showAd(NativeAd ad, int source, String tag) {
        if (ad != null) {
            ((TextView) findViewById(R.id.ad_title)).setText(ad.getAdTitle());
            ((TextView) findViewById(R.id.ad_action)).setText(ad.getAdCallToAction());
            ad.registerViewForInteraction(this);
        }
    }
}
