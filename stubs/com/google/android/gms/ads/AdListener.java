// Stand-in for the Google Mobile Ads SDK's AdListener: the events that InterstitialAd reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
