/*
 * Shows the mobile YouTube site in a WebView; for each watch-page request it sends the video id to
 * FloatingWindowService and looks up oEmbed JSON whose fields fill Globals and a VideoModel sent
 * to NotificationService. Ad behaviour comes from the first row of the Backendless setting table,
 * loaded asynchronously in onCreate; until then adType and release hold values that show no ads.
 * Interstitials appear on every second watch request and on resumes whose pause count fits
 * interstitialFrequency. onPause and onResume also hide and restore the Globals videoView when
 * release is not 1, and onDestroy stops both services.
 */
package com.valtelor.floating.popup.player.tube;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.persistence.QueryOptions;
import com.valtelor.tube.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView youtubeWebView;
    private WebViewClient webViewClient;
    Button startServiceButton;
    Button stopServiceButton;
    /**
     * Set to this in onCreate and used by the inner classes and by isConnectingToInternet, which
     * cannot run before onCreate assigns it.
     */
    private MainActivity activity;
    /**
     * Id from the most recent watch request, or null when its URL had no v parameter.
     */
    private String videoLink;
    /**
     * Counts watch-page requests seen by shouldInterceptRequest; even counts (2, 4, 6 and so on)
     * trigger an ad.
     */
    private int videoRequestCount;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Set when the user confirms the no-connection dialog, so the onPause that follows finish()
     * skips ad pausing and pause counting.
     */
    private boolean exitRequested;
    /**
     * Raised once per onPause unless exitRequested is set; onResume tests it against
     * interstitialFrequency.
     */
    private int pauseCount;

    private StartAppAd startAppAd = new StartAppAd(this);

    private Banner topBanner;
    private Banner bottomBanner;

    private RelativeLayout mainView;
    private AlertDialog warningDialog;
    /**
     * adType, release and returnAd keep these defaults until the settings row arrives, and keep
     * them if the fetch fails; adType -2 and release -1 match no branch in showAd or
     * onSettingsLoaded, so no ad is shown, while release not being 1 lets onPause and onResume
     * toggle the video view.
     */
    private int adType = -2;
    private int release = -1;
    private int returnAd = 0;
    /**
     * Used as a modulus in onResume. A value of 0 shows no ad there.
     */
    private int interstitialFrequency = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        mainView = (RelativeLayout) findViewById(R.id.mainView);

        // Keeps the screen on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before the Backendless.Data query further down.
        Backendless.initApp(this,
                "YOUR_BACKENDLESS_APP_ID",
                "YOUR_BACKENDLESS_SECRET_KEY",
                "v1");

        // Without a connection, a dialog that cannot be cancelled is shown and onCreate returns
        // before banners, ads and the WebView are set up; its only button finishes the activity.
        if (!isConnectingToInternet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Warning");
            builder.setCancelable(false);
            builder.setMessage("Check the Internet connection!..");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    // finish() only schedules teardown, so the flag is already set when onPause
                    // runs.
                    exitRequested = true;
                }
            });
            warningDialog = builder.show();
            return;
        }

        initBanners();

        loadBannerAd();

        initInterstitialAd();

        BackendlessDataQuery QueryAll = new BackendlessDataQuery();
        QueryOptions queryOptions = new QueryOptions();
        queryOptions.addRelated( "setting" );
        QueryAll.setQueryOptions(queryOptions);
        // The query runs asynchronously, so onCreate continues and returns with the default ad
        // fields; the callback later overwrites them, and a fault leaves them unchanged.
        Backendless.Data.of(setting.class).find(new AsyncCallback<BackendlessCollection<setting>>(){
            @Override
            public void handleResponse( BackendlessCollection<setting> foundSettings ) {
                onSettingsLoaded(foundSettings);
            }

            @Override
            public void handleFault( BackendlessFault fault ) {
            }

            // Reads only the first returned row. returnAd 0 starts the StartApp SDK with its third
            // flag false, any other value with it true. With release 1, adType 0 reveals the AdMob
            // banner loaded by loadBannerAd, adType 1 shows the bottom StartApp banner, and adType
            // 2 or any other value shows none.
            public void onSettingsLoaded(BackendlessCollection<setting> collection){
                adType = collection.getData().get( 0 ).getAdType();
                release = collection.getData().get( 0 ).getRelease();
                returnAd = collection.getData().get( 0 ).getReturnAd();
                interstitialFrequency = collection.getData().get( 0 ).getGecisGosterim();

                if(returnAd == 0){
                    StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", false);
                }else{
                    StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
                }

                if(release == 1){
                    if(adType == 0){
                        adView.setVisibility(View.VISIBLE);
                    }else if(adType == 1){
                        bottomBanner.setVisibility(View.VISIBLE);
                        bottomBanner.showBanner();
                    }else if(adType == 2){
                    }
                }

            }
        } );

        Toast.makeText(activity, "Please wait while loading...", Toast.LENGTH_LONG).show();

        // Screen size in pixels, captured once and passed to the floating window service with each
        // video.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;

        youtubeWebView = (WebView) findViewById(R.id.webVYoutube);
        WebSettings settings = youtubeWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        youtubeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Hidden until onPageFinished first reports a finished page.
        youtubeWebView.setVisibility(View.GONE);
        webViewClient = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // WebView calls this off the main thread for every resource; only URLs containing
                // an http or https m.youtube.com watch address are handled, and all others pass
                // through unchanged.
                if (String.valueOf(request.getUrl()).contains("http://m.youtube.com/watch?") ||
                        String.valueOf(request.getUrl()).contains("https://m.youtube.com/watch?")) {
                    videoRequestCount++;

                    // The "v" query parameter is the video id; without one it is null
                    videoLink = request.getUrl().getQueryParameter("v");

                    Intent i = new Intent(getApplication(), FloatingWindowService.class);
                    i.putExtra("videoLink", videoLink);
                    i.putExtra("height", height);
                    i.putExtra("width", width);

                    Log.d("VIDEOLINK", String.valueOf(videoLink));
                    // Without an id, only a retry toast is shown; no service start or JSON lookup
                    // happens, though the counter, the ad check and the navigation back still do.
                    if (videoLink == null) {
                        Toast.makeText(getApplicationContext(), "Please try again...", Toast.LENGTH_SHORT).show();
                    } else {
                        startService(i);

                        // Fetch the video info as JSON
                        new ProcessJSON().execute("http://www.youtube.com/oembed?url=http://m.youtube.com/watch?v=" + videoLink + "&format=json");
                    }

                    // Example: the 2nd and 4th watch requests show an ad, the 1st and 3rd do not.
                    if (videoRequestCount > 1 && videoRequestCount % 2 == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showAdOnUiThread();
                            }
                        });
                    }

                    // stopLoading and goBack must run on the main thread, hence the post; they
                    // keep the watch page out of the WebView and return it to the previous history
                    // entry.
                    Handler mainHandler = new Handler(activity.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            youtubeWebView.stopLoading();
                            youtubeWebView.goBack();
                        }
                    });

                }
                // The default returns null, so the WebView fetches every request, including the
                // handled ones, normally.
                return super.shouldInterceptRequest(view, request);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("MAINshouldOver--> ", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("MAINonPageStarted--> ", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("MAINonPageFinished--> ", url);
                youtubeWebView.setVisibility(View.VISIBLE);
            }
        };


        // Posting the first load to the main queue delays it until onCreate has returned, by which
        // time the client set below is attached and sees the request.
        Handler mainHandler = new Handler(activity.getMainLooper());
        final Map<String, String> extraHeaders = new HashMap();
        // This header is sent with the first page load only.
        extraHeaders.put("Referer", "http://www.youtube.com");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                youtubeWebView.loadUrl("http://m.youtube.com", extraHeaders);
            }
        });

        youtubeWebView.setWebViewClient(webViewClient);

        // Both service buttons are found and hidden; nothing in this class shows them again.
        startServiceButton = (Button) findViewById(R.id.startService);
        startServiceButton.setVisibility(View.GONE);

        stopServiceButton = (Button) findViewById(R.id.stopService);

        stopServiceButton.setVisibility(View.GONE);

    }

    /**
     * Hides both StartApp banners until onSettingsLoaded decides; any exception, such as a missing
     * view, is swallowed.
     */
    private void initBanners() {
        try {
            topBanner = (Banner) findViewById(R.id.startAppBannerTop);
            bottomBanner = (Banner) findViewById(R.id.startAppBannerBottom);
            topBanner.hideBanner();
            bottomBanner.hideBanner();
        } catch (Exception e) {
        }
    }

    /**
     * Reloads after each close, so a fresh interstitial is ready for the next showAd call; the
     * other listener hooks only call through.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.gecis_ad_unit_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadInterstitialAd();
    }

    /**
     * Loads the AdMob banner at once; whether it is visible is left to onSettingsLoaded.
     */
    private void loadBannerAd(){
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * doInBackground fetches the URL via HTTPDataHandler on a worker thread, and onPostExecute
     * parses it on the main thread. A null response does nothing. getString throws JSONException
     * for a missing key, which is printed and stops the notification, though fields assigned
     * before it stay in Globals.
     */
    public class ProcessJSON extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... strings) {
            String stream = null;
            String urlString = strings[0];

            HTTPDataHandler http = new HTTPDataHandler();
            stream = http.GetHTTPData(urlString);

            // Return the data from specified url
            return stream;
        }

        protected void onPostExecute(String stream) {
            if (stream != null) {
                try {
                    // Get the full HTTP Data as JSONObject
                    JSONObject videoInfo = new JSONObject(stream);
                    // Get every item from JSON
                    Globals.getInstance().thumbnail = videoInfo.getString("thumbnail_url");
                    Globals.getInstance().title = videoInfo.getString("title");
                    Globals.getInstance().authorName = videoInfo.getString("author_name");

                    startNotificationService(new VideoModel(
                            Globals.getInstance().thumbnail,
                            Globals.getInstance().authorName,
                            Globals.getInstance().title
                    ));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts NotificationService with STARTFOREGROUND_ACTION and the model under "model", the
     * action and key NotificationService reads to build its foreground notification.
     */
    public void startNotificationService(VideoModel videoModel) {
        Intent notificationIntent = new Intent(this, NotificationService.class);
        notificationIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        notificationIntent.putExtra("model", videoModel);
        startService(notificationIntent);
    }

    /**
     * Skips the request while one is loading or a loaded ad is waiting, so repeated calls do not
     * stack requests or discard a ready ad.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Runs showAd on the main thread, posting it there when called from another thread.
     */
    private void showAdOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        } else {
            showAd();
        }
    }

    /**
     * Nothing shows unless release is 1. adType 0 shows the AdMob interstitial only if one has
     * finished loading; adType 1 shows a StartApp ad and then loads the next, swallowing any
     * exception; adType 2 shows nothing.
     */
    private void showAd() {
        if (release == 1) {
            if (adType == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } else if (adType == 1) {
                try {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                } catch (Exception pe) {
                }
            } else if (adType == 2) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Mirrors the check in onCreate, but this dialog can be cancelled; resuming offline
            // returns before the ad and video-view steps.
            if (!isConnectingToInternet()) {
                // A warning still showing from onCreate or an earlier resume is not stacked again.
                if (warningDialog != null && warningDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Warning");
                builder.setMessage("Check the Internet connection!..");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        exitRequested = true;
                    }
                });
                warningDialog = builder.show();
                return;
            }
        } catch (Exception e) {
        }

        // StartApp is told about the resume only when it is the chosen network.
        if (startAppAd != null && adType == 1) {
            startAppAd.onResume();
        }

        try {
            // With interstitialFrequency 4, resumes after the 4th, 8th and 12th pause show an ad;
            // with 3, the 3rd and 6th. The zero check comes first because % 0 would throw
            // ArithmeticException.
            if (pauseCount > 2 && interstitialFrequency != 0 && pauseCount % interstitialFrequency == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showAdOnUiThread();
                    }
                });
            }
            // Restores the video view that onPause hid, again only when release is not 1.
            if (Globals.getInstance().videoView != null && View.GONE == Globals.getInstance().videoView.getVisibility() && release != 1) {
                Globals.getInstance().videoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Once the exit dialog has set exitRequested, none of this runs, so the closing pause is
     * neither counted nor passed to the ad networks; otherwise only the chosen network is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (!exitRequested) {
                if (startAppAd != null && adType == 1) {
                    startAppAd.onPause();
                }
                if (adView != null && adType == 0) {
                    adView.pause();
                }

                pauseCount++;
                if (Globals.getInstance().videoView != null && Globals.getInstance().videoView.getVisibility() == View.VISIBLE && release != 1) {
                    Globals.getInstance().videoView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops both services so neither keeps running after this activity is destroyed; the banner is
     * destroyed when one was found.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopService(new Intent(getApplication(), FloatingWindowService.class));
        stopService(new Intent(getApplicationContext(), NotificationService.class));

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The back press is handled first; StartApp is then notified only when adType is 1.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            if (startAppAd != null && adType == 1) {
                startAppAd.onBackPressed();
            }
        } catch (Exception e) {
        }
    }
}
