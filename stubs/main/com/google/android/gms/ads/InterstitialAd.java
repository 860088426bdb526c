// Stand-in for the AdMob SDK's InterstitialAd (ad services are not rebuilt): loads at once, shows
// nothing, tells the listener and logs each call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.i("Ads", "InterstitialAd.setAdUnitId " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onAdLoaded before returning and never fails; AdMob loads asynchronously and may call
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "InterstitialAd.loadAd");
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("Ads", "InterstitialAd.show");
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
