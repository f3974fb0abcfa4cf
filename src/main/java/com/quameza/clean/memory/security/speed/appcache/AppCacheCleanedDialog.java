/*
 * Result screen shown after a clean: it slides its content in and fills a top banner when a
 * Facebook native ad is available. onCreate registers a load listener for the view id taken from
 * the intent, then tries the loader's cached ad at once. Later load or cache callbacks bind an ad
 * only while none has been shown. bindAd fills the banner, sizes its cover image, picks which
 * action button to show from the banner type and switches the message once an ad is shown. An ad
 * click closes the screen after half a second, and onDestroy removes the listener.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.squareup.picasso.Picasso;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.error.AdLoadError;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.FacebookLoadedAd;
import com.fw.basemodules.ad.loader.LoadedAd;
import com.fw.basemodules.ad.view.NativeAdHelper;

public class AppCacheCleanedDialog extends AppCompatActivity
{
    private AdTopBannerStyle2Btn adBanner;
    private View contentView;
    private TextView messageView;
    private View closeButton;
    private int viewId;
    /**
     * Set to true once an ad is bound and never cleared, so later loader callbacks leave the
     * banner as it is.
     */
    private boolean adShown = false;
    private AdLoadListener adListener = new AdLoadListener()
    {
        @Override
        public final void onLoadStart()
        {
        }

        @Override
        public final void onAdLoaded(LoadedAd loadedAd)
        {
            if (!adShown)
                bindAd(adBanner, loadedAd);
        }

        @Override
        public final void onError(AdLoadError error)
        {
        }

        @Override
        public final void onAdClicked()
        {
        }

        @Override
        public final void onAdCached(LoadedAd loadedAd)
        {
            if (!adShown)
                bindAd(adBanner, loadedAd);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_cache_cleaned_dialog);
        this.viewId = getIntent().getIntExtra("view_id", 0);
        // View id 21 gives type 1, which keeps the small action button; any other id, including
        // the default 0, gives type 2 and the large one.
        int bannerType = this.viewId == 21 ? 1 : 2;
        this.adBanner = (AdTopBannerStyle2Btn)findViewById(R.id.ad);
        this.contentView = findViewById(R.id.content_layout);
        this.closeButton = findViewById(R.id.close_btn);
        this.messageView = (TextView)findViewById(R.id.complete_message);
        // The banner stays hidden until bindAd binds an ad.
        this.adBanner.setVisibility(View.GONE);
        this.adBanner.setType(bannerType);
        this.adBanner.setOnAdClickListener(new NativeAdHelper.OnAdClickListener()
        {
            @Override
            public final void onAdClick()
            {
                // After an ad click the screen finishes 500 ms later rather than at once.
                adBanner.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        finish();
                    }
                }, 500L);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
            }
        });
        AdLoader adLoader = AdLoader.getInstance(this);
        // The listener is added before the cache is read, so a load that completes afterwards can
        // still reach onAdLoaded when the cache was empty.
        adLoader.addListener(this.viewId, this.adListener);
        LoadedAd cachedAd = adLoader.getCachedAd(this.viewId);
        // A null cached ad is allowed: bindAd then just keeps the banner hidden.
        bindAd(this.adBanner, cachedAd);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.contentView, "translationY", new float[] { -1.0F, 0.0F });
        animator.setDuration(1000L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void bindAd(AdTopBannerStyle2Btn banner, LoadedAd loadedAd)
    {
        // Only Facebook-backed ads with a non-null NativeAd are bound; anything else leaves
        // adShown unchanged.
        if ((loadedAd != null) && (loadedAd instanceof FacebookLoadedAd))
        {
            NativeAd nativeAd = (NativeAd)loadedAd.getAd();
            if (nativeAd != null)
            {
                this.adShown = true;
                String placementId = loadedAd.getPlacementId();
                RelativeLayout root = (RelativeLayout)banner.findViewById(R.id.root);
                ImageView coverView = (ImageView)banner.findViewById(R.id.ad_img);
                ImageView iconView = (ImageView)banner.findViewById(R.id.ad_icon);
                TextView titleView = (TextView)banner.findViewById(R.id.ad_title);
                TextView descView = (TextView)banner.findViewById(R.id.ad_desc);
                TextView actionView = (TextView)banner.findViewById(R.id.ad_action);
                TextView actionLargeView = (TextView)banner.findViewById(R.id.ad_action_large);
                if (nativeAd.getAdCoverImage() != null)
                {
                    DisplayMetrics displayMetrics = banner.getResources().getDisplayMetrics();
                    int height = nativeAd.getAdCoverImage().getHeight();
                    int width = nativeAd.getAdCoverImage().getWidth();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)coverView.getLayoutParams();
                    // Covers wider than they are tall get a fixed ratio from two integer
                    // resources, scaled to the screen width; a zero height makes the float ratio
                    // infinite, so it lands here too.
                    if ((float)width / height > 1.0F)
                    {
                        layoutParams.height = displayMetrics.widthPixels
                                * banner.getResources().getInteger(R.integer.ad_size_rate_height)
                                / banner.getResources().getInteger(R.integer.ad_size_rate_width);
                    }
                    else
                    {
                        // A square or tall cover keeps its own ratio at full width, in integer
                        // maths. For example, a 1080 px screen and a 600x800 cover give
                        // 1080*800/600 = 1440 px.
                        layoutParams.height = displayMetrics.widthPixels * height / width;
                    }
                    // Only the height is computed; the width always fills the parent.
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    Picasso.with(banner.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(coverView, null);
                }
                if (nativeAd.getAdIcon() != null)
                {
                    Picasso.with(banner.getContext()).load(nativeAd.getAdIcon().getUrl()).into(iconView, null);
                }
                titleView.setText(nativeAd.getAdTitle());
                descView.setText(nativeAd.getAdBody());
                actionView.setText(nativeAd.getAdCallToAction());
                actionLargeView.setText(nativeAd.getAdCallToAction());
                // Unregistering first drops any earlier registration, so root is the view the ad
                // is tied to for interaction.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(root);
                // Exactly one of the two call-to-action views stays visible, chosen by the banner
                // type set in onCreate.
                if (banner.type == 1)
                    actionLargeView.setVisibility(View.GONE);
                else
                    actionView.setVisibility(View.GONE);
                NativeAdHelper.registerAd(banner.getContext(), nativeAd, placementId, this.viewId, banner.adClickListener);
            }
        }
        // Runs on every call, so once an ad has been shown a later call with no usable ad still
        // keeps the banner visible.
        if (this.adShown)
        {
            this.messageView.setText(R.string.clean_finish_and_recommend);
            banner.setVisibility(View.VISIBLE);
            return;
        }
        banner.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the same listener instance under the same view id it was added with in onCreate.
        AdLoader.getInstance(this).removeListener(this.viewId, this.adListener);
    }
}
