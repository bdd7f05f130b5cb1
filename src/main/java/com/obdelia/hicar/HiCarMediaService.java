/*
 * Runs a MediaSession that connects the car head unit to the app's PlayController. onCreate wires
 * both directions: a PlayController.QueueListener pushes playback changes into the session as
 * PlaybackState updates, and a MediaSession.Callback turns car commands, including media keys and
 * custom actions, into PlayController calls or HiCarMediaHelper work. The initial state push,
 * play-by-id and queue paging run on one single-thread executor, so they run in submission order
 * and off the callback thread. onDestroy undoes onCreate and detaches the listener before it
 * releases the session.
 */
package com.obdelia.hicar;

import android.app.Service;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.player.control.PlayController;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HiCar车机媒体播放服务。交互层
 */

public class HiCarMediaService extends Service {
    private static final String TAG = "HiCarMediaService";

    /**
     * Created in onCreate and released in onDestroy. Both the listener and the callback write to
     * it, so it must exist before either is registered.
     */
    private MediaSession mediaSession;
    /**
     * Kept so onDestroy can remove exactly the listener this instance added.
     */
    private PlayController.QueueListener queueListener;

    /**
     * One worker thread: tasks queued here never overlap, so two LOAD_QUEUE requests, or a
     * play-by-id and a queue load, are handled strictly in the order they arrived.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public HiCarMediaService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Binding returns null; commands arrive through the MediaSession callback set up in
        // onCreate.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ObdeliaLog.logWithTag(TAG, "onCreate");
        //初始化媒体会话
        mediaSession = new MediaSession(this, "MediaSession");
        HiCarMediaHelper.getInstance().setUpUi(this, mediaSession);
        mediaSession.setActive(true);
        //播放状态变更回调,动态修改车机播放状态
        PlayController.getInstance().addListener(queueListener = new PlayController.QueueListener() {
            @Override
            public void onTrackStarted(int newIndex) {
                ObdeliaLog.logWithTag(TAG, "PlayController onStart");
                //音频播放开始,更新车机媒体会话
                HiCarMediaHelper.getInstance().updateSessionState(mediaSession);
            }

            @Override
            public void onTrackCompleted(int currentIndex) {
                //车机修改为停止状态
                PlaybackState state = new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_STOPPED, PlayController.getInstance().getCurrentPosition(), 1)
                        .build();
                // Each state built in this listener uses playback speed 1. The position comes from
                // PlayController because the completion callback only supplies the track index.
                mediaSession.setPlaybackState(state);
            }

            @Override
            public void onTrackPaused(int currentIndex) {
                //车机修改为暂停状态
                ObdeliaLog.logWithTag(TAG, "PlayController onPause");
                PlaybackState state = new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_PAUSED, PlayController.getInstance().getCurrentPosition(), 1)
                        .build();
                mediaSession.setPlaybackState(state);
            }

            // Stop events leave the session unchanged; only onTrackCompleted sets STATE_STOPPED.
            @Override
            public void onTrackStopped(int currentIndex) {

            }

            @Override
            public void onProgress(int currentIndex, int currentPosition, int duration) {
                //修改车机播放时间
                PlaybackState state = new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_PLAYING, currentPosition, 1)
                        .build();
                // Each progress tick sends STATE_PLAYING again with the position from the
                // callback, so the car's progress follows PlayController without any timer in this
                // service.
                mediaSession.setPlaybackState(state);
            }
        });
        //车机音频控制监听,监听车机对应的控制命令
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                ObdeliaLog.logWithTag(TAG, "PlayController onPlay");
                // togglePlayback is called only when isPlaying() is false, so a play command while
                // already playing leaves playback as it is.
                if (!PlayController.getInstance().isPlaying()) {
                    PlayController.getInstance().togglePlayback();
                }
            }

            @Override
            public void onPause() {
                ObdeliaLog.logWithTag(TAG, "PlayController onPause");
                super.onPause();
                PlayController.getInstance().pausePlayback();
            }

            @Override
            public void onStop() {
                ObdeliaLog.logWithTag(TAG, "PlayController onStop");
                super.onStop();
                PlayController.getInstance().stopPlayback();
            }

            @Override
            public void onSkipToNext() {
                ObdeliaLog.logWithTag(TAG, "PlayController onSkipToNext");
                super.onSkipToNext();
                PlayController.getInstance().playNext();
            }

            @Override
            public void onSkipToPrevious() {
                ObdeliaLog.logWithTag(TAG, "PlayController onSkipToPrevious");
                super.onSkipToPrevious();
                PlayController.getInstance().playPrevious();
            }

            @Override
            public void onSeekTo(long pos) {
                // Seek requests reach only the base implementation; PlayController's position is
                // not moved.
                super.onSeekTo(pos);
            }


            @Override
            public void onPlayFromMediaId(final String mediaId, final Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                Log.i(TAG, "onPlayFromMediaId: mediaId[" + mediaId + "] extras[" + extras + "]");
                // The work is posted to the executor so this callback returns at once; mediaId and
                // extras are final so the task can capture them.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        HiCarMediaHelper.getInstance().playFromMediaId(mediaId, mediaSession, extras);
                    }
                });
            }


            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                Log.i(TAG, "onMediaButtonEvent: mediaButtonIntent["+mediaButtonIntent+"] EXTRA_KEY_EVENT["+mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)+"]");
                if (mediaSession != null) {
                    String action = mediaButtonIntent.getAction();
                    if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                        KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        // Only key-down events are acted on and the matching key-up goes to the
                        // default handling, so each press is handled once.
                        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                            return super.onMediaButtonEvent(mediaButtonIntent);
                        }
                        int keyCode = keyEvent.getKeyCode();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                onStop();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                onSkipToNext();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                onSkipToPrevious();
                                return true;
                            // onRewind and onFastForward are not overridden here, so these two
                            // keys reach only the base implementations.
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                onRewind();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                onFastForward();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                onPlay();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                onPause();
                                return true;
                            default:
                                break;
                        }
                    }
                }
                // Keys not listed, such as the play/pause toggle key, and intents that are not
                // media button intents fall through to the framework default. For the play/pause
                // key, the default dispatches to onPlay or onPause above.
                return super.onMediaButtonEvent(mediaButtonIntent);
            }

            @Override
            public void onCustomAction(@NonNull String action, @Nullable Bundle extras) {
                super.onCustomAction(action, extras);
                Log.i(TAG, "onCustomAction: action[" + action + "] extras[" + extras + "]");
                switch (action) {
                    // DIALOG and CHECK_PAYMENT are accepted and ignored, and action names not
                    // listed also leave the switch without effect.
                    case "hicar.media.action.DIALOG":
                        break;
                    case "hicar.media.action.CHECK_PAYMENT":
                        break;
                    case "hicar.media.action.LOAD_QUEUE":
                        // The paging parameters are read on the callback thread and captured by
                        // the worker task below.
                        String parentId = extras.getString("hicar.media.bundle.PARENT_ID");
                        int pageSize = extras.getInt("hicar.media.bundle.QUEUE_PAGE_SIZE");
                        int pageIndex = extras.getInt("hicar.media.bundle.QUEUE_PAGE_INDEX");
                        String albumName = extras.getString("hicar.media.bundle.QUEUE_ALBUM_NAME");
                        Bundle queueExtra = extras.getBundle("hicar.media.bundle.QUEUE_EXTRA");
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Each loadQueue result is sent back under the same action name,
                                // so the reply pairs with the car's LOAD_QUEUE request.
                                mediaSession.sendSessionEvent(action, HiCarMediaHelper.getInstance().loadQueue(parentId, pageSize, pageIndex, albumName, queueExtra));
                                // Example: a request for page 1 with size 10 sends two events in
                                // order, page 1 and then page 2, from the same task; a request for
                                // page 2 sends only page 2.
                                if (pageIndex == 1) {
                                    //加载第一页时同时加载第二页
                                    mediaSession.sendSessionEvent(action, HiCarMediaHelper.getInstance().loadQueue(parentId, pageSize, 2, albumName, queueExtra));
                                }
                            }
                        });
                        break;
                    case "hicar.media.action.CLICK_TAB":
                        String tabId = extras.getString("hicar.media.action.CLICK_TAB_ID");
                        boolean isInit = extras.getBoolean("hicar.media.action.CLICK_IS_INIT");
                        boolean isReClick = extras.getBoolean("hicar.media.action.CLICK_IS_RE_CLICK");
                        // Tab clicks and favorite changes are handled directly on the callback
                        // thread, not on the executor.
                        HiCarMediaHelper.getInstance().handleSessionCommand(tabId, isInit, isReClick, mediaSession);
                        break;
                    case "hicar.media.action.FAVORITE_STATE_CHANGE":
                        String mediaId = extras.getString("hicar.media.bundle.MEDIA_ID");
                        Bundle queueExtra1 = extras.getBundle("hicar.media.bundle.QUEUE_EXTRA");
                        HiCarMediaHelper.getInstance().toggleFavorite(mediaId, mediaSession, queueExtra1);
                        break;
                    case "hicar.media.action.PLAY_MODE_CHANGE":
                        extras.getInt("hicar.media.bundle.PLAY_MODE");
                        // Play mode and play rate changes are answered at once, under the same
                        // action name, with a bundle built by the helper.
                        mediaSession.sendSessionEvent(action, HiCarMediaHelper.getInstance().buildPlayModeBundle());
                        break;
                    case "hicar.media.action.PLAY_RATE_CHANGE":
                        extras.getInt("hicar.media.bundle.PLAY_RATE");
                        mediaSession.sendSessionEvent(action, HiCarMediaHelper.getInstance().buildPlayRateBundle());
                        break;
                }
            }
        });
        // The initial session state is queued after the callback is set, so it runs before any
        // play-by-id or queue task the car sends later.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HiCarMediaHelper.getInstance().updateSessionState(mediaSession);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before release so PlayController no longer calls into a session
        // that has been released.
        PlayController.getInstance().removeListener(queueListener);
        mediaSession.release();
        super.onDestroy();
    }


}
