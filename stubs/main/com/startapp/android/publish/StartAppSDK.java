// Stand-in for the StartApp SDK's entry point (ad services are not rebuilt): logs the call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    /**
     * Only logs; StartApp's init sets up the SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("Ads", "StartAppSDK.init " + appId + " returnAds=" + returnAds);
    }
}
