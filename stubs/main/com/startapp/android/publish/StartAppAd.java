// Stand-in for the StartApp SDK's StartAppAd (ad services are not rebuilt): shows nothing, logs each
// call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    /**
     * Only logs; StartApp's showAd displays an ad.
     */
    public void showAd() {
        Log.i("Ads", "StartAppAd.showAd");
    }

    public void loadAd() {
        Log.i("Ads", "StartAppAd.loadAd");
    }

    public void onResume() {
        Log.i("Ads", "StartAppAd.onResume");
    }

    public void onPause() {
        Log.i("Ads", "StartAppAd.onPause");
    }

    public void onBackPressed() {
        Log.i("Ads", "StartAppAd.onBackPressed");
    }
}
