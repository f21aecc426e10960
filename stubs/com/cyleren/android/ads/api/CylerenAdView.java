// Stand-in for the ad SDK's ad view (the ad service is not rebuilt here): it has no ad to serve,
// so loadAd reports a failed load to its listener on the main thread after it returns.
package com.cyleren.android.ads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cyleren.android.ads.common.CylerenAdListener;

public class CylerenAdView extends FrameLayout {
    public static final int UX_BANNER = 1;
    public static final int UX_INTERSTITIAL = 2;

    private CylerenAdListener adListener;
    private String zoneId = "";

    public CylerenAdView(Context context, String zoneId, int uxType) {
        super(context);
        this.zoneId = zoneId;
    }

    public void setAdListener(CylerenAdListener adListener) {
        this.adListener = adListener;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setUxType(int uxType) {
    }

    public void setRefresh(boolean refresh) {
    }

    public void setRefreshRate(int seconds) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.didFailedToLoadAd(zoneId);
                }
            }
        });
    }

    public void showAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
