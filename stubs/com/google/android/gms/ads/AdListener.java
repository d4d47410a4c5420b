// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// the app calls. There is no ad server, so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
