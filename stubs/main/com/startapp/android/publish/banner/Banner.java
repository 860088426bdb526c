// Stand-in for the StartApp SDK's Banner (ad services are not rebuilt): an empty view that hides and
// shows itself and logs each call.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBanner() {
        Log.i("Ads", "Banner.hideBanner");
        setVisibility(GONE);
    }

    public void showBanner() {
        Log.i("Ads", "Banner.showBanner");
        setVisibility(VISIBLE);
    }
}
