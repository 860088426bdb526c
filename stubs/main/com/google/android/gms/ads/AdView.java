// Stand-in for the AdMob SDK's banner AdView (ad services are not rebuilt): an empty view that logs
// each call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; AdMob's loadAd requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "AdView.loadAd");
    }

    public void pause() {
        Log.i("Ads", "AdView.pause");
    }

    public void destroy() {
        Log.i("Ads", "AdView.destroy");
    }
}
