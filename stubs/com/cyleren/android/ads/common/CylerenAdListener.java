// Stand-in for the ad SDK's listener interface (its service side is not among these sources):
// the callbacks the app's ad slots implement.
package com.cyleren.android.ads.common;

import com.cyleren.android.ads.api.CylerenAdView;

public interface CylerenAdListener {
    void adViewDidCacheAd(CylerenAdView adView);

    void adViewDidLoadAd(CylerenAdView adView);

    CylerenAdView didFailedToCacheAd(String zoneId);

    CylerenAdView didFailedToLoadAd(String zoneId);

    void didInteractWithAd(CylerenAdView adView);

    void willDismissOverlay(CylerenAdView adView);

    void willLeaveApp(CylerenAdView adView);

    void willPresentOverlay(CylerenAdView adView);
}
