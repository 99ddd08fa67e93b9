/*
 * Stand-in for the Google Mobile Ads interstitial. There is no ad service here, so every load
 * reports to its listener that no ad could be loaded, and there is never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once, inside loadAd; a real load reports later.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
