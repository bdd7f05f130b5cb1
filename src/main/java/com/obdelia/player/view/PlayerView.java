/*
 * Audio player panel that shows the current NewsItem, a seek bar with elapsed and total time, and
 * previous, next and play/pause controls, and that forwards each user action to one
 * PlayerActionListener. Callers push state in through setData, setPlayStatus and updateProgress;
 * the seek bar uses the millisecond values that updateProgress receives. After the user releases
 * the seek bar, the seeked position is remembered so that one playback update lagging far behind
 * it can be skipped.
 */
package com.obdelia.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.module.NewsItem;

public class PlayerView extends AbsoluteLayout {

    public interface PlayerActionListener {
        public void onPrevious();
        public void onNext();
        public void onPlayPause();
        public void onSeek(int pos);
    }

    private SeekBar seekBar;
    private TextView titleText;
    private TextView subTitleText;
    private TextView watchOnText;
    private TextView positionText;
    private TextView durationText;
    private ImageView posterImage;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView playPauseButton;

    /**
     * Called without a null check from the click and seek handlers, so it must be set before the
     * user touches any control.
     */
    private PlayerActionListener eventListener;

    private NewsItem currentItem;

    /**
     * While true, updateProgress updates the time text but leaves the seek bar where the finger
     * put it.
     */
    private boolean userSeeking = false;
    /**
     * -9999 marks that no seek is waiting; otherwise this holds the position, in milliseconds,
     * where the user last released the seek bar.
     */
    private int pendingProgress = -9999;
    private boolean playing = false;

    public PlayerView(Context context) {
        super(context);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_audio_player, this, true);

        seekBar = (SeekBar)findViewById(R.id.view_play_progress);
        nextButton = (ImageView)findViewById(R.id.img_player_next);
        prevButton = (ImageView)findViewById(R.id.img_player_pre);
        playPauseButton = (ImageView)findViewById(R.id.img_play_pause);
        posterImage = (ImageView)findViewById(R.id.img_player_poster);
        titleText = (TextView)findViewById(R.id.text_main_title);
        subTitleText = (TextView)findViewById(R.id.text_sub_title);
        watchOnText = (TextView)findViewById(R.id.text_watch_on);
        positionText = (TextView)findViewById(R.id.text_current_position);
        durationText = (TextView)findViewById(R.id.text_duration);

        seekBar.setOnSeekBarChangeListener(seekChangeListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        posterImage.setOnClickListener(clickListener);
        watchOnText.setOnClickListener(clickListener);

    }

    public void setData(NewsItem item) {
        // The same object is ignored by reference, so its shown state is not reset. A new item
        // resets the bar and both times until updateProgress reports a duration.
        if (item == null || item == currentItem) {
            return;
        }

        currentItem = item;

        titleText.setText(item.title);
        titleText.setSelected(true);
        subTitleText.setText(item.humanTime);
        seekBar.setMax(0);
        seekBar.setProgress(0);
        positionText.setText("00:00");
        durationText.setText("00:00");
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.play_start);
    }

    public void setPlayStatus(boolean play) {
        // Stores the state so updatePlayButton shows the pause icon while playing and the start
        // icon otherwise.
        playing = play;
        updatePlayButton();
    }

    public void updateProgress(int max, int progress) {
        // A zero or negative max is ignored, and the duration text is rewritten only when the max
        // changes.
        if (max > 0 && max != seekBar.getMax()) {
            seekBar.setMax(max);
            durationText.setText(formatTime(max));
        }

        if (progress >= 0) {
            positionText.setText(formatTime(progress));
            if (!userSeeking) {
                // skip one stale update that is still far from the position the user seeked to
                if (pendingProgress > 0 && Math.abs(pendingProgress - progress) > 2 * 1000) {
                    // Example: after a seek to 60000 ms, an update of 12000 ms differs by 48000,
                    // which is more than 2000, so the bar is not moved and the marker is cleared;
                    // the next update moves the bar as usual.
                    pendingProgress = -9999;
                } else {
                    seekBar.setProgress(progress);
                }
            }
        }
    }

    public void setOnPlayEventListener(PlayerActionListener l) {
        eventListener = l;
    }

    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
            pendingProgress = -9999;
            Log.d("PlayProgressView", "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
            // Remembered before the listener is called, so the next updateProgress can spot a
            // stale position from before the seek.
            pendingProgress = seekBar.getProgress();
            positionText.setText(formatTime(pendingProgress));
            eventListener.onSeek(seekBar.getProgress());
            Log.d("PlayProgressView", "onStopTrackingTouch");
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == prevButton) {
                eventListener.onPrevious();
            } else if (v == nextButton) {
                eventListener.onNext();
            } else if (v == playPauseButton) {
                eventListener.onPlayPause();
            } else if (v == posterImage) {
                // Tapping the poster toggles playback just like the play/pause button.
                eventListener.onPlayPause();
            } else if (v == watchOnText) {
                onWatchOnClick();
            }
        }
    };

    private void updatePlayButton() {
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(playing ? R.drawable.play_pause : R.drawable.play_start);
    }

    private String formatTime(int milliseconds) {
        // Adding 500 rounds to the nearest second: 61499 ms gives 61999 / 1000 = 61 s, which
        // splits into 1 minute and 1 second before formatting.
        int totalSeconds = (milliseconds + 500) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("", minutes, seconds);
    }


    private void onWatchOnClick() {
    }
}
