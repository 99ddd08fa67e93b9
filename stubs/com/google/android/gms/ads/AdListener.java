/*
 * Stand-in for the Google Mobile Ads listener: the callbacks an ad reports its events through.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
