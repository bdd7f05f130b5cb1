/*
 * List row for a past news item with title, time, duration, play button, progress bar and share
 * button. bind stores the item, its list position and a PlaybackCallback, and only for clickable
 * rows refreshes the play look and routes title and button clicks to the callback. updatePlayState
 * asks the callback for this row's state and restyles button icon, title colour, progress bar and
 * time text to match. Share and seek actions go straight to NewsActions and do not use the
 * callback.
 */
package com.obdelia.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.module.NewsItem;
import com.obdelia.player.view.PlayProgressView;

public class HistoryNewsView extends FrameLayout {
    public TextView followView, titleView, durationView;
    private TextView positionView, updateTimeView;
    public ImageView coverView, shareView, playButton;
    private LinearLayout sourceLayout;
    public PlayProgressView progressView;
    /**
     * Kept from bind and read by updatePlayState, which dereferences it, so updatePlayState needs
     * a prior bind with a non-null callback.
     */
    private PlaybackCallback callback;
    private int position;//当前view的position
    private NewsItem newsItem;

    public HistoryNewsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HistoryNewsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HistoryNewsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HistoryNewsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * When clickable is false the play state is not refreshed and no listeners are set, so
     * listeners from an earlier bind of this view remain in place.
     */
    public void bind(NewsItem newsItem, int pos, PlaybackCallback cb, boolean clickable){
        this.newsItem = newsItem;
        this.position = pos;
        this.callback = cb;
        updateTimeView.setText(newsItem.humanTime);
        titleView.setText(newsItem.title);
        durationView.setText(newsItem.hms);
        if(clickable){
            updatePlayState();
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures cb and pos from this call, not the fields, so a click
                    // reports the position given to this bind.
                    if(cb != null){
                        cb.onItemClick(pos);
                    }
                }
            };
            titleView.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
        }
    }

    public void updatePlayState(){
        // Each state branch below sets button icon and title colour together; a state outside 1 to
        // 4 leaves color and resId at 0, which clears the button image and makes the title text
        // transparent.
        int state = callback.getPlayState(position);
        int color = 0, resId = 0;
        switch (state) {
            // Ended and idle differ only in title colour (black vs grey); both reset the bar to 0,
            // lock dragging and show 00:00.
            case PlaybackCallback.STATE_ENDED:
                color = 0xff000000;
                resId = R.drawable.play_start;
                progressView.setCanDragFlag(false);
                progressView.setProgress(0);
                positionView.setText("00:00");
                break;
            case PlaybackCallback.STATE_IDLE:
                color = 0xff9b9b9b;
                resId = R.drawable.play_start;
                progressView.setCanDragFlag(false);
                progressView.setProgress(0);
                positionView.setText("00:00");
                break;
            case PlaybackCallback.STATE_PLAYING:
                resId = R.drawable.play_pause;
                color = 0xffde3131;
                // While playing, the bar value comes from getCurrentPlayIndex and the time text
                // from getPlayTimeText, and dragging is enabled.
                progressView.setProgress(callback.getCurrentPlayIndex());
                progressView.setCanDragFlag(true);
                positionView.setText(callback.getPlayTimeText());
                break;
            case PlaybackCallback.STATE_PAUSED:
                // Paused keeps whatever progress the bar last showed; only dragging is enabled and
                // the time text refreshed.
                resId = R.drawable.play_start;
                color = 0xffde3131;
                progressView.setCanDragFlag(true);
                positionView.setText(callback.getPlayTimeText());
                break;
        }
        playButton.setImageResource(resId);
        titleView.setTextColor(color);
    }

    private void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_history_news_item, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = view.findViewById(R.id.view_news_item_title);
        coverView = view.findViewById(R.id.news_item_img);
        followView = view.findViewById(R.id.news_item_follow);
        positionView = view.findViewById(R.id.view_news_item_current_position);
        durationView = view.findViewById(R.id.view_news_item_play_duration);
        playButton = view.findViewById(R.id.view_news_item_play_btn);
        progressView = view.findViewById(R.id.view_news_item_play_progress);
        shareView = view.findViewById(R.id.view_news_item_share);
        sourceLayout = view.findViewById(R.id.view_news_item_source_layout);
        updateTimeView = view.findViewById(R.id.view_news_item_source_update_time);
        // The source row is always hidden in this view; only the update time inside it is filled
        // by bind.
        sourceLayout.setVisibility(GONE);

        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context to Activity, so this view must be inflated with an
                // Activity context.
                NewsActions.share((Activity) v.getContext(), HistoryNewsView.this.newsItem);
            }
        });

        progressView.setOnSeekBarChangeListener(new PlayProgressView.SeekListener() {
            @Override
            public void onSeek(int seekTo) {
                // Moves the bar to the target at once so it does not jump back before playback
                // reports progress, then asks NewsActions to seek.
                progressView.setProgress(seekTo);
                NewsActions.seekTo(seekTo);
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {

            }
        });
    }

    /**
     * Implemented by the host list; the four int states below are the only values updatePlayState
     * styles.
     */
    public interface PlaybackCallback{
        int STATE_IDLE = 1;//未在播放
        int STATE_PLAYING = 2;//正在播放
        int STATE_PAUSED = 3;//暂停
        int STATE_ENDED = 4;//播放结束

        int getPlayState(int pos);
        int getCurrentPlayIndex();
        String getPlayTimeText();
        void onItemClick(int pos);
    }
}
