/*
 * Keeps a foreground notification for the current video and handles the actions sent by its
 * buttons. onStartCommand dispatches on the intent action: STARTFOREGROUND_ACTION takes a
 * VideoModel from the "model" extra and builds the notification, STOPFOREGROUND_ACTION removes it
 * and stops this service and FloatingWindowService, and MAXIMIZE_ACTION moves the floating view
 * through the window manager held in Globals. The previous, play and next actions only toast and
 * log. The thumbnail is fetched on a worker thread, so startForeground is called only after that
 * download finishes or fails.
 */
package com.valtelor.floating.popup.player.tube;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valtelor.tube.R;

import java.io.InputStream;
import java.net.URL;

public class NotificationService extends Service{
    private final String logTag = "NotificationService";
    /**
     * Extras of the latest start intent; null for the close and maximize intents built below,
     * which carry none.
     */
    private Bundle extras;

    /**
     * Replaced by each start intent that has extras; the close and maximize intents leave it as it
     * was.
     */
    private VideoModel videoModel;
    private Bitmap thumbnailBitmap;
    private Bitmap croppedBitmap;

    Notification notification;
    private RemoteViews notificationView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system can restart a sticky service with a null intent, making getExtras throw; that
        // case stops this service and FloatingWindowService instead.
        try{
            extras = intent.getExtras();
        }catch (Exception e){
            stopSelf();
            stopService(new Intent(getApplication(), FloatingWindowService.class));
            return Service.START_STICKY_COMPATIBILITY;
        }


        // Only STOP and MAXIMIZE, which the notification's own buttons send without extras, may
        // arrive without them; any other intent without extras returns here without acting.
        if(extras == null) {
            if(intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION) ||
                    intent.getAction().equals(Constants.ACTION.MAXIMIZE_ACTION)){
            }else{
                return Service.START_STICKY_COMPATIBILITY;
            }
        } else {
            videoModel = (VideoModel) extras.get("model");
        }

        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            showForegroundNotification();
        } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
            Toast.makeText(this, "Clicked Previous", Toast.LENGTH_SHORT).show();
            Log.i(logTag, "Clicked Previous");
        } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            Toast.makeText(this, "Clicked Play", Toast.LENGTH_SHORT).show();
            Log.i(logTag, "Clicked Play");
        } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            Toast.makeText(this, "Clicked Next", Toast.LENGTH_SHORT).show();
            Log.i(logTag, "Clicked Next");
        } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            Log.i(logTag, "Received Stop Foreground Intent");
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
            stopService(new Intent(getApplicationContext(), FloatingWindowService.class));
        } else if (intent.getAction().equals(Constants.ACTION.MAXIMIZE_ACTION)) {
            // Moves the floating view to x 100, y 450; it relies on Globals already holding the
            // window manager, the view and its layout params.
            Globals.getInstance().params.x = 100;
            Globals.getInstance().params.y = 450;

            Globals.getInstance().windowManager.updateViewLayout(Globals.getInstance().videoView,Globals.getInstance().params);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * Fills the custom layout with title, author and click targets: a tap opens MainActivity,
     * while close and maximize send actions back to this service. It reads videoModel, so it needs
     * a start intent that carried a model.
     */
    private void showForegroundNotification() {
        notificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.nofitication);

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        // Close and maximize share request code 0 but differ in action, so the system keeps their
        // PendingIntents apart.
        final PendingIntent closePendingIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.close_notification, closePendingIntent);

        Intent maximizeIntent = new Intent(this, NotificationService.class);
        maximizeIntent.setAction(Constants.ACTION.MAXIMIZE_ACTION);
        final PendingIntent maximizePendingIntent = PendingIntent.getService(getApplicationContext(), 0, maximizeIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.maximize_notification, maximizePendingIntent);

        notificationView.setTextViewText(R.id.video_name, videoModel.getTitle());
        notificationView.setTextViewText(R.id.video_owner, videoModel.getAuthorName());

        // The thumbnail is downloaded off the main thread. A failed download leaves
        // thumbnailBitmap null, and the bundled album art takes its place.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try (InputStream ips = new URL(videoModel.getThumbnailUrl()).openStream()) {
                    thumbnailBitmap = BitmapFactory.decodeStream(ips);
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (thumbnailBitmap == null) {
                    thumbnailBitmap = Constants.getDefaultAlbumArt(getApplicationContext());
                }
                if (thumbnailBitmap != null) {
                    // Crops from row 50 down: a 480×360 thumbnail gives height 260, rows 50 to
                    // 309. Below 100 pixels high the width is used instead; a 120×90 image gives
                    // 120, which runs past the bitmap, so createBitmap throws and a blank 50×50
                    // bitmap is used.
                    int heightDiff = thumbnailBitmap.getHeight() - 100;
                    if (heightDiff < 0) {
                        heightDiff = thumbnailBitmap.getWidth();
                    }
                    try {
                        croppedBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 50, thumbnailBitmap.getWidth(), heightDiff);
                    } catch (Exception e) {
                        croppedBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                    }
                    notificationView.setImageViewBitmap(R.id.thumbnail, croppedBitmap);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                    builder.setAutoCancel(false);
                    builder.setTicker(videoModel.getTitle());
                    builder.setSmallIcon(R.mipmap.ic_small);

                    builder.setPriority(Notification.PRIORITY_MAX);

                    notification = builder.build();
                    notification.when = System.currentTimeMillis() - 1000000;

                    // The custom view replaces the builder's standard layout; the flags keep the
                    // notification ongoing and out of clear-all.
                    notification.contentView = notificationView;

                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                    notification.contentIntent = pendingIntent;
                    // The id is fixed, so each start replaces the same foreground notification
                    // rather than adding another.
                    startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
