/*
 * Shows a YouTube embed player in a draggable, resizable overlay window. The constructor inflates
 * the layout, loads the video into the shared WebView and builds the overlay window parameters. It
 * then adds itself to the WindowManager, storing the manager, parameters and WebView in Globals so
 * that FloatingWindowService can minimize, reload or remove the window later. Dragging the top bar
 * rewrites params.x and params.y, and touching the scale button rewrites params.width and
 * params.height. Both touch paths share the opaque and animating flags, which fade the scale and
 * drag buttons out two seconds after a release and back in on the next press.
 */
package com.valtelor.floating.popup.player.tube;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelor.tube.R;

import java.util.HashMap;
import java.util.Map;

public class FloatingVideoView extends RelativeLayout implements View.OnTouchListener {
    /**
     * When true, the top-bar listener still shows the scale button and consumes the event but does
     * not move the window.
     */
    boolean touchLocked = false;
    /**
     * Set false on release so that the delayed fade runs. A new press within the two seconds sets
     * it back to true, which cancels that fade. The fade itself also sets it true again.
     */
    private boolean opaque = true;
    /**
     * Set on the first scheduled fade and never cleared, so from then on every press while opaque
     * fades the buttons back in.
     */
    private boolean animating;
    public final Globals globals;

    public FloatingVideoView(final Context context, String videoId, int width, int height) {
        super(context);
        this.context = context;
        globals = Globals.getInstance();
        rootLayout = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        lastRawX = 0;
        lastRawY = 0;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.floating_video_layout, this, true);

        // the scale button resizes the floating window
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        btnDrag = (ImageButton) findViewById(R.id.drag);
        closeHeaderImage = (ImageView) findViewById(R.id.imgVCloseHeader);
        topLayout = (RelativeLayout) findViewById(R.id.relativeLTop);

        scaleButton.setOnTouchListener(this);

        // The root view gets zero-sized RelativeLayout params. The overlay's real size comes from
        // the WindowManager params built below.
        rootLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        rootLayout.setLayoutParams(rootLayoutParams);

        Globals.getInstance().windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE makes the view a system overlay above other apps. FLAG_NOT_FOCUSABLE lets key
        // input go to the windows beneath, and FLAG_LAYOUT_NO_LIMITS allows the off-screen
        // position that minimize uses.
        Globals.getInstance().params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT);

        Globals.getInstance().params.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so the window
        // starts 70 px right and 300 px down.
        Globals.getInstance().params.x = 70;
        Globals.getInstance().params.y = 300;
        // Only the height is fixed, at 70 percent of the height passed in: 1920 gives 1344. The
        // width stays WRAP_CONTENT until the scale button sets one.
        Globals.getInstance().params.height = (int) (height * 0.7);

        globals.globalWebView = (WebView) findViewById(R.id.webView);
        // The embed player needs JavaScript, and lifting the gesture requirement lets the autoplay
        // parameter start playback without a tap.
        globals.globalWebView.getSettings().setJavaScriptEnabled(true);
        globals.globalWebView.setWebChromeClient(new WebChromeClient());
        globals.globalWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        globals.globalWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.2; Win64; x64; rv:" +
                "21.0.0) Gecko/20121011 Firefox/21.0.0");

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://www.youtube.com");

        // videoId is concatenated without encoding, so it must already be a bare video id.
        // FloatingWindowService builds the same URL when it reloads.
        String videoIntentURL = "https://www.youtube.com/embed/" + videoId + "?autoplay=1";

        globals.globalWebView.loadUrl(videoIntentURL, extraHeaders);

        clipArt = (ImageView) findViewById(R.id.clipart);
        globals.globalWebView.setTag(0);
        // The view is added only after params is fully set. The same params object is mutated and
        // passed to updateViewLayout by every later move, resize and minimize.
        Globals.getInstance().windowManager.addView(rootLayout, Globals.getInstance().params);

        // dragging the top bar moves the floating window
        topLayout.setOnTouchListener(new OnTouchListener() {

            // Window position and raw touch point captured on press. Moves are measured from these
            // rather than from touchOffsetX and touchOffsetY.
            private int startParamX;
            private int startParamY;
            private float startRawX;
            private float startRawY;

            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showScaleButton();

                if (!touchLocked) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (animating) {
                                if (opaque) {
                                    callAlphaUpAnim();
                                }
                            }
                            opaque = true;

                            startParamX = Globals.getInstance().params.x;
                            startParamY = Globals.getInstance().params.y;

                            startRawX = event.getRawX();
                            startRawY = event.getRawY();

                            rootLayout.invalidate();
                            gestureDetector.onTouchEvent(event);
                            // bring the view to front when clicked
                            rootLayout.bringToFront();

                            rootLayout.performClick();

                            touchOffsetX = (int) (event.getRawX() - Globals.getInstance().params.x);
                            touchOffsetY = (int) (event.getRawY() - Globals.getInstance().params.y);

                            break;

                        case MotionEvent.ACTION_MOVE:

                            // The window shifts by the finger's raw displacement since the press:
                            // start x 70, press at raw 200 and move to raw 260 give x = 130.
                            int actionParamX = startParamX + (int) (event.getRawX() - startRawX);
                            int actionParamY = startParamY + (int) (event.getRawY() - startRawY);

                            Globals.getInstance().params.x = actionParamX;
                            Globals.getInstance().params.y = actionParamY;

                            Globals.getInstance().windowManager.updateViewLayout(rootLayout, Globals.getInstance().params);

                            break;

                        case MotionEvent.ACTION_UP:
                            if (opaque) {
                                opaque = false;
                                callAlphaDownAnim();
                            }
                            break;
                    }

                }
                // Returns true for every event, including locked ones, so the top bar always
                // consumes the whole gesture.
                return true;
            }

        });
    }

    /**
     * Each call posts a separate 2000 ms runnable on a Handler tied to the calling thread's
     * looper. Earlier posts are not cancelled, and each one checks opaque when it runs.
     */
    public void callAlphaDownAnim() {
        animating = true;
        final Animation alphaDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_down);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!opaque) {
                    opaque = true;
                    scaleButton.startAnimation(alphaDownAnim);
                    btnDrag.startAnimation(alphaDownAnim);
                }
            }
        }, 2000);
    }

    /**
     * Fades both buttons in immediately, with no delay or flag change.
     */
    public void callAlphaUpAnim() {
        final Animation alphaUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_up);
        scaleButton.startAnimation(alphaUpAnim);
        btnDrag.startAnimation(alphaUpAnim);
    }


    /**
     * The previous filter is cleared and a new one is applied. The matrix turns each pixel grey,
     * using 0.33 times (r+g+b), and then adds the chosen color's components as offsets. With color
     * (255,0,0) and a pixel at 100,100,100, the result is R = 255 after clamping, G = 99 and B =
     * 99, with alpha unchanged. The color is kept as the tag, and long-click listeners are fired
     * afterwards.
     */
    public void setColor(int color) {
        clipArt.getDrawable().setColorFilter(null);

        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        0.33F, 0.33F, 0.33F, 0, red,
                        0.33F, 0.33F, 0.33F, 0, green,
                        0.33F, 0.33F, 0.33F, 0, blue,
                        0, 0, 0, 1, 0,
                }
        );

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        clipArt.getDrawable().setColorFilter(f);
        clipArt.setTag(color);
        rootLayout.performLongClick();
    }

    public void showScaleButton() {
        scaleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Always this view. It is the object passed to addView and updateViewLayout.
     */
    RelativeLayout rootLayout;
    RelativeLayout.LayoutParams rootLayoutParams;
    ImageButton scaleButton;
    public ImageButton btnDrag;
    int touchOffsetX;
    int touchOffsetY;
    int lastRawX;
    int lastRawY;
    /**
     * Window size captured when the scale press starts. Resizing is computed from this size, not
     * from the size at the previous move event.
     */
    int initialWidth;
    int initialHeight;
    public LayoutInflater mInflater;
    Context context;
    ImageView clipArt;
    private final RelativeLayout topLayout;
    private final ImageView closeHeaderImage;


    /**
     * Handles touches on the scale button only and returns true for them. Any other view gets
     * false, so the event continues to its other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        boolean keepProcessing = false;

        if (view.getId() == R.id.sacle) {
            int x = (int) motion.getRawX();
            int y = (int) motion.getRawY();

            switch (motion.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (animating) {
                        if (opaque)
                            callAlphaUpAnim();
                    }
                    opaque = true;

                    rootLayout.invalidate();

                    // On a scale press, the touch offsets hold the raw press point. The drag
                    // listener's press overwrites the same fields with a different meaning.
                    touchOffsetX = x;
                    touchOffsetY = y;

                    initialWidth = rootLayout.getWidth();
                    initialHeight = rootLayout.getHeight();

                    break;

                case MotionEvent.ACTION_MOVE:
                    // The drag direction is found as an angle in 0 to 360 degrees and is corrected
                    // by the view's rotation before the displacement is split into width and
                    // height changes.
                    float newAngle = (float) Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));
                    if (newAngle < 0)
                        newAngle += 360;


                    int dx = x - touchOffsetX;
                    int dy = y - touchOffsetY;

                    // With rotation 0, dx = 30 and dy = 40, the distance is 50 and the angle is
                    // 53.13 degrees. That gives change = 30, and change2 = sqrt(40² + 30²) × 0.8 =
                    // 40.
                    double movedDist = Math.sqrt(dx * dx + dy * dy) * Math.cos(Math.toRadians(newAngle - rootLayout.getRotation()));
                    int change = (int) movedDist;

                    double movedDist2 = Math.sqrt(dy * dy + change * change) * Math.sin(Math.toRadians(newAngle - rootLayout.getRotation()));
                    int change2 = (int) movedDist2;


                    // The change is doubled, so the example adds 60 to the width and 80 to the
                    // height. A dimension at 150 or below is ignored and keeps its last value.
                    int newWidth = 2 * change + initialWidth;
                    int newHeight = 2 * change2 + initialHeight;

                    if (newWidth > 150)
                        Globals.getInstance().params.width = newWidth;

                    if (newHeight > 150)
                        Globals.getInstance().params.height = newHeight;
                    Log.d("MOVE", Globals.getInstance().params.width + " - " + Globals.getInstance().params.height);

                    Globals.getInstance().windowManager.updateViewLayout(rootLayout, Globals.getInstance().params);

                    break;

                case MotionEvent.ACTION_UP:
                    if (opaque) {
                        opaque = false;

                        callAlphaDownAnim();

                    }
                    break;
            }

            keepProcessing = true;

        } else if (view.getId() == R.id.imageVClose) {
        }

        return keepProcessing;
    }
}
