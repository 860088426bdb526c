/*
 * Holds the intent action strings and the foreground notification id as shared constants, plus a
 * helper that decodes a fallback album-art bitmap from a bundled drawable.
 */
package com.valtelor.floating.popup.player.tube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtelor.tube.R;

public class Constants {
    /**
     * Intent action names are gathered here so that senders and receivers match on the same
     * strings.
     */
    public interface ACTION {
        public static String MAIN_ACTION = "com.kc.floatingtubeapp.action.main";
        public static String PREV_ACTION = "com.kc.floatingtubeapp.action.prev";
        public static String PLAY_ACTION = "com.kc.floatingtubeapp.action.play";
        public static String NEXT_ACTION = "com.kc.floatingtubeapp.action.next";
        public static String INIT_ACTION = "com.kc.floatingtubeapp.action.init";
        public static String STARTFOREGROUND_ACTION = "com.kc.floatingtubeapp.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.kc.floatingtubeapp.action.stopforeground";
        public static String MAXIMIZE_ACTION = "com.kc.floatingtubeapp.action.maximize";
    }

    public interface NOTIFICATION_ID {
        /**
         * The id passed when the service is promoted to the foreground; reuse it for later
         * notification updates.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

    /**
     * Decodes the bundled drawable with default options and swallows every Error and Exception, so
     * callers get null on failure and must check for it.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.common_ic_googleplayservices, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }
}
