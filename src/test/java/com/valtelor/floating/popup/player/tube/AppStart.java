/*
 * Launches MainActivity the way the tests do and waits until the setting row has been applied. For
 * each requested URL it then drives the watch flow through the services and background tasks that
 * flow starts, and prints the floating-window geometry and the notification contents. The settings
 * are read from MainActivity's private fields by reflection, so renaming those fields breaks this
 * output.
 */
package com.valtelor.floating.popup.player.tube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelor.tube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in Robolectric as its host, with the stand-in servers, and prints what
 * it did. Run it with `mvn test -Dtest=AppStart -Dwatch=URL[,URL...]`; its name keeps it out of the
 * plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandIns.start();
        MainActivity activity = StandIns.launch().get();
        System.out.println("settings: release " + ReflectionHelpers.getField(activity, "release")
                + ", adType " + ReflectionHelpers.getField(activity, "adType")
                + ", returnAd " + ReflectionHelpers.getField(activity, "returnAd")
                + ", interstitial frequency " + ReflectionHelpers.getField(activity, "interstitialFrequency"));
        System.out.println("ad views shown: AdMob banner " + shown(activity.findViewById(R.id.adView))
                + ", StartApp bottom banner " + shown(activity.findViewById(R.id.startAppBannerBottom)));

        // The property defaults to empty, and splitting "" gives one empty entry that the check
        // below skips; "-Dwatch=a,,b" likewise yields a, an empty entry and b.
        for (String url : System.getProperty("watch", "").split(",")) {
            if (url.isEmpty()) {
                continue;
            }
            System.out.println("watch request: " + url);
            StandIns.watch(activity, url);
            // The steps run in two rounds, so that services or tasks requested by the first
            // round's work also run before the output is read.
            StandIns.runServices();
            StandIns.finishAsyncTasks();
            StandIns.runServices();
            StandIns.finishAsyncTasks();
            Globals globals = Globals.getInstance();
            // No window line is printed while Globals holds no params, that is while no floating
            // window has set them.
            if (globals.params != null) {
                System.out.println("floating window: x " + globals.params.x + ", y " + globals.params.y + ", width "
                        + globals.params.width + ", height " + globals.params.height + ", playing "
                        + shadowOf(globals.globalWebView).getLastLoadedUrl());
            }
            ServiceController<?> notifier = StandIns.services.get(NotificationService.class.getName());
            // notifier is null when the app never asked for NotificationService; otherwise the
            // last notification passed to startForeground is read.
            Notification notification = notifier == null ? null : shadowOf((NotificationService) notifier.get()).getLastForegroundNotification();
            if (notification == null) {
                System.out.println("notification: none");
            } else {
                // The notification's RemoteViews are inflated into a throwaway FrameLayout so the
                // title, author and thumbnail can be read back as ordinary views.
                View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
                BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) shown.findViewById(R.id.thumbnail)).getDrawable();
                System.out.println("notification " + shadowOf((NotificationService) notifier.get()).getLastForegroundNotificationId()
                        + ": title \"" + ((TextView) shown.findViewById(R.id.video_name)).getText()
                        + "\", author \"" + ((TextView) shown.findViewById(R.id.video_owner)).getText()
                        + "\", thumbnail " + thumbnail.getBitmap().getWidth() + "x" + thumbnail.getBitmap().getHeight());
            }
        }
        for (String line : StandIns.adLog()) {
            System.out.println("ad log: " + line);
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "yes" : "no";
    }
}
