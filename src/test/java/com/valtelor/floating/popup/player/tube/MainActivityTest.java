package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.backendless.Backendless;
import com.valtelor.tube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void launchLoadsTheMobileSiteAndShowsItWhenFinished() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StandIns.launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webVYoutube);
        assertEquals("http://m.youtube.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://www.youtube.com", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("Please wait while loading...", ShadowToast.getTextOfLatestToast());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://m.youtube.com/");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** Changes the first `setting` row through the app's own table class. */
    private static void changeSetting(int release, int adType, int returnAd) {
        Backendless.initApp(RuntimeEnvironment.getApplication(), "YOUR_BACKENDLESS_APP_ID", "YOUR_BACKENDLESS_SECRET_KEY", "v1");
        setting row = setting.findFirst();
        row.setRelease(release);
        row.setAdType(adType);
        row.setReturnAd(returnAd);
        row.save();
    }

    @Test
    public void settingRowShowsTheAdMobBannerForAdType0() throws Exception {
        MainActivity activity = StandIns.launch().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startAppBannerBottom).getVisibility());
        assertTrue(StandIns.adLog().contains("StartAppSDK.init YOUR_STARTAPP_APP_ID returnAds=false"));
    }

    @Test
    public void settingRowShowsTheStartAppBannerForAdType1() throws Exception {
        changeSetting(1, 1, 1);
        MainActivity activity = StandIns.launch().get();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBannerBottom).getVisibility());
        assertTrue(StandIns.adLog().contains("StartAppSDK.init YOUR_STARTAPP_APP_ID returnAds=true"));
    }

    @Test
    public void settingRowShowsNoBannerUnlessReleased() throws Exception {
        changeSetting(0, 0, 0);
        MainActivity activity = StandIns.launch().get();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startAppBannerBottom).getVisibility());
    }
}
