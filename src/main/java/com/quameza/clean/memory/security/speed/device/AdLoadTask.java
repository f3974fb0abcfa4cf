/*
 * Decides off the main thread whether a placement may show another ad today, then either starts an
 * AdLoader or reports failure to the caller's AdLoadListener. doInBackground resets or checks the
 * per-placement daily impression count, using ShowRecord keys and AdImpressionStore, and returns a
 * Boolean that onPostExecute acts on. The inner AdListener forwards only loaded ads to that
 * listener. cancelLoad detaches the listener from the loader before cancelling.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.error.AdLoadError;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.listener.AdListener;
import com.fw.basemodules.ad.loader.model.Ad;
import com.fw.basemodules.utils.OmAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdLoadTask extends OmAsyncTask {
    private AdLoader adLoader;
    private AdListener callback;
    private Context context;
    private AdLoadListener listener;
    private int placementId;
    private boolean silent;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean allowed = true;
        String dateKey = ShowRecord.dateKey(placementId);
        String countKey = ShowRecord.countKey(placementId);
        // Today's date is formatted as an eight-digit yyyyMMdd number in the default locale and
        // time zone and compared numerically with the stored one. The stored default of 0 makes
        // the first run count as a new day, which resets the count and allows loading.
        long currentTimeMillis = System.currentTimeMillis();
        // a new day resets the impression count; otherwise the daily cap applies
        if (Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(currentTimeMillis))) > PreferenceManager.getDefaultSharedPreferences(context).getLong(dateKey, 0L)) {
            AdImpressionStore.putInt(context, countKey, 0);
        } else {
            int frequencyCap = AdConfig.getFrequencyCap(context, placementId);
            // A cap of 0 means no limit. Otherwise loading stops once the count reaches the cap: a
            // cap of 3 with 3 impressions counted gives false.
            if (frequencyCap != 0 && AdImpressionStore.getInt(context, countKey) >= frequencyCap) {
                allowed = false;
            }
        }
        return Boolean.valueOf(allowed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (((Boolean) result).booleanValue()) {
            this.adLoader = new AdLoader(this.context, this.placementId);
            // Loads time out after 15 seconds.
            this.adLoader.timeoutMillis = 15000L;
            // In silent mode no listener is attached, so a loaded ad never reaches the
            // AdLoadListener.
            if (!this.silent) {
                this.adLoader.listener = this.callback;
            }
            this.adLoader.load();
        } else if (this.listener != null) {
            this.listener.onLoadFailed();
        }
    }

    public AdLoadTask(Context context, int placementId, AdLoadListener listener, boolean silent) {
        // Only onAdLoaded is forwarded to the outer listener; every other loader event is ignored.
        AdListener adListener = new AdListener() {
            @Override
            public final void onError(int code, String message, String placementId) {
            }

            @Override
            public final void onLoadStarted() {
            }

            @Override
            public final void onAdError(AdLoadError adError) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
                if (AdLoadTask.this.listener != null) {
                    AdLoadTask.this.listener.onAdLoaded(ad);
                }
            }

            @Override
            public final void onAdClicked() {
            }

            @Override
            public final void onAdClosed() {
            }
        };
        this.callback = adListener;
        // Keeping the application context stops the task from holding on to an Activity.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.listener = listener;
        this.silent = silent;
    }

    public final void cancelLoad() {
        if (this.adLoader != null) {
            // Clearing the listener first keeps a late result from reaching the AdLoadListener.
            // adLoader is still null if cancelLoad runs before onPostExecute, and then only the
            // task itself is cancelled.
            this.adLoader.listener = null;
            this.adLoader.cancel();
        }
        cancel(false);
    }

    public interface AdLoadListener {
        void onLoadFailed();

        void onAdLoaded(Ad ad);
    }
}
