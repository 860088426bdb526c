/*
 * Drives the app under Robolectric from a watch link given to the main activity through to the
 * services that link starts. The tests check three things in turn. A watch URL starts
 * FloatingWindowService with the video id and the screen size, and sends the web view back one
 * page. NotificationService then posts an ongoing foreground notification showing the video's
 * title, owner and a cropped thumbnail. The floating player adds its overlay to the window manager
 * and reuses one WebView for later videos. Other cases cover an id for which no notification
 * follows, a thumbnail that gives the fallback picture, and a service start without extras; each
 * test calls launch, then watch, then finishAsyncTasks or runServices before its checks.
 */
package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelor.tube.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WatchRequestTest {
    /**
     * The v parameter comes after a list parameter, so the ids the tests expect show that the
     * video id is found even when it is not the first query parameter; the tests append an
     * eleven-character id.
     */
    private static final String WATCH = "https://m.youtube.com/watch?list=PL1&v=";
    private Application application;

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void watchRequestStartsTheFloatingPlayerAndGoesBack() throws Exception {
        MainActivity activity = StandIns.launch().get();
        StandIns.watch(activity, WATCH + "abcDEF12345");

        // get(0) is the floating-player request; the next test reads the NotificationService
        // request at get(1).
        Intent started = StandIns.requestedServices().get(0);
        assertEquals(FloatingWindowService.class.getName(), started.getComponent().getClassName());
        assertEquals("abcDEF12345", started.getStringExtra("videoLink"));
        // Both extras must equal the display metrics; the default of 0 passed to getIntExtra would
        // make a missing extra fail these checks.
        assertEquals(application.getResources().getDisplayMetrics().heightPixels, started.getIntExtra("height", 0));
        assertEquals(application.getResources().getDisplayMetrics().widthPixels, started.getIntExtra("width", 0));
        // Exactly one goBack is expected on the activity's web view for this one watch.
        assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.webVYoutube)).getGoBackInvocations());

        // The second link has v as its only parameter and an id with a hyphen, and get(0) is
        // expected to carry this new id.
        StandIns.watch(activity, "https://m.youtube.com/watch?v=xyzXYZ-6789");
        assertEquals("xyzXYZ-6789", StandIns.requestedServices().get(0).getStringExtra("videoLink"));
    }

    @Test
    public void videoInfoPostsTheOngoingNotificationWithTheCroppedThumbnail() throws Exception {
        MainActivity activity = StandIns.launch().get();
        StandIns.watch(activity, WATCH + "abcDEF12345");
        // Only after the pending async work has run does the second request, at index 1, exist.
        StandIns.finishAsyncTasks();
        Intent notify = StandIns.requestedServices().get(1);
        assertEquals(NotificationService.class.getName(), notify.getComponent().getClassName());

        // The service is started with the very intent the activity sent, so it receives the extras
        // the activity built.
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, notify).create().startCommand(0, 1);
        // Runs the async work again so the thumbnail has been applied before the notification is
        // read.
        StandIns.finishAsyncTasks();
        ShadowService service = shadowOf(controller.get());
        assertEquals(101, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        // Masking keeps only the ongoing bit, so other flags on the notification don't affect the
        // check.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // The notification's RemoteViews are inflated into a throwaway parent so their text and
        // image can be read back.
        View shown = notification.contentView.apply(application, new FrameLayout(application));
        assertEquals("Popup Player Demo", ((TextView) shown.findViewById(R.id.video_name)).getText().toString());
        assertEquals("Valtelor", ((TextView) shown.findViewById(R.id.video_owner)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        // The thumbnail is served at 480x360, so 480x260 means the width was kept and 100 rows of
        // height were cut.
        assertEquals(480, thumbnail.getWidth());
        assertEquals(260, thumbnail.getHeight());
    }

    @Test
    public void unknownVideoStartsNoNotification() throws Exception {
        MainActivity activity = StandIns.launch().get();
        // For this id, exactly one request may appear, and it must be for FloatingWindowService,
        // so no notification request follows.
        StandIns.watch(activity, WATCH + "unknown0000");
        StandIns.finishAsyncTasks();

        List<Intent> requested = StandIns.requestedServices();
        assertEquals(1, requested.size());
        assertEquals(FloatingWindowService.class.getName(), requested.get(0).getComponent().getClassName());
    }

    @Test
    public void failedThumbnailDownloadPostsTheNotificationWithTheDefaultArt() throws Exception {
        // Starts NotificationService directly, without the activity, with a VideoModel whose
        // thumbnail URL uses the same id.
        Intent notify = new Intent(application, NotificationService.class)
                .setAction(Constants.ACTION.STARTFOREGROUND_ACTION)
                .putExtra("model", new VideoModel("http://i.ytimg.com/vi/unknown0000/hqdefault.jpg", "Nobody", "Missing"));
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, notify).create().startCommand(0, 1);
        StandIns.finishAsyncTasks();

        View shown = shadowOf(controller.get()).getLastForegroundNotification().contentView.apply(application, new FrameLayout(application));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        // The expected 144x44 bitmap, rather than the 480x260 crop, marks the fallback picture
        // used when the fetch fails.
        assertEquals(144, thumbnail.getWidth());
        assertEquals(44, thumbnail.getHeight());
    }

    @Test
    public void floatingPlayerAddsTheOverlayAndLoadsEachVideo() throws Exception {
        MainActivity activity = StandIns.launch().get();
        StandIns.watch(activity, WATCH + "abcDEF12345");
        StandIns.runServices();

        Globals globals = Globals.getInstance();
        // Robolectric's shadow of the window manager lists the views it holds; Globals.videoView
        // must be among them.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(application.getSystemService(WindowManager.class))).getViews().contains(globals.videoView));
        // The overlay's height is 70% of the screen height, truncated to int: for example, 1920 px
        // gives 1344.
        assertEquals(70, globals.params.x);
        assertEquals(300, globals.params.y);
        assertEquals((int) (application.getResources().getDisplayMetrics().heightPixels * 0.7), globals.params.height);
        WebView player = globals.globalWebView;
        // The embed URL is built from the id with autoplay=1.
        assertEquals("https://www.youtube.com/embed/abcDEF12345?autoplay=1", shadowOf(player).getLastLoadedUrl());

        StandIns.watch(activity, WATCH + "xyzXYZ-6789");
        StandIns.runServices();
        // The second video must reuse the same WebView instance and load only the new embed URL.
        assertSame(player, globals.globalWebView);
        assertEquals("https://www.youtube.com/embed/xyzXYZ-6789?autoplay=1", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void startWithoutExtrasStopsBothServices() {
        // Built and started with no video extras.
        ServiceController<FloatingWindowService> controller = Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1);

        // The service must stop itself and also stop NotificationService, and no overlay view may
        // have been stored.
        assertEquals(true, shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(NotificationService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertNull(Globals.getInstance().videoView);
    }
}
