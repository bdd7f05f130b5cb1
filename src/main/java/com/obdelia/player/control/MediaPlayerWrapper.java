/*
 * Wraps one Android MediaPlayer behind PlayerControl, adding audio focus handling, a spoken prompt
 * before a track and play feedback uploads. Public calls record the new track, then either post a
 * message to messageHandler or ask for audio focus; the focus listener later posts the same
 * messages. Each message is handed to TaskExecutor, which runs the blocking prepare() and the
 * player commands and reports back through PlayerCallback. playIdCounter is bumped for every new
 * track, and each asynchronous step captures it and checks it again on return, so a late URL
 * reply, prepare or prompt for an older track is dropped. The prepared flag gates the queries and
 * most commands.
 */
package com.obdelia.player.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.SpeechHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.executor.TaskExecutor;
import com.obdelia.player.api.PlayUrlParser;
import com.obdelia.player.audio.AudioFocus;
import com.obdelia.player.audio.NativeAudioFocus;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaPlayerWrapper implements PlayerControl {
    private static final String logTag = "Obdelia--MPWrapper-0123";

    private MediaPlayer mediaPlayer;
    private AudioFocus audioFocusHandler;
    private PlayerCallback playbackCallback;

    private final int initialPlayId = -1;
    /**
     * Set true once prepare() succeeds for the current play id, and cleared on stop, release,
     * error, completion and each new track; while it is false getCurrentPosition and getDuration
     * return -1 and isPlaying returns false.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);
    /**
     * Sid of the track whose feedback is still owed; emptied on error and completion so it is not
     * reported again when the next track starts.
     */
    private String currentSid = "";
    private String currentResourceKey = "";
    /**
     * URL that a deferred start prepares when audio focus arrives later; callers store it before
     * focus is requested.
     */
    private String currentUrl = "";
    /**
     * Play id of the newest track; it starts at -1, so the first track gets 0, and asynchronous
     * steps compare the id they captured with it.
     */
    private AtomicInteger playIdCounter = new AtomicInteger(-1);
    /**
     * Last known state, returned by getEventListener; it is null until the first state change.
     */
    private PlayerStatus.State playState;
    private ExecutorService executor = Executors.newFixedThreadPool(10);

    //消息：0 准备并播放，1 准备完成，2 开始播放，3 暂停，4 停止，5 释放，6 跳转进度
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // The handler is built with no Looper argument, so messages queue on the thread that
        // created the wrapper; each message only copies what and obj and hands the work to
        // TaskExecutor, so isPrepared and focus are read when the task runs, not when the message
        // was sent.
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final Object obj = msg.obj;
            Log.i(logTag, "handleMessage--msg:" + what + "--obj:" + obj);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isPrepared = isPrepared();
                    boolean hasFocus = audioFocusHandler.isFocused();
                    Log.i(logTag, "handleMessage--execute in sync thread--msg:" + what + "--obj:" + obj + "--isPrepared:" + isPrepared + "--hasAF:" + hasFocus);
                    switch (what) {
                        // Code 0 unpacks the URL and the play id sent with it; prepareAndPlay
                        // drops the request if a newer track has been chosen since.
                        case 0: {
                            HashMap<String, String> map = (HashMap<String, String>) obj;
                            String playUrl = map.get("playUrl");
                            int playId = Integer.parseInt(map.get("playId"));
                            prepareAndPlay(playUrl, playId);
                            break;
                        }
                        case 1: {
                            // Code 1 starts only if the player is still prepared and focused;
                            // otherwise it stays prepared, and a later play() or focus gain sends
                            // code 2 to start it.
                            if (isPrepared && hasFocus) {
                                // With a resource key, onPrepared fires before the prompt is
                                // spoken, and the track starts only after the prompt finishes.
                                if (!TextUtils.isEmpty(currentResourceKey)) {
                                    if (playbackCallback != null) {
                                        playbackCallback.onPrepared();  //播放前的语音提示
                                    }
                                    // Captured so the prompt's callback can tell whether another
                                    // track was chosen while it spoke; if so, or if the player is
                                    // no longer prepared, the callback does nothing.
                                    final int promptPlayId = playIdCounter.get();
                                    SpeechHelper.getInstance().speak(currentResourceKey, new HelperConstants.SpeakCallback() {
                                        @Override
                                        public void onResult(boolean status) {
                                            if (playIdCounter.get() != promptPlayId || !isPrepared()) {
                                                return;
                                            }
                                            // Focus may have been lost during the prompt; then the
                                            // track is held paused instead of started, and a later
                                            // focus gain resumes it through code 2.
                                            if (audioFocusHandler.isFocused()) {
                                                mediaPlayer.start();
                                                playState = PlayerStatus.State.PLAYING;
                                            } else {
                                                if (mediaPlayer.isPlaying()) {
                                                    mediaPlayer.pause();
                                                }
                                                playState = PlayerStatus.State.PAUSE;
                                                if (playbackCallback != null) {
                                                    playbackCallback.onPaused();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    mediaPlayer.start();
                                    playState = PlayerStatus.State.PLAYING;
                                    if (playbackCallback != null) {
                                        playbackCallback.onPrepared();
                                    }
                                }
                            }
                            break;
                        }
                        // Code 2 resumes an already prepared player and reports it through
                        // onPrepared, which PlayController treats as the track starting.
                        case 2: {
                            if (isPrepared && hasFocus) {
                                mediaPlayer.start();
                                playState = PlayerStatus.State.PLAYING;
                                if (playbackCallback != null) {
                                    playbackCallback.onPrepared();
                                }
                            }
                            break;
                        }
                        // Code 3 pauses only a playing player, so two pauses in a row give one
                        // onPaused.
                        case 3: {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playState = PlayerStatus.State.PAUSE;
                                if (playbackCallback != null) {
                                    playbackCallback.onPaused();
                                }
                            }
                            break;
                        }
                        // Code 4 clears prepared before stopping; play() then does nothing, and
                        // the track must be set again to be prepared anew.
                        case 4: {
                            if (isPrepared) {
                                prepared.set(false);
                                mediaPlayer.stop();
                                playState = PlayerStatus.State.STOP;
                                if (playbackCallback != null) {
                                    playbackCallback.onStopped();
                                }
                            }
                            break;
                        }
                        case 5: {
                            // Sent by release() even when not prepared; the player is released
                            // in either case.
                            prepared.set(false);
                            mediaPlayer.release();
                            playState = PlayerStatus.State.STOP;
                            break;
                        }
                        // Code 6 seeks only when prepared; obj is the boxed int from seekTo and
                        // goes straight to MediaPlayer.seekTo, which takes milliseconds.
                        case 6: {
                            if (isPrepared) {
                                int timeSec = (int) obj;
                                mediaPlayer.seekTo(timeSec);
                            }
                            break;
                        }
                    }
                }
            });
        }
    };

    @Override
    public void initialize(Context context, PlayerCallback listener) {
        // Must run before the other calls: most public methods use mediaPlayer or
        // audioFocusHandler, and both are created here.
        mediaPlayer = new MediaPlayer();
        this.playbackCallback = listener;
        audioFocusHandler = createAudioFocusHandler();
        audioFocusHandler.initialize(context, focusChangeListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            Log.i(logTag, "onPrepared");
            playState = PlayerStatus.State.PREPARED;
            prepared.set(true);
            sendStartMessage();
        }
    };

    /**
     * Clears currentSid so no feedback is uploaded for the failed track, and clears prepared. When
     * MediaPlayer itself reports the error, a false return makes it call the completion listener
     * next; prepareAndPlay also calls this directly after a failed prepare.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extra) {
            Log.i(logTag, "onError: errorCode:" + errorCode + "--extra:" + extra);
            currentSid = "";
            playState = PlayerStatus.State.ORIGINAL;
            prepared.set(false);
            if (playbackCallback != null) {
                return playbackCallback.onError(errorCode, extra);
            }
            return false;
        }
    };


    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.i(logTag, "onCompletion");
            if (!TextUtils.isEmpty(currentSid)) {
                // The position is read before prepared is cleared below; afterwards
                // getCurrentPosition would return -1.
                int currentPosition = getCurrentPosition();//毫秒
                BusinessManager.getInstance().uploadPlayFeedback(3, currentSid, "", currentPosition, null);
            }
            // Clearing the sid keeps the next setDataSource call from uploading this track's
            // feedback a second time.
            currentSid = "";
            playState = PlayerStatus.State.ORIGINAL;
            prepared.set(false);
            if (playbackCallback != null) {
                playbackCallback.onCompleted();
            }
        }
    };

    @Override
    public void setDataSourceWithExtra(String playUrl, String sid, String resourceKey) {
        // Starting a new track: bump the play id so pending steps for the old one are dropped,
        // upload feedback for the old sid while prepared still yields its position, then clear
        // prepared so checkFocusAndPlay prepares the new URL instead of resuming the old player.
        playIdCounter.set(playIdCounter.get() + 1);//每次新开播，都是给新的playId
        Log.i(logTag, "play--mPlayId:" + playIdCounter.get() + "--" + playUrl);
        //1,先上报之前的缓存数据
        if (!TextUtils.isEmpty(currentSid)) {
            int position = getCurrentPosition();//毫秒
            BusinessManager.getInstance().uploadPlayFeedback(4, currentSid, "", position, null);
        }
        currentUrl = playUrl;
        currentSid = sid;
        currentResourceKey = resourceKey;
        prepared.set(false);
        checkFocusAndPlay(currentUrl);
    }

    @Override
    public void setDataSource(String sid, String resourceKey) {
        // Same order as setDataSourceWithExtra, except the URL is fetched from the server by sid;
        // currentUrl changes only when the reply for this play id arrives.
        playIdCounter.set(playIdCounter.get() + 1);//每次新开播，都是给新的playId
        Log.i(logTag, "playBySid--mPlayId:" + playIdCounter.get() + "--" + sid);
        if (!TextUtils.isEmpty(currentSid)) {
            int position = getCurrentPosition();//毫秒
            BusinessManager.getInstance().uploadPlayFeedback(4, currentSid, "", position, null);
        }
        currentSid = sid;
        currentResourceKey = resourceKey;
        prepared.set(false);
        requestUrlAndPlay(playIdCounter.get(), sid);
    }

    @Override
    public void play() {
        //在已经调用setDataSource或者setDataSourceWithExtra后再play
        Log.i(logTag, "resumePlay");
        // Resumes only a prepared player: with focus it sends code 2, and without focus it
        // requests focus and the gain sends code 2; after stop, completion or error it does
        // nothing.
        if (isPrepared()){
            checkFocusAndPlay(null);
        }
    }

    //对外提供暂停播放功能，并且还要注意释放音频焦点
    @Override
    public void pause() {
        Log.i(logTag, "pause");
        // Focus is given up first, so a later play() must request it again; the pause itself runs
        // later on TaskExecutor.
        audioFocusHandler.abandonFocus();
        if (isPrepared()) {
            messageHandler.sendEmptyMessage(3);//暂停
        }
    }

    @Override
    public void stop() {
        Log.i(logTag, "stop");
        audioFocusHandler.abandonFocus();
        if (isPrepared()) {
            messageHandler.sendEmptyMessage(4);//停止

        }
    }

    //对外提供release功能，并且还要注意释放音频焦点
    @Override
    public void release() {
        Log.i(logTag, "release");
        audioFocusHandler.abandonFocus();
        // Sent even when not prepared; afterwards no code here creates a new MediaPlayer except
        // initialize.
        messageHandler.sendEmptyMessage(5);//release
    }

    @Override
    public int getCurrentPosition() {
        if (isPrepared()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * 此处的问题，因为调用释放播放器后，对应的duration就获取不到了
     */
    @Override
    public int getDuration() {
        if (isPrepared()) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    @Override
    public PlayerStatus.State getEventListener() {
        return playState;
    }

    @Override
    public boolean isPlaying() {
        if (isPrepared()) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void seekTo(int timeSec) {
        Log.i(logTag, "seekTo");
        if (timeSec < 0) {
            return;
        }
        Message message = new Message();
        message.what = 6;//跳转进度
        message.obj = timeSec;
        messageHandler.sendMessage(message);
    }

    /**
     * 当前播放器是否完成加载
     */
    @Override
    public boolean isPrepared() {
        return prepared.get();
    }

    /**
     * A null playUrl is allowed only when prepared, as play() does; an unprepared empty URL ends
     * in onCompleted.
     */
    private void checkFocusAndPlay(String playUrl) {
        // Without focus this only requests it, and playback then continues from
        // focusChangeListener, which reads currentUrl, so callers set currentUrl before calling
        // this.
        if (audioFocusHandler != null) {
            boolean hasFocus = audioFocusHandler.isFocused();
            if (hasFocus) {
                //再检查播放器实例是否是播放状态
                Log.i(logTag, "checkAFAndPlay: has AF, immediately start to play:" + playUrl);
                if (isPrepared()) {
                    //已经prepared了，就很快start
                    sendStartMessage();
                } else {
                    //没有准备好
                    sendPlayMessage(playUrl, playIdCounter.get());
                }
            } else {
                //没有获取到音频焦点，要优先获取一下
                Log.i(logTag, "checkAFAndPlay without FA : requestAudioFocus first");
                audioFocusHandler.requestFocus();
            }
        }
    }

    /**
     * 发送playUrl给Handler在子线程中播放
     */
    private void sendPlayMessage(String playUrl, int playId) {
        // An empty URL reports onCompleted, which PlayController treats as the end of the track and
        // moves on when the network is up.
        if (TextUtils.isEmpty(playUrl)) {
            if (playbackCallback != null) {
                playbackCallback.onCompleted();
            }
            return;
        }
        Message message = new Message();
        HashMap<String, String> map = new HashMap<>();
        map.put("playUrl", playUrl);
        // The play id travels as text in the map and is parsed back to an int in code 0.
        map.put("playId", "" + playId);
        message.what = 0;//准备并播放
        message.obj = map;
        messageHandler.sendMessage(message);
    }

    private void sendStartMessage() {
        messageHandler.sendEmptyMessage(2);//开始播放
    }

    private void prepareAndPlay(String playUrl, int playId) {
        Log.i(logTag, "prepareAndPlay playUrl:" + playUrl);
        // Runs on a TaskExecutor thread because prepare() blocks until the source is loaded. The
        // play id is checked before touching the player and again after prepare(): if another
        // track was picked meanwhile, this one stays unprepared and code 1 is not sent.
        if (mediaPlayer != null && playIdCounter.get() == playId) {
            Log.i(logTag, "prepareAndPlay start playUrl:" + playUrl);
            long startTime = System.currentTimeMillis();
            try {
                prepared.set(false);
                playState = PlayerStatus.State.ORIGINAL;
                // reset() returns the player to its idle state, which setDataSource requires
                // whatever state the previous track left it in.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.prepare();
                if (playIdCounter.get() == playId) {//prepared成功后再进行判断是否需要播放，这样不存在播放别的内容了
                    prepared.set(true);
                    messageHandler.sendEmptyMessage(1);//准备完成
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure for a superseded track is ignored so it does not clear the newer
                // track's sid or state.
                if (playIdCounter.get() == playId) {
                    onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } finally {
                Log.i(logTag, "prepareAndPlay finish gap:" + (System.currentTimeMillis() - startTime) + "--playUrl:" + playUrl);
            }
        } else {
            Log.i(logTag, "prepareAndPlay skip for playId not match:" + playId);
        }
    }


    private AudioFocus.FocusChangeListener focusChangeListener = new AudioFocus.FocusChangeListener() {
        @Override
        public void onFocusChanged(int focusChange) {
            Log.i(logTag, "onAudioFocusChange:" + focusChange);
            // Gaining focus starts or resumes. A loss gives up focus and pauses through the handler;
            // a transient loss pauses at once but keeps focus.
            switch (focusChange) {
                case AudioFocus.FOCUS_GAINED:
                    // A prepared player resumes with code 2; otherwise the stored currentUrl is
                    // prepared under the current play id.
                    if (isPrepared()) {//此处必须校验
                        sendStartMessage();
                    } else {
                        sendPlayMessage(currentUrl, playIdCounter.get());
                    }
                    break;
                case AudioFocus.FOCUS_LOST:
                    audioFocusHandler.abandonFocus();
                    messageHandler.sendEmptyMessage(3);//暂停
                    break;
                case AudioFocus.FOCUS_LOST_TRANSIENT:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playState = PlayerStatus.State.PAUSE;
                        if (playbackCallback != null) {
                            playbackCallback.onPaused();
                        }
                    }
                    break;
            }
        }
    };


    private AudioFocus createAudioFocusHandler() {
        String model = Build.MODEL;
        Log.i(logTag, "getAFHandlerByModel:" + model);
        if (model.toUpperCase().contains("XE1109")) {
            return new NativeAudioFocus();
        } else {
            return new NativeAudioFocus();
        }
    }

    private void fetchUrlAndPlay(final int playId, String sid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String playUrl = "";
                TextUtils.isEmpty(playUrl);
                int latestPlayId = playIdCounter.get();
                Log.i(logTag, String.format("requestPlayUrlAndPlay--latestPlayId:%s--playId:%s", latestPlayId, playId));
                if (playId == latestPlayId) {
                    Log.i(logTag, String.format("requestPlayUrlAndPlay--playUrl:%s", playUrl));
                    prepared.set(false);
                    currentUrl = playUrl;
                    checkFocusAndPlay(playUrl);
                } else {
                    Log.i(logTag, "requestPlayUrlAndPlay--skip to play for playId incorrect");
                }
            }
        });
    }

    private void requestUrlAndPlay(final int playId, String sid) {
        ObdeliaSdk.getInstance().requestPlayUrl(sid, new PlayUrlParser(), new SdkTypes.OperationListener() {
            @Override
            public void onResult(SdkTypes.ResultState result, int resultCode) {
                int latestPlayId = playIdCounter.get();
                Log.w(logTag, String.format("requestPlayUrlAndPlay--latestPlayId:%s--playId:%s", latestPlayId, playId));
                // The play id captured when the request was sent must still be the newest;
                // otherwise a later track has been chosen and this reply is ignored.
                if (playId == latestPlayId) {
                    Log.w(logTag, String.format("requestPlayUrlAndPlay--playUrl:%s", PlayUrlParser.playUrl));
                    prepared.set(false);
                    // The URL is read from PlayUrlParser's static playUrl field; an empty one ends
                    // in onCompleted when focus is held.
                    currentUrl = PlayUrlParser.playUrl;
                    checkFocusAndPlay(PlayUrlParser.playUrl);
                } else {
                    Log.w(logTag, "requestPlayUrlAndPlay--skip to play for playId incorrect");
                }
            }
        });
    }
}
