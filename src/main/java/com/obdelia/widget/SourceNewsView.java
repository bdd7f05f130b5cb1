/*
 * A news row for a playable item, with a title, duration, update time, play button, draggable
 * progress bar and share button. bind stores the item, its list position and a SourceNewsCallback,
 * then fills the text. updatePlayState asks the callback for that position's play state and
 * restyles the button, the title colour and the progress to match. Title and play-button clicks go
 * back to the callback, seeks go through NewsActions.seekTo, and shares go through
 * NewsActions.share with the bound item.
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

public class SourceNewsView extends FrameLayout {
    public TextView title;
    public TextView follow;
    public ImageView img;
    public TextView duration;
    public ImageView playButton;
    public ImageView share;
    public PlayProgressView playProgress;
    private TextView currentPosition;
    private TextView updateTime;
    private LinearLayout sourceLayout;

    /**
     * bind sets position and callback, and updatePlayState reads them, so updatePlayState must not
     * run before the first bind.
     */
    private int position;
    private SourceNewsCallback callback;

    private NewsItem newsItem;

    /**
     * The play states a host reports for each position; updatePlayState handles these four values.
     */
    public interface SourceNewsCallback {
        int STATE_IDLE = 0x01;
        int STATE_PLAYING = 0x02;
        int STATE_PAUSED = 0x03;
        int STATE_ENDED = 0x04;

        int getPlayState(int position);
        int getPlayProgress();
        String getCurrentPositionText();
        void onItemClicked(int position);
    }

    public SourceNewsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SourceNewsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SourceNewsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SourceNewsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void bind(NewsItem newsItem, int position, SourceNewsCallback callback, boolean firstBind) {
        this.newsItem = newsItem;
        this.position = position;
        this.callback = callback;

        updateTime.setText(newsItem.humanTime);
        title.setText(newsItem.title);
        duration.setText(newsItem.hms);

        // Click listeners are attached only on the first bind, and they capture that call's
        // position and callback parameters, not the fields. A later bind changes the fields used
        // by updatePlayState, but clicks still report the first position.
        if (firstBind) {
            // The play state is refreshed here only on first bind; after later binds the host must
            // call updatePlayState itself.
            updatePlayState();
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClicked(position);
                    }
                }
            });
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClicked(position);
                    }
                }
            });
        }
    }

    public void updatePlayState() {
        // A state outside the four cases leaves both values at 0, so the play button loses its
        // image and the title colour becomes fully transparent.
        int playState = callback.getPlayState(position);
        int playButtonResId = 0;
        int color = 0;
        switch (playState) {
            case SourceNewsCallback.STATE_IDLE:
                playButtonResId = R.drawable.play_start;
                color = 0xFF9B9B9B;
                playProgress.setCanDragFlag(false);
                playProgress.setProgress(0);
                currentPosition.setText("00:00");
                break;
            case SourceNewsCallback.STATE_PLAYING:
                playButtonResId = R.drawable.play_pause;
                color = 0xFFDE3131;
                playProgress.setProgress(callback.getPlayProgress());
                playProgress.setCanDragFlag(true);
                currentPosition.setText(callback.getCurrentPositionText());
                break;
            // Paused leaves the progress bar where it was and only refreshes the time text.
            // Playing, by contrast, also pulls the progress from the callback.
            case SourceNewsCallback.STATE_PAUSED:
                playButtonResId = R.drawable.play_start;
                color = 0xFFDE3131;
                playProgress.setCanDragFlag(true);
                currentPosition.setText(callback.getCurrentPositionText());
                break;
            // Ended resets the row the same way idle does, but draws the title in black instead of
            // grey.
            case SourceNewsCallback.STATE_ENDED:
                playButtonResId = R.drawable.play_start;
                color = 0xFF000000;
                playProgress.setCanDragFlag(false);
                playProgress.setProgress(0);
                currentPosition.setText("00:00");
                break;
        }
        playButton.setImageResource(playButtonResId);
        title.setTextColor(color);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_news_item, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title = view.findViewById(R.id.view_news_item_title);
        img = view.findViewById(R.id.news_item_img);
        follow = view.findViewById(R.id.news_item_follow);
        currentPosition = view.findViewById(R.id.view_news_item_current_position);
        duration = view.findViewById(R.id.view_news_item_play_duration);
        playButton = view.findViewById(R.id.view_news_item_play_btn);
        playProgress = view.findViewById(R.id.view_news_item_play_progress);
        share = view.findViewById(R.id.view_news_item_share);
        sourceLayout = view.findViewById(R.id.view_news_item_source_layout);
        updateTime = view.findViewById(R.id.view_news_item_source_update_time);

        // The source row is hidden in every instance; bind fills only its update-time text.
        sourceLayout.setVisibility(View.GONE);

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to Activity, so this row must be inflated with an
                // Activity context.
                NewsActions.share((Activity)v.getContext(), newsItem);
            }
        });

        playProgress.setOnSeekBarChangeListener(new PlayProgressView.SeekListener() {
            @Override
            public void onSeek(int progress) {
                // The bar moves to the sought value right away instead of waiting for the next
                // updatePlayState.
                playProgress.setProgress(progress);
                NewsActions.seekTo(progress);
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {

            }
        });
    }
}
