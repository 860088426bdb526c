/*
 * A started service that shows the floating player. It reads the videoLink, height and width
 * extras on each start. If Globals holds no view or no WebView, it builds a FloatingVideoView and
 * wires its close and minimize buttons. Otherwise it loads the new video into the existing
 * WebView. Closing stops this service and NotificationService, and onDestroy then removes the
 * overlay and clears the shared references.
 */
package com.valtelor.floating.popup.player.tube;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valtelor.tube.R;

import java.util.HashMap;
import java.util.Map;

public class FloatingWindowService extends Service {

    /**
     * Screen size supplied by the starter. It is used once, for the initial window height.
     */
    private int height;
    private int width;

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started, so binding returns null.
        return null;
    }

    private String videoLink;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or missing extras throws here. This service and NotificationService are
        // then stopped, and START_STICKY_COMPATIBILITY is returned.
        try{
        extras = intent.getExtras();

        // A missing int extra reads as 0, and a missing videoLink reads as null, which goes into
        // the URL as text.
        videoLink = intent.getExtras().getString("videoLink");
        height = intent.getExtras().getInt("height");
        width = intent.getExtras().getInt("width");
        }catch (Exception er )
        {
            stopSelf();
            stopService(new Intent(FloatingWindowService.this.getApplication(), NotificationService.class));
            return START_STICKY_COMPATIBILITY;
        }

        // The view is rebuilt when either shared reference is null, and that view's constructor
        // replaces both references.
        if (Globals.getInstance().videoView == null || Globals.getInstance().globalWebView == null) {
            Globals.getInstance().videoView = new FloatingVideoView(FloatingWindowService.this, videoLink, width, height);


            ImageView close = (ImageView) Globals.getInstance().videoView.findViewById(R.id.imgVCloseHeader);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stopping this service triggers onDestroy, which removes the overlay. The
                    // null check means a click after teardown does nothing.
                    if (Globals.getInstance().videoView != null) {
                        FloatingWindowService.this.stopService(new Intent(FloatingWindowService.this.getApplication(), FloatingWindowService.class));
                        FloatingWindowService.this.stopService(new Intent(FloatingWindowService.this.getApplication(), NotificationService.class));
                    }
                }
            });


            // minimizing moves the window off screen
            ImageView minimize = (ImageView) Globals.getInstance().videoView.findViewById(R.id.imgVMinimize);
            minimize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minimizing parks the window at -10000,-10000, which FLAG_LAYOUT_NO_LIMITS
                    // allows. The player keeps running, and moving it back means changing params.x
                    // and params.y again.
                    Globals.getInstance().params.x = -10000;
                    Globals.getInstance().params.y = -10000;
                    Globals.getInstance().windowManager.updateViewLayout(Globals.getInstance().videoView, Globals.getInstance().params);
                }
            });


            // The first start returns the base class default result, while later starts return
            // START_STICKY_COMPATIBILITY.
            return super.onStartCommand(intent, flags, startId);
        } else {
            // For later starts, the new video replaces the current one in the same WebView and
            // window.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://www.youtube.com");
            String videoIntentURL = "https://www.youtube.com/embed/" + videoLink + "?autoplay=1";
            Globals.getInstance().globalWebView.loadUrl(videoIntentURL, extraHeaders);
        }
        return START_STICKY_COMPATIBILITY;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("FloatingService", "onCreate");


    }

    /**
     * Holds the last start's extras.
     */
    Bundle extras;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Globals.getInstance().videoView != null) {

            // The WebView is destroyed and both it and the removed videoView are nulled, so the
            // next start builds a new view and a later destroy finds nothing to remove.
            Globals.getInstance().globalWebView.destroy();
            Globals.getInstance().globalWebView = null;
            Globals.getInstance().windowManager.removeView(Globals.getInstance().videoView);
            Globals.getInstance().videoView = null;
            stopService(new Intent(FloatingWindowService.this.getApplication(), FloatingWindowService.class));
            stopService(new Intent(FloatingWindowService.this.getApplication(), NotificationService.class));
        }

    }
}
