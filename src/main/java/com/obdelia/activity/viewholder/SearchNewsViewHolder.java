/*
 * Binds one NewsItem into a search result row: title colour by playback state, cover and round
 * source logo via Glide, and source, time and duration text. Each bind installs fresh listeners
 * that capture that item and position; title, cover and play button go to
 * NewsActions.togglePlayback, the progress bar seeks, the follow button toggles and redraws, share
 * opens ShareDialog, and source logo or description open SettingSourceActivity. Only the active
 * item shows live progress and accepts drags.
 */
package com.obdelia.activity.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.activity.SettingSourceActivity;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.module.NewsItem;
import com.obdelia.player.view.PlayProgressView;

public class SearchNewsViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView cover;
    public TextView followButton;
    public TextView location;
    public TextView time;
    public ImageView sourceLogo;
    private TextView playTime;
    public TextView totalTime;
    public ImageView playButton;
    public PlayProgressView progress;
    public ImageView shareButton;
    public View sourceDesc;

    public SearchNewsViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.news_item_title);
        cover = itemView.findViewById(R.id.news_item_img);
        followButton = itemView.findViewById(R.id.news_item_follow);
        location = itemView.findViewById(R.id.news_item_location);
        time = itemView.findViewById(R.id.news_item_time);
        sourceLogo = itemView.findViewById(R.id.news_item_source_logo);
        playTime = itemView.findViewById(R.id.news_item_play_time);
        totalTime = itemView.findViewById(R.id.news_item_play_total_time);
        playButton = itemView.findViewById(R.id.news_item_play_btn);
        progress = itemView.findViewById(R.id.news_item_play_progress);
        shareButton = itemView.findViewById(R.id.news_item_share);
        sourceDesc = itemView.findViewById(R.id.news_item_source_desc);
    }

    public void bind(final NewsItem item, final int position) {
        title.setText(item.title);
        // active wins over needsReset: an active item is red even with needsReset set; other
        // needsReset items are grey and the rest dark grey.
        if (item.active) {
            title.setTextColor(Color.parseColor("#DE3131"));
        } else if (item.needsReset) {
            title.setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            title.setTextColor(Color.parseColor("#333333"));
        }
        // Glide is given the application context, so these loads are not tied to the hosting
        // activity's lifecycle; play_default_bg shows while loading and when item.image is null.
        Glide.with(App.context).load(item.image).placeholder(R.drawable.play_default_bg).fallback(R.drawable.play_default_bg).into(cover);
        Glide.with(App.context).load(item.sourceIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(sourceLogo);
        location.setText(item.source);
        time.setText(item.humanTime);
        totalTime.setText(item.hms);
        sourceDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both source listeners send an empty intro, unlike
                // SearchSmallPublisherViewHolder, which sends item.imageUrl.
                Intent intent = new Intent(itemView.getContext(), SettingSourceActivity.class);
                intent.putExtra("name", item.source);
                intent.putExtra("url", item.sourceIcon);
                intent.putExtra("intro", "");
                itemView.getContext().startActivity(intent);
            }
        });
        sourceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), SettingSourceActivity.class);
                intent.putExtra("name", item.source);
                intent.putExtra("url", item.sourceIcon);
                intent.putExtra("intro", "");
                itemView.getContext().startActivity(intent);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at this bind; if rows move without a rebind, the
                // click still uses the old index.
                NewsActions.togglePlayback(position);
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.togglePlayback(position);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.togglePlayback(position);
            }
        });
        progress.setOnSeekBarChangeListener(new PlayProgressView.SeekListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public void onSeek(int progressValue) {
                // The bar shows the new value at once, then the player is asked to seek to it.
                progress.setProgress(progressValue);
                NewsActions.seekTo(progressValue);
            }

            @Override
            public void onDragEnd() {

            }
        });
        // A paused active item shows the start icon and a playing one the pause icon; either way
        // its saved progress is shown and dragging is allowed.
        if (item.active) {
            if (item.paused) {
                playButton.setImageResource(R.drawable.play_start);
            } else {
                playButton.setImageResource(R.drawable.play_pause);
            }
            progress.setProgress(item.progress);
            progress.setCanDragFlag(true);
        } else {
            // Inactive rows are reset in full, since a recycled holder may still show another
            // item's playing state.
            playButton.setImageResource(R.drawable.play_start);
            playTime.setText("00:00");
            progress.setProgress(0);
            progress.setCanDragFlag(false);
        }

        NewsActions.bindFollowButton(followButton, item.source);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFavorite decides from the SDK state, and the button is then redrawn from
                // that same state rather than from item.attention.
                NewsActions.toggleFavorite(item, position);
                NewsActions.bindFollowButton(followButton, item.source);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the row's context to be an Activity; any other context type
                // throws ClassCastException.
                NewsActions.share((Activity) itemView.getContext(), item);
            }
        });
    }
}
