/*
 * A player panel that shows the current item's title, publisher, follow state, progress and
 * transport controls, plus a play list that slides in over it. initViews inflates the layout,
 * wires every click to one shared listener and registers playerListener with the AudioPlayer
 * singleton; release() removes it again. setData stores the PlaybackInfo that the list, publisher
 * and follow clicks later read, so it must be given non-null info before those controls are used.
 * Progress flows from AudioPlayer through updateProgress into the seek bar. While the user drags
 * the bar, that flow is held back by userSeeking, and on release the position goes back through
 * seekTo.
 */
package com.obdelia.car.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.car.activity.PublisherActivity;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates;
import com.obdelia.car.player.broadcast.NetworkStateReceiver;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.car.view.list.PlayListHost;
import com.obdelia.car.view.list.PlayListView;

import core.service.ServiceLocator;

import java.util.List;

public class PlayerView extends FrameLayout {

    private TextView titleView;
    private ImageView sourceIcon;
    private TextView sourceTitle;
    private ImageView watchOnIcon;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView playListButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView playButton;
    private RelativeLayout settingLayout;
    private RelativeLayout playListLayout;
    private PlayListView playList;
    private ImageView backButton;
    /**
     * Set by togglePlayList; while true, taps on the list button are ignored, so the list is never
     * reloaded or animated in twice.
     */
    private boolean playListShown = false;
    /**
     * Raised when the slide animation starts and cleared by animatorListener on end or cancel.
     */
    private boolean animating = false;
    /**
     * True between touch start and touch stop on the seek bar; updateProgress skips moving the bar
     * while it is set.
     */
    private boolean userSeeking = false;
    private PlaybackInfo playbackInfo;

    /**
     * Only progress callbacks are acted on; state, buffering, channel and error events are
     * received but ignored here.
     */
    AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {

        @Override
        public void onProgress(int id, int position, int duration) {
            updateProgress(position, duration);
        }

        @Override
        public void onPlayerStateChanged(int playState) {
        }

        @Override
        public void onBuffering(int percent) {
        }

        @Override
        public void onChannelChanged(int id) {
        }

        @Override
        public void onError(int error) {
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
            // The bar's current progress is handed to the player only once the drag ends, so
            // intermediate drag positions cause no seeks.
            AudioPlayer.getInstance().seekTo(seekBar.getProgress());
        }
    };

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_play_list:
                    if (!playListShown) {
                        // The current AudioPlayer list is loaded first. It is then scrolled to the
                        // playing index only when that index is non-negative and inside the list;
                        // for example, index 5 with a list of size 3 leaves the scroll position
                        // unchanged.
                        playList.setData(playbackInfo.playListId, AudioPlayer.getInstance().getPlayList());
                        if (AudioPlayer.getInstance().getPlayList() == null || playbackInfo.playIndex < 0) {
                            // no op
                        } else if (playbackInfo.playIndex < AudioPlayer.getInstance().getPlayList().size()) {
                            playList.scrollToPosition(playbackInfo.playIndex);
                        }
                        togglePlayList(true);
                    }
                    break;
                case R.id.img_play_previous:
                    // Previous and next are blocked when there is no connection: a short toast is
                    // shown and the handler returns without touching the player. Play/pause has no
                    // such check.
                    if (!NetworkStateReceiver.getInstance().isNetworkConnected(getContext())) {
                        Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AudioPlayer.getInstance().playPrevious();
                    break;
                case R.id.img_play_btn:
                    AudioPlayer.getInstance().togglePlay();
                    break;
                case R.id.img_play_next:
                    if (!NetworkStateReceiver.getInstance().isNetworkConnected(getContext())) {
                        Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AudioPlayer.getInstance().playNext();
                    break;
                case R.id.img_source_watch_on:
                    toggleFollow();
                    break;
                case R.id.img_source_icon:
                case R.id.text_source_title:
                    // The publisher screen is identified only by the publisher name passed as an
                    // extra.
                    Intent intent = new Intent(view.getContext(), PublisherActivity.class);
                    intent.putExtra("key_publisher_name", playbackInfo.publisherName);
                    view.getContext().startActivity(intent);
                    break;
                case R.id.view_play_list_back:
                    togglePlayList(false);
                    break;
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
        initViews();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setData(PlaybackInfo info) {
        // A null info is ignored, leaving the panel showing the previous item.
        if (info != null) {
            this.playbackInfo = info;
            titleView.setText(info.title);
            Glide.with(this).load(info.publisherIconUrl).circleCrop().into(sourceIcon);
            sourceTitle.setText(info.publisherName);
            // Only PLAYING shows the pause drawable; every other state shows the start drawable.
            int resId = info.state == PlaybackStates.PlaybackState.PLAYING ? R.drawable.btn_play_pause
                    : R.drawable.btn_play_start;
            playButton.setImageResource(resId);
            // Position and duration are read from AudioPlayer directly rather than from the info
            // object.
            updateProgress(AudioPlayer.getInstance().getCurrentPosition(),
                    AudioPlayer.getInstance().getDuration());
            setWatchOnStatus(ServiceLocator.get(DataStore.class)
                    .isFollowed(info.publisherName));
        }
    }

    public void setPlayListData(List<PlayList.PlayListItem> playList) {
        // List updates are dropped unless the list panel is visible and a list id is known.
        // Opening the list through its button reloads it anyway.
        if (playListLayout.getVisibility() != VISIBLE) {
            return;
        }
        if (playbackInfo == null || TextUtils.isEmpty(playbackInfo.playListId)) {
            return;
        }
        this.playList.setData(playbackInfo.playListId, playList);
    }

    public void refreshPlayList() {
        playList.refresh();
    }

    /**
     * On the publisher's own screen, the publisher icon, name and follow button are hidden, since
     * they would lead back to the same publisher.
     */
    public void setIsPublisherActivity(boolean isPublisherActivity) {
        if (isPublisherActivity) {
            sourceIcon.setVisibility(GONE);
            sourceTitle.setVisibility(GONE);
            watchOnIcon.setVisibility(GONE);
        } else {
            sourceIcon.setVisibility(VISIBLE);
            sourceTitle.setVisibility(VISIBLE);
            watchOnIcon.setVisibility(VISIBLE);
        }
    }

    public void setWatchOnStatus(boolean watchOnStatus) {
        int resId = watchOnStatus ? R.drawable.button_attention_has :
                R.drawable.button_attention_not;
        watchOnIcon.setImageResource(resId);
    }

    public void release() {
        AudioPlayer.getInstance().removeListener(playerListener);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_player, this, true);
        titleView = findViewById(R.id.text_play_title);
        sourceIcon = findViewById(R.id.img_source_icon);
        sourceTitle = findViewById(R.id.text_source_title);
        watchOnIcon = findViewById(R.id.img_source_watch_on);
        progressBar = findViewById(R.id.view_play_progress);
        currentTimeView = findViewById(R.id.text_current_play_time);
        totalTimeView = findViewById(R.id.text_total_play_time);
        currentTimeView = findViewById(R.id.text_current_play_time);

        playListButton = findViewById(R.id.img_play_list);
        previousButton = findViewById(R.id.img_play_previous);
        nextButton = findViewById(R.id.img_play_next);
        playButton = findViewById(R.id.img_play_btn);
        settingLayout = findViewById(R.id.layout_current_player_setting);

        playListLayout = findViewById(R.id.layout_current_play_list);
        playList = findViewById(R.id.view_current_play_list);
        backButton = findViewById(R.id.view_play_list_back);

        // The list panel starts GONE. togglePlayList(true) makes it VISIBLE, and closing it only
        // slides it away without hiding it again.
        playListLayout.setVisibility(GONE);

        // Clearing the SeekBar's default padding lets the track span the full width of its slot.
        progressBar.setPadding(0, 0, 0, 0);

        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playListButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        watchOnIcon.setOnClickListener(clickListener);
        sourceIcon.setOnClickListener(clickListener);
        sourceTitle.setOnClickListener(clickListener);

        progressBar.setOnSeekBarChangeListener(seekBarListener);

        playList.setOnItemClickListener(new PlayListHost.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position is passed straight to AudioPlayer as the item index.
                AudioPlayer.getInstance().playItem(position);
            }
        });

        // This registration lives until release() is called.
        AudioPlayer.getInstance().addListener(playerListener);
    }

    private void updateProgress(int position, int duration) {
        // The time labels keep updating during a drag; only the bar position is frozen.
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        if (userSeeking) {
            return;
        }
        // A non-positive duration gives 0 instead of dividing by zero. Otherwise the percentage is
        // truncated, e.g. position 30000 with duration 120000 gives 25.
        int percent = duration > 0 ? (position * 100 / duration) : 0;
        progressBar.setProgress(percent);
    }

    private String formatTime(int time) {
        // Negative times clamp to zero, which formats as 00:00.
        if (time < 0) {
            time = 0;
        }
        // Round to the nearest second
        time = time + 500;
        // Minutes are not wrapped into hours. For example, 61499 ms becomes 01:01, 61500 ms
        // becomes 01:02, and 3600000 ms becomes 60:00.
        int second = 0, minute = 0;
        second = time / 1000;
        minute = second / 60;
        second = second % 60;
        return String.format("%02d:%02d", minute, second);
    }

    private void toggleFollow() {
        String publisherName = playbackInfo.publisherName;
        String publisherIcon = playbackInfo.publisherIconUrl;
        // Without a publisher name there is nothing to follow, so the tap does nothing.
        if (TextUtils.isEmpty(publisherName)) {
            return;
        }
        // Follow state is read fresh from DataStore, then flipped. This method does not change
        // watchOnIcon; the icon only changes through setWatchOnStatus.
        if (ServiceLocator.get(DataStore.class)
                .isFollowed(publisherName)) {
            ServiceLocator.get(DataStore.class)
                    .unfollow(publisherName);
        } else {
            ServiceLocator.get(DataStore.class)
                    .follow(publisherIcon, publisherName);
        }
    }

    private void togglePlayList(boolean show) {
        playListShown = show;
        int halfHeight = 0;
        int from = 0;
        // Showing slides the panel from one view height below (translationY = getHeight()) up to
        // 0; hiding runs 0 back to the height. For example, with a height of 600, opening animates
        // 600 to 0.
        if (show) {
            from = getHeight();
            halfHeight = 0;
            playListLayout.setVisibility(VISIBLE);
        } else {
            halfHeight = getHeight();
            from = 0;
        }

        if (show) {
            // The settings area is made invisible while the list covers it and restored when the
            // list slides away.
            settingLayout.setVisibility(INVISIBLE);
        } else {
            settingLayout.setVisibility(VISIBLE);
        }

        animating = true;

        ObjectAnimator animator = ObjectAnimator.ofFloat(playListLayout, "translationY",
                from, halfHeight);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(animator);
        // The shared animatorListener clears animating when this 300 ms slide finishes or is
        // canceled.
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }
}
