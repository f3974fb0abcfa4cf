/*
 * A RelativeLayout that inflates the two-button top banner layout as its child in each
 * constructor. It holds two values for the code that binds an ad into it: a type and an ad click
 * listener. The class never reads either value itself; AppCacheCleanedDialog reads both fields
 * directly while binding.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quameza.clean.memory.security.speed.R;
import com.fw.basemodules.ad.view.NativeAdHelper;

public class AdTopBannerStyle2Btn extends RelativeLayout
{
    /**
     * AppCacheCleanedDialog hides the large action view when this is 1 and the small one for any
     * other value.
     */
    int type = 1;
    NativeAdHelper.OnAdClickListener adClickListener;

    public AdTopBannerStyle2Btn(Context context)
    {
        super(context);
        inflateLayout();
    }

    public AdTopBannerStyle2Btn(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout();
    }

    @TargetApi(21)
    public AdTopBannerStyle2Btn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    private void inflateLayout()
    {
        // The view is inflated with no parent, so its root layout params are dropped and addView
        // gives it this layout's default params.
        addView(((LayoutInflater)getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.ad_style_top_banner_2_btn, null, false));
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setOnAdClickListener(NativeAdHelper.OnAdClickListener listener)
    {
        this.adClickListener = listener;
    }
}
