/*
 * Renders one channel's news from AppStateManager's catalogCache, looked up by catalogId on every
 * call, so the adapter holds no copy and follows cache changes after a notify. getItemViewType
 * sorts each item into an ad, a placeholder that requests an ad, or a news row with or without an
 * image, and onCreateViewHolder builds the matching view. News rows get title colour, images,
 * source, times, play and progress state, and click handlers that pass playing, seeking, following
 * and sharing to NewsActions.
 */
package com.obdelia.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.activity.SettingSourceActivity;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.NewsItem;
import com.obdelia.player.view.PlayProgressView;
import com.obdelia.widget.NewsAdItemView;
import com.obdelia.widget.recycle.NewsTTAdItemView;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    static final int TYPE_NO_IMAGE = 1;
    static final int TYPE_TEXT_IMAGE = 2;
    static final int TYPE_AD = 4;
    static final int TYPE_TT_AD = 5;
    RecyclerView recyclerView;
    String catalogId;
    Activity activity;

    public NewsAdapter(String id, RecyclerView viewList, Activity context) {
        recyclerView = viewList;
        catalogId = id;
        activity = context;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is one past this adapter's own count and gets the
        // no-image type; onBindViewHolder leaves such a row untouched.
        if (position == AppStateManager.getInstance().catalogCache.getCatalog(catalogId).size()) {
            return TYPE_NO_IMAGE;
        } else {
            NewsItem item = (NewsItem)AppStateManager.getInstance().catalogCache.getCatalog(catalogId).get(position);
            // isAd is tested before isPlaceholder, so an item flagged both ways is shown as an ad.
            if (item.isAd) {
                return TYPE_AD;
            }

            if (item.isPlaceholder) {
                return TYPE_TT_AD;
            }
            // TextUtils.isEmpty treats a null image the same as an empty string.
            if (TextUtils.isEmpty(item.image)) {
                return TYPE_NO_IMAGE;
            } else {
                return TYPE_TEXT_IMAGE;
            }
        }
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Any other viewType leaves view null, which the RecyclerView.ViewHolder constructor
        // rejects with an IllegalArgumentException.
        switch (viewType) {
            case TYPE_NO_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_view_no_img, null);
                break;
            case TYPE_TEXT_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_view, null);
                break;
            case TYPE_AD:
                view = new NewsAdItemView(parent.getContext());
                break;
            case TYPE_TT_AD:
                view = new NewsTTAdItemView(parent.getContext());
                break;
        }
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        if (position == AppStateManager.getInstance().catalogCache.getCatalog(catalogId).size()) {
            return;
        }

        NewsItem item = (NewsItem)AppStateManager.getInstance().catalogCache.getCatalog(catalogId).get(position);

        // Ad and placeholder items return before any news-row field is touched, since those fields
        // may be null for their views.
        if (item.isAd) {
            if (holder.itemView instanceof NewsAdItemView) {
                ((NewsAdItemView)holder.itemView).setData(item);
            }
            return;
        }

        if (item.isPlaceholder) {
            if (holder.itemView instanceof NewsTTAdItemView) {
                ((NewsTTAdItemView)holder.itemView).setActivityEvent(activity);
                ((NewsTTAdItemView)holder.itemView).requestAd(position);
            }

            return;
        }

        holder.titleView.setText(item.title);
        // Colour priority: an active item is red, otherwise a needsReset item is grey, otherwise
        // dark grey.
        if (item.active) {
            holder.titleView.setTextColor(Color.parseColor("#DE3131"));
        } else if (item.needsReset) {
            holder.titleView.setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#333333"));
        }

        // Both images load with the application context; a null image URL falls back to
        // play_default_bg, and the source icon is cropped to a circle.
        Glide.with(App.context).load(item.image).placeholder(R.drawable.play_default_bg).fallback(R.drawable.play_default_bg).into(holder.imageView);
        Glide.with(App.context).load(item.sourceIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.sourceLogoView);
        holder.locationView.setText(item.source);
        holder.timeView.setText(item.humanTime);
        holder.totalTimeView.setText(item.hms);

        // The source description and the logo open the same source settings screen with the
        // source's name, its icon URL and an empty intro; the cast needs the list's context to be
        // an Activity.
        holder.sourceDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(recyclerView.getContext(), SettingSourceActivity.class);
                intent.putExtra("name", item.source);
                intent.putExtra("url", item.sourceIcon);
                intent.putExtra("intro", "");
                ((Activity) recyclerView.getContext()).startActivity(intent);
            }
        });

        holder.sourceLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(recyclerView.getContext(), SettingSourceActivity.class);
                intent.putExtra("name", item.source);
                intent.putExtra("url", item.sourceIcon);
                intent.putExtra("intro", "");
                ((Activity) recyclerView.getContext()).startActivity(intent);
            }
        });

        // Title, image and play button all start playback of this position in the catalog; each
        // handler captures the item and position of this bind and is replaced on every rebind.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.playUrl(catalogId, position);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.playUrl(catalogId, position);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.playUrl(catalogId, position);
            }
        });

        holder.progressView.setOnSeekBarChangeListener(new PlayProgressView.SeekListener() {


            @Override
            public void onDragStart() {

            }

            @Override
            public void onSeek(int progress) {
                // Moves the bar to the dragged value before asking the player to seek there.
                holder.progressView.setProgress(progress);
                NewsActions.seekTo(progress);
            }

            @Override
            public void onDragEnd() {

            }
        });

        // Only the active item gets a draggable bar at its stored progress and a start icon when
        // paused or a pause icon otherwise. Every other row is reset to the start icon, 00:00 and
        // 0 with dragging off, which also clears state left in a recycled view.
        if (item.active) {
            if (item.paused) {
                holder.playButton.setImageResource(R.drawable.play_start);
            } else {
                holder.playButton.setImageResource(R.drawable.play_pause);
            }
            holder.progressView.setProgress(item.progress);
            holder.progressView.setCanDragFlag(true);
        } else {
            holder.playButton.setImageResource(R.drawable.play_start);
            holder.playTimeView.setText("00:00");
            holder.progressView.setProgress(0);
            holder.progressView.setCanDragFlag(false);
        }
        NewsActions.bindFollowButton(holder.followView, item.source);

        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.toggleFavorite(item, position);
                // Re-reads the follow state after the toggle so the button matches it without a
                // full redraw.
                NewsActions.bindFollowButton(holder.followView, item.source);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActions.share((Activity)recyclerView.getContext(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A catalog missing from the cache counts as zero rows.
        if (AppStateManager.getInstance().catalogCache.getCatalog(catalogId) == null) {
            return 0;
        }

        return AppStateManager.getInstance().catalogCache.getCatalog(catalogId).size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public TextView followView;
        public TextView locationView;
        public TextView timeView;
        public ImageView sourceLogoView;

        private TextView playTimeView;
        public TextView totalTimeView;
        public ImageView playButton;
        public PlayProgressView progressView;
        public ImageView shareButton;

        public View sourceDescView;

        public NewsViewHolder(View view) {
            super(view);
            // Ad views skip the lookups and leave every field null; placeholder views still run
            // them, and findViewById returns null for ids they lack.
            if (view instanceof NewsAdItemView) {
                return;
            }
            titleView = view.findViewById(R.id.news_item_title);
            imageView = view.findViewById(R.id.news_item_img);
            followView = view.findViewById(R.id.news_item_follow);
            locationView = view.findViewById(R.id.news_item_location);
            timeView = view.findViewById(R.id.news_item_time);
            sourceLogoView= view.findViewById(R.id.news_item_source_logo);
            playTimeView = view.findViewById(R.id.news_item_play_time);
            totalTimeView = view.findViewById(R.id.news_item_play_total_time);
            playButton = view.findViewById(R.id.news_item_play_btn);
            progressView = view.findViewById(R.id.news_item_play_progress);
            shareButton = view.findViewById(R.id.news_item_share);
            sourceDescView = view.findViewById(R.id.news_item_source_desc);
        }
    }

}
