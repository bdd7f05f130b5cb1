/*
 * Lock-screen card that shows the current track from the PlayController singleton, with
 * play/pause, previous and next buttons. A button click calls the controller and then refreshes
 * the title. The play icon follows the controller's queue events, which are posted onto the view's
 * handler. The listener is registered during construction and stays registered until release is
 * called, which LockScreenView.release does.
 */
package com.obdelia.player.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;

public class LockScreenItemView extends AbsoluteLayout {

    public TextView titleText;
    public TextView sourceDescText;
    public TextView updateTimeText;
    public ImageView sourceLogo;
    public ImageView playButton;
    public ImageView prevButton;
    public ImageView nextButton;

    /**
     * Last item shown; refreshItem compares against it by reference to skip redrawing the same
     * object.
     */
    private NewsItem currentItem;

    public LockScreenItemView(Context context) {
        super(context);
        initViews();
    }

    public LockScreenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LockScreenItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_item_view, this, true);
        titleText = (TextView) findViewById(R.id.news_item_title);
        sourceDescText = (TextView) findViewById(R.id.news_item_source_desc);
        updateTimeText = (TextView) findViewById(R.id.news_item_update_time);
        sourceLogo = (ImageView) findViewById(R.id.news_item_source_logo);
        playButton = (ImageView) findViewById(R.id.news_item_play_btn);
        prevButton = (ImageView) findViewById(R.id.news_item_play_pre);
        nextButton = (ImageView) findViewById(R.id.news_item_play_next);

        // The icon is not changed here; only updatePlayButton sets it, driven by the queue events
        // below.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayController.getInstance().togglePlayback();
                refreshItem();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayController.getInstance().playNext();
                refreshItem();
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayController.getInstance().playPrevious();
                refreshItem();
            }
        });

        // Registered during construction. Events that arrive before the view is attached are
        // dropped by updatePlayButton, and release removes the listener.
        PlayController.getInstance().addListener(playStateListener);

        refreshItem();
        // The first icon is read straight from the controller, because no queue event may have
        // arrived yet.
        if(PlayController.getInstance().isPlaying()) {
            playButton.setImageResource(R.drawable.lock_screen_play_pause);
        } else {
            playButton.setImageResource(R.drawable.lock_screen_play_start);
        }
    }

    private void refreshItem() {
        // A null track leaves the previous text in place, and the same NewsItem object twice does
        // nothing, so refreshing after every click is cheap.
        NewsItem item = PlayController.getInstance().getCurrentTrack();
        if (item != null && item != currentItem) {
            currentItem = item;

            titleText.setText(item.title);
            updateTimeText.setText(item.humanTime);
            sourceDescText.setText("");
            // The source text is cleared and the logo is always the launcher icon, cropped to a
            // circle by Glide and loaded through the application context.
            Glide.with(App.context).load(R.drawable.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(sourceLogo);
        }
    }

    private void updatePlayButton(final boolean play) {
        // getHandler returns null while the view is detached from a window, so an event at that
        // time is ignored rather than posted.
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        // Posting moves the view updates onto the UI thread that owns the handler, whatever thread
        // the controller calls back on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshItem();

                if(play) {
                    playButton.setImageResource(R.drawable.lock_screen_play_pause);
                } else {
                    playButton.setImageResource(R.drawable.lock_screen_play_start);
                }
            }
        });
    }

    private PlayController.QueueListener playStateListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int i) {
            updatePlayButton(true);
        }

        @Override
        public void onTrackPaused(int i) {
            updatePlayButton(false);
        }

        @Override
        public void onTrackStopped(int i) {
            updatePlayButton(false);
        }

        @Override
        public void onTrackCompleted(int i) {
            updatePlayButton(false);
        }

        // Progress ticks are ignored; the card shows no position.
        @Override
        public void onProgress(int i, int i1, int i2) {

        }
    };

    /**
     * Unregisters the listener added in initViews.
     */
    public void release() {
        PlayController.getInstance().removeListener(playStateListener);
    }
}
