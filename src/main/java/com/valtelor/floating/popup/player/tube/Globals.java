/*
 * Process-wide holder for the overlay window state shared by FloatingVideoView and
 * FloatingWindowService.
 */
package com.valtelor.floating.popup.player.tube;

import android.view.WindowManager;
import android.webkit.WebView;

public class Globals {

    // single shared instance
    private static Globals instance = new Globals();

    public WindowManager windowManager;

    public WebView globalWebView;
    public FloatingVideoView videoView;
    /**
     * A single params object shared by the drag, resize and minimize handlers.
     */
    public WindowManager.LayoutParams params;

    private Globals() {
    }

    // returns the shared instance, creating it if needed
    public static Globals getInstance() {
        if (instance == null) instance = new Globals();
        return instance;
    }

    public String title;
    public String authorName;
    String timestamp="2016-03-06T15:30:00";
    public String thumbnail;
}
