/*
 * Starts FloatingWindowService with a video id and a width of 600 and height of 1000, then
 * exercises the floating window it publishes through Globals: dragging, scaling, fading buttons,
 * minimizing, closing and tinting. Each test gets a fresh service. The view and params fields are
 * read once after the start command, so the tests see the same objects the service goes on
 * changing.
 */
package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.valtelor.tube.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private ServiceController<FloatingWindowService> player;
    private FloatingVideoView window;
    private WindowManager.LayoutParams params;

    @Before
    public void startPlayer() throws Exception {
        StandIns.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingWindowService.class)
                .putExtra("videoLink", "abcDEF12345").putExtra("height", 1000).putExtra("width", 600);
        player = Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1);
        window = Globals.getInstance().videoView;
        params = Globals.getInstance().params;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // A fresh event has no location offset, so the given coordinates serve as both its local
        // and its raw position.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
    }

    /** The alpha that the view's current animation ends at. */
    private static float endAlpha(View view) {
        Transformation transformation = new Transformation();
        // The first call fixes the animation's start at time 0, so the second call, a minute
        // later, lands past its end and yields the final alpha.
        view.getAnimation().getTransformation(0, transformation);
        view.getAnimation().getTransformation(60000, transformation);
        return transformation.getAlpha();
    }

    @Test
    public void topBarDragsTheWindowByTheFingersDelta() {
        View topBar = window.findViewById(R.id.relativeLTop);
        touch(topBar, MotionEvent.ACTION_DOWN, 200, 400);
        touch(topBar, MotionEvent.ACTION_MOVE, 260, 430);

        // A drag of 60 right and 30 down from the touch-down point must leave the window at 130,
        // 330.
        assertEquals(130, params.x);
        assertEquals(330, params.y);
    }

    @Test
    public void scaleButtonResizesTheWindowButNotToASideOf150OrLess() {
        View scale = window.findViewById(R.id.sacle);
        // Lays the window out at 400 by 300, the size the scale gesture starts from.
        window.layout(0, 0, 400, 300);
        touch(scale, MotionEvent.ACTION_DOWN, 500, 500);
        // The expected sizes change by twice the finger's offset from touch-down: +100 in x gives
        // width 400 + 200 = 600, and the next move, 0 in x and +50 in y, gives 400 by 400.
        touch(scale, MotionEvent.ACTION_MOVE, 600, 500);
        assertEquals(600, params.width);
        assertEquals(300, params.height);
        touch(scale, MotionEvent.ACTION_MOVE, 500, 550);
        assertEquals(400, params.width);
        assertEquals(400, params.height);

        // An offset of -150 would give a width of 400 - 300 = 100, which is at or below 150, so
        // width keeps its last value of 400 while height falls back to 300.
        touch(scale, MotionEvent.ACTION_MOVE, 350, 500);
        assertEquals(400, params.width);
        assertEquals(300, params.height);
    }

    @Test
    public void buttonsFadeTwoSecondsAfterTouchUpAndComeBackOnTouch() {
        View topBar = window.findViewById(R.id.relativeLTop);
        View scale = window.findViewById(R.id.sacle);
        View drag = window.findViewById(R.id.drag);
        touch(topBar, MotionEvent.ACTION_DOWN, 200, 400);
        touch(topBar, MotionEvent.ACTION_UP, 200, 400);

        // Idling 1999 ms leaves no animation; the last millisecond reaches the two-second mark,
        // where the fade to 0.2 alpha begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(scale.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0.2f, endAlpha(scale), 0.001f);
        assertEquals(0.2f, endAlpha(drag), 0.001f);

        touch(topBar, MotionEvent.ACTION_DOWN, 200, 400);
        assertEquals(1f, endAlpha(scale), 0.001f);
        assertEquals(1f, endAlpha(drag), 0.001f);
    }

    @Test
    public void minimizeParksTheWindowOffScreen() {
        window.findViewById(R.id.imgVMinimize).performClick();

        assertEquals(-10000, params.x);
        assertEquals(-10000, params.y);
    }

    @Test
    public void headerCloseStopsBothServicesAndDestroyRemovesTheWindow() {
        window.findViewById(R.id.imgVCloseHeader).performClick();
        // Stopped services are read in the order the app stopped them: the window's own service
        // first, then NotificationService.
        assertEquals(FloatingWindowService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        WebView webView = Globals.getInstance().globalWebView;
        player.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(Globals.getInstance().globalWebView);
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        assertFalse(windowManager.getViews().contains(window));

        // A service started without any extras must also get through create, start and destroy
        // without throwing.
        Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1).destroy();
    }

    @Test
    public void setColorTintsTheClipArtKeepsTheColourAndLongClicks() {
        // An array lets the lambda set the flag, because captured locals must be effectively
        // final.
        final boolean[] longClicked = {false};
        window.setOnLongClickListener(view -> longClicked[0] = true);
        window.setColor(Color.RED);

        assertNotNull(window.clipArt.getDrawable().getColorFilter());
        assertEquals(Color.RED, window.clipArt.getTag());
        assertTrue(longClicked[0]);
    }

    @Test
    public void defaultAlbumArtIsTheBundledDrawable() {
        Bitmap art = Constants.getDefaultAlbumArt(RuntimeEnvironment.getApplication());

        assertEquals(144, art.getWidth());
        assertEquals(144, art.getHeight());
    }
}
