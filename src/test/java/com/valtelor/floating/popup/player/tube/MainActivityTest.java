/*
 * Runs MainActivity under Robolectric against the seeded setting row and checks what the row
 * selects: which banner shows, when the interstitial and StartApp ads show, and whether the
 * floating window hides on pause. It also checks what happens offline and on destroy. Tests that
 * need the row applied go through StandIns.launch, which waits for it. changeSetting rewrites the
 * row, so only activities launched after that call see the new values. Ad behaviour is read from
 * the lines the ad classes log under the Ads tag.
 */
package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.valtelor.tube.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void launchLoadsTheMobileSiteAndShowsItWhenFinished() throws Exception {
        // The activity is built directly rather than through StandIns.launch, so nothing waits for
        // the setting row; idling then runs whatever the launch posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StandIns.launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webVYoutube);
        assertEquals("http://m.youtube.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://www.youtube.com", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("Please wait while loading...", ShadowToast.getTextOfLatestToast());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The WebView stays hidden until its client reports the page finished; the call below
        // plays that callback by hand.
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://m.youtube.com/");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** Changes the first `setting` row through the app's own table class. */
    private static void changeSetting(int release, int adType, int returnAd, int frequency) {
        // The SDK must be initialised before setting's data calls; these are the same arguments
        // SettingTest's setup uses.
        Backendless.initApp(RuntimeEnvironment.getApplication(), "YOUR_BACKENDLESS_APP_ID", "YOUR_BACKENDLESS_SECRET_KEY", "v1");
        setting row = setting.findFirst();
        row.setRelease(release);
        row.setAdType(adType);
        row.setReturnAd(returnAd);
        row.setGecisGosterim(frequency);
        row.save();
    }

    @Test
    public void settingRowChoosesTheBanner() throws Exception {
        // adLog accumulates over the whole test, so each contains check may also match a line from
        // an earlier launch; the returnAds=true form appears only after the second row is written.
        MainActivity adMob = StandIns.launch().get();
        assertEquals(View.VISIBLE, adMob.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, adMob.findViewById(R.id.startAppBannerBottom).getVisibility());
        assertTrue(StandIns.adLog().contains("StartAppSDK.init YOUR_STARTAPP_APP_ID returnAds=false"));

        // Release 1 with adType 1 switches to the StartApp banner, and returnAd 1 shows up as
        // returnAds=true in the init line.
        changeSetting(1, 1, 1, 4);
        MainActivity startApp = StandIns.launch().get();
        assertEquals(View.GONE, startApp.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, startApp.findViewById(R.id.startAppBannerBottom).getVisibility());
        assertTrue(StandIns.adLog().contains("StartAppSDK.init YOUR_STARTAPP_APP_ID returnAds=true"));

        // With release 0 and adType 0, neither banner is shown.
        changeSetting(0, 0, 0, 4);
        MainActivity unreleased = StandIns.launch().get();
        assertEquals(View.GONE, unreleased.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, unreleased.findViewById(R.id.startAppBannerBottom).getVisibility());
    }

    @Test
    public void offlineShowsTheWarningWhoseOkFinishesTheActivity() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the second half can restore the network before its launch.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, StandIns.launcher()).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning", ((TextView) warning.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ActivityController<MainActivity> controller = StandIns.launch();
        // Going offline only after the launch checks that the network check also runs on resume,
        // not just on create.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void interstitialShowsOnEverySecondWatchRequestAndLoadsAgain() throws Exception {
        MainActivity activity = StandIns.launch().get();
        StandIns.watch(activity, "http://m.youtube.com/watch?list=PL1&v=abcDEF12345");
        // The first watch request shows no interstitial yet; the second shows one, after which a
        // further loadAd line brings the count to two.
        assertEquals(0, StandIns.adLogCount("InterstitialAd.show"));
        StandIns.watch(activity, "http://m.youtube.com/watch?list=PL1&v=xyzXYZ-6789");
        assertEquals(1, StandIns.adLogCount("InterstitialAd.show"));
        assertEquals(2, StandIns.adLogCount("InterstitialAd.loadAd"));
    }

    @Test
    public void startAppAdShowsForAdType1AndFollowsTheLifecycle() throws Exception {
        // Release 1 and adType 1 select the StartApp ads, here with returnAd 0 and frequency 4.
        changeSetting(1, 1, 0, 4);
        ActivityController<MainActivity> controller = StandIns.launch();
        StandIns.watch(controller.get(), "http://m.youtube.com/watch?list=PL1&v=abcDEF12345");
        StandIns.watch(controller.get(), "http://m.youtube.com/watch?list=PL1&v=xyzXYZ-6789");
        // Two watch requests give one showAd, as the interstitial test sees for AdMob, and one
        // loadAd.
        assertEquals(1, StandIns.adLogCount("StartAppAd.showAd"));
        assertEquals(1, StandIns.adLogCount("StartAppAd.loadAd"));

        // Each lifecycle step of the activity must reach the StartApp ad exactly once.
        controller.pause().resume();
        controller.get().onBackPressed();
        assertEquals(1, StandIns.adLogCount("StartAppAd.onPause"));
        assertEquals(1, StandIns.adLogCount("StartAppAd.onResume"));
        assertEquals(1, StandIns.adLogCount("StartAppAd.onBackPressed"));
    }

    @Test
    public void resumeShowsAnAdAfterThePausesTheFrequencyAsks() throws Exception {
        ActivityController<MainActivity> controller = StandIns.launch();
        // The seeded row's gecisGosterim is 4, as SettingTest checks, so three pause-resume cycles
        // show nothing and the fourth shows the interstitial.
        for (int pause = 1; pause <= 3; pause++) {
            controller.pause().resume();
        }
        assertEquals(0, StandIns.adLogCount("InterstitialAd.show"));
        controller.pause().resume();
        assertEquals(1, StandIns.adLogCount("InterstitialAd.show"));
        // Every pause also pauses the AdMob banner: four cycles give four AdView.pause lines.
        assertEquals(4, StandIns.adLogCount("AdView.pause"));

        controller.pause().stop().destroy();
        assertEquals(1, StandIns.adLogCount("AdView.destroy"));
    }

    @Test
    public void pauseHidesTheFloatingViewAndResumeShowsItUnlessReleased() throws Exception {
        ActivityController<MainActivity> released = StandIns.launch();
        // runServices starts the floating window, which puts its view into Globals for the checks
        // below.
        StandIns.watch(released.get(), "http://m.youtube.com/watch?list=PL1&v=abcDEF12345");
        StandIns.runServices();
        released.pause();
        assertEquals(View.VISIBLE, Globals.getInstance().videoView.getVisibility());

        // The second half reuses the Globals view from the service started above, because
        // StandIns.start runs only before each test; release 0 makes pause hide that view and
        // resume show it again.
        changeSetting(0, 0, 0, 0);
        ActivityController<MainActivity> controller = StandIns.launch();
        for (int pause = 1; pause <= 3; pause++) {
            controller.pause();
            assertEquals(View.GONE, Globals.getInstance().videoView.getVisibility());
            controller.resume();
            assertEquals(View.VISIBLE, Globals.getInstance().videoView.getVisibility());
        }
    }

    @Test
    public void destroyStopsBothServices() throws Exception {
        StandIns.launch().pause().stop().destroy();

        List<String> stopped = new ArrayList<String>();
        Intent intent;
        // Drains every stop request recorded so far, since other stops may come before or between
        // the two being checked.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(FloatingWindowService.class.getName()));
        assertTrue(stopped.contains(NotificationService.class.getName()));
    }
}
