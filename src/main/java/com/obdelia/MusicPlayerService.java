/*
 * Runs a started service that shows the current news track as a foreground notification with
 * previous, next, play/pause, exit and open-app buttons. Each start command registers a receiver
 * for those button broadcasts, builds the collapsed and expanded RemoteViews and subscribes to the
 * shared PlayController. Play, pause, stop and completion events from the controller flow into
 * updateUiStatus, which redraws the views and reposts the notification under id 1 through
 * startForeground. The fields currentTrack and playing hold what the views last showed and decide
 * whether a repost is needed.
 */
package com.obdelia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.module.NewsItem;
import com.obdelia.player.broadcast.NotificationReceiver;
import com.obdelia.player.control.PlayController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerService extends Service {

    private static final String TAG = "MusicPlayerService";
	/**
	 * Static, so every instance of the service shares it; the only task this class gives it posts
	 * straight back to handler.
	 */
	private static ExecutorService executor = Executors.newScheduledThreadPool(2);
	
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews notificationView;
    private RemoteViews miniNotificationView;
    /**
     * The track the views were last drawn for, compared by reference in updateUiStatus and reset
     * to null in initNotification so the next update redraws everything.
     */
    private NewsItem currentTrack;
    private NotificationReceiver notificationReceiver;
    /**
     * Built with the service object, so it posts to the main thread's looper, where the system
     * creates services.
     */
    private Handler handler = new Handler();

    /**
     * The play state the button icons last showed; updatePlayButton reads it before updateUiStatus
     * overwrites it at the end.
     */
    private boolean playing;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * The receiver is registered on the first start command only (each further one would handle
     * every button once more); every start rebuilds both views and adds the listener again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(NotificationReceiver.ACTION_PLAY_NEXT);
        localFilter.addAction(NotificationReceiver.ACTION_PLAY_PREV);
        localFilter.addAction(NotificationReceiver.ACTION_PLAY_PAUSE);
        localFilter.addAction(NotificationReceiver.ACTION_PLAY_EXIT);
        localFilter.addAction(NotificationReceiver.ACTION_JUMP_APP);
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
            // From API 33 a receiver of the app's own broadcasts is registered as not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(notificationReceiver, localFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(notificationReceiver, localFilter);
            }
        }

        initNotification();

        return super.onStartCommand(intent, flags, startId);
    }

    private void initNotification() {
        Log.d(TAG, "initNotification");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);

        //set the notification event
        Intent prevIntent = new Intent(NotificationReceiver.ACTION_PLAY_PREV);
        // All five PendingIntents share request code 0 but carry different actions, so the system
        // keeps five separate broadcasts instead of one replacing another; Android 12 and later
        // require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent prevPendIntent = PendingIntent.getBroadcast(this, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent nextIntent = new Intent(NotificationReceiver.ACTION_PLAY_NEXT);
        PendingIntent nextPendIntent = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent playIntent = new Intent(NotificationReceiver.ACTION_PLAY_PAUSE);
        PendingIntent playPendIntent = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent exitIntent = new Intent(NotificationReceiver.ACTION_PLAY_EXIT);
        PendingIntent exitPendIntent = PendingIntent.getBroadcast(this, 0, exitIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent jumpIntent = new Intent(NotificationReceiver.ACTION_JUMP_APP);
        PendingIntent jumpPendIntent = PendingIntent.getBroadcast(this, 0, jumpIntent, PendingIntent.FLAG_IMMUTABLE);

        // The expanded layout gets title, source and time text in updateUiStatus, while the mini
        // layout below shows only the title.
        notificationView = new RemoteViews(getPackageName(), R.layout.view_notification);
        notificationView.setOnClickPendingIntent(R.id.notification_play_pre, prevPendIntent);
        notificationView.setOnClickPendingIntent(R.id.notification_play_next, nextPendIntent);
        notificationView.setOnClickPendingIntent(R.id.notification_play_btn, playPendIntent);
        notificationView.setOnClickPendingIntent(R.id.layout_exit, exitPendIntent);
        notificationView.setOnClickPendingIntent(R.id.notification_layout, jumpPendIntent);

        // The same five PendingIntents are bound to the mini layout's ids, so both views send
        // identical broadcasts.
        miniNotificationView = new RemoteViews(getPackageName(), R.layout.view_mini_notification);
        miniNotificationView.setOnClickPendingIntent(R.id.notification_mini_play_pre, prevPendIntent);
        miniNotificationView.setOnClickPendingIntent(R.id.notification_mini_play_next, nextPendIntent);
        miniNotificationView.setOnClickPendingIntent(R.id.notification_mini_play_btn, playPendIntent);
        miniNotificationView.setOnClickPendingIntent(R.id.notification_mini_layout_exit, exitPendIntent);
        miniNotificationView.setOnClickPendingIntent(R.id.notification_mini_layout, jumpPendIntent);

        builder.setSmallIcon(R.drawable.ic_launcher);
        // Android 8 (API 26) and later require a channel for each notification; creating a channel
        // whose id already exists adds no second channel, so repeating this on each start does no
        // harm.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("obdelia", "obdelia", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("obdelia");
        }
        notification = builder.getNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = notificationView;
        }
        notification.contentView = miniNotificationView;

        // add the listener on every start
        PlayController.getInstance().addListener(playerListener);

        // force an update notification on the initial run
        currentTrack = null;
        playing = false;
        // With currentTrack null and playing false, this call takes the full redraw path for the
        // current track and flips the button icon only if the controller is already playing.
        updateUiStatus(PlayController.getInstance().isPlaying());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops controller events from reaching a destroyed service; pairs with addListener in
        // initNotification.
        PlayController.getInstance().removeListener(playerListener);
        super.onDestroy();
    }

    /**
     * Redraws the notification for the controller's current track and the given play state, and
     * reposts it only when something visible changed. Example: with the same track shown and
     * playing false, onTrackStarted passes true; updatePlayButton swaps in the pause icon, the
     * track branch is skipped, this.playing (false) differs from true so startForeground reposts,
     * then playing becomes true; a second onTrackStarted for that track changes and reposts
     * nothing.
     */
    private void updateUiStatus(boolean playing) {
        Log.d(TAG, "updateUIStatus:" + playing);

        // wait for notification widgets to be initialized
        if (notificationView == null || notification == null)
            return;

        // Read from the controller rather than passed in, so each listener callback redraws
        // whatever track is current, regardless of its position argument.
        final NewsItem track = PlayController.getInstance().getCurrentTrack();

        // Must run before this.playing is assigned at the end, since it compares against the old
        // state.
        updatePlayButton(playing);

        // optimization to avoid redundant load
        if (currentTrack != track) {
            // A different NewsItem object counts as a new track even if its fields are equal.
            currentTrack = track;

            // check if browse controls should be (de)activated
            final boolean hasPrev = PlayController.getInstance().hasPrevious();
            final boolean hasNext = PlayController.getInstance().hasNext();

            // Text is set only on a track change; a pause or resume leaves it as it is.
            notificationView.setTextViewText(R.id.notification_title, track.title);
            notificationView.setTextViewText(R.id.notification_source_desc, "乐听头条");
            notificationView.setTextViewText(R.id.notification_update_time, track.humanTime);
            // Prev and next show their disabled images when the controller reports no neighbor;
            // the buttons keep their PendingIntents either way.
            if (hasPrev) {
                notificationView.setImageViewResource(R.id.notification_play_pre, R.drawable.notification_play_pre);
            } else {
                notificationView.setImageViewResource(R.id.notification_play_pre, R.drawable.notification_play_pre_disable);
            }
            if (hasNext) {
                notificationView.setImageViewResource(R.id.notification_play_next, R.drawable.notification_play_next);
            } else {
                notificationView.setImageViewResource(R.id.notification_play_next, R.drawable.notification_play_next_disable);
            }

            miniNotificationView.setTextViewText(R.id.notification_mini_title, track.title);
            if (hasPrev) {
                miniNotificationView.setImageViewResource(R.id.notification_mini_play_pre, R.drawable.notification_play_pre);
            } else {
                miniNotificationView.setImageViewResource(R.id.notification_mini_play_pre, R.drawable.notification_play_pre_disable);
            }
            if (hasNext) {
                miniNotificationView.setImageViewResource(R.id.notification_mini_play_next, R.drawable.notification_play_next);
            } else {
                miniNotificationView.setImageViewResource(R.id.notification_mini_play_next, R.drawable.notification_play_next_disable);
            }

            // The repost for a new track is deferred: the pool thread posts back to handler, so
            // the logo update and startForeground run later on the main thread, after this method
            // has already stored playing.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notificationView.setImageViewResource(R.id.notification_source_logo, R.drawable.ic_launcher);
                            miniNotificationView.setImageViewResource(R.id.notification_mini_source_logo, R.drawable.ic_launcher);

                            MusicPlayerService.this.startForeground(1,notification);
                        }
                    });

                }
            });

        } else if (this.playing != playing) {
            // Track unchanged but play state changed: repost so the new button icon shows; if
            // neither changed, nothing is reposted.
            startForeground(1,notification);
        }

        this.playing = playing;
    }

    /**
     * Sets both play buttons to the pause image while playing and to the start image otherwise,
     * doing nothing when the state matches what was last drawn.
     */
    private void updatePlayButton(boolean playing) {
        // minor optimization
        if (this.playing == playing) {
            return;
        }

        int playButton = playing ? R.drawable.notification_play_pause : R.drawable.notification_play_start;
        notificationView.setImageViewResource(R.id.notification_play_btn, playButton);
        miniNotificationView.setImageViewResource(R.id.notification_mini_play_btn, playButton);
    }

    /**
     * Maps controller events to play states: only a track start counts as playing; pause, stop and
     * completion all show the start icon, and progress ticks are ignored so the notification is
     * not rebuilt on each tick.
     */
    private PlayController.QueueListener playerListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int position) {
            updateUiStatus(true);
        }

        @Override
        public void onProgress(int current, int duration, int bufferPercentage) {
            // no need
        }

        @Override
        public void onTrackPaused(int position) {
            updateUiStatus(false);
        }

        @Override
        public void onTrackStopped(int position) {
            updateUiStatus(false);
        }

        @Override
        public void onTrackCompleted(int position) {
            updateUiStatus(false);
        }
    };

    private Bitmap loadBitmap(String urlString) {

        Bitmap bitmap = null;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        try {
            if (TextUtils.isEmpty(urlString)) {
                return bitmap;
            }
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15 * 1000);
            is = connection.getInputStream();
            baos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(is);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {

                baos.write(buffer, 0, len);
            }

            byte[] imageByteArray = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            return bitmap;
        } catch (Exception e) {
            ObdeliaLog.logWithTag(TAG, e.getMessage());
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (bis != null)
                    bis.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                ObdeliaLog.logWithTag(TAG, e.getMessage());
            }
        }
        return bitmap;
    }
}
