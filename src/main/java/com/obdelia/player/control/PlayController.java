/*
 * Keeps the app's playlist and current index and drives a single MediaPlayerWrapper through them.
 * The wrapper's PlayerCallback events update the playing flag and are sent on as QueueListener
 * events, tagged with the current index, to every registered listener, WakeLockHelper's first. A
 * start also starts a progress timer that feeds onProgress. Network changes are tracked so that a
 * completion while offline stops and shows a toast instead of moving to the next item. The playing
 * flag is set at once by commands and corrected by the callbacks.
 */
package com.obdelia.player.control;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdelia.App;
import com.obdelia.hicar.HiCarMediaHelper;
import com.obdelia.module.NewsItem;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.broadcast.NetworkStateReceiver;
import com.obdelia.player.lockscreen.LockScreenUtils;
import com.obdelia.player.progress.BaseTimer;

import java.util.ArrayList;
import java.util.List;

public class PlayController {
    private final String logTag = "Obdelia--PlayController";

    private static PlayController instance;
    private PlayerControl player;
    private BaseTimer progressTimer;

    private List<NewsItem> playlist;
    private String lastCategoryId;    //上次获取内容的频道id
    private int currentIndex = -1;    //当前播放索引
    private NewsItem currentTrack = null;  //当前播放资源
    private Handler handler;
    private List<QueueListener> listeners = new ArrayList<>();
    // 网络中断标志
    private boolean networkLost = false;
    private boolean networkConnected = true;
    /**
     * isPlaying returns this flag, not the player's own state, so it reflects the last command
     * until a callback changes it.
     */
    private boolean playing;   //播放状态 默认暂停
    private boolean hasNext = true;  //是否有下一条 默认有
    //播放回调
    private PlayerCallback playbackListener = new PlayerCallback() {
        @Override
        public void onPrepared() {
            // With a spoken prompt the wrapper calls this before the prompt, so listeners learn of
            // the start before the track's audio plays.
            playing = true;
            //开始播放
            if (queueListener != null) {
                queueListener.onTrackStarted(currentIndex);
                notifyProgress();
            }

        }

        @Override
        public void onPaused() {
            playing = false;
            //暂停
            if (queueListener != null) {
                queueListener.onTrackPaused(currentIndex);
                stopProgressTimer();
            }
        }

        @Override
        public void onStopped() {
            playing = false;
            // Unlike pause, a stop restarts the progress timer; its ticks then report position 0
            // and the item's duration because the player is not playing.
            if (queueListener != null) {
                queueListener.onTrackStopped(currentIndex);
                notifyProgress();
            }

        }

        @Override
        public boolean onError(int what, int extra) {
            playing = false;
            // Returning false lets MediaPlayer follow an error it reports itself with a
            // completion, which reaches onCompleted here.
            return false;
        }

        @Override
        public void onCompleted() {
            playing = false;
            Log.i(logTag, "onCompletion mNetworkConnected:" + networkConnected);
            // Online, the finished item is reported and playNext moves on if an item follows;
            // offline, it is reported as stopped and networkLost is set.
            if (networkConnected) {
                if (queueListener != null) {
                    queueListener.onTrackCompleted(currentIndex);
                    stopProgressTimer();
                    playNext();
                }
                networkLost = false;
            } else {
                if (queueListener != null) {
                    queueListener.onTrackStopped(currentIndex);
                    stopProgressTimer();
                }
                networkLost = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.context, "网络已断开,请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };


    private NetworkStateReceiver.Listener networkCallback = new NetworkStateReceiver.Listener() {
        @Override
        public void onConnectionChanged(boolean isNetworkConnected) {
            Log.i(logTag, "onNetworkStatusChanged:" + isNetworkConnected);
            networkConnected = isNetworkConnected;
            if (isNetworkConnected) {
                networkLost = false;
            } else {
                // Posted through handler, which was created in the constructor, so the Toast is
                // shown on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.context, "网络已断开,请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Forwards each event to the listeners in the order they were added.
     */
    private QueueListener queueListener = new QueueListener() {
        @Override
        public void onTrackStarted(int index) {
            for (QueueListener currentListener : listeners) {
                currentListener.onTrackStarted(index);
            }
        }

        @Override
        public void onTrackPaused(int index) {
            for (QueueListener currentListener : listeners) {
                currentListener.onTrackPaused(index);
            }
        }

        @Override
        public void onTrackStopped(int index) {
            for (QueueListener currentListener : listeners) {
                currentListener.onTrackStopped(index);
            }
        }

        @Override
        public void onTrackCompleted(int index) {
            for (QueueListener currentListener : listeners) {
                currentListener.onTrackCompleted(index);
            }
        }

        @Override
        public void onProgress(int index, int progress, int total) {
            for (QueueListener currentListener : listeners) {
                currentListener.onProgress(index, progress, total);
            }
        }
    };
    private PlayController() {
        //锁屏时的回调
        LockScreenUtils.registerScreenReceiver();
        LockScreenUtils.registerMediaButton(App.context);
        LockScreenUtils.registerHeadsetReceiver();
        LockScreenUtils.registerHomeReceiver();
        // A wake lock left held is released before its listener is registered.
        WakeLockHelper.getInstance().releaseWakeLock();
        listeners.add(WakeLockHelper.getInstance().playbackListener);
        // Built on the thread that first calls getInstance, which must have a Looper; the toasts
        // are posted to it.
        handler = new Handler();
        player = new MediaPlayerWrapper();
        player.initialize(App.context, playbackListener);
        NetworkStateReceiver.getInstance().register(App.context);
        NetworkStateReceiver.getInstance().addListener(networkCallback);
        // Seeds the flag with the current network state before any change is reported.
        networkConnected = NetworkStateReceiver.getInstance().isNetworkConnected(App.context);
        progressTimer = new BaseTimer();
    }

    public static PlayController getInstance() {
        if (instance == null) {
            synchronized (PlayController.class) {
                if (instance == null) {
                    instance = new PlayController();
                }
            }
        }
        return instance;
    }

    /**
     * 获取播放列表
     */
    public List<NewsItem> getPlaylist() {
        return playlist;
    }

    /**
     * 更新播放列表
     */
    public void updatePlaylist(List<NewsItem> playlist) {
        // A null or empty list is ignored. indexOf keeps the index on the current track, so
        // NewsItem's equals decides the match: a track at 4 before and at 1 in the new list gives
        // 1, and a track not in the new list keeps the old index.
        if (playlist != null && playlist.size() > 0) {
            int playingIndex = playlist.indexOf(currentTrack);
            currentIndex = playingIndex < 0 ? currentIndex : playingIndex;
            this.playlist = playlist;
            String newCategoryId = PlayerManager.getInstance().getCategoryId();
            if (!TextUtils.isEmpty(newCategoryId) && !newCategoryId.equals(lastCategoryId)) {
                lastCategoryId = newCategoryId;
            }
            HiCarMediaHelper.getInstance().updatePlayQueue();
        }
    }

    /**
     * 播放 play
     */
    public void playAt(int index) {
        playTrack(index, true);
    }

    /**
     * 当前播放内容
     *
     * @param needExtra 是否需要额外的resourceKey
     */
    public void playTrack(int index, boolean needExtra) {
        // playing turns true even when the index is out of range and nothing is started.
        playing = true;
        Log.i(logTag, "play index:" + index);
        // Pausing first also gives up audio focus; the new track requests it again through the
        // wrapper.
        if (player.isPlaying()) {
            player.pause();
        }
        if (playlist != null && playlist.size() > 0 && index >= 0 && index < playlist.size()) {
            currentIndex = index;
            currentTrack = playlist.get(index);
            // An empty resourceKey skips the spoken prompt before playback. An item without
            // audio gets its play URL from the server.
            if (TextUtils.isEmpty(currentTrack.audio)) {
                player.setDataSource(currentTrack.sid, needExtra ? currentTrack.resourceKey : "");
            } else if (needExtra) {
                player.setDataSourceWithExtra(currentTrack.audio, currentTrack.sid, currentTrack.resourceKey);
            } else {
                player.setDataSourceWithExtra(currentTrack.audio, currentTrack.sid, "");
            }
        }
        networkLost = false;
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        playing = false;
        player.pause();
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        playing = false;
        player.stop();
    }

    /**
     * 释放Player
     */
    public void releasePlayer() {
        playing = false;
        player.release();
    }

    /**
     * 根据当前播放进度跳转进度
     */
    public void seekToPercent(int progress) {
        // getDuration is in ms, so 200000 at 25 gives 50000. Unprepared it is -1: -1*25/100 is 0
        // in integer division and the handler drops the seek, while -1*100/100 is -1 and seekTo
        // drops it.
        int pos = getDuration() * progress / 100;
        player.seekTo(pos);
    }

    /**
     * 在播放和暂停间切换
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            playing = false;
            player.pause();
        } else {
            playing = true;
            // A stopped, finished or failed track is not prepared, so it plays again from the
            // start through playAt; with currentIndex -1, playTrack starts nothing.
            if (player.isPrepared()){
                player.play();
            }else {
                playAt(currentIndex);
            }
        }
    }

    /**
     * 跳转至下一个
     */
    public boolean playNext() {
        // Needs an item after the current one: with 5 items, index 3 plays item 4, and index 4
        // returns false.
        if (playlist != null && playlist.size() > 0 && currentIndex >= 0 && currentIndex < playlist.size() - 1) {
            //播放完成
            if (queueListener != null) {
                queueListener.onTrackCompleted(currentIndex);
            }
            currentIndex++;
            playAt(currentIndex);
            return true;
        }
        return false;
    }

    /**
     * 跳转至上一个
     */
    public boolean playPrevious() {
        if (playlist != null && playlist.size() > 0 && currentIndex > 0 && currentIndex < playlist.size()) {
            //播放完成
            if (queueListener != null) {
                queueListener.onTrackCompleted(currentIndex);
            }
            currentIndex--;
            // Items with an empty audio are skipped. From index 3 with items 2 and 1 empty, item
            // 0 plays, and each step fires onTrackCompleted. It stops at index 0 even if that item
            // is empty.
            if (TextUtils.isEmpty(playlist.get(currentIndex).audio)) {
                return playPrevious();
            }
            playAt(currentIndex);
            return true;
        }
        return false;
    }

    /**
     * 当前所在内容实体
     */
    public NewsItem getCurrentTrack() {
        return currentTrack;
    }

    /**
     * 当前播放位置
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 当前进度
     */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 当前总时长
     */
    public int getDuration() {
        return player.getDuration();
    }

    /**
     * 播放状态
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 是否存在上一条资源
     */
    public boolean hasPrevious() {
        return this.currentIndex > 0 ? true : false;
    }

    /**
     * 设置是否存在下一条资源
     */
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * 是否存在下一条资源
     */
    public boolean hasNext() {
        // An empty or null list gives false and an index before the last gives true; on the last
        // item, the value last set by setHasNext or by an earlier call is returned.
        if (playlist == null || playlist.size() == 0) {
            hasNext = false;
        } else {
            if (this.currentIndex < playlist.size() - 1) {
                hasNext = true;
            }
        }
        return hasNext;
    }

    /**
     * 完成/播放 播放回调
     */
    public void addListener(QueueListener listener) {
        // Duplicates are ignored, so each listener receives each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除播放返回
     */
    public void removeListener(QueueListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Every callback carries the playlist index that the event belongs to.
     */
    public interface QueueListener {
        void onTrackStarted(int currentIndex);

        void onProgress(int currentIndex, int progress, int total);

        void onTrackPaused(int currentIndex);

        void onTrackStopped(int currentIndex);

        void onTrackCompleted(int currentIndex);
    }

    private void notifyProgress() {
        if (progressTimer != null) {
            // While the player plays, each tick reports its position and duration; otherwise it
            // reports position 0 and the item's duration, stored in seconds, times 1000.
            progressTimer.startRepeating(1000, new BaseTimer.TimerCallback() {
                @Override
                public void onTick() {
                    if (queueListener != null && player.isPlaying()) {
                        queueListener.onProgress(currentIndex, player.getCurrentPosition(), player.getDuration());
                    } else {
                        queueListener.onProgress(currentIndex, 0, currentTrack != null ? currentTrack.duration * 1000 : 0);
                    }
                }
            });
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }
}
