/*
 * Sends NotificationService one Intent per action and checks the effect. Closing stops the
 * foreground and both services, maximize moves the floating window back on screen, and the media
 * actions toast only when the Intent carries a VideoModel under "model".
 */
package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    private Application application;

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        application = RuntimeEnvironment.getApplication();
    }

    private ServiceController<NotificationService> send(String action, boolean withExtras) {
        Intent intent = new Intent(application, NotificationService.class).setAction(action);
        if (withExtras) {
            intent.putExtra("model", new VideoModel("http://i.ytimg.com/vi/abcDEF12345/hqdefault.jpg", "Valtelor", "Popup Player Demo"));
        }
        // Each call builds a new service instance and delivers its one command with start id 1.
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void closeStopsTheForegroundAndBothServices() {
        ServiceController<NotificationService> service = send(Constants.ACTION.STOPFOREGROUND_ACTION, false);

        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Only FloatingWindowService is checked here; NotificationService stopping itself shows up
        // through isStoppedBySelf instead.
        assertEquals(FloatingWindowService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void maximizeMovesTheFloatingWindow() {
        Intent player = new Intent(application, FloatingWindowService.class)
                .putExtra("videoLink", "abcDEF12345").putExtra("height", 1000).putExtra("width", 600);
        Robolectric.buildService(FloatingWindowService.class, player).create().startCommand(0, 1);
        // Parks the window off screen as minimize does, so the maximize action has something to
        // undo: it must move the window to 100, 450.
        Globals.getInstance().params.x = -10000;

        send(Constants.ACTION.MAXIMIZE_ACTION, false);
        assertEquals(100, Globals.getInstance().params.x);
        assertEquals(450, Globals.getInstance().params.y);
    }

    @Test
    public void mediaActionsToastWithExtrasAndAreDroppedWithout() {
        // Without the model extra these actions are dropped, so not a single toast is counted.
        send(Constants.ACTION.PREV_ACTION, false);
        send(Constants.ACTION.PLAY_ACTION, false);
        assertEquals(0, ShadowToast.shownToastCount());

        // With the extra each action toasts its own text, and the latest toast is checked after
        // every send.
        send(Constants.ACTION.PREV_ACTION, true);
        assertEquals("Clicked Previous", ShadowToast.getTextOfLatestToast());
        send(Constants.ACTION.PLAY_ACTION, true);
        assertEquals("Clicked Play", ShadowToast.getTextOfLatestToast());
        send(Constants.ACTION.NEXT_ACTION, true);
        assertEquals("Clicked Next", ShadowToast.getTextOfLatestToast());
    }
}
