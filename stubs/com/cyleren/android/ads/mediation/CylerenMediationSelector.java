// Stand-in for the ad SDK service side's mediation selector (not among these sources): no
// mediation partner is linked here, so every currency query reports that it failed.
package com.cyleren.android.ads.mediation;

import android.content.Context;

import com.cyleren.android.ads.mediation.partners.CylerenCustomIncentListener;

public class CylerenMediationSelector {
    public CylerenMediationSelector(Context context, Object adView, Object adListener, Object user) {
    }

    public void getCurrency(CylerenCustomIncentListener listener, String appId, String secretKey) {
        listener.onUpdateFailedVirtualCurrency("No mediation partner");
    }
}
