/*
 * Holds the helpers every test class shares. start resets per-test state, launch and watch drive
 * MainActivity as Android would, runServices and finishAsyncTasks run the services and background
 * tasks it requests, and adLog reads back what the ad classes logged. start must come first in
 * each test: it seeds the setting table and clears the controllers map and the Globals views that
 * later calls read. Every wait works by idling the main looper, with a 10-second limit where
 * background threads are involved.
 */
package com.valtelor.floating.popup.player.tube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.backendless.Backendless;
import com.valtelor.tube.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import stubs.BackendlessServer;
import stubs.YouTubeServer;

/**
 * Starts the stand-in servers from stubs/ once per run and points the app at them: the Backendless
 * SDK through its URL, YouTube's hosts through the JVM's http proxy settings.
 */
final class StandIns {
    /**
     * Null until the first start; once non-null, the servers and proxy settings are already in
     * place.
     */
    static BackendlessServer backendless;
    /**
     * Holds one ServiceController per service class name, filled by runServices and cleared by
     * start, so a second start request for a class goes to the same instance.
     */
    static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

    /** Starts the servers on the first call; every call seeds the `setting` table again. */
    static synchronized void start() throws Exception {
        if (backendless == null) {
            backendless = new BackendlessServer(new File("stubs/setting.properties"));
            YouTubeServer youTube = new YouTubeServer(new File("stubs/videos.tsv"));
            Backendless.setUrl(backendless.getUrl());
            // Plain http traffic of the JVM, including HttpURLConnection, is sent to the YouTube
            // server's port as a proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(youTube.getPort()));
        }
        backendless.seed();
        services.clear();
        // Without this, views left by a previous test's service would still be found in Globals.
        Globals.getInstance().videoView = null;
        Globals.getInstance().globalWebView = null;
    }

    /** The launcher intent of the app's manifest. */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valtelor.tube");
    }

    /** Launches MainActivity as Android does and waits until the `setting` row has been applied. */
    static ActivityController<MainActivity> launch() throws Exception {
        // Init lines are counted before launching, so a line from an earlier launch in the same
        // test does not end the wait.
        final int applied = adLogCount("StartAppSDK.init");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        idleUntil(() -> adLogCount("StartAppSDK.init") > applied);
        return controller;
    }

    /** The lines that the ad stand-ins logged. */
    static List<String> adLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Opens a URL in MainActivity's WebView as the WebView does: the page it leaves and the new one
     * go into its history, and the request goes to its WebViewClient on a background thread.
     */
    static void watch(MainActivity activity, final String url) throws Exception {
        final WebView webView = activity.findViewById(R.id.webVYoutube);
        final WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<String, String>();
            }
        };
        // Pushing the current page and then the new one gives the WebView a back entry, as a real
        // navigation would.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(url);
        // WebView calls shouldInterceptRequest off the main thread, so here it runs on its own
        // thread; join waits for it, and the idle afterwards runs whatever it posted to the main
        // looper.
        Thread thread = new Thread(() -> shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far and runs their onPostExecute. */
    static void finishAsyncTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker finishes
        // only after every task queued before it; only work on that executor is waited for.
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services that the app asked to start since the last call, less those its manifest lacks. */
    static List<Intent> requestedServices() {
        List<Intent> requested = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // resolveService returns null for an intent whose service the manifest does not
            // declare, and such intents are dropped.
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null) {
                requested.add(intent);
            }
        }
        return requested;
    }

    /** Starts each service that the app asked for, as Android does: one instance a service. */
    static void runServices() throws Exception {
        for (Intent intent : requestedServices()) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    /** How many lines that the ad stand-ins logged start with the text. */
    static int adLogCount(String start) {
        int count = 0;
        for (String line : adLog()) {
            count += line.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    /** Idles the main looper, where background work answers, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the background work");
            }
            // The sleep gives background threads time to post their answers before the next idle;
            // the condition is checked only after an idle, so even an already true condition idles
            // the looper once.
            Thread.sleep(10);
        }
    }
}
