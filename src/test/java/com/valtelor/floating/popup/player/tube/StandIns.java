package com.valtelor.floating.popup.player.tube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.backendless.Backendless;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.BackendlessServer;
import stubs.YouTubeServer;

/**
 * Starts the stand-in servers from stubs/ once per run and points the app at them: the Backendless
 * SDK through its URL, YouTube's hosts through the JVM's http proxy settings.
 */
final class StandIns {
    static BackendlessServer backendless;
    static YouTubeServer youTube;

    /** Starts the servers on the first call; every call seeds the `setting` table again. */
    static synchronized void start() throws Exception {
        if (backendless == null) {
            backendless = new BackendlessServer(new File("stubs/setting.properties"));
            youTube = new YouTubeServer(new File("stubs/videos.tsv"));
            Backendless.setUrl(backendless.getUrl());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(youTube.getPort()));
        }
        backendless.seed();
    }

    /** Launches MainActivity as Android does and waits until the `setting` row has been applied. */
    static ActivityController<MainActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valtelor.tube");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleUntil(() -> adLog().toString().contains("StartAppSDK.init"));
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
            Thread.sleep(10);
        }
    }
}
